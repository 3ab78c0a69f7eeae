/*
 * Runs the in-game scene. Each paint call dispatches on the shared GameState.playState to draw and
 * advance one screen: gameplay, the pause menu, result and continue prompts, level titles,
 * high-score entry or score submission. Key presses move that same state between screens. During
 * play (state 4), drawGameplay draws the background, scrolling lanes, hero and items and checks
 * the score target; drawCurrentScreen then updates the stage-gated hazards, and updateGame
 * resolves collisions between board items and the hero's hit box. Much of the coordination runs
 * through static flags shared with LevelController and PlayerController, such as spawnReady,
 * hazardHit and the flyer, wave and water hit flags. Level setup must load images before
 * resetLanes, because lane positions are taken from the loaded image sizes.
 */
package unnamed;

import main.GameMIDlet;

/**
 * Keeps one LevelController and one PlayerController for its whole life. A level change releases
 * and reloads their resources instead of replacing them, and most screen changes write
 * GameState.playState directly rather than going through a method.
 */
public class GameScreen extends Scene {
    /**
     * Flips at the end of every scrollLanes call. For lanes with a non-positive speed and a hero
     * kind other than 2, 5 or 9, the one-pixel nudge is applied only on calls where this is true,
     * so on at most every other call.
     */
    boolean bounceToggle = true;
    /**
     * One Sprite per Config.laneCount, indexed by Config.laneA to laneD. Each Sprite is created
     * once in the constructor; only its image is dropped and reloaded, so drawLanes and
     * scrollLanes need loadThemeImages to have filled the images first.
     */
    Sprite[] lanes;
    /**
     * Percentage derived from GameState.tickCount as tickCount * 100 / 25, capped at 100. For
     * example, tick 10 gives 40 and tick 25 gives 100, which ends the loading state.
     */
    int loadPercent;
    BitmapImage backgroundImage;
    /**
     * Started in state 19 when the player confirms submission. Its finished flag and worker are
     * cleared again when leaving states 17 or 20 with key 29.
     */
    LoadingAnimator submitLoader;
    BitmapImage livesIcon;
    /**
     * Counts updateGame calls since it was last zeroed. It is compared against 50 - (stage >> 2),
     * so the wait shrinks as stages rise: stage 0 needs more than 50 ticks, stage 12 more than 47,
     * stage 19 more than 46.
     */
    public static int ticksSinceAttack = 0;
    boolean levelReady;
    /**
     * Owns the items, stage number, score and hazard state. This class reads and writes its fields
     * (stage, score, activeCount, framesPastTarget, items) directly rather than through methods.
     */
    LevelController board;
    GameScreen2 engine;
    /**
     * Id of the menu screen in use, shared with drawCurrentScreen and handleMenuKey. enterMenu
     * builds screens 0, 2 and 3, handleMenuKey acts on screens 0, 1 and 3, and screens 1 and 3 are
     * drawn over the frozen gameplay view.
     */
    public static int menuState;
    int previousMenuState;
    /**
     * Created only in loadResources(false), so enterMenu, handleMenuKey and resumeMenu all need a
     * game to have been started through that path before they run.
     */
    public static ScrollMenu menu;
    /**
     * Phase counter that climbs by one per scrollLanes call and drops back to 0 once it passes
     * screenHeight. Its remainder against each negative lane speed picks which calls move the slow
     * lanes.
     */
    int scrollOffset;
    /**
     * Width of the laneA image, refreshed by every loadThemeImages call so it always matches the
     * current theme.
     */
    public static int wallWidth = 0;
    PlayerController player;
    /**
     * Initialised from the scene context here and assigned again in the constructor, so it is set
     * before any method runs.
     */
    GameState game = (GameState) getContext();
    /**
     * Latch that lets at most one of the water, flyer or wave hazards turn the hero into kind 9
     * until it is cleared. The clearing happens in loadResources(false), startLevel and both
     * branches of retryAfterFailure.
     */
    public static boolean hazardHit;
    int levelTimer;
    public static int startFlag;
    public static boolean bossActive = false;
    public static boolean wave2Active = false;
    public static int[] areaX = new int[7];
    public static int[] areaY = new int[7];
    public static int spawnInterval = 30;
    public static int spawnLimit = 30;

    public GameScreen() {
        // The order below matters. The engine is read before PlayerController is built from it,
        // and board and player are linked before the player copies the board's stage, so both
        // start on the same stage.
        this.options.looping = true;
        this.engine = GameScreen2.instance2;
        this.game = (GameState) getContext();
        this.scrollOffset = 0;
        this.board = new LevelController();
        this.player = new PlayerController(this.engine);
        this.board.setPlayer(this.player);
        this.player.stage = this.board.stage;
        // Seeds the board's frame counter from the global kill points at the time the scene is
        // constructed.
        this.board.frameCount = GameState.killPoints;
        // Only the Sprite objects are made here; their images stay null until loadThemeImages
        // runs, and drawLanes or resetLanes before that point would fail on a null image.
        this.lanes = new Sprite[Config.laneCount];
        for (int i = 0; i < Config.laneCount; i++) {
            this.lanes[i] = new Sprite();
        }
        // The loader is built once and reused for every score submission in this scene; state 17
        // and 20 exits reset its worker and finished flag instead of creating a new one.
        this.submitLoader = new LoadingAnimator(this.game);
    }

    /**
     * Fills the whole screen with colour 0, which is black. Every full-screen state except
     * gameplay calls this first, so nothing from the previous frame shows through.
     */
    public void clearScreen(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Drawn in state 10, after checkLevelEnd finishes the last story stage. It shows text 78 forty
     * pixels above the centre line, then the soft-key items, then text 79 followed by the total
     * score on the centre line.
     */
    void drawGameComplete(final Graphics g) {
        this.clearScreen(g);
        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        GameScreen2.font.drawString(g, GameScreen2.text.getString(78), GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 40, 17);
        this.game.drawItems(41, -1, g, false);
        // Restores the clip to the whole screen before the score text, so a clip left by drawItems
        // cannot cut the line off.
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        GameScreen2.font.drawString(g, String.valueOf(GameScreen2.text.getString(79)) + GameState.totalScore, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 17);
    }

    /**
     * Draws a black strip Layout.hudHeight tall at the screen bottom. The stage score goes in one
     * bottom corner and the lives count in the middle, with the soft-key items drawn last on top.
     */
    void drawHud(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, GameState.screenHeight - Layout.hudHeight, GameState.screenWidth, Layout.hudHeight);
        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        // When soft keys are swapped, the score moves to the bottom-left corner (x = 0). Otherwise
        // it sits at the bottom-right (x = screenWidth), so it stays on the side away from the
        // swapped soft key.
        if (GameState.softKeysSwapped) {
            GameScreen2.font.drawString(g, new StringBuilder().append(this.board.score).toString(), 0, GameState.screenHeight, 36);
        }
        else {
            GameScreen2.font.drawString(g, new StringBuilder().append(this.board.score).toString(), GameState.screenWidth, GameState.screenHeight, 40);
        }
        // The text x works out to the icon's x plus the icon width, so " x N" starts right at the
        // icon's right edge. For example, with a screen 240 wide and a 16-pixel icon, the icon is
        // at 107 and the text at 123. The y simplifies to screenHeight - fontHeight.
        GameScreen2.font.drawString(g, " x " + this.player.lives, (GameState.screenWidth - this.livesIcon.getWidth()) / 2 + this.livesIcon.getWidth() - 5, GameState.screenHeight - this.livesIcon.getHeight() - (GameState.fontHeight - this.livesIcon.getHeight()), 20);
        g.drawImage(this.livesIcon, (GameState.screenWidth - this.livesIcon.getWidth()) / 2 - 5, GameState.screenHeight - this.livesIcon.getHeight() - 2, 20);
        this.game.drawItems(60, -1, g, false);
    }

    /**
     * Shown in state 22 between story stages. By then advanceLevel has already incremented
     * board.stage, so text 80 is followed by the number of the stage about to start.
     */
    void drawLevelTitle(final Graphics g) {
        this.clearScreen(g);
        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        GameScreen2.font.drawString(g, String.valueOf(GameScreen2.text.getString(80)) + " " + this.board.stage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 17);
        this.game.drawItems(41, -1, g, false);
    }

    void drawBackground(final Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 20);
    }

    /**
     * Draws every lane at its current position. laneB alone goes through the viewport helper with
     * a full-image source rectangle and extra arguments 3 and 0, while the others are plain image
     * draws.
     */
    void drawLanes(final Graphics g) {
        for (int laneIndex = 0; laneIndex < Config.laneCount; ++laneIndex) {
            if (laneIndex == Config.laneB) {
                GameState.viewport.drawImage(g, this.lanes[laneIndex].image, this.lanes[laneIndex].x, this.lanes[laneIndex].y, 0, 0, this.lanes[laneIndex].image.getWidth(), this.lanes[laneIndex].image.getHeight(), 3, 0);
            }
            else {
                g.drawImage(this.lanes[laneIndex].image, this.lanes[laneIndex].x, this.lanes[laneIndex].y, 20);
            }
            // A looping lane is drawn a second time directly above itself, at y - height, and
            // clipped to rows 0 to y, so the gap above its top edge is filled with the wrapped
            // image. For example, height 200 and y 50 place the copy at -150, covering rows 0 to
            // 50.
            if (this.lanes[laneIndex].looping) {
                g.setClip(this.lanes[laneIndex].x, 0, this.lanes[laneIndex].image.getWidth(), this.lanes[laneIndex].y);
                if (laneIndex != Config.laneB) {
                    g.drawImage(this.lanes[laneIndex].image, this.lanes[laneIndex].x - 0, 0 - (this.lanes[laneIndex].image.getHeight() - this.lanes[laneIndex].y), 20);
                }
                else {
                    GameState.viewport.drawImage(g, this.lanes[laneIndex].image, this.lanes[laneIndex].x, 0 - (this.lanes[laneIndex].image.getHeight() - this.lanes[laneIndex].y), 0, 0, this.lanes[laneIndex].image.getWidth(), this.lanes[laneIndex].image.getHeight(), 3, 0);
                }
                // Restores the full-screen clip after each wrapped draw; without it the next lane
                // and the hero would be cut to this lane's strip.
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            }
        }
    }

    /**
     * Per-frame game logic, called from drawCurrentScreen only in state 4 and after drawing. The
     * switch does the work only for state 4, but the spawn timer at the end runs even when this
     * call has just changed playState, for example to 11 on death.
     */
    void updateGame(final Graphics g) {
        switch (GameState.playState) {
            case 4: {
                // Clamps the stage score at zero, since penalizeScore is called on several hero
                // kinds below and could push it negative.
                if (this.board.score < 0) {
                    this.board.score = 0;
                }
                // Re-arms spawning once the tick count passes the stage-scaled threshold and
                // restarts the count. For example, at stage 8 the threshold is 50 - 2 = 48 ticks.
                if (!LevelController.spawnReady && GameScreen.ticksSinceAttack > 50 - (this.board.stage >> 2)) {
                    GameScreen.ticksSinceAttack = 0;
                    LevelController.spawnReady = true;
                }
                // Water hazard, active from stage 8. It fires only if no hazard has hit yet, the
                // board flagged an overflow, the player has lives left, and the hero is not
                // already kind 9 or 10. It consumes the flag and switches the hero to kind 9.
                if (this.board.stage > 7 && !GameScreen.hazardHit && LevelController.waterOverflow && this.player.lives > 0 && this.player.hero.kind != 9 && this.player.hero.kind != 10) {
                    GameScreen.hazardHit = true;
                    LevelController.waterOverflow = false;
                    this.player.hero.kind = 9;
                }
                // Flyer hazard, from stage 11. It follows the same rules as the water hazard but
                // also needs the flyer to be active, and it consumes the flyer-hit flag.
                if (this.board.stage > 10 && !GameScreen.hazardHit && LevelController.flyerHitPlayer && LevelController.flyerActive && this.player.lives > 0 && this.player.hero.kind != 9 && this.player.hero.kind != 10) {
                    GameScreen.hazardHit = true;
                    LevelController.flyerHitPlayer = false;
                    this.player.hero.kind = 9;
                }
                // Wave hazard, from stage 14. It follows the same rules, gated on waveActive, and
                // consumes the wave-hit flag.
                if (this.board.stage > 13 && !GameScreen.hazardHit && LevelController.waveHitPlayer && LevelController.waveActive && this.player.lives > 0 && this.player.hero.kind != 9 && this.player.hero.kind != 10) {
                    GameScreen.hazardHit = true;
                    LevelController.waveHitPlayer = false;
                    this.player.hero.kind = 9;
                }
                // Builds one hit box per active item and tests it against the hero's hit box. Only
                // the first activeCount entries of board.items are examined.
                if (this.board.activeCount != 0) {
                    for (int itemIndex = 0; itemIndex < this.board.activeCount; ++itemIndex) {
                        Bounds hitBox = new Bounds();
                        // On stages where stage % 3 == 1 (1, 4, 7, ...), enemy type 2 gets a hit
                        // box from its sprite-sheet part instead of its plain bounds. Every other
                        // item and stage uses the item's bounds unchanged.
                        switch (this.board.stage % 3) {
                            case 1: {
                                if (this.board.items[itemIndex].enemyType == 2) {
                                    byte frameId = Config.baseFrame;
                                    byte partId;
                                    if (this.board.stage % 3 == 2) {
                                        frameId = Config.altFrame;
                                        partId = Config.altPart;
                                    }
                                    else {
                                        partId = 0;
                                    }
                                    // The part's offset inside the frame comes from layer 2 of the
                                    // enemy sheet, and its size comes from the matching tile in
                                    // tile set 0. The hit box therefore covers only that drawn
                                    // part rather than the whole frame.
                                    int hBoxOffX = this.board.enemySheet.layers[2].frames[frameId].parts[partId].x;
                                    int hBoxOffY = this.board.enemySheet.layers[2].frames[frameId].parts[partId].y;
                                    int partSheetIdx = this.board.enemySheet.layers[2].frames[frameId].parts[partId].tile;
                                    int frameW = this.board.enemySheet.layers[2].frames[frameId].width;
                                    short colW = this.board.enemySheet.tileSets[0][partSheetIdx].width;
                                    int colH = this.board.enemySheet.tileSets[0][partSheetIdx].height;
                                    int hboxY = hBoxOffY + this.board.items[itemIndex].bounds.y;
                                    int hboxX;
                                    // A flipped item mirrors the part's offset inside the frame
                                    // width. For example, with frame width 40, part offset 5 and
                                    // part width 10, the box starts at x + 25 instead of x + 5.
                                    if (this.board.items[itemIndex].flipX) {
                                        hboxX = this.board.items[itemIndex].bounds.x + (frameW - hBoxOffX - colW);
                                    }
                                    else {
                                        hboxX = this.board.items[itemIndex].bounds.x + hBoxOffX;
                                    }
                                    // Trims 20 pixels off the top: y moves down 20 and height
                                    // shrinks by 20, so the bottom edge stays where it was.
                                    hboxY += 20;
                                    colH -= 20;
                                    hitBox.setBounds(hboxX, hboxY, colW, colH);
                                    // Touching the trimmed part of a visible type-2 item bounces
                                    // the player and leaves the stage switch early. The same box
                                    // is then tested again in the general collision check below.
                                    if (this.board.intersects(g, hitBox, this.player.hero.hitBox) && this.board.items[itemIndex].visible) {
                                        this.player.startJump();
                                        break;
                                    }
                                    // While the item is firing, part 1 of its current frame
                                    // becomes the hit box if that frame has more than one part.
                                    // Otherwise the offset and size computed above are reused,
                                    // including the 20-pixel trim.
                                    if (this.board.items[itemIndex].firing) {
                                        int frameIdx = this.board.items[itemIndex].frame;
                                        if (this.board.enemySheet.layers[2].frames[frameIdx].parts.length > 1) {
                                            hBoxOffX = this.board.enemySheet.layers[2].frames[frameIdx].parts[1].x;
                                            int partOffY = this.board.enemySheet.layers[2].frames[frameIdx].parts[1].y;
                                            int partImageIdx = this.board.enemySheet.layers[2].frames[frameIdx].parts[1].tile;
                                            frameW = this.board.enemySheet.layers[2].frames[frameIdx].width;
                                            colW = this.board.enemySheet.tileSets[0][partImageIdx].width;
                                            short partH = this.board.enemySheet.tileSets[0][partImageIdx].height;
                                            hboxY = partOffY + this.board.items[itemIndex].bounds.y;
                                            colH = partH;
                                        }
                                        hitBox.setBounds(this.board.items[itemIndex].flipX ? frameW - hBoxOffX - colW + this.board.items[itemIndex].bounds.x : this.board.items[itemIndex].bounds.x + hBoxOffX, hboxY, colW, colH);
                                    }
                                    break;
                                }
                                // Type-0, type-3 and type-4 items on these stages fall back to
                                // their plain bounds, just like the default branch.
                                hitBox.x = this.board.items[itemIndex].bounds.x;
                                hitBox.y = this.board.items[itemIndex].bounds.y;
                                hitBox.width = this.board.items[itemIndex].bounds.width;
                                hitBox.height = this.board.items[itemIndex].bounds.height;
                                break;
                            }
                            default: {
                                hitBox.x = this.board.items[itemIndex].bounds.x;
                                hitBox.y = this.board.items[itemIndex].bounds.y;
                                hitBox.width = this.board.items[itemIndex].bounds.width;
                                hitBox.height = this.board.items[itemIndex].bounds.height;
                                break;
                            }
                        }
                        this.board.setItemBounds(this.board.items, hitBox);
                        // The response depends on the enemy type first and the hero kind second.
                        // Every inner branch ends in continue, so control never falls from one
                        // enemy-type case into the next.
                        if (this.board.intersects(g, hitBox, this.player.hero.hitBox) && this.board.items[itemIndex].visible) {
                            switch (this.board.items[itemIndex].enemyType) {
                                // Types 0 and 3. Hero kinds 0 and 3 just bounce. Kinds 1, 4, 6, 7
                                // and 8 destroy the item: it is hidden, its hit animation restarts
                                // at frame 0 and 50 kill points are added. Any other kind ignores
                                // the contact.
                                case 0:
                                case 3: {
                                    switch (this.player.hero.kind) {
                                        case 0:
                                        case 3: {
                                            this.player.startJump();
                                            continue;
                                        }
                                        case 1:
                                        case 4:
                                        case 6:
                                        case 7:
                                        case 8: {
                                            this.board.items[itemIndex].visible = false;
                                            this.board.items[itemIndex].showingHit = true;
                                            this.board.items[itemIndex].frame = 0;
                                            GameState.killPoints += 50;
                                            // Kills count toward a special attack only while no
                                            // attack is running, so kills made during an attack do
                                            // not feed the next one.
                                            if (!this.player.attacking) {
                                                ++this.board.killCounts[this.board.items[itemIndex].enemyType].count;
                                            }
                                            // When a type's counter reaches Config.killsPerAttack,
                                            // the counter restarts at 0, an attack of that enemy
                                            // type starts, and the player's idle ticks are set to
                                            // Config.laneSpeedA plus Config.idleBonus.
                                            if (this.board.killCounts[this.board.items[itemIndex].enemyType].count >= Config.killsPerAttack) {
                                                this.board.killCounts[this.board.items[itemIndex].enemyType].count = 0;
                                                this.player.startAttack(this.board.items[itemIndex].enemyType, this.board.stage);
                                                PlayerController.idleTicks = Config.laneSpeedA + Config.idleBonus;
                                            }
                                            continue;
                                        }
                                        default: {
                                            continue;
                                        }
                                    }
                                }
                                // Type 2. Kinds 0 and 3 bounce. For kinds 1, 4, 6, 7 and 8, the
                                // item is hidden only while the player is attacking, but 50 kill
                                // points are added either way. The type-2 counter is never
                                // incremented here, only checked and reset.
                                case 2: {
                                    switch (this.player.hero.kind) {
                                        case 0:
                                        case 3: {
                                            this.player.startJump();
                                            continue;
                                        }
                                        case 1:
                                        case 4:
                                        case 6:
                                        case 7:
                                        case 8: {
                                            if (this.player.attacking) {
                                                this.board.items[itemIndex].visible = false;
                                                this.board.items[itemIndex].showingHit = true;
                                                this.board.items[itemIndex].frame = 0;
                                            }
                                            GameState.killPoints += 50;
                                            if (!this.player.attacking && this.board.items[itemIndex].enemyType != 2) {
                                                ++this.board.killCounts[this.board.items[itemIndex].enemyType].count;
                                            }
                                            if (this.board.killCounts[this.board.items[itemIndex].enemyType].count >= Config.killsPerAttack) {
                                                this.board.killCounts[this.board.items[itemIndex].enemyType].count = 0;
                                                this.player.startAttack(this.board.items[itemIndex].enemyType, this.board.stage);
                                                PlayerController.idleTicks = Config.laneSpeedA + Config.idleBonus;
                                            }
                                            continue;
                                        }
                                        default: {
                                            continue;
                                        }
                                    }
                                }
                                // Type 4 always bounces the player, whatever the hero kind.
                                case 4: {
                                    this.player.startJump();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                }
                // After collisions, the hero kind picks how the board moves. Kinds 2, 5 and 9 push
                // items up and cost score, kind 10 only costs score, kind 11 handles a lost life,
                // and every other kind moves items normally and earns score.
                switch (this.player.hero.kind) {
                    case 2:
                    case 5:
                    case 9: {
                        this.board.raiseItems(g);
                        this.board.penalizeScore();
                        break;
                    }
                    case 10: {
                        this.board.penalizeScore();
                        break;
                    }
                    // Kind 11 means a life was lost. Message 64 is laid out to the screen width
                    // minus two item heights, and its height is stored in ScrollMenu.spacing for
                    // the result screen. bottomY is (screenHeight - lineHeight - spacing) >> 1,
                    // since subtraction binds before the shift: with 320, 20 and 40 this gives
                    // 130.
                    case 11: {
                        GameScreen2.messageText.layout(GameScreen2.font, GameScreen2.text.getString(64), GameState.screenWidth - (ScrollMenu.itemHeight << 1));
                        ScrollMenu.spacing = GameScreen2.messageText.getHeight();
                        ScrollMenu.bottomY = GameState.screenHeight - GameState.lineHeight - ScrollMenu.spacing >> 1;
                        GameState.playState = 11;
                        --this.player.lives;
                        // The last life commits the stage's kill points to the total through
                        // saveProgress before the result screen shows.
                        if (this.player.lives <= 0) {
                            this.saveProgress();
                        }
                        this.board.penalizeScore();
                        if (this.board.stage > 7) {
                            this.board.resetWaterState();
                        }
                        if (this.board.stage > 7) {
                            this.board.spawnBird();
                        }
                        // The game-over sound plays only when the in-game theme flag is off, sound
                        // is on, and no lives remain.
                        if (!GameMIDlet.ingameThemeSound && GameScreen2.soundOn && this.player.lives <= 0) {
                            this.engine.stopSounds();
                            this.engine.playSound((byte) 6);
                        }
                        break;
                    }
                    default: {
                        this.board.moveItems(g);
                        this.board.addScore();
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // Runs after the state switch on every call. When the threshold has passed, spawning is
        // armed, and the hero is in kind 0, 3, 6, 7 or 8, the board launches its next attack.
        // Other kinds, such as being pushed up, hold back new attacks.
        GameScreen.ticksSinceAttack++;
        if (GameScreen.ticksSinceAttack > 50 - (this.board.stage >> 2) && LevelController.spawnReady && (this.player.hero.kind == 0 || this.player.hero.kind == 3 || this.player.hero.kind == 6
                || this.player.hero.kind == 7 || this.player.hero.kind == 8)) {
            this.board.nextAttack();
        }
    }

    /**
     * Result overlay for state 11, drawn over the frozen lanes. The frame box starts itemHeight +
     * 2 pixels above bottomY and is two item heights plus the message height tall, so the message
     * has a margin of one item height above and below.
     */
    void drawResultScreen(final Graphics g) {
        // With lives left, text 81 is shown followed by the number of remaining lives; this branch
        // does not use the message laid out in updateGame.
        if (this.player.lives > 0) {
            this.game.drawFrame(g, 0, ScrollMenu.bottomY - ScrollMenu.itemHeight - 2, GameState.screenWidth, (ScrollMenu.itemHeight << 1) + ScrollMenu.spacing, 0);
            GameScreen2.font.drawString(g, String.valueOf(GameScreen2.text.getString(81)) + this.player.lives, GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - GameState.fontHeight, 17);
            this.game.drawItems(62, -1, g, false);
        }
        else {
            this.game.drawFrame(g, 0, ScrollMenu.bottomY - ScrollMenu.itemHeight - 2, GameState.screenWidth, (ScrollMenu.itemHeight << 1) + ScrollMenu.spacing, 0);
            GameScreen2.font.setGlyphs(GameScreen2.imagesC);
            GameScreen2.messageText.draw(g, ScrollMenu.itemHeight, ScrollMenu.bottomY, 17);
            // With no lives, the soft-key items depend on whether any total score exists. In state
            // 11, onKeyPressed compares the right soft-key label with texts 37 and 6 to choose
            // between high-score entry and the main menu.
            if (GameState.totalScore == 0) {
                this.game.drawItems(51, 6, g, false);
            }
            else {
                this.game.drawItems(51, 37, g, false);
            }
        }
    }

    /**
     * Full-screen prompt for state 12, shown when a story game resumes at a saved stage. Message
     * 63 and its spacing are laid out in loadResources before this state is entered.
     */
    void drawContinuePrompt(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        this.game.drawFrame(g, 0, ScrollMenu.bottomY - ScrollMenu.itemHeight - 2, GameState.screenWidth, (ScrollMenu.itemHeight << 1) + ScrollMenu.spacing, 0);
        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        GameScreen2.messageText.draw(g, ScrollMenu.itemHeight, ScrollMenu.bottomY, 17);
        this.game.drawItems(2, 3, g, false);
    }

    @Override
    public void paint(final Graphics g) {
        // State 16 replaces the normal frame with the loading bar and skips the frame timer. The
        // bar itself returns playState to 4 once it fills.
        if (GameState.playState != 16) {
            GameState.frameTimer.update();
            this.drawCurrentScreen(g);
        }
        else {
            this.drawLoadingBar(g);
        }
    }

    @Override
    public void onDeactivate(boolean suspended) {
    }

    @Override
    public void onKeyReleased(final int cmd) {
        switch (cmd) {
            case 1:
            case 18: {
                break;
            }
            case 2:
            case 20: {
                break;
            }
            case 5:
            case 22: {
                break;
            }
            case 6:
            case 24: {
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Called for select keys while the pause menu (state 2) is open. The absolute index of the
     * selected item is the on-screen selection plus the menu's first visible index, and it is
     * stored in the current slot before any action.
     */
    public void handleMenuKey(final int cmd) {
        boolean consumed;
        GameScreen.menu.slots[GameScreen.menuState].selectedIndex = GameScreen2.selectedIndex + GameScreen.menu.visibleIndex[0];
        switch (GameScreen.menuState) {
            case 0: {
                consumed = false;
                // Items with label ids -1 or -2 have no action here; they can still lead to
                // another screen through the navigation step at the end.
                if (GameScreen.menu.items[GameScreen.menu.slots[GameScreen.menuState].selectedIndex].labelId != -1 && GameScreen.menu.items[GameScreen.menu.slots[GameScreen.menuState].selectedIndex].labelId != -2) {
                    switch (GameScreen.menu.items[GameScreen.menu.slots[GameScreen.menuState].selectedIndex].labelId) {
                        // The sound item swaps its own label: choosing label 10 turns sound off
                        // and stores 11, choosing 11 turns it on, stores 10 and plays a sample.
                        // enterMenu reads soundLabel when it rebuilds screen 0.
                        case 10: {
                            GameState.soundLabel = 11;
                            GameScreen2.soundOn = false;
                            this.engine.stopSounds();
                            break;
                        }
                        case 11: {
                            GameState.soundLabel = 10;
                            GameScreen2.soundOn = true;
                            this.engine.stopSounds();
                            this.engine.playSound((byte) 4);
                            break;
                        }
                        // Resume: the gameplay images dropped when the menu opened are reloaded
                        // before playState returns to 4, and the menu's own images are released.
                        // consumed is set so the menu does not also navigate.
                        case 22: {
                            GameState.frameTimer.reset();
                            this.loadThemeImages();
                            GameState.playState = 4;
                            this.releaseImages(GameState.playState);
                            if (GameScreen2.soundOn) {
                                this.engine.stopSounds();
                                this.engine.playSound((byte) 7);
                            }
                            GameState.leftSoftKey = -1;
                            GameState.rightSoftKey = -1;
                            consumed = true;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                break;
            }
            case 1: {
                // handleMenuKey is only reached with keys 8, 27 and 21. Returning on 21 and 8
                // means this screen acts only on key 27.
                if (cmd == 21 || cmd == 8) {
                    return;
                }
                GameState.playState = 16;
                GameState.playState = 4;
                // Restarts the current story stage from scratch: stage comes from storyLevel, all
                // board and lane resources are reloaded, and lives, score and kill points are
                // reset. The total score is left as it is.
                this.board.stage = GameState.storyLevel;
                this.clearImages();
                this.board.releaseHitSheet();
                this.board.releaseResources();
                this.board.resetSpawners();
                this.loadLevelImages();
                this.resetLanes();
                this.options.timeoutMs = 37L;
                this.levelReady = true;
                this.board.resetSpawners();
                this.player.releaseModel();
                this.player.initModel();
                this.player.reset();
                this.levelTimer = 0;
                GameState.killPoints = 0;
                this.board.score = 0;
                this.player.lives = Config.startLives;
                if (GameScreen2.soundOn) {
                    this.engine.stopSounds();
                    this.engine.playSound((byte) 7);
                }
                consumed = false;
                break;
            }
            case 3: {
                if (cmd == 21 || cmd == 8) {
                    return;
                }
                // Quit to the main menu. It resets the main menu screen and selection, switches to
                // scene 1 and drops the gameplay images.
                MenuScreen.currentScreen = 0;
                this.releaseImages(4);
                GameState.menuSelection = 0;
                this.switchScene(1, true);
                this.clearImages();
                consumed = true;
                break;
            }
            default: {
                consumed = false;
                break;
            }
        }
        // Unless an action above handled the key, the menu follows its forward link from the
        // current screen. The slot's selection is reset only when that link leads to a different
        // screen.
        if (!consumed && GameScreen.menu.hasNextScreen(GameScreen.menuState)) {
            final int nextState = GameScreen.menu.getNextScreen(GameScreen.menuState);
            this.enterMenu(nextState, nextState != GameScreen.menuState);
        }
    }

    /**
     * Drops images tied to a given play state. State 4 releases the menu's images; state 18, the
     * brief state used while opening the pause menu, drops the lanes, background and lives icon.
     * Any other value does nothing.
     */
    void releaseImages(final int state) {
        switch (state) {
            case 4: {
                GameScreen.menu.releaseImages();
                break;
            }
            case 18: {
                if (this.livesIcon != null) {
                    this.livesIcon = null;
                }
                if (this.backgroundImage != null) {
                    this.backgroundImage = null;
                }
                for (int i = 0; i < Config.laneCount; ++i) {
                    if (this.lanes[i].image != null) {
                        this.lanes[i].image = null;
                    }
                }
                break;
            }
        }
    }

    /**
     * Where a looping lane restarts after wrapping. While the hero is kind 2, 5 or 9, scrollLanes
     * moves positive-speed lanes upward, so they restart at the screen bottom; in every other case
     * they move down and restart at 0.
     */
    void resetLaneOffset(final int laneIndex) {
        switch (this.player.hero.kind) {
            case 9:
            case 2:
            case 5: {
                this.lanes[laneIndex].y = GameState.screenHeight;
                break;
            }
            default: {
                this.lanes[laneIndex].y = 0;
            }
        }
    }

    @Override
    public void loadResources(final boolean loadMenu) {
        if (this.board.score < 0) {
            this.board.score = 0;
        }
        if (!loadMenu) {
            // The menu gets 7 slots with 4 as the second size and opens on screen 0 with a fresh
            // slot. It is recreated on every new game.
            GameScreen.menu = new ScrollMenu(this.game, Layout.defaultMenuIndex);
            GameScreen.menu.allocate(7, 4);
            this.enterMenu(0, true);
            startFlag = 0;
            GameState.playedMode = GameState.gameMode;
            // Arcade mode (1) starts at the chosen arcade stage. Story mode (0) starts at stage 0,
            // or at cheatLevel - 1 when a cheat was entered, so a cheat level of 5 gives stage 4.
            if (GameState.gameMode == 1) {
                this.board.stage = GameState.arcadeStage;
                GameState.playState = 4;
            }
            else if (GameState.gameMode == 0) {
                this.board.stage = 0;
                if (MenuScreen.cheatEntered) {
                    this.board.stage = (byte)(GameState.cheatLevel - 1);
                }
                GameState.playState = 4;
                this.engine.stopSounds();
                this.engine.playSound((byte) 7);
            }
            // A story game with a saved stage overrides the state set above with the continue
            // prompt (12) and jumps board.stage to the saved stage. Music stays stopped until the
            // prompt is answered.
            if (GameState.storyLevel > 0 && GameState.gameMode == 0) {
                GameScreen2.messageText.layout(GameScreen2.font, GameScreen2.text.getString(63), GameState.screenWidth - (ScrollMenu.itemHeight << 1));
                ScrollMenu.spacing = GameScreen2.messageText.getHeight();
                ScrollMenu.bottomY = GameState.screenHeight - GameState.lineHeight - ScrollMenu.spacing >> 1;
                GameState.playState = 12;
                this.board.stage = GameState.storyLevel;
                this.engine.stopSounds();
            }
            // Images are loaded for the stage chosen above before resetLanes, which needs the lane
            // image sizes.
            this.loadLevelImages();
            this.resetLanes();
            if (GameState.gameMode == 1) {
                this.engine.stopSounds();
                this.engine.playSound((byte) 7);
            }
            this.options.timeoutMs = 37L;
            this.levelReady = true;
            this.board.resetSpawners();
            this.player.releaseModel();
            this.player.initModel();
            this.player.reset();
            this.levelTimer = 0;
            GameState.killPoints = 0;
            this.board.score = 0;
            this.player.lives = Config.startLives;
            GameScreen.hazardHit = false;
            // From stage 8 on, the water level and bird are prepared now, so the first gameplay
            // frame already has them.
            if (this.board.stage > 7) {
                this.board.resetWaterState();
                this.board.spawnBird();
            }
        }
        else if (GameState.playState == 4) {
            if (GameScreen2.soundOn) {
                this.engine.stopSounds();
            }
            GameState.playState = 18;
            this.releaseImages(GameState.playState);
            GameScreen.menu.loadImages();
            this.enterMenu(0, true);
            GameState.playState = 2;
        }
    }

    public void noop() {
    }

    /**
     * Closes the current story stage: marks it cleared, moves to the next one, and records it as
     * the story level. The current total is snapshotted as levelStartScore, which
     * retryAfterFailure restores after a game over. Callers must run saveProgress first, because
     * killPoints is zeroed here.
     */
    void advanceLevel() {
        GameState.stageCleared[this.board.stage] = true;
        ++this.board.stage;
        GameState.killPoints = 0;
        GameState.storyLevel = this.board.stage;
        this.game.levelStartScore = GameState.totalScore;
        this.game.highScores.saveEntries();
    }

    /**
     * Starts the stage held in board.stage after the level-title screen (state 22). The stage is
     * capped at 19 to match the last entry checkLevelEnd advances to. Resources are rebuilt, every
     * hazard flag is cleared and lives are refilled before play resumes.
     */
    void startLevel() {
        if (this.board.stage > 19) {
            this.board.stage = 19;
        }
        this.clearImages();
        this.loadLevelImages();
        this.resetLanes();
        this.board.resetSpawners();
        this.board.activeCount = 0;
        this.player.releaseModel();
        this.player.initModel();
        this.player.reset();
        GameScreen.hazardHit = false;
        GameScreen.bossActive = false;
        GameScreen.wave2Active = false;
        LevelController.flyerActive = false;
        LevelController.flyerHitPlayer = false;
        LevelController.waveActive = false;
        LevelController.waveHitPlayer = false;
        this.player.lives = Config.startLives;
        GameState.playState = 4;
        if (GameScreen2.soundOn) {
            this.engine.stopSounds();
            this.engine.playSound((byte) 7);
        }
    }

    /**
     * Drops the references to the lives icon, background and lane images, and asks the board to
     * release its own resources. The Sprite objects themselves are kept.
     */
    void clearImages() {
        if (this.livesIcon != null) {
            this.livesIcon = null;
        }
        if (this.backgroundImage != null) {
            this.backgroundImage = null;
        }
        for (int laneIndex = 0; laneIndex < Config.laneCount; ++laneIndex) {
            if (this.lanes[laneIndex].image != null) {
                this.lanes[laneIndex].image = null;
            }
        }
        this.board.releaseResources();
    }

    /**
     * Clearing first matters: loadThemeImages only fills empty slots, so without it a new stage
     * would keep the previous theme's images. The board then loads its images and queues its first
     * attack.
     */
    void loadLevelImages() {
        this.clearImages();
        this.loadThemeImages();
        this.board.loadImages();
        this.board.nextAttack();
    }

    /**
     * The theme is board.stage % 5; stage 7, for example, uses theme 2. laneA and laneB share one
     * image id in every theme, and a slot is only loaded if it is empty. The lives icon is loaded
     * once and kept across themes.
     */
    void loadThemeImages() {
        // each of the five level themes has its own background and lane images
        switch (this.board.stage % 5) {
            case 0: {
                if (this.backgroundImage == null) {
                    this.backgroundImage = ResourceLoader.getImage(23552);
                }
                if (this.lanes[Config.laneA].image == null) {
                    this.lanes[Config.laneA].image = ResourceLoader.getImage(22529);
                }
                if (this.lanes[Config.laneB].image == null) {
                    this.lanes[Config.laneB].image = ResourceLoader.getImage(22529);
                }
                if (this.lanes[Config.laneC].image == null) {
                    this.lanes[Config.laneC].image = ResourceLoader.getImage(21504);
                }
                if (this.lanes[Config.laneD].image == null) {
                    this.lanes[Config.laneD].image = ResourceLoader.getImage(21505);
                    break;
                }
                break;
            }
            case 1: {
                if (this.backgroundImage == null) {
                    this.backgroundImage = ResourceLoader.getImage(26624);
                }
                if (this.lanes[Config.laneA].image == null) {
                    this.lanes[Config.laneA].image = ResourceLoader.getImage(13314);
                }
                if (this.lanes[Config.laneB].image == null) {
                    this.lanes[Config.laneB].image = ResourceLoader.getImage(13314);
                }
                if (this.lanes[Config.laneC].image == null) {
                    this.lanes[Config.laneC].image = ResourceLoader.getImage(27648);
                }
                if (this.lanes[Config.laneD].image == null) {
                    this.lanes[Config.laneD].image = ResourceLoader.getImage(27649);
                    break;
                }
                break;
            }
            case 2: {
                if (this.backgroundImage == null) {
                    this.backgroundImage = ResourceLoader.getImage(24576);
                }
                if (this.lanes[Config.laneA].image == null) {
                    this.lanes[Config.laneA].image = ResourceLoader.getImage(14338);
                }
                if (this.lanes[Config.laneB].image == null) {
                    this.lanes[Config.laneB].image = ResourceLoader.getImage(14338);
                }
                if (this.lanes[Config.laneC].image == null) {
                    this.lanes[Config.laneC].image = ResourceLoader.getImage(25600);
                }
                if (this.lanes[Config.laneD].image == null) {
                    this.lanes[Config.laneD].image = ResourceLoader.getImage(25601);
                    break;
                }
                break;
            }
            case 3: {
                if (this.backgroundImage == null) {
                    this.backgroundImage = ResourceLoader.getImage(41986);
                }
                if (this.lanes[Config.laneA].image == null) {
                    this.lanes[Config.laneA].image = ResourceLoader.getImage(39938);
                }
                if (this.lanes[Config.laneB].image == null) {
                    this.lanes[Config.laneB].image = ResourceLoader.getImage(39938);
                }
                if (this.lanes[Config.laneC].image == null) {
                    this.lanes[Config.laneC].image = ResourceLoader.getImage(41984);
                }
                if (this.lanes[Config.laneD].image == null) {
                    this.lanes[Config.laneD].image = ResourceLoader.getImage(41985);
                    break;
                }
                break;
            }
            case 4: {
                if (this.backgroundImage == null) {
                    this.backgroundImage = ResourceLoader.getImage(43010);
                }
                if (this.lanes[Config.laneA].image == null) {
                    this.lanes[Config.laneA].image = ResourceLoader.getImage(40962);
                }
                if (this.lanes[Config.laneB].image == null) {
                    this.lanes[Config.laneB].image = ResourceLoader.getImage(40962);
                }
                if (this.lanes[Config.laneC].image == null) {
                    this.lanes[Config.laneC].image = ResourceLoader.getImage(43008);
                }
                if (this.lanes[Config.laneD].image == null) {
                    this.lanes[Config.laneD].image = ResourceLoader.getImage(43009);
                    break;
                }
                break;
            }
        }
        GameScreen.wallWidth = this.lanes[Config.laneA].image.getWidth();
        if (this.livesIcon == null) {
            this.livesIcon = ResourceLoader.getImage(18432);
        }
    }

    /**
     * All lanes start at x 0, looping, with top 0. laneA and laneB take positive speeds from
     * Config, and laneB is aligned to the right edge. laneC and laneD get negative speeds, stop
     * looping and sit on the screen bottom. laneA and laneB keep their current y.
     */
    void resetLanes() {
        for (int laneIndex = 0; laneIndex < Config.laneCount; ++laneIndex) {
            this.lanes[laneIndex].x = 0;
            this.lanes[laneIndex].looping = true;
            this.lanes[laneIndex].top = 0;
        }
        this.lanes[Config.laneA].speed = Config.laneSpeedA;
        this.lanes[Config.laneB].speed = Config.laneSpeedB;
        this.lanes[Config.laneB].x = GameState.screenWidth - this.lanes[Config.laneB].image.getWidth();
        // Negative speeds are never added to y. scrollLanes uses their size as a modulus instead,
        // so -4 and -6 set how often those lanes creep rather than how far they move.
        this.lanes[Config.laneC].speed = -4;
        this.lanes[Config.laneC].y = GameState.screenHeight - this.lanes[Config.laneC].image.getHeight();
        this.lanes[Config.laneC].looping = false;
        this.lanes[Config.laneD].speed = -6;
        this.lanes[Config.laneD].looping = false;
        this.lanes[Config.laneD].y = GameState.screenHeight - this.lanes[Config.laneD].image.getHeight();
        // laneC's top holds how much wider laneC's image is than laneD's, which depends on the
        // images just loaded.
        this.lanes[Config.laneC].top = this.lanes[Config.laneC].image.getWidth() - this.lanes[Config.laneD].image.getWidth();
    }

    /**
     * Runs when the player confirms on the result screen (state 11). With no lives left, the stage
     * restarts: the total score goes back to its value at the stage start, kill points and stage
     * score are zeroed and lives are refilled. With lives left, play continues with the same
     * scores, a cleared board and spawning armed right away.
     */
    void retryAfterFailure() {
        if (this.player.lives <= 0) {
            this.player.reset();
            this.resetLanes();
            GameState.playState = 4;
            this.board.resetSpawners();
            GameState.totalScore = this.game.levelStartScore;
            GameState.killPoints = 0;
            this.player.lives = Config.startLives;
            this.board.score = 0;
            this.board.activeCount = 0;
            GameScreen.bossActive = false;
            GameScreen.hazardHit = false;
            LevelController.flyerActive = false;
            LevelController.flyerHitPlayer = false;
            LevelController.waveActive = false;
            LevelController.waveHitPlayer = false;
            if (GameScreen2.soundOn) {
                this.engine.stopSounds();
                this.engine.playSound((byte) 7);
            }
        }
        else {
            this.player.reset();
            this.resetLanes();
            GameState.playState = 4;
            this.board.activeCount = 0;
            this.board.resetSpawners();
            GameScreen.bossActive = false;
            // spawnReady is set and the attack timer zeroed only in the lives-left branch, so the
            // next attack comes after a full wait rather than at once.
            LevelController.spawnReady = true;
            GameScreen.hazardHit = false;
            LevelController.flyerActive = false;
            LevelController.flyerHitPlayer = false;
            LevelController.waveActive = false;
            LevelController.waveHitPlayer = false;
            GameScreen.ticksSinceAttack = 0;
            if (this.board.stage > 7) {
                this.board.resetWaterState();
            }
            if (this.board.stage > 7) {
                this.board.spawnBird();
            }
            if (GameScreen2.soundOn) {
                this.engine.stopSounds();
                this.engine.playSound((byte) 7);
            }
        }
    }

    /**
     * Commits the stage's kill points. In story mode they are added to the total and the stage
     * becomes the saved story level, and stage 0 also zeroes levelStartScore. In arcade mode the
     * total is replaced by this run's kill points. Other modes are left unchanged.
     */
    void saveProgress() {
        if (GameState.gameMode == 0) {
            if (this.board.stage == 0) {
                this.game.levelStartScore = 0;
                GameState.totalScore = GameState.killPoints + GameState.totalScore;
            }
            else {
                GameState.totalScore = GameState.killPoints + GameState.totalScore;
            }
            GameState.storyLevel = this.board.stage;
        }
        else if (GameState.gameMode == 1) {
            GameState.totalScore = GameState.killPoints;
        }
    }

    /**
     * The stage ends once the score exceeds LEVEL_TABLE[stage] * 1000; a table value of 3 needs
     * more than 3000. framesPastTarget climbs on each call that finds the score above target and
     * is never lowered here, so the level ends on the third such call.
     */
    void checkLevelEnd() {
        if (this.board.score > Config.LEVEL_TABLE[this.board.stage] * 1000) {
            ++this.board.framesPastTarget;
            if (this.board.framesPastTarget > 2) {
                switch (GameState.gameMode) {
                    case 0: {
                        // The score and counter are zeroed first, so the following frames do not
                        // trigger the level end again.
                        this.board.score = 0;
                        this.board.framesPastTarget = 0;
                        // Stages below 19 move on to the level-title state 22, with progress saved
                        // before advanceLevel zeroes killPoints. The board's hazard state is then
                        // prepared for the new stage, but lanes and images are only rebuilt by
                        // startLevel when the title is dismissed.
                        if (this.board.stage < 19) {
                            this.engine.stopSounds();
                            GameState.playState = 22;
                            this.saveProgress();
                            this.advanceLevel();
                            if (this.board.stage > 7) {
                                this.board.resetWaterState();
                            }
                            if (this.board.stage > 7) {
                                this.board.spawnBird();
                            }
                            break;
                        }
                        // The last stage (19) finishes the story: state 10 (game complete), saved
                        // level and score zeroed, and the stage set back to 0. Because the stage
                        // is 0 when saveProgress runs, that call also zeroes levelStartScore.
                        this.engine.stopSounds();
                        GameState.playState = 10;
                        GameState.stageCleared[this.board.stage] = true;
                        GameState.savedLevel = 0;
                        GameState.savedScore = 0;
                        this.game.levelStartScore = 0;
                        this.board.stage = 0;
                        this.saveProgress();
                        if (!GameMIDlet.ingameThemeSound && GameScreen2.soundOn) {
                            this.engine.playSound((byte) 5);
                        }
                        break;
                    }
                    case 1: {
                        // Arcade mode never leaves the stage; pinning the counter at 3 keeps it
                        // past the threshold without ever reaching the story branch.
                        this.board.framesPastTarget = 3;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves every lane one step for the current hero kind and wraps looping lanes. A lane speed of
     * zero would make the modulus below throw ArithmeticException, so every lane needs a non-zero
     * speed.
     */
    void scrollLanes() {
        ++this.scrollOffset;
        if (this.scrollOffset > GameState.screenHeight) {
            this.scrollOffset = 0;
        }
        for (int laneIndex = 0; laneIndex < Config.laneCount; ++laneIndex) {
            // Positive-speed lanes move by their speed each call. Kinds 2, 5 and 9 move them up,
            // kinds 6, 7 and 8 move them down at double speed, and all other kinds move them down
            // at normal speed.
            if (this.lanes[laneIndex].speed > 0) {
                switch (this.player.hero.kind) {
                    case 2:
                    case 5:
                    case 9: {
                        this.lanes[laneIndex].y -= this.lanes[laneIndex].speed;
                        break;
                    }
                    case 6:
                    case 7:
                    case 8: {
                        this.lanes[laneIndex].y += this.lanes[laneIndex].speed * 2;
                        break;
                    }
                    default: {
                        this.lanes[laneIndex].y += this.lanes[laneIndex].speed;
                        break;
                    }
                }
            }
            else if (this.scrollOffset % Math.abs(this.lanes[laneIndex].speed) != 0 && this.scrollOffset % Math.abs(this.lanes[laneIndex].speed) != 1) {
                switch (this.player.hero.kind) {
                    case 2:
                    case 5:
                    case 9: {
                        // While pushed back (kinds 2, 5, 9), a slow lane rises one pixel only
                        // while its bottom is still below the screen edge, so it never lifts off
                        // the bottom.
                        if (this.lanes[laneIndex].y + this.lanes[laneIndex].image.getHeight() > GameState.screenHeight) {
                            this.lanes[laneIndex].y--;
                        }
                        break;
                    }
                    default: {
                        if (this.bounceToggle) {
                            // Adding 2 then taking 1 gives a net one-pixel step down, and only on
                            // calls where bounceToggle is true.
                            this.lanes[laneIndex].y = this.lanes[laneIndex].y + 2;
                            this.lanes[laneIndex].y = this.lanes[laneIndex].y - 1;
                        }
                        break;
                    }
                }
            }
            // Wrapping follows direction. Upward motion wraps when y reaches 0 or less, downward
            // motion once y reaches the image height, and resetLaneOffset chooses where the lane
            // restarts. Non-looping lanes never wrap.
            switch (this.player.hero.kind) {
                case 2:
                case 5:
                case 9: {
                    if (this.lanes[laneIndex].y <= 0 && this.lanes[laneIndex].looping) {
                        this.resetLaneOffset(laneIndex);
                    }
                    break;
                }
                default: {
                    if (this.lanes[laneIndex].y >= this.lanes[laneIndex].image.getHeight() && this.lanes[laneIndex].looping) {
                        this.resetLaneOffset(laneIndex);
                    }
                    break;
                }
            }
        }
        this.bounceToggle = !this.bounceToggle;
    }

    /**
     * Switches the menu to screen target and fills in its items. A target of -1 means restart on
     * screen 0 with a fresh slot. When skipEffect is true, the slot's saved state is reset, so the
     * menu opens from the top instead of where it was left.
     */
    public void enterMenu(int target, boolean skipEffect) {
        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        if (target == -1) {
            this.previousMenuState = 0;
            GameScreen.menuState = 0;
            target = 0;
            skipEffect = true;
        }
        this.previousMenuState = GameScreen.menuState;
        GameScreen.menuState = target;
        GameScreen.menu.setVisibleRows(ScrollMenu.maxVisible);
        GameScreen.menu.setLayoutMode(0);
        if (skipEffect) {
            GameScreen.menu.slots[target].reset();
        }
        GameScreen.menu.layoutCursor(5);
        switch (target) {
            case 0: {
                // Screen 0 has four items, and the second shows whichever sound label is current,
                // so the toggle in handleMenuKey is visible the next time this screen is built.
                int[] itemTextIds = new int[] { 22, GameState.soundLabel, 13, 23 };
                int[] actionCodes = new int[] { -1, 0, 2, 3 };
                int actionCount = itemTextIds.length;
                GameScreen.menu.setMenuData(target, itemTextIds, actionCodes, -1, -1, actionCount, -1, -1, -1, -1);
                GameScreen.menu.layoutItems(target, itemTextIds, actionCount);
                break;
            }
            case 2: {
                this.engine.stopSounds();
                // Rows that fit the scrolling text: usable height divided by a line step of 1.25
                // font heights. With height 320, margin 10 and font height 16, that is 300 / 20 =
                // 15 rows.
                final int msgMaxRows = (GameState.screenHeight - (GameState.textMargin << 1)) / (GameState.fontHeight + (GameState.fontHeight >> 2));
                String message = GameScreen2.text.getString(25);
                message = String.valueOf(message) + "\n" + "\n" + GameScreen2.text.getString(27);
                this.engine.textScroller.setText(message, msgMaxRows);
                GameScreen.menu.setMenuData(target, null, null, 13, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3: {
                // Screen 3 is a confirmation message. Its laid-out height goes into spacing and
                // bottomY, which the overlay drawing uses to size and place its frame.
                GameScreen2.messageText.layout(GameScreen2.font, GameScreen2.text.getString(47), GameState.screenWidth - (ScrollMenu.itemHeight << 1));
                ScrollMenu.spacing = GameScreen2.messageText.getHeight();
                ScrollMenu.bottomY = GameState.screenHeight - GameState.lineHeight - ScrollMenu.spacing >> 1;
                GameScreen.menu.setMenuData(target, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onKeyPressed(int key) {
        // In state 15 (high-score name entry), every key goes to the entry widget, and key 29
        // saves and leaves for the main menu. Only digit key codes are translated here; other
        // codes pass through unchanged.
        if (GameState.playState == 15) {
            switch (key) {
                case 29: {
                    this.game.highScores.saveEntries();
                    MenuScreen.currentScreen = 0;
                    GameState.menuSelection = 0;
                    this.switchScene(1, true);
                    this.clearImages();
                    break;
                }
                default: {
                    // digit keys are passed on as their ASCII codes
                    if (key == 16) {
                        key = 48;
                    }
                    if (key == 17) {
                        key = 49;
                    }
                    if (key == 18) {
                        key = 50;
                    }
                    if (key == 19) {
                        key = 51;
                    }
                    if (key == 20) {
                        key = 52;
                    }
                    if (key == 21) {
                        key = 53;
                    }
                    if (key == 22) {
                        key = 54;
                    }
                    if (key == 23) {
                        key = 55;
                    }
                    if (key == 24) {
                        key = 56;
                    }
                    if (key == 25) {
                        key = 57;
                    }
                    // Key 3 becomes '#' and marks a pending delete before it is passed on.
                    if (key == 3) {
                        key = 35;
                        this.game.highScores.deletePending = true;
                    }
                    this.game.highScores.handleKey(key);
                    break;
                }
            }
            return;
        }
        switch (key) {
            // Keys 1 and 18 scroll up: in the menu they scroll the text on screen 2 or move the
            // selection on other screens, and in states 3, 5, 7, 8 and 9 they scroll the engine's
            // text.
            case 1:
            case 18: {
                switch (GameState.playState) {
                    case 2: {
                        if (GameScreen.menuState == 2) {
                            this.engine.textScroller.scroll(true);
                            break;
                        }
                        GameScreen.menu.moveUp(GameScreen.menuState);
                        break;
                    }
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9: {
                        this.engine.textScroller.scroll(true);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // Keys 6 and 24 mirror the up keys and scroll or move the selection down.
            case 6:
            case 24: {
                switch (GameState.playState) {
                    case 2: {
                        if (GameScreen.menuState == 2) {
                            this.engine.textScroller.scroll(false);
                            break;
                        }
                        GameScreen.menu.moveDown(GameScreen.menuState);
                        break;
                    }
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9: {
                        this.engine.textScroller.scroll(false);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // Keys 8 and 27 confirm. What they do depends on playState: resume, select a menu
            // item, pause, enter the high score, retry, start the next level, or submit the score.
            case 8:
            case 27: {
                switch (GameState.playState) {
                    case 1: {
                        GameState.playState = 4;
                        GameState.leftSoftKey = -1;
                        GameState.rightSoftKey = -1;
                        break;
                    }
                    case 2: {
                        this.handleMenuKey(key);
                        break;
                    }
                    // Pausing sets state 18 first, so releaseImages drops the gameplay bitmaps,
                    // then loads the menu images and shows menu screen 0 in state 2.
                    case 4: {
                        this.engine.stopSounds();
                        GameState.playState = 18;
                        this.releaseImages(GameState.playState);
                        GameScreen.menu.loadImages();
                        this.enterMenu(0, true);
                        GameState.playState = 2;
                        break;
                    }
                    case 5: {
                        GameState.playState = 4;
                        GameState.leftSoftKey = -1;
                        GameState.rightSoftKey = -1;
                        break;
                    }
                    // On the game-complete screen, a positive total leads to name entry (state
                    // 15); a zero total saves the table and goes straight back to the main menu.
                    case 10: {
                        if (GameState.totalScore > 0) {
                            this.game.highScores.startEntry(GameState.totalScore);
                            GameState.playState = 15;
                            this.clearImages();
                            break;
                        }
                        this.game.highScores.saveEntries();
                        MenuScreen.currentScreen = 0;
                        GameState.menuSelection = 0;
                        this.switchScene(1, true);
                        this.clearImages();
                        break;
                    }
                    case 11: {
                        this.retryAfterFailure();
                        break;
                    }
                    // Accepting the continue prompt starts play on the saved stage, preparing
                    // water and bird first from stage 8 on.
                    case 12: {
                        GameState.playState = 4;
                        if (this.board.stage > 7) {
                            this.board.resetWaterState();
                        }
                        if (this.board.stage > 7) {
                            this.board.spawnBird();
                        }
                        if (GameScreen2.soundOn) {
                            this.engine.stopSounds();
                            this.engine.playSound((byte) 7);
                        }
                        break;
                    }
                    case 17: {
                        // Unless the status message is "YES", this fetches the midn value, submits
                        // the stored name and score only if that value is non-empty, and then
                        // loads the board either way.
                        if (!LeaderboardClient.statusMessage.equals("YES")) {
                            this.game.leaderboard.fetchMidn();
                            if (LeaderboardClient.midn != null && LeaderboardClient.midn.length() > 0) {
                                this.game.leaderboard.submitScore(this.game.highScores.name, "" + this.game.highScores.score);
                            }
                            this.game.leaderboard.fetchScoreBoard();
                        }
                        break;
                    }
                    case 19: {
                        // Within this case the key is only ever 8 or 27, so only key 27 starts the
                        // submission. The worker is started after state 20 and the request code
                        // are set, so the loader screen is already shown while it runs.
                        if (key != 21 && key != 8) {
                            GameState.playState = 20;
                            LoadingAnimator.requestCode = 20;
                            this.submitLoader.startWorker();
                        }
                        break;
                    }
                    case 22: {
                        this.startLevel();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // Key 21 matches the confirm keys in most states, but during play it advances the
            // player's state instead of pausing, and it has no effect on the continue prompt or
            // the leaderboard states.
            case 21: {
                switch (GameState.playState) {
                    case 1: {
                        GameState.playState = 4;
                        GameState.leftSoftKey = -1;
                        GameState.rightSoftKey = -1;
                        break;
                    }
                    case 2: {
                        this.handleMenuKey(key);
                        break;
                    }
                    case 4: {
                        this.player.nextState();
                        break;
                    }
                    case 5: {
                        GameState.playState = 4;
                        GameState.leftSoftKey = -1;
                        GameState.rightSoftKey = -1;
                        break;
                    }
                    case 10: {
                        if (GameState.totalScore > 0) {
                            this.game.highScores.startEntry(GameState.totalScore);
                            GameState.playState = 15;
                            this.clearImages();
                            break;
                        }
                        this.game.highScores.saveEntries();
                        MenuScreen.currentScreen = 0;
                        GameState.menuSelection = 0;
                        this.switchScene(1, true);
                        this.clearImages();
                        break;
                    }
                    case 11: {
                        this.retryAfterFailure();
                        break;
                    }
                    case 22: {
                        this.startLevel();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // Key 29 is the back key: it goes back one menu screen, takes the right soft-key
            // choice on the result screen, or leaves the submission screens for the main menu.
            case 29: {
                switch (GameState.playState) {
                    case 2: {
                        this.resumeMenu();
                        break;
                    }
                    case 11: {
                        if (GameState.rightSoftKey != -1) {
                            // The choice is made by comparing label text, not ids. Text 37 leads
                            // to high-score entry, text 6 to the main menu, and any other label
                            // does nothing.
                            if (GameScreen2.text.getString(GameState.rightSoftKey).equals(GameScreen2.text.getString(37))) {
                                this.clearImages();
                                this.game.highScores.startEntry(GameState.totalScore);
                                GameState.playState = 15;
                            }
                            else if (GameScreen2.text.getString(GameState.rightSoftKey).equals(GameScreen2.text.getString(6))) {
                                MenuScreen.currentScreen = 0;
                                GameState.menuSelection = 0;
                                this.switchScene(1, true);
                                this.clearImages();
                            }
                        }
                        break;
                    }
                    // Declining the continue prompt restarts the story at stage 0 with zeroed
                    // totals and saves that. Because storyLevel is now 0, the call to
                    // loadResources(false) does not show the prompt again.
                    case 12: {
                        GameState.playState = 4;
                        GameState.storyLevel = 0;
                        this.board.stage = 0;
                        GameState.totalScore = 0;
                        this.game.levelStartScore = 0;
                        this.game.highScores.saveEntries();
                        this.clearImages();
                        this.board.releaseHitSheet();
                        this.board.releaseResources();
                        this.board.resetSpawners();
                        this.loadResources(false);
                        if (GameScreen2.soundOn) {
                            this.engine.stopSounds();
                            this.engine.playSound((byte) 7);
                        }
                        break;
                    }
                    case 17: {
                        // Leaving after a submission clears the score, resets the loader so the
                        // next submission starts fresh, and sets the dirty flag before returning
                        // to the main menu.
                        GameState.score = 0;
                        this.submitLoader.finished = false;
                        this.submitLoader.worker = null;
                        GameState.dirty = true;
                        MenuScreen.currentScreen = 0;
                        GameState.menuSelection = 0;
                        this.switchScene(1, true);
                        this.clearImages();
                        break;
                    }
                    case 19: {
                        MenuScreen.currentScreen = 0;
                        GameState.menuSelection = 0;
                        this.switchScene(1, true);
                        this.clearImages();
                        break;
                    }
                    case 20: {
                        GameState.score = 0;
                        this.submitLoader.finished = false;
                        this.submitLoader.worker = null;
                        GameState.dirty = true;
                        MenuScreen.currentScreen = 0;
                        GameState.menuSelection = 0;
                        this.switchScene(1, true);
                        this.clearImages();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Moves to the current menu screen's back link if it has one, keeping the slot's saved state.
     * Otherwise the key does nothing.
     */
    void resumeMenu() {
        if (GameScreen.menu.hasBackScreen(GameScreen.menuState)) {
            int state = GameScreen.menu.getBackScreen(GameScreen.menuState);
            enterMenu(state, false);
        }
    }

    /**
     * Draws the state-16 loading bar and advances it one tick per call, so 25 calls fill it. When
     * full, it switches playState back to 4 and zeroes its counters for the next use.
     */
    public void drawLoadingBar(final Graphics g) {
        g.setColor(16369931);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        this.loadPercent = GameState.tickCount * 100 / 25;
        if (this.loadPercent >= 100) {
            this.loadPercent = 100;
        }
        g.setColor(16777215);
        // The width is rounded down to a whole hundred plus 4, so the fill can grow in whole
        // pixels per percent. With a screen 240 wide the bar is 204 wide and the fill is 2 pixels
        // per percent, at most 200, which fits the 200-pixel inner area. On screens narrower than
        // 100 the fill stays at 0.
        final int barWidth = GameState.screenWidth / 100 * 100 + 4;
        final int barHeight = 15;
        final int barY = GameState.screenHeight - barHeight * 2 - 10;
        // Subtraction binds before the shift, so this centres the bar: (240 - 204) >> 1 = 18. The
        // bar sits 40 pixels above the screen bottom.
        final int barX = GameState.screenWidth - barWidth >> 1;
        g.setColor(4276545);
        GameScreen2.fillRoundRect(g, barX, barY, barWidth, barHeight, barHeight, barHeight);
        g.setColor(1907997);
        GameScreen2.fillRoundRect(g, barX + 1, barY + 1, barWidth - 2, barHeight - 2, barHeight - 2, barHeight - 2);
        g.setColor(11351153);
        final int progressWidth = barWidth / 100 * this.loadPercent;
        GameScreen2.fillRoundRect(g, barX + 2, barY + 2, progressWidth, barHeight - 4, barHeight - 4, barHeight - 4);
        if (this.loadPercent < 100) {
            GameState.tickCount++;
        }
        else {
            GameState.playState = 4;
            this.loadPercent = 0;
            GameState.tickCount = 0;
        }
    }

    /**
     * Chooses what to draw for the current play state. States with gameplay behind them go through
     * drawGameplay. During play, that drawing comes before the hazard updates and updateGame, so
     * collisions use the positions just drawn.
     */
    void drawCurrentScreen(final Graphics g) {
        switch (GameState.playState) {
            case 1: {
                drawGameplay(g);
                break;
            }
            case 2: {
                // Menu screens 1 and 3 are drawn over the gameplay view; other menu screens cover
                // it completely.
                if (GameScreen.menuState == 1 || GameScreen.menuState == 3) {
                    drawGameplay(g);
                }
                GameScreen.menu.drawMenu(g, GameScreen.menuState);
                break;
            }
            case 4: {
                drawGameplay(g);
                // Stage-gated hazards: water and bird from stage 8, the wave from stage 14 and the
                // flyer from stage 11. The flyer hit is not checked while the hero is kind 1 or 4.
                if (this.board.stage > 7) {
                    this.board.updateWater();
                }
                if (this.board.stage > 7) {
                    this.board.generateOffset();
                    this.board.updateBird();
                    this.board.drawBird(g);
                }
                if (this.board.stage > 13) {
                    this.board.updateWave(g);
                    this.board.checkWaveHit(g);
                }
                if (this.board.stage > 10) {
                    this.board.updateFlyer(g);
                    if (this.player.hero.kind != 1 && this.player.hero.kind != 4) {
                        this.board.checkFlyerHit(g);
                    }
                }
                this.updateGame(g);
                break;
            }
            case 5: {
                drawGameplay(g);
                break;
            }
            case 6: {
                drawGameplay(g);
                break;
            }
            case 8: {
                drawGameplay(g);
                break;
            }
            case 9: {
                this.noop();
                break;
            }
            case 10: {
                this.drawGameComplete(g);
                break;
            }
            case 11:
            case 12: {
                drawGameplay(g);
                break;
            }
            case 15: {
                this.clearScreen(g);
                this.game.highScores.update();
                this.game.highScores.paintScreen(g);
                break;
            }
            case 17: {
                this.clearScreen(g);
                this.game.highScores.paintEntries(g, GameState.playState);
                break;
            }
            case 19: {
                this.clearScreen(g);
                this.drawSubmitPrompt(g);
                break;
            }
            case 20: {
                this.clearScreen(g);
                this.submitLoader.drawLoading(g);
                break;
            }
            case 22: {
                this.drawLevelTitle(g);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Prompt for state 19: text 50 ten pixels above the screen centre, then a full-screen clip and
     * the soft-key items.
     */
    void drawSubmitPrompt(final Graphics g) {
        GameScreen2.font.drawString(g, GameScreen2.text.getString(50), GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10 * 1, 17);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        this.game.drawItems(2, 3, g, false);
    }

    /**
     * In state 4, draws background and lanes and advances their scroll, then runs the hero. Kinds
     * 6, 7 and 8 play the attack animation and all others do a normal update. Items and stage
     * hazards are drawn next, then the score target is checked and the HUD is drawn last so it
     * sits on top.
     */
    void drawGameplay(final Graphics g) {
        switch (GameState.playState) {
            case 4: {
                this.drawBackground(g);
                this.drawLanes(g);
                this.scrollLanes();
                switch (this.player.hero.kind) {
                    case 6:
                    case 7:
                    case 8: {
                        this.player.advanceAttack();
                        this.player.paintAttack(g);
                        break;
                    }
                    default: {
                        this.player.update();
                        this.player.paintHero(g);
                        break;
                    }
                }
                this.board.updateItems(g);
                if (this.board.stage > 7) {
                    this.board.checkBirdHit(g);
                }
                if (this.board.stage > 13) {
                    this.board.drawWave(g);
                }
                if (this.board.stage > 10) {
                    this.board.drawFlyer(g);
                }
                if (this.board.stage > 7) {
                    this.board.drawWater(g);
                }
                this.checkLevelEnd();
                this.drawHud(g);
                break;
            }
            // On the result screen the lanes are drawn without scrollLanes, so the scene stays
            // frozen behind the overlay.
            case 11: {
                this.drawBackground(g);
                this.drawLanes(g);
                this.drawResultScreen(g);
                break;
            }
            case 12: {
                this.drawContinuePrompt(g);
                break;
            }
            default: {
                break;
            }
        }
    }
}
