/*
 * Runs the high-score name entry and draws the local and online score tables. startEntry prepares
 * input for a new score. update feeds keys through the inherited text input and, once editing ends
 * with a usable name, calls addEntry, which fills or replaces a slot, sorts the mode's row and
 * calls saveEntries. Records live in entries, one row per game mode; the constructor loads them
 * from persistent slot 1 and saveEntries writes them back as a 512-byte block with the saved
 * level, score, newest id and twenty stage flags. paintEntries picks a table from the screen id
 * and the manager's active index, and paintNameEntry draws the entry form.
 */
package unnamed;

public class EntryScreen extends TextInput
{
    /**
     * Set by addEntry; paintEntries reads it to blink the newest record and to choose which items
     * to draw.
     */
    public static boolean submitted;
    public static int maxEntries = 10;
    public static int maxNameLength = 5;
    /**
     * Time base for the cursor blink in update: the cursor hides 500 ms after this time and
     * reappears, resetting it, after 1000 ms.
     */
    private long blinkStart;
    public BitmapImage rightArrowOff;
    public BitmapImage rightArrowOn;
    public BitmapImage leftArrowOn;
    public BitmapImage leftArrowOff;
    public BitmapImage backgroundImage;
    public BitmapImage cursorImage;
    Scene sceneSwitcher;
    public String name;
    int modeCount = 2;
    public int score = 0;
    int lastNameLength = 0;
    /**
     * Counts painted frames in which an arrow is shown pressed, and is reset together with the
     * pressed flags once it passes 5.
     */
    int highlightFrames = 0;
    /**
     * Drives the newest record's blink: the record is drawn while the value is below 7 and hidden
     * from 7 through 15. At that point it resets and counts on from 1.
     */
    int blinkFrame = 0;
    private GameScreen2 engine;
    /**
     * Indexed by game mode, then rank, and a null marks an empty slot. addEntry sorts a row by
     * descending score after each change.
     */
    private DataRecord[][] entries;
    GameState game;
    
    public EntryScreen(GameScreen2 p_engine, GameState p_game)
    {
        super(p_engine);
        engine = p_engine;
        // Both rows, one for each gameMode value 0 and 1, must exist before loadEntries fills
        // them.
        entries = new DataRecord[2][maxEntries];
        game = p_game;
        loadEntries();
    }
    
    /**
     * Restarts the cursor blink, stores the score, clears the edit text and creates the Scene that
     * addEntry switches with. In this class sceneSwitcher is set only here, so this must run
     * before an entry is added.
     */
    public void startEntry(int newScore)
    {
        blinkStart = System.currentTimeMillis();
        cursorVisible = true;
        score = newScore;
        begin("");
        sceneSwitcher = new Scene();
    }
    
    public void paintEntries(Graphics g, int screen)
    {
        int xCenter = GameState.screenWidth >> 1;
        int yCenter = GameState.screenHeight >> 1;
        
        // Sprite sets A and B are loaded lazily on the first paint and shared through
        // GameScreen2's static fields.
        if (GameScreen2.imagesA == null || GameScreen2.imagesB == null)
        {
            GameScreen2.imagesA = ResourceLoader.getSprites(2050);
            GameScreen2.imagesB = ResourceLoader.getSprites(2049);
        }
        
        //Get header & entry heights.
        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        int headerHeight = GameScreen2.font.getHeight();
        
        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        int entryHeight = GameScreen2.font.getHeight();
        int footerHeight = entryHeight;
        
        int listHeight = (maxEntries * entryHeight) + footerHeight + headerHeight + (entryHeight << 1);
        
        //Get widths.
        int nameWidth = GameScreen2.font.measureString("               ");
        int scoreWidth = GameScreen2.font.measureString("loren");
        int modeWidth = GameScreen2.font.measureString("99999");
        
        int listWidth = nameWidth + scoreWidth + modeWidth;
        
        //Calculate starting positions.
        int yOffset = headerHeight + 10 + (entryHeight << 1) + entryHeight;
        // Shift binds looser than minus, so this is (screenWidth - listWidth) / 2. For example,
        // 240 and 200 give 20, centring the three columns.
        int xOffset = GameState.screenWidth - listWidth >> 1;
        
        String titleText = null;
        
        // The local table shows on screen 5 with active index 1 or screen 13 with index 2, titled
        // by string 20 or 21 according to gameMode. The online table uses screens 6 and 17, with
        // string 52 as its title.
        if((screen == 5 && engine.manager.getActiveIndex() == 1) || (screen == 13 && engine.manager.getActiveIndex() == 2))
        {
            int titleId = GameState.gameMode == 0 ? 20 : 21;
            titleText = screen == 5 && engine.manager.getActiveIndex() == 1 ? engine.getString(titleId).toUpperCase() : engine.getString(titleId).toUpperCase();
        }
        else
        {
            if(screen == 6 && engine.manager.getActiveIndex() == 1 || screen == 17 && engine.manager.getActiveIndex() == 2)
            {
                titleText = engine.getString(52);
            }
        }
        
        GameScreen2.font.setGlyphs(GameScreen2.imagesA);
        GameScreen2.font.drawString(g, titleText, GameState.screenWidth >> 1, 10, 17);

        // The arrows that switch tables are drawn beside every title except the online one (string
        // 52), and their images load once on first need.
        if(!titleText.toUpperCase().equals(GameScreen2.text.getString(52).toUpperCase()))
        {
            int xOff = GameScreen2.font.measureString(titleText) >> 1;
            
            if(leftArrowOn == null)
            {
                leftArrowOn = ResourceLoader.getImage(34816);
            }
            if(leftArrowOff == null)
            {
                leftArrowOff = ResourceLoader.getImage(34817);
            }
            if(rightArrowOn == null)
            {
                rightArrowOn = ResourceLoader.getImage(34822);
            }
            if(rightArrowOff == null)
            {
                rightArrowOff = ResourceLoader.getImage(34823);
            }
            // The offset from the centre is half the title width plus two arrow widths, so each
            // arrow clears the title text.
            xOff += (rightArrowOff.getWidth() << 1);
            
            int yOff = Layout.lineSpacing;
            
            if (MenuScreen.leftArrowPressed)
            {
                g.drawImage(leftArrowOn, (GameState.screenWidth >> 1) - xOff, 10 + yOff, 20);
                highlightFrames++;
            }
            else
            {
                g.drawImage(leftArrowOff, (GameState.screenWidth >> 1) - xOff, 10 + yOff, 20);
            }
            
            if (MenuScreen.rightArrowPressed)
            {
                g.drawImage(rightArrowOn, (GameState.screenWidth >> 1) + xOff, 10 + yOff, 24);
                highlightFrames++;
            }
            else
            {
                g.drawImage(rightArrowOff, (GameState.screenWidth >> 1) + xOff, 10 + yOff, 24);
            }
    
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    
            // The arrow positions are stored in GameScreen2's button arrays, which paintNameEntry
            // also reads to place the press cursor.
            GameScreen2.buttonX[GameScreen2.btnLeftArrow] = (GameState.screenWidth >> 1) - xOff;
            GameScreen2.buttonY[GameScreen2.btnLeftArrow] = (leftArrowOn.getHeight() / 2) + 10;
    
            GameScreen2.buttonX[GameScreen2.btnRightArrow] = (GameState.screenWidth >> 1) + xOff;
            GameScreen2.buttonY[GameScreen2.btnRightArrow] = (leftArrowOn.getHeight() / 2) + 10;
            
            // The highlighted arrows fall back to their normal images after a few frames.
            if(highlightFrames > 5)
            {
                MenuScreen.leftArrowPressed = false;
                MenuScreen.rightArrowPressed = false;
                highlightFrames = 0;
            }
        }
        
        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        String nameLabel = engine.getString(38);
        int nameLabelWidth = GameScreen2.font.measureString(nameLabel);
        String scoreLabel = engine.getString(45);
        int scoreLabelWidth = GameScreen2.font.measureString(scoreLabel);
  
        // The name label is centred in the first column's width, and each name is then drawn
        // centred on the label's midpoint.
        int nameLabelX = xOffset + (scoreWidth - nameLabelWidth >> 1);
        
        GameScreen2.font.drawString(g, nameLabel, nameLabelX, 10 + headerHeight + entryHeight, 20);
        GameScreen2.font.drawString(g, scoreLabel, xOffset + scoreWidth + nameWidth + (modeWidth - scoreLabelWidth >> 1), 10 + headerHeight + entryHeight, 20);

        // A table is drawn only when it has content: on local screens slot 0 of the current mode
        // must hold a record, and on online screens topCount must be non-zero. Otherwise one of
        // the two branches below draws a message instead.
        if((screen != 5 && screen != 13 || entries[GameState.gameMode][0] != null) && (screen != 6 && screen != 17 || game.leaderboard.topCount != 0))
        {
            if((screen == 5 && engine.manager.getActiveIndex() == 1) || (screen == 13 && engine.manager.getActiveIndex() == 2))
            {
                for(int i = 0; i < entries[GameState.gameMode].length; i++)
                {
                    if(entries[GameState.gameMode][i] != null)
                    {
                        GameScreen2.font.setGlyphs(GameScreen2.imagesC);

                        // The newly added entry blinks.
                        if((DataRecord.newestId == entries[GameState.gameMode][i].id) && submitted && GameState.playedMode == GameState.gameMode)
                        {
                            // The blink applies only to the record whose id matches newestId, and
                            // only after a submit in the same mode just played. Browsing the other
                            // mode therefore shows that row steady.
                            if(blinkFrame < 7)
                            {
                                GameScreen2.font.drawString(g, "*", nameLabelX - (nameLabelWidth >> 1), (entryHeight * i) + yOffset + 2, 24);
                                GameScreen2.font.drawString(g, entries[GameState.gameMode][i].name, nameLabelX + (nameLabelWidth >> 1), yOffset + (entryHeight * i), 17);
                                // Scores are right-aligned to the list's right edge by subtracting
                                // their measured width.
                                int entryX = xOffset + listWidth - GameScreen2.font.measureString("" + entries[GameState.gameMode][i].score);
                                GameScreen2.font.drawString(g, "" + entries[GameState.gameMode][i].score, entryX, yOffset + (entryHeight * i), 20);
                            }
                            else if(blinkFrame > 14)
                            {
                                blinkFrame = 0;
                            }
                            
                            blinkFrame++;
                        }
                        else
                        {
                            GameScreen2.font.drawString(g, entries[GameState.gameMode][i].name, nameLabelX + (nameLabelWidth >> 1), yOffset + (entryHeight * i), 17);
                            int entryX = xOffset + listWidth - GameScreen2.font.measureString("" + entries[GameState.gameMode][i].score);
                            GameScreen2.font.drawString(g, "" + entries[GameState.gameMode][i].score, entryX, yOffset + (entryHeight * i), 20);
                        }
                    }
                }
                
                if(screen == 13)
                {
                    if(GameState.gameMode == 0)
                    {
                        game.drawItems(37, 6, g, false);
                    }
                    else
                    {
                        game.drawItems(-1, 6, g, false);
                    }
                }
                else if(screen == 5)
                {
                    if(EntryScreen.submitted)
                    {
                        game.drawItems(-1, 6, g, false);
                    }
                    else
                    {
                        game.drawItems(-1, 1, g, false);
                    }
                }
            }
            else if((screen == 6 && engine.manager.getActiveIndex() == 1) || (screen == 17 && engine.manager.getActiveIndex() == 2))
            {
                // Rows are drawn only when statusMessage equals "YES". Any other status text is
                // shown centred on a black screen instead.
                if(LeaderboardClient.statusMessage.equals("YES"))
                {
                    for (int i = 0; i < game.leaderboard.scores.length; i++)
                    {
                        if (game.leaderboard.scores[i] != null)
                        {
                            // Only the first topCount ranks are drawn, even if more score slots
                            // are filled.
                            if (i < game.leaderboard.topCount)
                            {
                                GameScreen2.font.setGlyphs(GameScreen2.imagesC);
                                
                                GameScreen2.font.drawString(g, game.leaderboard.scores[i].name, xOffset, yOffset + (entryHeight * i), 20);
                                
                                int entryX = xOffset + listWidth - GameScreen2.font.measureString("" + game.leaderboard.scores[i].score);
                                GameScreen2.font.drawString(g, "" + game.leaderboard.scores[i].score, entryX, yOffset + (entryHeight * i), 20);
                            }
                        }
                    }
                    
                    if(screen == 17)
                    {
                        game.drawItems(-1, 6, g, false);
                    }
                    else if(screen == 6)
                    {
                        game.drawItems(-1, 1, g, false);
                    }
                }
                else
                {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                    GameScreen2.font.setGlyphs(GameScreen2.imagesC);
                    GameScreen2.font.drawString(g, LeaderboardClient.statusMessage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 17);
                    
                    if (screen == 17)
                    {
                        game.drawItems(-1, 6, g, false);
                    }
                    else if (screen == 6)
                    {
                        game.drawItems(-1, 1, g, false);
                    }
                }
            }
        }
        else if(LeaderboardClient.statusMessage.equals("YES") && (screen == 6 || screen == 17) || screen == 5 || screen == 13)
        {
            // Reached on local screens whenever slot 0 of the row is empty, and on online screens
            // only when the status is "YES" but topCount is zero. String 43 is then drawn one line
            // above the vertical centre.
            GameScreen2.font.setGlyphs(GameScreen2.imagesC);
            GameScreen2.font.drawString(g, GameScreen2.text.getString(43), xCenter, yCenter - GameScreen2.font.getHeight(), 17);

            if(screen == 5 || screen == 6)
            {
                if(EntryScreen.submitted)
                {
                    game.drawItems(-1, 6, g, false);
                }
                else
                {
                    game.drawItems(-1, 1, g, false);
                }
            }
            else
            {
                game.drawItems(6, -1, g, false);
            }
        }
        else
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            GameScreen2.font.setGlyphs(GameScreen2.imagesC);
            GameScreen2.font.drawString(g, LeaderboardClient.statusMessage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 17);
            
            if (screen == 5 || screen == 6)
            {
                game.drawItems(-1, 1, g, false);
            }
            else
            {
                game.drawItems(-1, 6, g, false);
            }
        }
    }

    /**
     * Scans the mode's row, and the first empty slot gets a new record whose id is that slot
     * index. If the row is full, the loop reaches the last slot instead, and that record is
     * overwritten, keeping its id, only when the new score beats it. For example, with ten scores
     * whose lowest is 300, a 500 replaces that record and the sort moves it up. In either case the
     * screen switches to 5 and submitted is set, then the row is sorted descending and saved.
     */
    public void addEntry(String name, int score, int mode)
    {
        boolean sort = false;

        for(int i = 0; i < entries[mode].length; i++)
        {
            if(entries[mode][i] != null)
            {
                if(i == entries[mode].length - 1)
                {
                    if(entries[mode][i].score < score)
                    {
                        entries[mode][i].name = name;
                        entries[mode][i].score = score;
                        DataRecord.newestId = entries[mode][i].id;
                    }
    
                    MenuScreen.currentScreen = 5;
                    GameState.menuSelection = 0;
                    sceneSwitcher.switchScene(1, true);
    
                    submitted = true;
                    sort = true;
                }
            }
            else
            {
                entries[mode][i] = new DataRecord();
                entries[mode][i].name = name;
                entries[mode][i].score = score;
                entries[mode][i].id = (byte)i;
                DataRecord.newestId = (byte)i;
                
                MenuScreen.currentScreen = 5;
                GameState.menuSelection = 0;
                sceneSwitcher.switchScene(1, true);
    
                submitted = true;
                sort = true;
                break;
            }
        }

        sortEntries(false, mode);
        if(sort)
        {
            saveEntries();
        }
    }

    /**
     * Exchange sort over all pairs: with quick false, a lower score at i is swapped with a higher
     * one later in the row, giving descending order; with quick true the comparison flips to
     * ascending. Pairs with a null on either side are skipped, so empty slots keep their
     * positions.
     */
    public void sortEntries(boolean quick, int mode)
    {
        DataRecord t;
        
        if(!quick)
        {
            for (int i = 0; i < entries[mode].length; i++)
            {
                for (int j = i + 1; j < entries[mode].length; j++)
                {
                    if(entries[mode][i] != null && entries[mode][j] != null)
                    {
                        if (entries[mode][i].score < entries[mode][j].score)
                        {
                            t = entries[mode][i];
                            entries[mode][i] = entries[mode][j];
                            entries[mode][j] = t;
                        }
                    }
                }
            }
        }
        else
        {
            for (int i = 0; i < entries[mode].length; i++)
            {
                for (int j = i + 1; j < entries[mode].length; j++)
                {
                    if(entries[mode][i] != null && entries[mode][j] != null)
                    {
                        if (entries[mode][i].score > entries[mode][j].score)
                        {
                            t = entries[mode][i];
                            entries[mode][i] = entries[mode][j];
                            entries[mode][j] = t;
                        }
                    }
                }
            }
        }
    }

    public void loadEntries()
    {
        // Reads persistent slot 1 through GameScreen2's shared read cursor, which is rewound
        // first.
        GameScreen2.readPos = 0;
        GameScreen2.readBuffer = engine.loadPersistentData(1);
        
        // Data that is missing or shorter than the 512 bytes saveEntries writes is not read, and
        // records already present are cleared instead.
        if(null == GameScreen2.readBuffer || GameScreen2.readBuffer.length < 0x200)
        {
            for(int i = 0; i < 2; i++)
            {
                for(int j = 0; j < entries[GameState.gameMode].length; j++)
                {
                    if (entries[i][j] != null)
                    {
                        entries[i][j].clear();
                    }
                }
            }
            
            return;
        }
        
        // The field order must match saveEntries exactly: level byte, score int, newest-id byte
        // and twenty cleared flags, then a name, score and id for each slot of both modes.
        GameState.savedLevel = GameScreen2.readByte();
        GameState.savedScore = GameScreen2.readInt();
        DataRecord.newestId = GameScreen2.readByte();
        
        for(int i = 0; i < 20; i++)
        {
        	GameState.stageCleared[i] = GameScreen2.readBoolean();
        }

        for(int i = 0; i < 2; i++)
        {
            for (int j = 0; j < entries[i].length; j++)
            {
                String name = GameScreen2.readString();
                int score = GameScreen2.readInt();
                byte sMode = GameScreen2.readByte();

                // Slots saved empty have an empty name and stay null. Occupied slots are not
                // overwritten, so a repeated load keeps the records already in memory.
                if (!name.equals("") && entries[i][j] == null)
                {
                    entries[i][j] = new DataRecord();
                    entries[i][j].name = name;
                    entries[i][j].score = score;
                    entries[i][j].id = sMode;
                }
            }
        }
    }

    public boolean hasEntries()
    {
        // Reports saved progress, meaning a saved story level above 0 or a record in slot 0 of
        // either mode.
        boolean entryDetected = GameState.savedLevel > 0;
        
        for(int i = 0; i < 2; i++)
        {
            if (entries[i][0] != null)
            {
                entryDetected = true;
            }
        }

        return entryDetected;
    }
    
    public void saveEntries()
    {
        GameScreen2.writePos = 0;
        // The fixed 512-byte buffer matches the minimum length loadEntries accepts.
        GameScreen2.writeBuffer = new byte[0x200];
        
        // Outside mode 1, saved progress is taken from the current story level and the score at
        // its start, and at level 0 the saved score is 0.
        if(GameState.gameMode != 1)
        {
            GameState.savedScore = game.levelStartScore;
            GameState.savedLevel = GameState.storyLevel;
            if(GameState.storyLevel == 0)
            {
                GameState.savedScore = 0;
            }
        }
        GameScreen2.writeByte(GameState.savedLevel);
        GameScreen2.writeInt(GameState.savedScore);
        GameScreen2.writeByte(DataRecord.newestId);

        for(int i = 0; i < 20; i++)
        {
        	GameScreen2.writeBoolean(GameState.stageCleared[i]);
        }

        for(int i = 0; i < 2; i++)
        {

            for (int j = 0; j < entries[i].length; j++)
            {
                if (entries[i][j] != null)
                {
                    GameScreen2.writeString(entries[i][j].name);
                    GameScreen2.writeInt(entries[i][j].score);
                    GameScreen2.writeByte(entries[i][j].id);
                }
                else
                {
                    // Empty slots are written as an empty name with zero score and id, which
                    // loadEntries reads back as null.
                    GameScreen2.writeString("");
                    GameScreen2.writeInt(0);
                    GameScreen2.writeByte((byte) 0);
                }
            }
        }

        engine.savePersistentData(1, GameScreen2.writeBuffer);
        
        // Afterwards the in-memory saved score becomes the level-start score, or 0 together with
        // the level when the story level is 0.
        if(GameState.gameMode != 1)
        {
            if(GameState.storyLevel == 0)
            {
                GameState.savedLevel = GameState.storyLevel;
                GameState.savedScore = 0;
            }
            else
            {
                GameState.savedScore = game.levelStartScore;
            }
        }
    }
    
    public void paintScreen(Graphics g)
    {
    	paintNameEntry(g);
    }
    
    public void paintNameEntry(Graphics g)
    {
        int textHeight = (GameState.lineHeight << 1) + GameState.fontHeight + GameState.fontHeight + (GameState.fontHeight << 1) + ScrollMenu.itemHeight * 6;
        int textOffset = GameState.screenHeight - textHeight >> 1;

        String headingText = GameScreen2.text.getString(39);
        String scoreValue = "" + score;
        String promptText = GameScreen2.text.getString(40);
        String viewName = this.name;
        String returnText = GameScreen2.text.getString(59);

        // Rows stack from 20 pixels plus one menu item height. The score is one line below the
        // heading, the prompt two lines further, the name one line under that and the return text
        // two lines below the name.
        int titleY = 20 + ScrollMenu.itemHeight;
        int scoreY = titleY + GameState.lineHeight;
        int labelY = scoreY + (GameState.lineHeight << 1);
        int nameY = labelY + GameState.lineHeight;
        int returnY = nameY + (GameState.lineHeight << 1);

        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        // This is the left edge at which a five-'X' name would be centred, and the typed name
        // grows rightward from it. For example, a screen width of 240 and a measured width of 60
        // give 90, and the cursor follows the name's measured end.
        int textOffset2 = (GameState.screenWidth - GameScreen2.font.measureString("XXXXX")) >> 1;

        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        GameScreen2.font.drawString(g, headingText, GameState.screenWidth >> 1, titleY, 17);

        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        GameScreen2.font.drawString(g, scoreValue, GameState.screenWidth >> 1, scoreY, 17);

        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        GameScreen2.font.drawString(g, promptText, GameState.screenWidth >> 1, labelY, 17);

        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        GameScreen2.font.drawString(g, viewName, textOffset2, nameY, 20);

        GameScreen2.font.drawString(g, returnText, GameState.screenWidth >> 1, returnY, 17);

        // Text cursor after the typed name.
        if(cursorVisible)
        {
            g.setColor(0xFFFFFF);
            GameScreen2.fillRect(g, GameScreen2.font.measureString(this.name) + textOffset2, nameY, 2, GameState.fontHeight);
        }
        
        if(name.length() > 0)
        {
            game.drawItems(5, 6, g, false);
        }
        else
        {
            game.drawItems(-1, 6, g, false);
        }
        
        // The background and press-cursor images load together once, on the first paint.
        if(backgroundImage == null)
        {
        	backgroundImage = ResourceLoader.getImage(37888);
        	cursorImage = ResourceLoader.getImage(37889);
        }
    	
    	int xOffset = GameState.screenWidth;
    	backgroundImage.getWidth();
    	int yOffset = (GameState.screenHeight - returnY - backgroundImage.getHeight() >> 2) + returnY;
    	
    	g.drawImage(backgroundImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 17);
    	
    	// The press cursor is drawn 7 pixels up and left of the stored position of the pressed
    	// button.
    	if(GameScreen2.buttonPressed)
	    {
	    	g.drawImage(cursorImage, GameScreen2.buttonX[GameScreen2.pressedButton] - 7, GameScreen2.buttonY[GameScreen2.pressedButton] - 7, 20);
	    }
    }
    
    public void update()
    {
        // All work, including the cursor blink, happens only on calls where processKey returns
        // true.
        if (processKey())
        {
            name = getEditText();

            if (name.length() > maxNameLength)
            {
                lastNameLength = name.length();
            }
            else
            {
                // Once the text has been longer than maxNameLength and then shrinks back, input
                // restarts from the current text and the recorded length is cleared.
                if (lastNameLength > name.length())
                {
                    lastNameLength = 0;
                    begin(name);
                }
            }

            // When editing ends, the committed text is used: an empty name or one starting with a
            // space restarts entry, and otherwise the trimmed name is added for the current game
            // mode. The empty check runs first, so charAt(0) is never called on an empty string.
            if (!isActive())
            {
                name = getCommittedText();
                System.out.println(name);

                if ("".equals(name) || " ".equals("" + name.charAt(0)))
                {
                    begin("");
                }
                else
                {
                    addEntry(name.trim(), score, GameState.gameMode);
                }
            }

            if (System.currentTimeMillis() - blinkStart > 500 && cursorVisible)
            {
                cursorVisible = false;
            }
            else if (System.currentTimeMillis() - blinkStart > 1000)
            {
                blinkStart = System.currentTimeMillis();
                cursorVisible = true;
            }
        }
    }
}
