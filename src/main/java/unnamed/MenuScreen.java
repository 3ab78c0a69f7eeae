/*
 * Drives the front-end menus. setScreen fills the shared ScrollMenu with the items for a numbered
 * screen. paint draws a background and then either that list, high-score entries or an intro slide
 * animation. Key presses move the cursor, select or go back. loadResources must run before
 * setScreen, because it creates the menu and its slots. onDeactivate drops these resources again.
 * Much of the state is static (the current screen and the cheat flags), and paint copies the shown
 * screen into GameState.shownMenuScreen.
 */
package unnamed;

import main.GameMIDlet;

public class MenuScreen extends Scene {
	
	/**
	 * Screen that was current before the latest setScreen call.
	 */
	int previousScreen;
	
BitmapImage bg;

/**
 * Number of the screen now shown; paint, key handling and selection all branch on it.
 */
public static int currentScreen;
/**
 * Set in loadResources to Layout.screenHeight minus the banner offset.
 */
public static int bannerY;
/**
 * Toggled by key 3 once the code is accepted on screen 7; any enabled main-menu selection clears
 * it.
 */
public static boolean healthCheat;
/**
 * True while the cheat banner is up; drawCheatMessage clears it after 21 painted frames.
 */
public static boolean cheatMessageShown;
public static boolean leftArrowPressed;
public static boolean rightArrowPressed;
public static boolean cheatEntered;
/**
 * "TRUE", "LEVEL", "HEALTH TRUE" or "HEALTH FALSE"; chooses the banner wording.
 */
public static String cheatMessage;
public static int cheatMessageTicks;
/**
 * Keys gathered for the code; stays null until key 10 starts an entry on screen 7.
 */
StringBuffer cheatInput;
public static boolean cheatUnlocked=false;
/**
 * Intro slide state. Three images slide in one at a time, alternately from the left and the right,
 * and stack downward from slideStartY. slideStep counts the slides already placed, and 3 means the
 * animation is finished.
 */
private BitmapImage[] slideImages;
private int slideX;
private int slideY;
private boolean slidingRight;
private byte slideStep;
private int slideStartY;
private boolean slideActive;
ScrollMenu menu;

int[] menuItemIds = 
	{
		10,
		17,
		24,
		16,
		19,
		3
	};

int[] menuItemTimers = new int[menuItemIds.length];

GameState game;
GameScreen2 display;
/**
 * getContext must return the GameState and GameScreen2.instance2 must already exist, since both
 * are captured here. The selection and the current screen both start at 0.
 */
public MenuScreen()
{
	super();
	this.game = (GameState) getContext();
	
	options.timeoutMs = 70;
	options.looping = true;
	
	display = GameScreen2.instance2;
	GameState.menuSelection = 0;
	currentScreen = 0;
		urlRequested = false;
}

	/**
	 * Rebuilds the shared menu for screen id. Visible rows and layout mode are reset, the slot's
	 * selection is optionally cleared, and each case then passes its label ids, target screens and
	 * remaining parameters to setMenuData. An id of -1 means the main menu with its selection
	 * reset.
	 */
	void setScreen(int id, boolean resetSelection)
	{
		if (id == -1) {
			currentScreen = previousScreen = 0;
			id = 0;
			resetSelection = true;
		}

		// For id -1 currentScreen was already forced to 0, so previousScreen also ends up 0.
		previousScreen = currentScreen;
		currentScreen = id;
		
		menu.setVisibleRows(ScrollMenu.maxVisible);
		menu.setLayoutMode(0);
			

			if(resetSelection)
			{
				// The slot array must already be allocated, which loadResources does before it
				// first calls this method.
				menu.slots[id].reset();
			}

			// Screens 2, 3, 4, 5 and 12 keep this cursor layout; each list case below lays out
			// again for its own item count.
			menu.layoutCursor(6);

		switch (id) {
		case 0 :
        
				 // Main-menu labels and target screens share the same index. soundLabel flips
				 // between 10 and 11 when sound is toggled, so the third entry names the current
				 // sound state, and its target of 0 keeps the menu on screen 0.
				 int[] labelIds = new int[]
			    		{
			    			12,
			    			GameMIDlet.moreGameMenuId,
			    			GameState.soundLabel,
			    			15,
			    			13,
			    			14,
			    			19
			    		};
				 
				 int[] nextScreens = new int[]
			    		{
			    			11,
			    			12,
			    			0,
			    			8,
			    			2,
			    			3,
			    			4
			    		};
		        
		        // Without upsell the second entry is marked -1 in both arrays rather than removed,
		        // so the count stays 7 and later entries keep their positions; handleSelection
		        // ignores label -1.
		        if (!GameMIDlet.upsellEnabled)
		        {
		        	labelIds[1] = -1;
		        	nextScreens[1] = -1;
		        }
		        
				 nextScreens[3] = 5;
		        
		        int itemCount = labelIds.length;
		        
		  	    menu.layoutCursor(itemCount);
		        
		        menu.setMenuData(id, labelIds, nextScreens, -1, -1, itemCount, -1, -1, -1, -1);
		        menu.layoutItems(id, labelIds, itemCount);
		        
			    // Sound 0 starts here only when the screen is not being rebuilt after the
			    // screen-12 request, which sets urlRequested.
			    if (!urlRequested)
			    {
			    	display.playSound((byte) 0);
			    }
			    
			    break;

				case 2:
                    display.stopSounds();
					// Rows that fit the usable height (the screen minus a margin top and bottom)
					// at a line pitch of 1.25 font heights. For example, height 320, margin 10 and
					// font 16 give 300 / 20 = 15 rows.
					int helpRows = (GameState.screenHeight - (GameState.textMargin << 1)) / (GameState.fontHeight + (GameState.fontHeight >> 2));
					String helpText = GameScreen2.text.getString(25);
					// The two newlines leave one blank line between the two help strings.
					helpText += "\n";
					helpText += "\n";
					helpText += GameScreen2.text.getString(27);
					display.textScroller.setText(helpText, helpRows);
					menu.setMenuData(id, null, null, 13, -1, 0, -1, 0, -1, 1);
					
				break;
				   

case 3 :
int aboutRows = (GameState.screenHeight - (GameState.textMargin << 1)) / (GameState.fontHeight + (GameState.fontHeight >> 2));
		
	      display.stopSounds();
        String aboutText = GameScreen2.text.getString(33);
         aboutText += "\n";
        // The version is appended directly after string 35 with no separator.
        aboutText+=GameScreen2.text.getString(35);
        aboutText+=GameMIDlet.midletVersion;
        aboutText += "\n";
        aboutText += GameScreen2.text.getString(34);
	      display.textScroller.setText(aboutText,aboutRows);
		
		    menu.setMenuData(id, null, null, 14,-1, 0, -1, 0, -1, 1);
		    
		    break;
				
			case 4:
				display.stopSounds();
				
				GameScreen2.messageText.layout(GameScreen2.font,
										GameScreen2.text.getString(24),
							            GameState.screenWidth - (ScrollMenu.itemHeight << 1));
				
	            ScrollMenu.spacing = GameScreen2.messageText.getHeight();
	            ScrollMenu.bottomY = ((GameState.screenHeight - GameState.lineHeight - ScrollMenu.spacing) >> 1);
				
				menu.setMenuData(id, null, null, -1, -1, 0, -1, 0, 2, 3);
				break;

				case 5:
					display.stopSounds();
					
					menu.setMenuData(id, null, null, 15, -1, 0, -1, 0, -1, 1);
			        
					break;

				// Two mode entries. The first has no target because handleSelection starts the
				// game directly; the second opens the stage list on screen 10.
				case 7:
                    display.stopSounds();
					

                     labelIds = new int[]
                    {
                        20,
                        21
                    };
				 
				 nextScreens = new int[]
                    {
                        -1,
                        10
                    };
                    
					
					int modeCount = labelIds.length;
					
                    menu.layoutCursor(modeCount);
					
					menu.setMenuData(id, labelIds, nextScreens, -1, -1, modeCount, -1, 0, -1, 6);
					menu.layoutItems(id, labelIds, modeCount);
					break;
					
                case 8:
                    display.stopSounds();

                    labelIds = new int[]
                    {
                        49,
                        52
                    };

                    nextScreens = new int[]
                    {
                        5,
                        6
                    };


                    int boardCount = labelIds.length;

                    menu.layoutCursor(boardCount);

                    menu.setMenuData(id, labelIds, nextScreens, -1, -1, boardCount, -1, 0, -1, 1);
                    menu.layoutItems(id, labelIds, boardCount);
                    break;
					
					// Five stage entries with no targets; handleSelection starts the chosen stage
					// only if it is cleared.
					case 10:
                    display.stopSounds();
					

                     labelIds = new int[]
                    {
                        54,
                        55,
                        56,
                        57,
                        58
                    };
				 
				 nextScreens = new int[]
                    {
                        -1,
                        -1,
                        -1,
                        -1,
                        -1
                    };

					int stageCount = labelIds.length;
					
                    menu.layoutCursor(stageCount);
					
					menu.setMenuData(id, labelIds, nextScreens, -1, -1, stageCount, -1, 7, -1, 1);
					menu.layoutItems(id, labelIds, stageCount);
					break;
					
			    // The slide screen has one -1 placeholder item; paint draws the slides instead of
			    // a list for this screen.
			    case 11:
                    display.stopSounds();
					

                     labelIds = new int[]
                    {
                        -1
                    };
				 
				 nextScreens = new int[]
                    {
                        -1,
                        7
                    };
                    
					
					int slideCount = labelIds.length;
					
                    menu.layoutCursor(slideCount);
					
					menu.setMenuData(id, labelIds, nextScreens, -1, -1, slideCount, 7, 7, 41, 4);
					menu.layoutItems(id, labelIds, slideCount);
					
					break;
				// Same centred message layout as screen 4, using string 18.
				case 12:
		            display.stopSounds();
					
					GameScreen2.messageText.layout(GameScreen2.font,
											GameScreen2.text.getString(18),
								            GameState.screenWidth - (ScrollMenu.itemHeight << 1));
					
		            ScrollMenu.spacing = GameScreen2.messageText.getHeight();
		            ScrollMenu.bottomY = ((GameState.screenHeight - GameState.lineHeight - ScrollMenu.spacing) >> 1);
					
		            menu.setMenuData(id, null, null, -1, -1, 0, 0, 0, 2, 3);
				break;
			}

	}
public boolean urlRequested;

/**
 * Clears to white, then draws the background centred at the top on screens 0, 7, 8 and 10, and
 * fills black on every other screen.
 */
@Override
public void paint(Graphics g)
{
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		
	if ((currentScreen == 0) || (currentScreen == 7) || (currentScreen == 8) || (currentScreen == 10))
	{
    // anchor 17: top, horizontally centred
    g.drawImage(bg, GameState.screenWidth >> 1, 0, 17);
	}
	else
	{
		g.setColor(0);
	    g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
	}
	
	// Screens 5, 6 and 11 are filled black again and show high scores or the slides instead of the
	// list. updateSlides runs after drawing, so the animation advances once per painted frame.
	if ((currentScreen == 5) || (currentScreen == 6) || (currentScreen == 11))
	{
		//Center Text Menus
		g.setColor(0);
	    g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		if ((currentScreen == 5) || (currentScreen == 6))
		{
		   game.highScores.paintEntries(g, currentScreen);
		}
		else if (currentScreen == 11)
        {
			drawSlides(g);
			updateSlides();
            
        }
	}
	else
	{   //Normal Menu Screens
		menu.drawList(g, currentScreen);
	}

    // The cheat banner is drawn only over the mode menu, and only until its frame counter runs
    // out.
    if ((currentScreen == 7) && (cheatMessageShown) && (cheatEntered))
        drawCheatMessage(g);


    // Records which screen was actually painted.
    GameState.shownMenuScreen = currentScreen;
}//end paint

/**
 * Key codes handled: 1 and 18 move up, 6 and 24 move down, 2/20 and 5/22 act as left and right on
 * screen 5, 21 and 27 select, and 29 goes back. On the text screens 2 and 3, up and down scroll
 * the text instead of the list.
 */
@Override
protected void onKeyPressed(int key)
{	
    // key 15 opens screen 4 on the main menu and acts as key 29 elsewhere
    if (key == 15)
    {
    	if (currentScreen != 0)
    		key = 29;
    	else
    	{
    		// The key stays 15 here and matches no case below, so apart from the cheat handler
    		// nothing else runs.
    		setScreen(4, false);
    	}
    }
    
    
    // Every key reaches the cheat handler first; the handler does nothing outside screen 7.
    handleCheatKey(key);
    
    switch (key)
    {
        case 1 :
        case 18 :
            if (currentScreen == 2 || currentScreen == 3) {
                    display.textScroller.scroll(true);
            } else {
                menu.moveUp(currentScreen);
            }
        break;
        
        case 6 :
        case 24 :
            if (currentScreen == 2 || currentScreen == 3) {
                    display.textScroller.scroll(false);
            } else {
                menu.moveDown(currentScreen);
            }
        break;

        case 2:
        case 20: 
            
        switch (currentScreen)
        {
            // Both arrows flip gameMode between 0 and 1, so either arrow toggles it; any other
            // gameMode value is left unchanged.
            case 5 : 
                leftArrowPressed = true;
                
                if (GameState.gameMode == 0)
                {
                    GameState.gameMode = 1;
                }
                else if (GameState.gameMode == 1)
                {
                    GameState.gameMode = 0;
                }
            break;
        }

        break;
        
        case 5 :
        case 22 :
            switch (currentScreen)
            {
                case 5 : 
                    rightArrowPressed = true;
                
                    if (GameState.gameMode == 0)
                    {
                        GameState.gameMode = 1;
                    }
                    else if (GameState.gameMode == 1)
                    {
                        GameState.gameMode = 0;
                    }
                break;
            }
        break;

       case 21 :
          // Key 21 does not select on screens 4, 9 and 12; there only key 27 confirms.
          if (currentScreen != 9 && currentScreen != 4 && currentScreen != 12)
          {
            handleSelection();
          }
        break;

        case 27 :
        
            handleSelection();
        
        break;
        
        case 29 :
            goBack();
        break;
        
        
        
    }//switch key
}//keyPressed
/**
 * Returns to the menu's back screen for the current screen, clearing the URL flag and any partial
 * cheat entry on the way.
 */
void goBack()
{
		urlRequested = false;

		// After a submitted entry, back first jumps to the main menu and clears the flag, so the
		// lookup below then works from screen 0.
		if (EntryScreen.submitted)
        {
            setScreen(0, false);
            EntryScreen.submitted = false;
        }
        
	

		if (menu.hasBackScreen(currentScreen)) {
			// On the slide screen, back works only while slides are still moving (slideStep below
			// 3), and the images are freed before leaving; once all three are placed, back is
			// ignored.
			if (currentScreen == 11) {
				if (slideStep < 3) {
					releaseSlideImages();
					setScreen(menu.getBackScreen(currentScreen), false);
				}
			} else {
				setScreen(menu.getBackScreen(currentScreen), false);
			}

			// Any back move drops a partial or accepted cheat entry.
			if (cheatInput != null) {
				cheatInput = null;
				cheatEntered = false;
			}
		}
}//goBack
/**
 * Runs the action for the highlighted item, then moves to its target screen. The absolute index is
 * the on-screen row plus the first visible index; for example, row 2 in a list scrolled by 3 is
 * item 5.
 */
void handleSelection()
{
        // set selected index for the current menu to index of the selected item
		menu.slots[currentScreen].selectedIndex = GameScreen2.selectedIndex + menu.visibleIndex[0];
		

		switch (currentScreen) {
		case 0:
			// Entries with label -1 (such as the removed upsell item) or -2 do nothing.
			if ((menu.items[menu.slots[currentScreen].selectedIndex].labelId !=  -1) && (menu.items[menu.slots[currentScreen].selectedIndex].labelId !=  -2))
			{
				switch (menu.items[menu.slots[currentScreen].selectedIndex].labelId) {
                
                    
				// Label 10 turns sound off and relabels the entry 11. Label 11 turns sound on,
				// relabels it 10 and plays sound 4.
				case 10:
					GameState.soundLabel = 11;
					GameScreen2.soundOn = false;
					urlRequested = false;
                    display.stopSounds();
					break;

			    case 11:
			        GameState.soundLabel = 10;
                    GameScreen2.soundOn = true;
                    urlRequested = false;
                    display.stopSounds();
                    display.playSound((byte) 4);
                    
			    break;
			    

			    
				case 15:
                    EntryScreen.submitted = false;
					break;
				}
				
				// Any enabled main-menu selection clears the health cheat and discards the code
				// entry, so the code must be typed again on screen 7.
				healthCheat = false;
				
                        if (cheatEntered)
                        {
                            healthCheat = false;
                            
                            if (cheatInput != null)
                            {
                                if (cheatInput.length() > 0)
                                    cheatInput.delete(0, cheatInput.length());

                                cheatInput = null;
                            }
                            cheatEntered = false;
                        }
			}
			break;
			
			case 4:
                GameScreen2.destroy();
			break;
			
			case 7:
				if ((menu.items[menu.slots[currentScreen].selectedIndex].labelId !=  -1) && (menu.items[menu.slots[currentScreen].selectedIndex].labelId !=  -2))
				{
                    
                    switch (menu.items[menu.slots[currentScreen].selectedIndex].labelId)
					{
					// Starts mode 0 in scene 2. Without the cheat, the saved level and score are
					// restored; with it, the current storyLevel and totalScore are kept.
					case 20:
			            GameState.gameMode = 0;
			            GameState.playedMode = 0;
             		    GameState.activeScene = 2;
             		    GameState.playState = 16;
              		    GameState.tickCount = 0;
              		    GameState.keyState = 1;

                        if (!cheatEntered)
                        {
                        	GameState.storyLevel = GameState.savedLevel;
                            GameState.totalScore = GameState.savedScore;
                			game.levelStartScore = GameState.savedScore;
                        }
					
            			switchScene(2,true);
                        display.stopSounds();
					break;
					}
				}
			break;
			
			case 10:
                
                // The row number is used directly as the stage index, so stageCleared needs at
                // least five entries; selecting a stage that is not cleared does nothing.
                if (GameState.stageCleared[menu.slots[currentScreen].selectedIndex] == true)
                {
                    GameState.gameMode = 1;
                    GameState.playedMode = 1;
                    GameState.activeScene = 2;
                    // The selected row becomes arcadeStage, and the score restarts at 0.
                    GameState.arcadeStage=(byte) menu.slots[currentScreen].selectedIndex;
                    GameState.totalScore = 0;
                    System.out.println("SCore in Environment" + GameState.totalScore);
                    switchScene(2, true);
                    display.stopSounds();
                }
            break;

			
		    case 12 : 
                
    		    // urlRequested stops the next main-menu build from starting sound 0. EmptyTask
    		    // runs on a new thread, not the caller's.
    		    urlRequested = true;
    		    System.out.println("in the new url");
		    	new Thread(new EmptyTask(this)).start();
		    break;
		
        }
		
		// activate selected secondary value if menu has one
		boolean setScreen = menu.hasNextScreen(currentScreen);

		// Only menus that have target screens navigate after the action.
		if (setScreen) {
			int nextScreen;
			
			// Main-menu label 12 plays the intro slides first (screen 11) when no level is saved,
			// and otherwise goes straight to mode select (screen 7).
			if ((currentScreen == 0) && (menu.items[menu.slots[currentScreen].selectedIndex].labelId == 12) )
			{
				if (GameState.savedLevel == 0)
				{
                    startSlides();
					nextScreen = 11;
				}
				else
					nextScreen = 7;
			}
			else if (currentScreen == 11)
			{
				// On screen 11, select stays on 11 until slideStep reaches 3; it then follows the
				// menu's target and frees the slide images.
				if (slideStep == 3)
				{
					nextScreen = menu.getNextScreen(currentScreen);
					releaseSlideImages();
				}
				else
					nextScreen = 11;
			}
			else
				nextScreen = menu.getNextScreen(currentScreen);

			// The selection is reset only when the screen actually changes, so repeated selects on
			// screen 11 keep that slot's state.
			setScreen(nextScreen, nextScreen != currentScreen);
		}
		
		
		
		
}

/**
 * Only the partial load (allResources false) does any work. It loads the background, menu and
 * three sprite sets, builds the current screen, and then restores the saved selection.
 */
@Override
public void loadResources(boolean allResources)
{
    if (!allResources)
    {
        {
    		if (bg == null)
    		{
    			bg = ResourceLoader.getImage(4096);
                // bannerOffset is half of how much taller the background is than the screen. For
                // example, a 400 px image on a 320 px screen gives 40, and bannerY is 210 - 40 =
                // 170 when Layout.screenHeight is 210.
                Layout.bannerOffset = (bg.getHeight() - GameState.screenHeight) >> 1;
                bannerY = Layout.screenHeight - Layout.bannerOffset;
    		}
        
        
        
            // The menu and sprite sets A and B are reused if already present; set C is always
            // reloaded after the loader cache is cleared.
            if (menu == null)
        		menu = new ScrollMenu(game, Layout.defaultMenuIndex);

			
			if (GameScreen2.imagesA == null)
			{
				
				GameScreen2.imagesA = ResourceLoader.getSprites(2050);
			}
			
            if (GameScreen2.imagesB == null)
            {
				GameScreen2.imagesB = ResourceLoader.getSprites(2049);
            }

                        ResourceLoader.clearCache();
            
            if (GameScreen2.imagesC != null)
            {
                GameScreen2.imagesC = null;
            }
			
			GameScreen2.imagesC = ResourceLoader.getSprites(2048);
                // Slots are allocated before setScreen indexes menu.slots.
                menu.allocate(7, 13);
			setScreen(currentScreen, false);
            // Runs after setScreen, so the saved GameState selection overrides any reset setScreen
            // made.
            menu.slots[currentScreen].selectedIndex=GameState.menuSelection;
    	}
        
    }
}

/**
 * Only a full (non-suspend) deactivation frees resources. The menu is replaced by a fresh
 * ScrollMenu rather than set to null, and sprite set C is kept.
 */
@Override
public void onDeactivate(boolean suspended)
{
    if (!suspended)
    {
        if (bg != null)
        {
            bg = null;
        }
        
        if (menu != null)
    	{
            menu = new ScrollMenu(game, Layout.defaultMenuIndex);
    	}
		
		if (GameScreen2.imagesA != null)
		{
			GameScreen2.imagesA = null;
		}

		if (GameScreen2.imagesB != null)
		{
			GameScreen2.imagesB = null;
		}
		
    }
}



/**
 * Draws the banner text centred in a 40 px black band at mid-height, using sprite set C as glyphs;
 * the "LEVEL" message also shows the current cheatLevel.
 */
public void drawCheatMessage(Graphics g)
{
        g.setColor(0);
        g.fillRect(0, (GameState.screenHeight >> 1) - 20, GameState.screenWidth, 40);
        GameScreen2.font.setGlyphs(GameScreen2.imagesC);

        
        if (cheatMessage.equals("TRUE"))
        {
        	GameScreen2.font.drawString(g, "CHEAT ACTIVATE ",  GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, 17);
        }
        else if (cheatMessage.equals("LEVEL"))
        {
        	GameScreen2.font.drawString(g, "CHEAT ACTIVATE " + cheatMessage + (int) GameState.cheatLevel,  GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, 17);
        }
        else
        {
            GameScreen2.font.drawString(g, "CHEAT ACTIVATE " + cheatMessage,  GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 10, 17);
        }

        // Counts painted frames. On the 21st draw the counter exceeds 20, the banner hides and the
        // counter resets to 0.
        cheatMessageTicks++;
        
        if (cheatMessageTicks > 20)
        {
            cheatMessageShown = false;
            cheatMessageTicks = 0;
        }
}

/**
 * Slides before slideStep are drawn centred and stacked one image height apart. Slide slideStep is
 * the moving one, anchored top-left when it comes from the left and top-right when it comes from
 * the right. At slideStep 3, index 3 only reaches the moving branch, which draws nothing, so no
 * fourth image is read.
 */
public void drawSlides(Graphics g)
{
	for (int i = 0; i <= slideStep; i++)
    {

		if (i == slideStep)
        {
            if (slideStep < 3)
            {
                // anchors: 20 = top-left, 24 = top-right
                if (slidingRight)
                    g.drawImage(slideImages[i], slideX, slideY + (slideImages[i].getHeight() * i), 20);
                else
                    g.drawImage(slideImages[i], slideX, slideY + (slideImages[i].getHeight() * i), 24);
            }
    		
    	}
		else
		{
			// The stack offset is each image's own height times its index, so the slides line up
			// only if all three share one height.
			g.drawImage(slideImages[i], (GameState.screenWidth - slideImages[i].getWidth()) >> 1, slideY + (slideImages[i].getHeight() * i), 20);
		}
    }
    
    
    
    if (slideStep < 3)
    {
        game.drawItems(-1, 4,g, false);
    }
    else
    {
        game.drawItems(41, -1,g, false);
    }
        
        
}

/**
 * Works only on screen 7. Before the code is accepted, key 10 starts or extends the entry with
 * '*', and key 3 appends '#' and compares the whole entry with Config.secretCode. While an entry
 * exists, other keys append the digit whose display key 16 to 25 is active. After acceptance, key
 * 10 steps the level and key 3 toggles health.
 */
public void handleCheatKey(int key)
{
    if (currentScreen == 7)
    {
        if (!cheatEntered)
        {
         if (key == 10)
           {
               if (cheatInput == null)
                   cheatInput = new StringBuffer();
               
                   cheatInput.append('*');
           }
            if ((cheatInput != null) && (cheatInput.length() > 0))
           {
              if (key == 3)
              {
                   cheatInput.append('#');

                    
                   // A mismatch leaves the entry in place, and since the entry only grows it
                   // cannot match later until goBack or a main-menu selection clears it.
                   if (cheatInput.toString().compareTo(Config.secretCode) == 0)
                   {
                       cheatEntered = true;

                       cheatMessageShown = true;
                       cheatMessage = "TRUE";
                   }
              }
              else if (display.isKeyActive((byte) 16))
              {
                  
                  cheatInput.append('0');
              }
              else if (display.isKeyActive((byte) 17))
              {
                   cheatInput.append('1');
              }
              else if (display.isKeyActive((byte) 18))
              {
                   cheatInput.append('2');
              }
              else if (display.isKeyActive((byte) 19))
              {
                   cheatInput.append('3');
              }
              else if (display.isKeyActive((byte) 20))
              {
                   cheatInput.append('4');
              }
              else if (display.isKeyActive((byte) 21))
              {
                   cheatInput.append('5');
              }
              else if (display.isKeyActive((byte) 22))
              {
                   cheatInput.append('6');
              }
              else if (display.isKeyActive((byte) 23))
              {
                   cheatInput.append('7');
              }
              else if (display.isKeyActive((byte) 24))
              {
                   cheatInput.append('8');
              }
              else if (display.isKeyActive((byte) 25))
              {
                   cheatInput.append('9');
              }
          }
        }
        else
        {
            if (key == 10)
            {
            	cheatMessageShown = true;
                cheatMessage = "LEVEL";
            	GameState.cheatLevel++;
                // The level wraps after 19 back to 1; for example, 19 becomes 20 and then is reset
                // to 1.
                if (GameState.cheatLevel > 19)
                    GameState.cheatLevel = 1;
            }
            else if (key == 3)
        	{
            	cheatMessageShown = true;
            	if (healthCheat == false)
            	{
            		healthCheat = true;
            		cheatMessage = "HEALTH TRUE";
            	}
            	else
            	{
            		healthCheat = false;
            		cheatMessage = "HEALTH FALSE";
            	}
        	}
        }
    }
}

/**
 * The first slide starts just past the left edge. The three-image stack is centred vertically; for
 * example, screen 320 and image 80 give (320 - 240) / 2 = 40.
 */
public void startSlides()
{
	slideActive = false;
	
	loadSlideImages();
	
	slideStep = 0;
	slidingRight = true;
	slideX = -slideImages[0].getWidth();
	
	slideStartY = (GameState.screenHeight - (slideImages[0].getHeight() * 3)) >> 1;
	slideY = slideStartY;
}

public void loadSlideImages()
{
	slideImages = new BitmapImage[3];
	
	for (int i = 0; i < 3; i++)
	{
		slideImages[i] = ResourceLoader.getImage(48128 + i);
	}
}

/**
 * Drops the image references but keeps the array; startSlides loads fresh ones.
 */
public void releaseSlideImages()
{
	for (int i = 0; i < slideImages.length; i++)
	{
		slideImages[i] = null;
	}
}

/**
 * Moves the current slide by Config.slideSpeed per frame, with directions alternating so slides 0
 * and 2 come from the left and slide 1 from the right. A left-entering slide finishes once its
 * left edge passes the centred x. The next starts at screenWidth + width and, with its right-edge
 * anchor, finishes below (screenWidth + width) / 2. For example, screen 240 and image 100 give
 * stops past 70 and below 170; any overshoot is hidden because finished slides are redrawn
 * centred.
 */
public void updateSlides()
{
	if (slideStep < 3)
	{
		if (slidingRight)
		{
			slideX += Config.slideSpeed;
			
			if (slideX > ((GameState.screenWidth - slideImages[0].getWidth()) >> 1))
			{
				slideStep++;
		    	slidingRight = false;
		    	
		    	slideX = GameState.screenWidth + slideImages[0].getWidth();
			}
		}
    	else
    	{
    		slideX -= Config.slideSpeed;
    		
    		if (slideX < ((GameState.screenWidth + slideImages[0].getWidth()) >> 1))
    		{
    			slideStep++;
		    	slidingRight = true;
		    	
		    	slideX = -slideImages[0].getWidth();
    		}
    	}
	}
}

}
