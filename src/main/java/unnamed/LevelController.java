/*
 * Runs the hazards of one level: a single enemy item that falls or slides and may fire a shot at
 * the player, plus a falling bird, a wall-to-wall zigzag flyer and a falling wave that can raise a
 * water level. nextAttack picks an attack kind and calls spawnItem, spawnFlyer or spawnWave, each
 * of which clears the static spawnReady flag. The per-frame update methods set that flag back to
 * true once the hazard matching attackType has gone, which tells the caller it can start the next
 * attack. The bird runs on its own cycle: updateBird respawns it after 100 calls. stage % 3
 * selects one of three asset and behaviour sets. setPlayer has to run before any update or hit
 * method, and loadImages before spawnItem, because those methods read player, enemySheet and
 * enemyImages without checks.
 */
package unnamed;

import java.util.Random;

public class LevelController {
    /**
     * True while the bird is falling or playing its hit animation; updateBird clears it when the
     * bird reaches the water or its kind-0 animation ends.
     */
    public static boolean birdActive;
    /**
     * Horizontal spawn offset for the bird, a multiple of GameScreen.wallWidth set by
     * generateOffset.
     */
    public static int randomOffsetX;
    /**
     * Kind chosen by nextAttack: 0 item, 1 flyer, 2 wave. The update methods set spawnReady only
     * when the hazard that ends matches this value.
     */
    public static int attackType;
    /**
     * Set by updateBird when a bird pushes waterLevel past Config.waterLevelLimit; cleared on the
     * next spawnBird.
     */
    public static boolean waterOverflow;
    /**
     * Set by spawnFlyer, cleared by updateFlyer once the flyer leaves the bottom of the screen.
     */
    public static boolean flyerActive;
    /**
     * 1 moves the flyer left and 2 moves it right; updateFlyer swaps them at each wall.
     */
    public static int flyerDirection;
    /**
     * Number of wall reversals since the last spawnFlyer.
     */
    public static int flyerTurns;
    public static int flyerStartX;
    public static int flyerStartY;
    public static int flyerTicks;
    /**
     * Set by spawnWave; cleared when the wave reaches the water or its landing animation ends.
     */
    public static boolean waveActive;
    public static int waveStartX;
    public static int animationTick;
    /**
     * Latched at most once per wave by checkWaveHit or updateWave; spawnWave clears it.
     */
    public static boolean waveHitPlayer;
    /**
     * True when no attack is running. Each spawn method clears it, and the item, flyer and wave
     * update paths set it back when the hazard of the current attackType ends.
     */
    public static boolean spawnReady = true;
    public static boolean running = true;
    /**
     * Allows one water rise per spawn: spawnBird and spawnFlyer set it, and the first bird or
     * landed wave that reaches the surface clears it while adding 10 to waterLevel.
     */
    public static boolean waterRisePending = true;
    /**
     * Water height in pixels above the HUD; it grows in steps of 10 and is drawn by drawWater.
     */
    public static int waterLevel = 0;
    public static int pendingScore = 0;
    public static boolean paused = false;
    public static int resetCount = 0;
    /**
     * Cycles from 0 to 6 in updateWater, one step every second call.
     */
    public static int wobblePhase = 0;
    /**
     * Toggles between 0 and 1 so the water animation advances on every other call.
     */
    public static int wobbleDelay = 0;
    /**
     * Latched by checkFlyerHit so that one flyer pass counts as one hit; reset by spawnFlyer.
     */
    public static boolean flyerHitPlayer = false;
    public static Random rnd = new Random();
    /**
     * Shared generator behind randomRange; the spawn methods create their own FastRandom instead.
     */
    public static FastRandom random = new FastRandom();

    /**
     * Level number. stage % 3 picks the asset and behaviour set, and the bird, flyer and wave
     * sheets load only when stage is above 7, 10 and 13 respectively.
     */
    byte stage;
    BitmapImage crossingImage;
    TileMap enemySheet;
    TileMap hitSheet;
    PlayerController player;
    int frameCount;
    Actor waterSprite;
    public TileMap waterSheet;
    public Bounds birdRect;
    /**
     * Calls of updateBird since the last spawnBird; at 100 a new bird is spawned.
     */
    public int birdTicks;
    int framesPastTarget;
    /**
     * How many entries of items are in play, 0 or 1 since items has one slot; the update loops
     * stop at this count.
     */
    int activeCount;
    /**
     * Scratch endpoints for the slide line in updateItemY.
     */
    int minX;
    int maxX;
    Actor bird;
    public TileMap birdSheet;
    public Bounds flyerRect;
    public Actor flyer;
    public TileMap flyerSheet;
    public Bounds waveRect;
    /**
     * Set once the wave touches the player; it moves updateWave into its landed branch.
     */
    public boolean waveLanded;
    public int waveAge;
    public Actor wave;
    public TileMap waveSheet;
    int[][] attackTable;
    /**
     * Tick counter for the enemyType 3 pause animation in advanceFrame; it wraps after 90.
     */
    int waitTicks;
    /**
     * Tick counter for the enemyType 3 slide animation; it wraps after 100.
     */
    int slideTicks;
    /**
     * Frame of the hit effect. One counter is shared by all items and is reset when an effect
     * finishes.
     */
    int hitFrame;
    /**
     * Countdown for the enemyType 3 pause in slide phase 2, refilled from Config.dropDelayMax.
     */
    int dropDelay;
    GameState screenBuffer;
    int score;
    /**
     * Shots that reached the player's hit box, counted in updateShot.
     */
    int hitCount;
    int missCount;
    /**
     * One counter per enemyType, index 0 to 4, of shots absorbed by the player. Reaching
     * Config.hitsPerAttack resets the counter and starts the player's attack.
     */
    Slot[] killCounts;
    /**
     * Indexed by enemyType. loadImages fills only index 4, the type drawn as a plain image instead
     * of a sheet layer.
     */
    BitmapImage[] enemyImages;
    /**
     * Source for the mirrored draw of enemyType 4; loadImages points index 4 at the same image as
     * enemyImages[4].
     */
    BitmapImage[] flippedImages;
    /**
     * The one item slot. Methods that take an Actor[] work on element 0, so they are called with
     * this array.
     */
    Actor[] items;
    Bounds spawnRect;

    /**
     * Builds the counters and the item slot and copies screen sizes into Config. No image or sheet
     * is loaded here; loadImages does that.
     */
    LevelController() {
        attackTable = new int[][]{
                {1, 0, 800, 1, 4, 400},
                {1, 800, 1600, 2, 4, 400},
                {1, 1600, 2400, 2, 4, 300},
                {1, 2400, 3200, 3, 4, 300},
                {1, 400, 800, 1, 4, 400},
                {1, 800, 1600, 2, 4, 400},
                {1, 1600, 2400, 2, 4, 300},
                {1, 2400, 3200, 3, 4, 300},
                {1, 400, 800, 1, 4, 400},
                {1, 800, 1600, 2, 4, 400},
                {1, 1600, 2400, 2, 4, 300},
                {1, 2400, 3200, 3, 4, 300}
        };
        waitTicks = 0;
        slideTicks = 0;
        hitFrame = 0;
        // Starts the phase-2 countdown full, so the first sliding item pauses for the whole delay.
        dropDelay = Config.dropDelayMax;
        spawnReady = true;
        screenBuffer = new GameState();
        score = 0;
        hitCount = 0;
        missCount = 0;
        killCounts = new Slot[5];
        for (int i = 0; i < 5; i++) {
            killCounts[i] = new Slot();
        }
        // Must follow the killCounts loop, because resetSpawners writes to every slot.
        resetSpawners();
        enemyImages = new BitmapImage[5];
        flippedImages = new BitmapImage[5];
        items = new Actor[1];
        for (int i = 0; i < 1; i++) {
            items[i] = new Actor();
        }
        spawnRect = new Bounds();
        // Slide target line: items in slide phase 3 head toward 100 px above the bottom of the
        // screen.
        Config.slideEndY = GameState.screenHeight - 100;
        Config.screenWidth = GameState.screenWidth;
    }

    /**
     * Returns an int from min to max inclusive. For randomRange(0, 6) the range is 7, nextInt() %
     * 7 lies in -6..6, Math.abs folds it to 0..6, and min 0 is added.
     */
    public static int randomRange(int min, int max) {
        int range = max + 1 - min;
        return Math.abs(random.nextInt() % range) + min;
    }

    /**
     * Draws the crossing image under an enemyType 0 item. While the player is close enough below,
     * it also moves that item across toward the far margin and hides the item once it gets there.
     */
    void drawCrossing(Graphics g, Actor[] actors) {
        // Pixels per call: 5 for stage set 0 and 7 for sets 1 and 2.
        int step = (stage % 3 == 0) ? 5 : (stage % 3 == 1) ? 7 : (stage % 3 == 2) ? 7 : 0;
        g.drawImage(crossingImage, GameState.screenWidth >> 1, actors[0].bounds.y + actors[0].bounds.height, 17);
        // Moves only while the player is less than 5/8 of the screen height below the item; on a
        // 640 px screen that is 400 px.
        if (actors[0].visible && player.hero.bounds.y - actors[0].bounds.y < GameState.screenHeight / 8 * 5) {
            // flipX moves the item right toward the right margin; otherwise it moves left toward
            // sideMargin.
            if (actors[0].flipX) {
                if (actors[0].bounds.x < GameState.screenWidth - Config.sideMargin - actors[0].bounds.width) {
                    actors[0].bounds.x += step;
                } else {
                    actors[0].visible = false;
                }
            } else if (actors[0].bounds.x > Config.sideMargin) {
                actors[0].bounds.x -= step;
            } else {
                actors[0].visible = false;
            }
        }
    }

    void setPlayer(PlayerController player) {
        this.player = player;
    }

    void clearShot(Actor[] actors) {
        if (actors[0].shotImage != null) {
            actors[0].shotImage = null;
        }
    }

    /**
     * Sets up actors[0] for a new attack: a random type and side, a position at the side margin
     * for that type, a size taken from its image or sheet frame, and a start height above the
     * screen. It reads enemyImages and enemySheet, so loadImages must have run.
     */
    void initItemState(Actor[] actors, int index) {
        if (items != null) {
            switch (stage % 3) {
                case 0: {
                    // Weighted type choice: of 7 entries, type 4 appears once and types 2, 3 and 0
                    // twice each, so type 4 comes up 1 time in 7.
                    int[] types = {4, 2, 2, 3, 3, 0, 0};
                    boolean[] sides = {true, false, true, false, false, true, false, true};
                    actors[0].enemyType = types[randomRange(0, types.length - 1)];
                    actors[0].flipX = sides[randomRange(0, sides.length - 1)];
                    actors[0].frame = 0;
                    break;
                }
                case 1: {
                    int[] types = {4, 2, 2, 3, 3, 0, 0};
                    boolean[] sides = {true, false, true, false, false, true, false, true};
                    actors[0].enemyType = types[randomRange(0, types.length - 1)];
                    actors[0].flipX = sides[randomRange(0, sides.length - 1)];
                    actors[0].frame = 0;
                    break;
                }
                case 2: {
                    int[] types = {4, 2, 2, 3, 3, 0, 0};
                    // Set 2 uses a six-entry side table; all three side tables hold equal counts
                    // of true and false.
                    boolean[] sides = {true, false, true, false, false, true};
                    actors[0].enemyType = types[randomRange(0, types.length - 1)];
                    actors[0].flipX = sides[randomRange(0, sides.length - 1)];
                    actors[0].frame = 0;
                    break;
                }
                default:
                    break;
            }
            // For type 4, flipX puts the item at the right margin; for the other types below,
            // flipX puts it at sideMargin on the left.
            if (actors[0].enemyType == 4) {
                // Stage 1 nudges the type-4 image 5 px further out toward the wall on either side.
                if (stage == 1) {
                    actors[0].bounds.x = actors[0].flipX ? GameState.screenWidth - enemyImages[actors[0].enemyType].getWidth() - Config.sideMargin + 5 : Config.sideMargin - 5;
                } else {
                    actors[0].bounds.x = actors[0].flipX ? GameState.screenWidth - enemyImages[actors[0].enemyType].getWidth() - Config.sideMargin : Config.sideMargin;
                }
                actors[0].bounds.width = enemyImages[actors[0].enemyType].getWidth();
                actors[0].bounds.height = enemyImages[actors[0].enemyType].getHeight();
            } else if (actors[0].enemyType == 3 && stage % 3 == 1) {
                actors[0].bounds.width = enemySheet.layers[actors[0].enemyType].frames[0].width - 10;
                actors[0].bounds.height = enemySheet.layers[actors[0].enemyType].frames[0].height - 10;
                actors[0].bounds.x = actors[0].flipX ? Config.sideMargin - actors[0].bounds.width / 2 : GameState.screenWidth - Config.sideMargin - enemySheet.layers[actors[0].enemyType].frames[0].width / 2;
            } else {
                actors[0].bounds.x = actors[0].flipX ? Config.sideMargin : GameState.screenWidth - Config.sideMargin - enemySheet.layers[actors[0].enemyType].frames[0].width;
                // The hit size is the first frame shrunk by 10 px each way.
                actors[0].bounds.width = enemySheet.layers[actors[0].enemyType].frames[0].width - 10;
                actors[0].bounds.height = enemySheet.layers[actors[0].enemyType].frames[0].height - 10;
            }
            // items are stacked above the top of the screen
            actors[0].bounds.y = -(index + 1) * 400;
            // Y was set to 400 px above the screen per slot index, so index 0 starts at -400 and
            // falls in from above. Phase 0 is the first slide phase of type 3.
            actors[0].slidePhase = 0;
            actors[0].visible = true;
            actors[0].firing = false;
        }
    }

    /**
     * Moves the item's active shot sideways, draws it and ends it at the screen edge. It then
     * tests the shot against the player's hit box and turns a hit into a jump, a kill-count step
     * or the player's attack.
     */
    void updateShot(Actor[] actors, Graphics g) {
        int leftStep;
        int rightStep;
        // Pixels per call by screen width: up to 540 gives 14; up to 600 gives 16 leftward and 17
        // rightward; wider screens give 24.
        if (GameState.screenWidth <= 540) {
            leftStep = 14;
            rightStep = 14;
        } else if (GameState.screenWidth <= 600) {
            rightStep = 17;
            leftStep = 16;
        } else {
            leftStep = 24;
            rightStep = 24;
        }
        // An item step of 15 or more overrides every width with 10.
        if (Config.itemStep >= 15) {
            leftStep = 10;
            rightStep = 10;
        }

        // The shot travels in the item's flipX direction, and its height stays tied to the item:
        // one shot-image height below the item's top.
        if (actors[0].shotBounds.x < Config.screenWidth && actors[0].flipX) {
            actors[0].shotBounds.x += rightStep;
            actors[0].shotBounds.y = (actors[0].bounds.y + actors[0].shotImage.getHeight());
            g.drawImage(actors[0].shotImage, actors[0].shotBounds.x, actors[0].shotBounds.y, 20);
        } else if (actors[0].shotBounds.x > 0 && !(actors[0].flipX)) {
            actors[0].shotBounds.x -= leftStep;
            actors[0].shotBounds.y = (actors[0].bounds.y + actors[0].shotImage.getHeight());
            g.drawImage(actors[0].shotImage, actors[0].shotBounds.x, actors[0].shotBounds.y, 20);
        } else {
            actors[0].shotActive = false;
            clearShot(actors);
        }
        // Refresh the hit box for the hero's current kind before testing.
        player.setHitBox(player.hero.kind);
        if (intersects(g, actors[0].shotBounds, player.hero.hitBox)) {
            actors[0].shotActive = false;
            actors[0].showingHit = true;
            actors[0].frame = 0;
            hitCount++;
            clearShot(actors);
            // Hero kinds 0 and 3 react by jumping. Other kinds count the hit toward that enemy
            // type, unless the player is already attacking.
            if (player.hero.kind != 0 && player.hero.kind != 3) {
                if (!player.attacking) {
                    killCounts[actors[0].enemyType].count++;
                }
            } else {
                player.startJump();
            }
            // Example: with hitsPerAttack 3, the third counted hit of a type resets its counter to
            // 0 and calls startAttack with that type and the stage.
            if (killCounts[actors[0].enemyType].count >= Config.hitsPerAttack) {
                killCounts[actors[0].enemyType].count = 0;
                player.startAttack(actors[0].enemyType, stage);
            }
        }
    }

    /**
     * Writes a hit rectangle for the item into r, chosen by stage set and enemyType. Fields a
     * branch does not assign keep whatever r held, and types not listed leave r untouched.
     */
    void setItemBounds(Actor[] actors, Bounds r) {
        switch (stage % 3) {
            case 0:
                switch (actors[0].enemyType) {
                    case 0:
                        if (actors[0].flipX) {
                            r.x = actors[0].bounds.x;
                        } else {
                            r.x = actors[0].bounds.x;
                        }
                        r.width = enemySheet.layers[actors[0].enemyType].frames[0].width;
                        r.height = enemySheet.layers[actors[0].enemyType].frames[0].height;
                        break;
                    case 2:
                        // Type 2 keeps its margin-side edge and, on the right side, trims 30 px
                        // from its inner edge.
                        r.x = actors[0].flipX ? Config.sideMargin : GameState.screenWidth - Config.sideMargin - enemySheet.layers[actors[0].enemyType].frames[0].width + 30;
                        r.width = enemySheet.layers[actors[0].enemyType].frames[0].width - 30;
                        r.height = enemySheet.layers[actors[0].enemyType].frames[0].height;
                        break;
                    case 3:
                        r.width = enemySheet.layers[actors[0].enemyType].frames[0].width;
                        // Type 3 in set 0 uses four fifths of the frame height.
                        r.height = enemySheet.layers[actors[0].enemyType].frames[0].height * 4 / 5;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (actors[0].enemyType) {
                    case 0:
                        if (actors[0].flipX) {
                            r.x = actors[0].bounds.x;
                        } else {
                            r.x = actors[0].bounds.x;
                        }
                        r.width = enemySheet.layers[actors[0].enemyType].frames[0].width;
                        r.height = enemySheet.layers[actors[0].enemyType].frames[0].height;
                        break;
                    case 3:
                        if (actors[0].flipX) {
                            // Set 1 type 3 is inset 5 px from the left and 10 px from the top, and
                            // is 10 px narrower and 20 px shorter than its frame.
                            r.x = actors[0].bounds.x + 5;
                            r.y = actors[0].bounds.y + 10;
                        } else {
                            r.x = actors[0].bounds.x + 5;
                            r.y = actors[0].bounds.y + 10;
                        }
                        r.width = enemySheet.layers[actors[0].enemyType].frames[0].width - 10;
                        r.height = enemySheet.layers[actors[0].enemyType].frames[0].height - 20;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (actors[0].enemyType) {
                    case 0:
                        if (actors[0].flipX) {
                            r.x = actors[0].bounds.x;
                        } else {
                            r.x = actors[0].bounds.x;
                        }
                        r.width = enemySheet.layers[actors[0].enemyType].frames[0].width;
                        r.height = enemySheet.layers[actors[0].enemyType].frames[0].height;
                        break;
                    case 3:
                        r.x = actors[0].bounds.x - 2;
                        r.y = actors[0].bounds.y - 2;
                        r.width = enemySheet.layers[actors[0].enemyType].frames[0].width + 4;
                        r.height = enemySheet.layers[actors[0].enemyType].frames[0].height + 4;
                        if (stage % 3 == 2) {
                            r.x = actors[0].bounds.x - 10;
                            r.y = actors[0].bounds.y - 10;
                            r.width = enemySheet.layers[actors[0].enemyType].frames[0].width + 20;
                            r.height = enemySheet.layers[actors[0].enemyType].frames[0].height + 20;
                        }
                        // These assignments run last. Set 2 type 3 therefore ends with the box 2
                        // px up and left of the item, 4 px narrower than its frame and two thirds
                        // of the frame's height.
                        r.x = (actors[0].bounds.x - 2);
                        r.y = (actors[0].bounds.y - 2);
                        r.width = enemySheet.layers[actors[0].enemyType].frames[0].width - 4;
                        r.height = (enemySheet.layers[actors[0].enemyType].frames[0].height * 2 / 3);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Axis-aligned overlap test. The x edges are strict, but the y test uses >=, so a rectangle
     * whose bottom equals the other's top counts as touching.
     */
    boolean intersects(Graphics g, Bounds r, Bounds r1) {
        return r.x + r.width > r1.x && r.x < r1.x + r1.width
                && r.y + r.height >= r1.y && r.y < r1.y + r1.height;
    }

    /**
     * Steps items[0] sideways by Config.itemStep, plus 10 while the player attacks, moving right
     * when its flipX is set. Returns false once the item passes the screen edge, so the caller can
     * end it.
     */
    boolean moveItemSideways(Actor[] actors, boolean flipX) {
        if (items[0].flipX) {
            if (player.attacking) {
                items[0].bounds.x = items[0].bounds.x + Config.itemStep + 10;
            } else {
                items[0].bounds.x = items[0].bounds.x + Config.itemStep + 0;
            }
            if (items[0].bounds.x > GameState.screenWidth) {
                return false;
            }
        } else {
            if (player.attacking) {
                items[0].bounds.x = items[0].bounds.x - Config.itemStep - 10;
            } else {
                items[0].bounds.x = items[0].bounds.x - Config.itemStep - 0;
            }
            if (items[0].bounds.x < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Places item index on the slide line according to its x, from (minX, slideStartY) to (maxX,
     * slideEndY), so the item descends as it moves sideways.
     */
    void updateItemY(int index) {
        if (items[index].flipX) {
            minX = Config.sideMargin;
            // For flipX the line runs from the left margin to two margins short of the right edge;
            // otherwise it runs from the right margin back to the left one.
            maxX = GameState.screenWidth - (Config.sideMargin << 1);
        } else {
            minX = GameState.screenWidth - Config.sideMargin;
            maxX = Config.sideMargin;
        }
        items[index].bounds.y = interpolate(items[index].bounds.x, minX, Config.slideStartY, maxX, Config.slideEndY);
    }

    /**
     * Drains the water and restarts its animation; the sheet is kept if it is already loaded.
     */
    public void resetWaterState() {
        waterLevel = 0;
        wobblePhase = 0;
        wobbleDelay = 0;
        initWater();
    }

    /**
     * Always creates a fresh sprite at frame 0. The sheet is loaded once, and only when stage is
     * above 7; updateWater and drawWater read it, so they need that.
     */
    public void initWater() {
        waterSprite = new Actor();
        if (waterSheet == null && stage > 7) {
            waterSheet = new TileMap();
            waterSheet.initTile(44033);
            waterSheet.loadMap(44032);
        }
    }

    /**
     * Advances the water surface animation every second call and wraps before the last frame.
     */
    public void updateWater() {
        System.out.println("Min Die Water Level = " + Config.waterLevelLimit + "  iWaterLevel = " + waterLevel);
        // wobbleDelay alternates 0, 1, 0, 1, and the frame steps only on the calls where it lands
        // on 0.
        if (wobbleDelay > 0) {
            wobbleDelay = 0;
        } else {
            wobbleDelay++;
        }
        if (wobbleDelay == 0) {
            if (wobblePhase > 5) {
                wobblePhase = 0;
            } else {
                wobblePhase++;
            }
            waterSprite.frame++;
        }
        // Wrapping at frameCount - 1 means frames 0 to frameCount - 2 are shown.
        if (waterSprite.frame >= waterSheet.layers[0].frameCount - 1) {
            waterSprite.frame = 0;
        }
    }

    /**
     * Picks a bird column 0 to 10 wall widths from the left. If that lands past the last full wall
     * width, the bird is centred instead. Example: wallWidth 48 and screen 480; column 10 gives
     * 480, which is more than 432, so 240 is used.
     */
    public void generateOffset() {
        randomOffsetX = (Math.abs(new FastRandom().nextInt() % (10 + 1 - 0)) + 0) * GameScreen.wallWidth;
        if (randomOffsetX > GameState.screenWidth - GameScreen.wallWidth) {
            randomOffsetX = GameState.screenWidth >> 1;
        }
    }

    /**
     * Starts a new bird above the screen at the chosen offset, arms one water rise and clears the
     * overflow flag. It needs birdSheet, which initBird loads only when stage is above 7.
     */
    public void spawnBird() {
        waterRisePending = true;
        // The modulus here is 20 + 1 - 22 = -1, and any int % -1 is 0, so x is 22 + randomOffsetX
        // before clamping.
        int x = Math.abs(new FastRandom().nextInt() % (20 + 1 - 22)) + 22 + randomOffsetX;
        // Clamp the 20 px wide bird between the two walls.
        if (x < GameScreen.wallWidth) {
            x = GameScreen.wallWidth;
        }
        if (x + 20 > GameState.screenWidth - GameScreen.wallWidth) {
            x = GameState.screenWidth - GameScreen.wallWidth - 20;
        }
        initBird();
        bird.kind = 1;
        // The bird starts with its bottom edge at the top of the screen; its hit box is the bottom
        // 22 px of that column.
        birdRect = new Bounds(x, -birdSheet.getLayerHeight(0), 20, birdSheet.getLayerHeight(0));
        bird.hitBox = new Bounds(x, birdRect.y + birdSheet.getLayerHeight(0) - 22, 20, 22);
        bird.hitBox.y = birdRect.y + birdSheet.getLayerHeight(0) - 22;
        birdActive = true;
        birdTicks = 0;
        waterOverflow = false;
    }

    public void initBird() {
        bird = new Actor();
        if (birdSheet == null && stage > 7) {
            birdSheet = new TileMap();
            birdSheet.initTile(46081);
            birdSheet.loadMap(46080);
        }
    }

    /**
     * Steps the bird each call. It animates the bird, respawns it every 100 calls from stage 8 on,
     * and lets it fall until it meets the water surface, where it applies the water rise armed by
     * spawnBird. It expects birdRect and bird.hitBox, which spawnBird creates.
     */
    public void updateBird() {
        if (bird != null && birdActive) {
            bird.frame++;
            // Layer kind 1 is the falling loop. Kind 0, set by checkBirdHit, ends the bird when
            // its animation completes.
            if (bird.frame >= birdSheet.layers[bird.kind].frameCount - 1) {
                bird.frame = 0;
                if (bird.kind == 0) {
                    birdActive = false;
                }
            }
        }
        birdTicks++;
        // Once 100 calls pass, a call above stage 7 respawns the bird and resets birdTicks. At
        // lower stages this branch does nothing else.
        if (birdTicks >= 100) {
            if (stage > 7) {
                spawnBird();
            }
        } else if (birdActive && birdRect.y + birdRect.height < GameState.screenHeight - waterLevel - Layout.hudHeight) {
            // Fall speed grows with stage % 5; stage 9 falls 14 px per call.
            birdRect.y += (stage % 5) + 10;
        } else {
            // the bird reaching the water raises the water level
            if (waterRisePending && waterLevel < Config.waterLevelLimit) {
                // Only a bird that has reached the surface raises it, by 10 px, and
                // waterRisePending blocks a second rise until the next spawn. Going past
                // waterLevelLimit sets waterOverflow: with a limit of 100, a level of 100 becomes
                // 110.
                if (birdRect.y + birdRect.height >= GameState.screenHeight - waterLevel - Layout.hudHeight) {
                    waterRisePending = false;
                    waterLevel += 10;
                    if (waterLevel > Config.waterLevelLimit) {
                        waterOverflow = true;
                    }
                }
            }
            // This branch also runs while the bird is inactive, keeping it off until the next
            // spawn.
            birdActive = false;
        }
        // Keep the 22 px hit box on the bird's bottom edge as it moves.
        bird.hitBox.y = birdRect.y + birdSheet.getLayerHeight(0) - 22;
    }

    /**
     * Starts a flyer just above the screen at one wall, heading toward the other, and resets the
     * hit flags for this pass. It needs flyerSheet, which initFlyer loads only when stage is above
     * 10.
     */
    public void spawnFlyer() {
        waterRisePending = true;
        // Math.abs of nextInt() % 2 gives 0 or 1: 0 starts at the left wall moving right, 1 starts
        // at the right wall moving left.
        int side = Math.abs(new FastRandom().nextInt() % 2);
        initFlyer();
        flyer.kind = 0;
        flyerStartY = -flyerSheet.getLayerHeight(0);
        if (side == 0) {
            flyerDirection = 2;
            flyerStartX = GameScreen.wallWidth;
            // The rect is 60% of the frame width and 80% of its height. The hit box is shifted by
            // 20% of the width so it sits in the middle of the frame.
            flyerRect = new Bounds(flyerStartX, flyerStartY, flyerSheet.frameBounds(0, 0).width * 60 / 100, flyerSheet.getLayerHeight(0) * 4 / 5);
            flyer.hitBox = new Bounds(GameScreen.wallWidth + flyerSheet.frameBounds(0, 0).width * 20 / 100, flyerStartY, flyerSheet.frameBounds(0, 0).width * 60 / 100, flyerSheet.getLayerHeight(0) * 4 / 5);
        } else {
            flyerDirection = 1;
            flyerStartX = GameState.screenWidth - GameScreen.wallWidth;
            flyerRect = new Bounds(flyerStartX, flyerStartY, flyerSheet.frameBounds(0, 0).width * 60 / 100, flyerSheet.getLayerHeight(0) * 4 / 5);
            flyer.hitBox = new Bounds(GameState.screenWidth - GameScreen.wallWidth - flyerSheet.frameBounds(0, 0).width * 20 / 100, flyerStartY, flyerSheet.frameBounds(0, 0).width * 60 / 100, flyerSheet.getLayerHeight(0) * 4 / 5);
        }
        flyerActive = true;
        flyerTicks = 0;
        flyerTurns = 0;
        flyer.frame = 0;
        GameScreen.hazardHit = false;
        flyerHitPlayer = false;
        // Holds back the next attack until updateFlyer sees the flyer leave the bottom of the
        // screen.
        spawnReady = false;
    }

    /**
     * A fresh actor for each spawn; the sheet is loaded once, and only above stage 10.
     */
    public void initFlyer() {
        flyer = new Actor();
        if (flyerSheet == null && stage > 10) {
            flyerSheet = new TileMap();
            flyerSheet.initTile(45057);
            flyerSheet.loadMap(45056);
        }
    }

    /**
     * Loads the hit-effect sheet for stage sets 0 and 1. Set 2 leaves it empty, because
     * drawHitEffects uses enemySheet layers for that set. The sheet object is created once and
     * reused.
     */
    void loadHitSheet(Actor[] actors) {
        if (hitSheet == null) {
            hitSheet = new TileMap();
        }
        switch (stage % 3) {
            case 0:
                hitSheet.initTile(5125);
                hitSheet.loadMap(5121);
                break;
            case 1:
                hitSheet.initTile(9217);
                hitSheet.loadMap(9216);
                break;
            default:
                break;
        }
    }

    /**
     * Drops a wave from above at one side margin. It is sized from waveSheet and is twice
     * Config.waveHeight tall, so its lower half is on screen at spawn. It needs waveSheet, which
     * initWave loads only when stage is above 13.
     */
    public void spawnWave() {
        int side = Math.abs(new FastRandom().nextInt() % (1 + 1 - 0)) + 0;
        waveActive = true;
        waveAge = 0;
        initWave();
        // Side 0 sits two thirds of a margin from the left edge; side 1 mirrors that on the right,
        // inset by the sheet width.
        waveStartX = (side == 0) ? Config.sideMargin * 2 / 3 : GameState.screenWidth - waveSheet.getLayerWidth(0) - Config.sideMargin * 2 / 3;
        waveRect = new Bounds(waveStartX, -Config.waveHeight, waveSheet.getLayerWidth(0), Config.waveHeight << 1);
        // Kind 0 is the falling state; updateWave switches to kind 1 when the wave lands on the
        // player.
        wave.kind = 0;
        waveHitPlayer = false;
        waveLanded = false;
        animationTick = 0;
        spawnReady = false;
        GameScreen.hazardHit = false;
    }

    /**
     * A fresh actor for each spawn; the sheet is loaded once, and only above stage 13.
     */
    public void initWave() {
        wave = new Actor();
        if (waveSheet == null && stage > 13) {
            waveSheet = new TileMap();
            waveSheet.initTile(47105);
            waveSheet.loadMap(47104);
        }
    }

    /**
     * Zeroes the per-type kill counters that updateShot uses to trigger the player's attack.
     */
    void resetSpawners() {
        for (int i = 0; i < 5; i++) {
            killCounts[i].count = 0;
        }
    }

    /**
     * Adds Config.itemStep, doubled while the player attacks: with itemStep 8 that is 8 or 16.
     */
    void addScore() {
        if (!player.attacking) {
            score += Config.itemStep;
        } else {
            score += Config.itemStep * 2;
        }
    }

    /**
     * Fills the single item slot and marks it live. initItemState reads enemyImages and
     * enemySheet, so loadImages must have run.
     */
    void spawnItem() {
        activeCount = 1;
        spawnReady = false;
        initItemState(items, 0);
    }

    /**
     * Unloads and nulls the hit sheet so the next loadImages reloads it for the current stage set.
     */
    void releaseHitSheet() {
        if (hitSheet != null) {
            hitSheet.unload();
            hitSheet = null;
        }
    }

    /**
     * Drops all stage assets and replaces both image arrays with empty ones. loadImages fills only
     * null entries, so this has to run between stages for the new stage's set to load.
     */
    void releaseResources() {
        releaseHitSheet();
        if (crossingImage != null) {
            crossingImage = null;
        }
        if (enemySheet != null) {
            enemySheet.unload();
            enemySheet = null;
        }
        for (int i = 0; i < 5; i++) {
            if (flippedImages[i] != null) {
                flippedImages[i] = null;
            }
        }
        flippedImages = null;
        flippedImages = new BitmapImage[5];
        for (int i = 0; i < 5; i++) {
            if (enemyImages[i] != null) {
                enemyImages[i] = null;
            }
        }
        enemyImages = null;
        enemyImages = new BitmapImage[5];
    }

    /**
     * Loads only what is still null: the type-4 image, the enemy sheet, the hit sheet and the
     * crossing image for stage % 3. Once everything is loaded, repeated calls do nothing.
     */
    void loadImages() {
        if (enemyImages[4] == null) {
            switch (stage % 3) {
                case 0:
                    enemyImages[4] = ResourceLoader.getImage(21506);
                    break;
                case 1:
                    enemyImages[4] = ResourceLoader.getImage(13312);
                    break;
                case 2:
                    enemyImages[4] = ResourceLoader.getImage(14336);
                    break;
                default:
                    break;
            }
        }

        if (enemySheet == null) {
            enemySheet = new TileMap();
            switch (stage % 3) {
                case 0:
                    enemySheet.initTile(15361);
                    enemySheet.loadMap(15360);
                    break;
                case 1:
                    enemySheet.initTile(16385);
                    enemySheet.loadMap(16384);
                    break;
                case 2:
                    enemySheet.initTile(17409);
                    enemySheet.loadMap(17408);
                    break;
                default:
                    break;
            }
        }
        if (hitSheet == null) {
            loadHitSheet(items);
        }

        // The mirrored slot shares the same image; updateItems draws it through the viewport
        // instead of directly.
        if (flippedImages[4] == null) {
            switch (stage % 3) {
                case 0:
                    flippedImages[4] = enemyImages[4];
                    break;
                case 1:
                    flippedImages[4] = enemyImages[4];
                    break;
                case 2:
                    flippedImages[4] = enemyImages[4];
                    break;
                default:
                    break;
            }
        }

        if (crossingImage == null) {
            switch (stage % 3) {
                case 0:
                    crossingImage = ResourceLoader.getImage(22528);
                    break;
                case 1:
                    crossingImage = ResourceLoader.getImage(13313);
                    break;
                case 2:
                    crossingImage = ResourceLoader.getImage(14337);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes 10 points per call with no floor, so score can go below zero.
     */
    void penalizeScore() {
        score -= 10;
    }

    /**
     * Starts the next attack. It picks a kind from a weighted table, turns kinds the stage cannot
     * show yet into an item, and spawns it, after resetting GameScreen.ticksSinceAttack.
     */
    public void nextAttack() {
        GameScreen.ticksSinceAttack = 0;
        // weighted choice: 0 = item, 1 = flyer, 2 = wave
        int[] kinds = {0, 1, 1, 0, 2, 0, 2, 0, 1, 0, 2, 2, 0, 1};
        // The table holds 6 items, 4 flyers and 4 waves. At stage 12 flyers stay and waves become
        // items, giving an item 10 times in 14 and a flyer 4 times in 14.
        attackType = kinds[randomRange(0, kinds.length - 1)];
        // Flyer and wave sheets load only above stages 10 and 13, so before then those kinds fall
        // back to an item.
        if (attackType == 1 && stage <= 10) {
            attackType = 0;
        }
        if (attackType == 2 && stage <= 13) {
            attackType = 0;
        }
        switch (attackType) {
            case 0:
            case 3:
                spawnItem();
                break;
            case 1:
                spawnFlyer();
                break;
            case 2:
                spawnWave();
                break;
            default:
                spawnItem();
                break;
        }
    }

    /**
     * Linear interpolation of y at x on the line through (x0, y0) and (x1, y1), with each term
     * divided separately in integers. Example: x0 40, y0 100, x1 440, y1 540, x 240 gives dy 440
     * and dx 400; 440*240/400 = 264 and 440*40/400 = 44, so the result is 264 - 44 + 100 = 320. x0
     * equal to x1 divides by zero.
     */
    int interpolate(int x, int x0, int y0, int x1, int y1) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        return dy * x / dx - dy * x0 / dx + y0;
    }

    /**
     * Advances the animation frame of actors[0] according to its enemyType and, for type 3, its
     * slide phase.
     */
    void advanceFrame(Actor[] actors) {
        switch (actors[0].enemyType) {
            case 0:
                // Type 0 loops its sheet layer.
                if (actors[0].frame < enemySheet.layers[actors[0].enemyType].frameCount - 1) {
                    actors[0].frame++;
                    break;
                }
                actors[0].frame = 0;
                break;
            case 2:
                // Type 2 animates only during a shot's firing animation. At the last frame, or
                // when firing is off, it returns to frame 0.
                if (actors[0].shotActive) {
                    if (actors[0].frame < enemySheet.layers[actors[0].enemyType].frameCount - 1 && actors[0].firing) {
                        actors[0].frame++;
                        break;
                    }
                    // In set 1 the shot is never moved by updateShot, so it ends here together
                    // with its firing animation.
                    if (stage % 3 == 1 && actors[0].shotActive) {
                        actors[0].shotActive = false;
                    }
                    actors[0].frame = 0;
                    actors[0].firing = false;
                }
                break;
            case 3:
                switch (actors[0].slidePhase) {
                    case 2: {
                        waitTicks++;
                        // The pause animation steps every third tick and stops limit frames short
                        // of the end: 8 in set 0 and 12 in set 1. In set 2 the limit is 0, so the
                        // frame can reach frameCount, and updateItems then skips drawing it.
                        int limit = stage % 3 == 0 ? 8 : stage % 3 == 1 ? 12 : 0;
                        if (actors[0].frame < enemySheet.layers[actors[0].enemyType].frameCount - limit && waitTicks % 3 == 0) {
                            actors[0].frame++;
                        }
                        if (waitTicks > 90) {
                            waitTicks = 0;
                        }
                        return;
                    }
                    case 3:
                        // The slide animation steps every 5th tick in set 0, every tick in set 1
                        // and never in set 2, stopping at the last frame.
                        slideTicks++;
                        switch (stage % 3) {
                            case 0:
                                if (actors[0].frame < enemySheet.layers[actors[0].enemyType].frameCount - 1 && slideTicks % 5 == 0) {
                                    actors[0].frame++;
                                }
                                break;
                            case 1:
                                if (actors[0].frame < enemySheet.layers[actors[0].enemyType].frameCount - 1) {
                                    actors[0].frame++;
                                }
                                break;
                            default:
                                break;
                        }
                        if (slideTicks > 100) {
                            slideTicks = 0;
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Decides whether a type-2 item should start a shot this frame, based on the vertical gap
     * between it and the player. Hero kind 9 is never shot at.
     */
    boolean shouldShoot(Actor[] actors) {
        if (actors[0].enemyType == 2 && player.hero.kind != 9) {
            // Set 0 while the player attacks: fires when the item's y is in [90, 110).
            if (actors[0].bounds.y >= 90 && actors[0].bounds.y < 90 + 20 && stage % 3 == 0 && player.attacking) {
                return true;
            }
            // Sets 0 and 2: fires when the player is 1/8 to 3/8 of the screen height below the
            // item; a 640 px screen gives 80 to 240 px.
            if (player.hero.bounds.y - actors[0].bounds.y >= GameState.screenHeight / 8 * 1
                    && player.hero.bounds.y - actors[0].bounds.y <= GameState.screenHeight / 8 * 3
                    && (stage % 3 == 0 || stage % 3 == 2)) {
                return true;
            }
            // Set 1: fires when the player is 40 to 59 px below the item.
            return player.hero.bounds.y - actors[0].bounds.y >= 40
                    && player.hero.bounds.y - actors[0].bounds.y < 40 + 20
                    && stage % 3 == 1;
        }
        return false;
    }

    /**
     * Sizes the shot to its image and starts it at the item's leading edge: the right edge when
     * flipX is set, otherwise 20 px in (set 0) or one shot width to the left (set 2). Set 1 keeps
     * the previous x. It needs a shot image, which loadShotImage provides only for type 2, the
     * only type shouldShoot fires for.
     */
    void placeShot(Actor[] actors) {
        loadShotImage(actors);
        actors[0].shotBounds.width = actors[0].shotImage.getWidth();
        actors[0].shotBounds.height = actors[0].shotImage.getHeight();
        switch (stage % 3) {
            case 0:
                actors[0].shotBounds.x = actors[0].flipX ? actors[0].bounds.x + actors[0].bounds.width : actors[0].bounds.x + 20;
                break;
            case 2:
                actors[0].shotBounds.x = actors[0].flipX ? actors[0].bounds.x + actors[0].bounds.width : actors[0].bounds.x - actors[0].shotBounds.width;
                break;
            default:
                break;
        }
    }

    /**
     * Picks the shot image: sets 0 and 1 share one, and set 2 has one per direction.
     */
    void loadShotImage(Actor[] actors) {
        switch (stage % 3) {
            case 0:
            case 1:
                switch (actors[0].enemyType) {
                    case 2:
                        actors[0].shotImage = ResourceLoader.getImage(5123);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (actors[0].enemyType) {
                    case 2:
                        if (actors[0].flipX) {
                            actors[0].shotImage = ResourceLoader.getImage(10241);
                            break;
                        }
                        actors[0].shotImage = ResourceLoader.getImage(10240);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills a coloured band from the water surface down to the top of the HUD, then draws the
     * animated surface layer relative to the surface line. It needs waterSheet.
     */
    public void drawWater(Graphics g) {
        Bounds waterRect = new Bounds(0, GameState.screenHeight - waterLevel - Layout.hudHeight, GameState.screenWidth, waterLevel);
        g.setColor(0x93B7);
        g.fillRect(waterRect.x, waterRect.y, waterRect.width, waterRect.height);
        waterSheet.drawLayer(g, GameState.viewport, false, 0, waterSprite.frame, 0, waterRect.y - 155, 0);
    }

    /**
     * The null check lets this run before stage 8 has loaded the bird sheet.
     */
    public void drawBird(Graphics g) {
        if (birdSheet != null && birdActive) {
            birdSheet.drawLayer(g, GameState.viewport, false, bird.kind, bird.frame, birdRect.x, birdRect.y, 0);
        }
    }

    /**
     * A touch switches the bird to kind 0; updateBird ends the bird when that animation finishes.
     */
    public void checkBirdHit(Graphics g) {
        if (bird != null && intersects(g, player.hero.hitBox, bird.hitBox)) {
            bird.kind = 0;
        }
    }

    /**
     * Moves the flyer 5 px sideways and 8 px down per call, turns it at each wall, and retires it
     * once it is below the screen.
     */
    public void updateFlyer(Graphics g) {
        if (flyer != null && flyerActive && flyer.kind == 0) {
            flyer.frame++;
            if (flyer.frame >= flyerSheet.layers[0].frameCount - 1) {
                flyer.frame = 0;
            }
        }
        flyerTicks++;
        if (flyer != null && flyerActive) {
            if (flyerRect.y < GameState.screenHeight) {
                // zigzag between the two side walls while falling
                switch (flyerDirection) {
                    // A call that reaches a wall only reverses direction and counts a turn; the
                    // movement resumes on the next call.
                    case 1:
                        if (flyerRect.x > Config.sideMargin + 5) {
                            flyerRect.x -= 5;
                            flyerRect.y += 8;
                            break;
                        }
                        flyerDirection = 2;
                        flyerTurns++;
                        break;
                    case 2:
                        if (flyerRect.x + flyerRect.width + 5 < GameState.screenWidth - GameScreen.wallWidth - Config.sideMargin) {
                            flyerRect.x += 5;
                            flyerRect.y += 8;
                            break;
                        }
                        flyerDirection = 1;
                        flyerTurns++;
                        break;
                    default:
                        break;
                }
            } else {
                // Only the attack that spawned the flyer frees the next one: spawnReady is set
                // only while attackType is still 1.
                flyerActive = false;
                if (attackType == 1) {
                    spawnReady = true;
                }
            }
            // The hit box follows the rect, offset by 20% of the frame width as in spawnFlyer.
            flyer.hitBox.y = flyerRect.y;
            flyer.hitBox.x = flyerRect.x + flyerSheet.frameBounds(0, 0).width * 20 / 100;
        }
    }

    public void drawFlyer(Graphics g) {
        if (flyerSheet != null && flyerActive) {
            flyerSheet.drawLayer(g, GameState.viewport, false, 0, flyer.frame, flyerRect.x, flyerRect.y, 0);
        }
    }

    /**
     * Records one flyer hit per pass, only while the player is not attacking and its hit box sits
     * against a wall. That means x in (sideMargin - 5, sideMargin] on the left, or within 5 px
     * from screenWidth - sideMargin - hitMargin on the right.
     */
    public void checkFlyerHit(Graphics g) {
        if (!flyerHitPlayer && flyer != null && intersects(g, player.hero.hitBox, flyer.hitBox) && !flyerHitPlayer
                && (player.hero.hitBox.x > Config.sideMargin - 5 && player.hero.hitBox.x <= Config.sideMargin
                || player.hero.hitBox.x >= GameState.screenWidth - Config.sideMargin - Config.hitMargin
                && player.hero.hitBox.x < GameState.screenWidth - Config.sideMargin - Config.hitMargin + 5)
                && !player.attacking) {
            flyerHitPlayer = true;
        }
    }

    /**
     * Steps the wave: plays its landing animation, detects landing on the player, lets it fall to
     * the water surface, and applies a pending water rise if it landed first.
     */
    public void updateWave(Graphics g) {
        // Kind 1 is the landing animation. When it finishes, the wave ends even if it has not
        // reached the water.
        if (wave != null && waveActive && wave.kind == 1) {
            wave.frame++;
            if (wave.frame >= waveSheet.layers[0].frameCount - 1) {
                wave.frame = 0;
                waveActive = false;
                if (attackType == 2) {
                    spawnReady = true;
                }
            }
        }
        waveAge++;
        // Landing needs overlap with the player's hit box. It stops the unlanded branch below and
        // starts kind 1.
        if (waveActive && !waveLanded && intersects(g, player.hero.hitBox, waveRect)
                && waveRect.y + waveRect.height > player.hero.hitBox.y) {
            waveLanded = true;
            wave.kind = 1;
        }

        // An unlanded wave falls stage % 5 + 10 px per call and ends at the surface without
        // changing the water level.
        if (waveActive && !waveLanded) {
            if (waveRect.y < GameState.screenHeight - waterLevel - Layout.hudHeight) {
                waveRect.y += (stage % 5) + 10;
            } else {
                waveActive = false;
                if (attackType == 2) {
                    spawnReady = true;
                }
            }
        } else if (waveActive && waveLanded) {
            // A landed wave at the surface adds 10 px of water if a rise is pending and the limit
            // is not yet reached, and going past the limit counts as a hit on a player who is not
            // attacking. Without a pending rise the wave stays until its landing animation ends.
            if (waveRect.y < GameState.screenHeight - waterLevel - Layout.hudHeight) {
                waveRect.y += (stage % 5) + 10;
            } else if (waterRisePending && waterLevel < Config.waterLevelLimit
                    && waveRect.y + waveRect.height >= GameState.screenHeight - waterLevel - Layout.hudHeight) {
                waterRisePending = false;
                waterLevel += 10;
                if (!waveHitPlayer && waterLevel > Config.waterLevelLimit && !player.attacking) {
                    waveHitPlayer = true;
                }
                waveActive = false;
                if (attackType == 2) {
                    spawnReady = true;
                }
            }
        }
    }

    public void drawWave(Graphics g) {
        if (waveSheet != null && waveActive) {
            // Waves on the left half are drawn with the sheet's flip flag set, so the two sides
            // mirror each other.
            if (waveRect.x < GameState.screenWidth >> 1) {
                waveSheet.drawLayer(g, GameState.viewport, true, 0, wave.frame, waveRect.x, waveRect.y, 0);
            } else {
                waveSheet.drawLayer(g, GameState.viewport, false, 0, wave.frame, waveRect.x, waveRect.y, 0);
            }
        }
    }

    /**
     * After landing, overlap with a player who is not attacking marks the wave hit, once.
     */
    public void checkWaveHit(Graphics g) {
        if (wave != null && waveActive && waveLanded && !waveHitPlayer
                && intersects(g, player.hero.hitBox, waveRect) && !player.attacking) {
            waveHitPlayer = true;
        }
    }

    /**
     * Draws each visible item, starts and moves its shot, hides it below the screen and animates
     * it. It then checks whether the last item has finished and draws the hit effects.
     */
    void updateItems(Graphics g) {
        for (int i = 0; i < activeCount; i++) {
            if (items[i].visible) {
                // Type 4 is a plain image: the mirrored copy goes through the viewport when flipX
                // is set, and the normal one goes straight to g. Other types draw their sheet
                // layer, and type 0 also draws its crossing.
                if (items[i].flipX) {
                    if (items[i].enemyType != 4) {
                        if (items[i].enemyType == 0) {
                            drawCrossing(g, items);
                        }
                        // The frame can reach frameCount for type 3 in set 2, so drawing is
                        // skipped then.
                        if (items[i].frame < enemySheet.layers[items[i].enemyType].frameCount) {
                            enemySheet.drawLayer(g, GameState.viewport, items[i].flipX, items[i].enemyType, items[i].frame, items[i].bounds.x, items[i].bounds.y, 0);
                        }
                    } else {
                        GameState.viewport.drawImage(g, flippedImages[items[i].enemyType], items[i].bounds.x, items[i].bounds.y, 0, 0,
                                flippedImages[items[i].enemyType].getWidth(), flippedImages[items[i].enemyType].getHeight(), 2, 20);
                    }
                } else if (items[i].enemyType != 4) {
                    if (items[i].enemyType == 0) {
                        drawCrossing(g, items);
                    }
                    if (items[i].frame < enemySheet.layers[items[i].enemyType].frameCount) {
                        enemySheet.drawLayer(g, GameState.viewport, items[i].flipX, items[i].enemyType, items[i].frame, items[i].bounds.x, items[i].bounds.y, 0);
                    }
                } else {
                    g.drawImage(enemyImages[items[i].enemyType], items[i].bounds.x, items[i].bounds.y, 20);
                }
                // A new shot starts only when none is active. The firing flag and frame 0 drive
                // the type-2 animation in advanceFrame.
                if (shouldShoot(items) && !items[i].shotActive) {
                    clearShot(items);
                    items[i].shotActive = true;
                    items[i].firing = true;
                    items[i].frame = 0;
                    placeShot(items);
                }
                // Shots in set 1 are not moved here; they end in advanceFrame instead.
                if (items[i].shotActive && (stage % 3 == 0 || stage % 3 == 2)) {
                    updateShot(items, g);
                }
                if (items[i].bounds.y > GameState.screenHeight) {
                    items[i].visible = false;
                    items[i].frame = 0;
                }
                advanceFrame(items);
            }
        }
        // End of the attack: falling types finish below the screen, and type 3 finishes when its
        // slide leaves the screen. Only an item attack, attackType 0, sets spawnReady here.
        if (activeCount != 0) {
            switch (items[activeCount - 1].enemyType) {
                case 0:
                case 2:
                case 4:
                    if (items[activeCount - 1].bounds.y > GameState.screenHeight) {
                        items[activeCount - 1].visible = false;
                        activeCount = 0;
                        if (attackType == 0) {
                            spawnReady = true;
                        }
                    }
                    break;
                case 3:
                    // Calling moveItemSideways here also moves the item one more step as well as
                    // testing it.
                    if (items[activeCount - 1].slidePhase == 3 && !moveItemSideways(items, items[activeCount - 1].flipX)) {
                        items[activeCount - 1].visible = false;
                        activeCount = 0;
                        if (attackType == 0) {
                            spawnReady = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        drawHitEffects(g);
    }

    /**
     * Draws the hit effect of an item that is showing a hit. The effect appears at the item when
     * the item is hidden, or at its shot once the shot has ended. Sets 0 and 1 use hitSheet layer
     * 0; set 2 uses enemySheet layers 4, 5 and 6 for types 0, 2 and 3.
     */
    void drawHitEffects(Graphics g) {
        for (int i = 0; i < activeCount; i++) {
            if ((items[i].showingHit && !items[i].visible) || (items[i].showingHit && !items[i].shotActive)) {
                byte layer, offset;
                switch (stage % 3) {
                    case 0:
                    case 1: {
                        // While the player attacks, the effect is cut 2 frames short. With 8
                        // frames, frames 0 to 7 are normally drawn before hitFrame resets; while
                        // attacking, frames 0 to 5.
                        int frameOffset = (player.attacking) ? 2 : 0;
                        if (hitFrame < hitSheet.layers[0].frameCount - frameOffset && !items[i].visible) {
                            hitSheet.drawLayer(g, GameState.viewport, items[i].flipX, 0, hitFrame, items[i].bounds.x, items[i].bounds.y, 0);
                        } else if (hitFrame < hitSheet.layers[0].frameCount - frameOffset && !items[i].shotActive) {
                            hitSheet.drawLayer(g, GameState.viewport, items[i].flipX, 0, hitFrame, items[i].shotBounds.x, items[i].shotBounds.y, 0);
                        }
                        if (hitFrame < hitSheet.layers[0].frameCount - 1 - frameOffset) {
                            hitFrame++;
                        } else if (hitFrame >= hitSheet.layers[0].frameCount - 1 - frameOffset) {
                            hitFrame = 0;
                            items[i].showingHit = false;
                        }
                        break;
                    }
                    case 2:
                        // Set 2 trims 3 frames while the player attacks; type 3 trims 4 normally
                        // and 5 while attacking.
                        offset = (player.attacking) ? (byte) 3 : 0;
                        switch (items[i].enemyType) {
                            case 0:
                                layer = 4;
                                break;
                            case 2:
                                layer = 5;
                                break;
                            case 3:
                                layer = 6;
                                offset = (player.attacking) ? (byte) 5 : 4;
                                break;
                            default:
                                layer = 0;
                                break;
                        }
                        if (hitFrame < enemySheet.layers[layer].frameCount - offset && !items[i].visible) {
                            enemySheet.drawLayer(g, GameState.viewport, items[i].flipX, layer, hitFrame, items[i].bounds.x, items[i].bounds.y, 0);
                        } else if (hitFrame < enemySheet.layers[layer].frameCount - offset && !items[i].shotActive) {
                            enemySheet.drawLayer(g, GameState.viewport, items[i].flipX, layer, hitFrame, items[i].shotBounds.x, items[i].shotBounds.y, 0);
                        }
                        if (hitFrame < enemySheet.layers[layer].frameCount - 1 - offset) {
                            hitFrame++;
                        } else if (hitFrame >= enemySheet.layers[layer].frameCount - 1 - offset) {
                            hitFrame = 0;
                            items[i].showingHit = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Moves live items each call. Falling types drop by Config.itemStep, doubled while the player
     * attacks; type 3 runs through slide phases 0 to 3.
     */
    void moveItems(Graphics g) {
        for (int i = 0; i < activeCount; i++) {
            switch (items[i].enemyType) {
                case 0:
                    if (!player.attacking) {
                        items[i].bounds.y += Config.itemStep;
                        break;
                    }
                    items[i].bounds.y += Config.itemStep * 2;
                    break;
                case 2:
                case 4:
                    if (!player.attacking) {
                        items[i].bounds.y += Config.itemStep;
                        break;
                    }
                    items[i].bounds.y += Config.itemStep * 2;
                    break;
                case 3:
                    switch (items[i].slidePhase) {
                        // Phase 0: the item falls with its frame held at 0 until its top passes y
                        // 0.
                        case 0:
                            items[i].frame = 0;
                            if (!player.attacking) {
                                items[i].bounds.y += Config.itemStep;
                            } else {
                                items[i].bounds.y += Config.itemStep * 2;
                            }
                            if (items[i].bounds.y > 0) {
                                items[i].slidePhase = 1;
                            }
                            break;
                        case 1:
                            // At stage 2 the phase is set to 3 without falling, though the check
                            // below can still move it to 2 if the item is already past
                            // slideStartY.
                            if (stage == 2) {
                                items[i].slidePhase = 3;
                            } else if (!player.attacking) {
                                items[i].bounds.y += Config.itemStep;
                            } else {
                                items[i].bounds.y += Config.itemStep * 2;
                            }
                            // When not attacking, the item pauses once past slideStartY; while the
                            // player attacks, it slides at once.
                            if (items[i].bounds.y > Config.slideStartY && !player.attacking) {
                                items[i].slidePhase = 2;
                            } else if (player.attacking) {
                                items[i].slidePhase = 3;
                            }
                            break;
                        case 2:
                            // wait before sliding sideways
                            dropDelay--;
                            // The delay lasts dropDelayMax + 1 calls: with dropDelayMax 30, the
                            // phase changes on the 31st call.
                            if (dropDelay < 0) {
                                dropDelay = Config.dropDelayMax;
                                items[i].slidePhase = 3;
                            }
                            break;
                        case 3:
                            // Phase 3: y follows the slide line while x moves; leaving the screen
                            // hides the item and empties the slot.
                            updateItemY(i);
                            if (!moveItemSideways(items, items[i].flipX)) {
                                items[i].visible = false;
                                activeCount = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves every live item up by one Config.itemStep, undoing one normal fall step.
     */
    void raiseItems(Graphics g) {
        for (int i = 0; i < activeCount; i++) {
            items[i].bounds.y = items[i].bounds.y - Config.itemStep;
        }
    }
}
