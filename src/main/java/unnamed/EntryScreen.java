package unnamed;

public class EntryScreen extends TextInput
{
    public static boolean submitted;
    public static int maxEntries = 10;
    public static int maxNameLength = 5;
    private long blinkStart;
    public BitmapImage rightArrowOff;
    public BitmapImage rightArrowOn;
    public BitmapImage leftArrowOn;
    public BitmapImage leftArrowOff;
    public BitmapImage backgroundImage;
    public BitmapImage cursorImage;
    Scene inputHandler;
    public String name;
    int modeCount = 2;
    public int score = 0;
    int lastNameLength = 0;
    int clickCount = 0;
    int blinkFrame = 0;
    private GameScreen2 engine;
    private DataRecord[][] entries;
    GameState screenManager;
    
    public EntryScreen(GameScreen2 p_engine, GameState p_manager)
    {
        super(p_engine);
        engine = p_engine;
        entries = new DataRecord[2][maxEntries];
        screenManager = p_manager;
        loadEntries();
    }
    
    public void startEntry(int s)
    {
        blinkStart = System.currentTimeMillis();
        finished = true;
        score = s;
        begin("");
        inputHandler = new Scene();
    }
    
    public void paintEntries(Graphics g, int screen)
    {
        int xCenter = GameState.screenWidth >> 1;
        int yCenter = GameState.screenHeight >> 1;
        
        if (GameScreen2.imagesA == null || GameScreen2.imagesB == null)
        {
            GameScreen2.imagesA = ResourceLoader.loadEntriesUnbuffered(2050);
            GameScreen2.imagesB = ResourceLoader.loadEntriesUnbuffered(2049);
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
        int xOffset = GameState.screenWidth - listWidth >> 1;
        
        String versionText = null;
        
        if((screen == 5 && engine.manager.getActiveIndex() == 1) || (screen == 13 && engine.manager.getActiveIndex() == 2))
        {
            int infoID = GameState.phase == 0 ? 20 : 21;
            versionText = screen == 5 && engine.manager.getActiveIndex() == 1 ? engine.getString(infoID).toUpperCase() : engine.getString(infoID).toUpperCase();
        }
        else
        {
            if(screen == 6 && engine.manager.getActiveIndex() == 1 || screen == 17 && engine.manager.getActiveIndex() == 2)
            {
                versionText = engine.getString(52);
            }
        }
        
        GameScreen2.font.setGlyphs(GameScreen2.imagesA);
        GameScreen2.font.drawString(g, versionText, GameState.screenWidth >> 1, 10, 17);

        if(!versionText.toUpperCase().equals(GameScreen2.text.getString(52).toUpperCase()))
        {
            int xOff = GameScreen2.font.measureString(versionText) >> 1;
            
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
            xOff += (rightArrowOff.getWidth() << 1);
            
            int yOff = Layout.lineSpacing;
            
            if (MenuScreen.soundToggled)
            {
                g.drawImage(leftArrowOn, (GameState.screenWidth >> 1) - xOff, 10 + yOff, 20);
                clickCount++;
            }
            else
            {
                g.drawImage(leftArrowOff, (GameState.screenWidth >> 1) - xOff, 10 + yOff, 20);
            }
            
            if (MenuScreen.musicToggled)
            {
                g.drawImage(rightArrowOn, (GameState.screenWidth >> 1) + xOff, 10 + yOff, 24);
                clickCount++;
            }
            else
            {
                g.drawImage(rightArrowOff, (GameState.screenWidth >> 1) + xOff, 10 + yOff, 24);
            }
    
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    
            GameScreen2.buttonX[GameScreen2.btn4] = (GameState.screenWidth >> 1) - xOff;
            GameScreen2.buttonY[GameScreen2.btn4] = (leftArrowOn.getHeight() / 2) + 10;
    
            GameScreen2.buttonX[GameScreen2.btn5] = (GameState.screenWidth >> 1) + xOff;
            GameScreen2.buttonY[GameScreen2.btn5] = (leftArrowOn.getHeight() / 2) + 10;
            
            // The highlighted arrows fall back to their normal images after a few frames.
            if(clickCount > 5)
            {
                MenuScreen.soundToggled = false;
                MenuScreen.musicToggled = false;
                clickCount = 0;
            }
        }
        
        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        String nameLabel = engine.getString(38);
        int nameLabelWidth = GameScreen2.font.measureString(nameLabel);
        String scoreLabel = engine.getString(45);
        int scoreLabelWidth = GameScreen2.font.measureString(scoreLabel);
  
        int nameLabelX = xOffset + (scoreWidth - nameLabelWidth >> 1);
        
        GameScreen2.font.drawString(g, nameLabel, nameLabelX, 10 + headerHeight + entryHeight, 20);
        GameScreen2.font.drawString(g, scoreLabel, xOffset + scoreWidth + nameWidth + (modeWidth - scoreLabelWidth >> 1), 10 + headerHeight + entryHeight, 20);

        if((screen != 5 && screen != 13 || entries[GameState.phase][0] != null) && (screen != 6 && screen != 17 || screenManager.screen.topCount != 0))
        {
            if((screen == 5 && engine.manager.getActiveIndex() == 1) || (screen == 13 && engine.manager.getActiveIndex() == 2))
            {
                for(int i = 0; i < entries[GameState.phase].length; i++)
                {
                    if(entries[GameState.phase][i] != null)
                    {
                        GameScreen2.font.setGlyphs(GameScreen2.imagesC);

                        // The newly added entry blinks.
                        if((DataRecord.newestId == entries[GameState.phase][i].id) && submitted && GameState.turn == GameState.phase)
                        {
                            if(blinkFrame < 7)
                            {
                                GameScreen2.font.drawString(g, "*", nameLabelX - (nameLabelWidth >> 1), (entryHeight * i) + yOffset + 2, 24);
                                GameScreen2.font.drawString(g, entries[GameState.phase][i].name, nameLabelX + (nameLabelWidth >> 1), yOffset + (entryHeight * i), 17);
                                int entryX = xOffset + listWidth - GameScreen2.font.measureString("" + entries[GameState.phase][i].score);
                                GameScreen2.font.drawString(g, "" + entries[GameState.phase][i].score, entryX, yOffset + (entryHeight * i), 20);
                            }
                            else if(blinkFrame > 14)
                            {
                                blinkFrame = 0;
                            }
                            
                            blinkFrame++;
                        }
                        else
                        {
                            GameScreen2.font.drawString(g, entries[GameState.phase][i].name, nameLabelX + (nameLabelWidth >> 1), yOffset + (entryHeight * i), 17);
                            int entryX = xOffset + listWidth - GameScreen2.font.measureString("" + entries[GameState.phase][i].score);
                            GameScreen2.font.drawString(g, "" + entries[GameState.phase][i].score, entryX, yOffset + (entryHeight * i), 20);
                        }
                    }
                }
                
                if(screen == 13)
                {
                    if(GameState.phase == 0)
                    {
                        screenManager.drawItems(37, 6, g, false);
                    }
                    else
                    {
                        screenManager.drawItems(-1, 6, g, false);
                    }
                }
                else if(screen == 5)
                {
                    if(EntryScreen.submitted)
                    {
                        screenManager.drawItems(-1, 6, g, false);
                    }
                    else
                    {
                        screenManager.drawItems(-1, 1, g, false);
                    }
                }
            }
            else if((screen == 6 && engine.manager.getActiveIndex() == 1) || (screen == 17 && engine.manager.getActiveIndex() == 2))
            {
                if(LeaderboardClient.statusMessage.equals("YES"))
                {
                    for (int i = 0; i < screenManager.screen.scores.length; i++)
                    {
                        if (screenManager.screen.scores[i] != null)
                        {
                            if (i < screenManager.screen.topCount)
                            {
                                GameScreen2.font.setGlyphs(GameScreen2.imagesC);
                                
                                GameScreen2.font.drawString(g, screenManager.screen.scores[i].name, xOffset, yOffset + (entryHeight * i), 20);
                                
                                int entryX = xOffset + listWidth - GameScreen2.font.measureString("" + screenManager.screen.scores[i].score);
                                GameScreen2.font.drawString(g, "" + screenManager.screen.scores[i].score, entryX, yOffset + (entryHeight * i), 20);
                            }
                        }
                    }
                    
                    if(screen == 17)
                    {
                        screenManager.drawItems(-1, 6, g, false);
                    }
                    else if(screen == 6)
                    {
                        screenManager.drawItems(-1, 1, g, false);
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
                        screenManager.drawItems(-1, 6, g, false);
                    }
                    else if (screen == 6)
                    {
                        screenManager.drawItems(-1, 1, g, false);
                    }
                }
            }
        }
        else if(LeaderboardClient.statusMessage.equals("YES") && (screen == 6 || screen == 17) || screen == 5 || screen == 13)
        {
            GameScreen2.font.setGlyphs(GameScreen2.imagesC);
            GameScreen2.font.drawString(g, GameScreen2.text.getString(43), xCenter, yCenter - GameScreen2.font.getHeight(), 17);

            if(screen == 5 || screen == 6)
            {
                if(EntryScreen.submitted)
                {
                    screenManager.drawItems(-1, 6, g, false);
                }
                else
                {
                    screenManager.drawItems(-1, 1, g, false);
                }
            }
            else
            {
                screenManager.drawItems(6, -1, g, false);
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
                screenManager.drawItems(-1, 1, g, false);
            }
            else
            {
                screenManager.drawItems(-1, 6, g, false);
            }
        }
    }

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
                    GameState.scrollY = 0;
                    inputHandler.setOption(1, true);
    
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
                GameState.scrollY = 0;
                inputHandler.setOption(1, true);
    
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
        GameScreen2.readPos = 0;
        GameScreen2.readBuffer = engine.loadPersistentData(1);
        
        if(null == GameScreen2.readBuffer || GameScreen2.readBuffer.length < 0x200)
        {
            for(int i = 0; i < 2; i++)
            {
                for(int j = 0; j < entries[GameState.phase].length; j++)
                {
                    if (entries[i][j] != null)
                    {
                        entries[i][j].clear();
                    }
                }
            }
            
            return;
        }
        
        GameState.savedLevel = GameScreen2.readByte();
        GameState.savedScore = GameScreen2.readInt();
        DataRecord.newestId = GameScreen2.readByte();
        
        for(int i = 0; i < 20; i++)
        {
        	GameState.flags[i] = GameScreen2.readBoolean();
        }

        for(int i = 0; i < 2; i++)
        {
            for (int j = 0; j < entries[i].length; j++)
            {
                String name = GameScreen2.readString();
                int score = GameScreen2.readInt();
                byte sMode = GameScreen2.readByte();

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
        GameScreen2.writeBuffer = new byte[0x200];
        
        if(GameState.phase != 1)
        {
            GameState.savedScore = screenManager.drawY;
            GameState.savedLevel = GameState.moveDir;
            if(GameState.moveDir == 0)
            {
                GameState.savedScore = 0;
            }
        }
        GameScreen2.writeByte(GameState.savedLevel);
        GameScreen2.writeInt(GameState.savedScore);
        GameScreen2.writeByte(DataRecord.newestId);

        for(int i = 0; i < 20; i++)
        {
        	GameScreen2.writeBoolean(GameState.flags[i]);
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
                    GameScreen2.writeString("");
                    GameScreen2.writeInt(0);
                    GameScreen2.writeByte((byte) 0);
                }
            }
        }

        engine.savePersistentData(1, GameScreen2.writeBuffer);
        
        if(GameState.phase != 1)
        {
            if(GameState.moveDir == 0)
            {
                GameState.savedLevel = GameState.moveDir;
                GameState.savedScore = 0;
            }
            else
            {
                GameState.savedScore = screenManager.drawY;
            }
        }
    }
    
    public void paintScreen(Graphics g)
    {
    	paintNameEntry(g);
    }
    
    public void paintNameEntry(Graphics g)
    {
        int textHeight = (GameState.soundVolume << 1) + GameState.musicVolume + GameState.musicVolume + (GameState.musicVolume << 1) + ScrollMenu.itemHeight * 6;
        int textOffset = GameState.screenHeight - textHeight >> 1;

        String scoreText = GameScreen2.text.getString(39);
        String nameText = "" + score;
        String scoreType = GameScreen2.text.getString(40);
        String viewName = this.name;
        String returnText = GameScreen2.text.getString(59);

        int titleY = 20 + ScrollMenu.itemHeight;
        int scoreY = titleY + GameState.soundVolume;
        int labelY = scoreY + (GameState.soundVolume << 1);
        int nameY = labelY + GameState.soundVolume;
        int returnY = nameY + (GameState.soundVolume << 1);

        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        int textOffset2 = (GameState.screenWidth - GameScreen2.font.measureString("XXXXX")) >> 1;

        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        GameScreen2.font.drawString(g, scoreText, GameState.screenWidth >> 1, titleY, 17);

        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        GameScreen2.font.drawString(g, nameText, GameState.screenWidth >> 1, scoreY, 17);

        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        GameScreen2.font.drawString(g, scoreType, GameState.screenWidth >> 1, labelY, 17);

        GameScreen2.font.setGlyphs(GameScreen2.imagesC);
        GameScreen2.font.drawString(g, viewName, textOffset2, nameY, 20);

        GameScreen2.font.drawString(g, returnText, GameState.screenWidth >> 1, returnY, 17);

        // Text cursor after the typed name.
        if(finished)
        {
            g.setColor(0xFFFFFF);
            GameScreen2.fillRect(g, GameScreen2.font.measureString(this.name) + textOffset2, nameY, 2, GameState.musicVolume);
        }
        
        if(name.length() > 0)
        {
            screenManager.drawItems(5, 6, g, false);
        }
        else
        {
            screenManager.drawItems(-1, 6, g, false);
        }
        
        if(backgroundImage == null)
        {
        	backgroundImage = ResourceLoader.getImage(37888);
        	cursorImage = ResourceLoader.getImage(37889);
        }
    	
    	int xOffset = GameState.screenWidth;
    	backgroundImage.getWidth();
    	int yOffset = (GameState.screenHeight - returnY - backgroundImage.getHeight() >> 2) + returnY;
    	
    	g.drawImage(backgroundImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 17);
    	
    	if(GameScreen2.buttonPressed)
	    {
	    	g.drawImage(cursorImage, GameScreen2.buttonX[GameScreen2.pressedButton] - 7, GameScreen2.buttonY[GameScreen2.pressedButton] - 7, 20);
	    }
    }
    
    public void update()
    {
        if (processKey())
        {
            name = getEditText();

            if (name.length() > maxNameLength)
            {
                lastNameLength = name.length();
            }
            else
            {
                if (lastNameLength > name.length())
                {
                    lastNameLength = 0;
                    begin(name);
                }
            }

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
                    addEntry(name.trim(), score, GameState.phase);
                }
            }

            if (System.currentTimeMillis() - blinkStart > 500 && finished)
            {
                finished = false;
            }
            else if (System.currentTimeMillis() - blinkStart > 1000)
            {
                blinkStart = System.currentTimeMillis();
                finished = true;
            }
        }
    }
}
