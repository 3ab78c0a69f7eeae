package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import main.GameMIDlet;

public class GameScreen2 extends GameEngine {

    public static GameScreen2 instance2;

    public PlaybackController manager;
    
    private PlayerControl softKeys;

    public TextScroller menu;

    Options options;
    
    public static byte gameState = 0;

    //--------------------assets------------
    public static CompressedStrings text;
    public static TextRenderer font;
    private BitmapImage splashImage;
    private BitmapImage splashOverlay;
    public static BitmapImage backgroundImage;

    //-------display-----
    public static boolean paused;             //use for lifecycle events, e.g. pause / resume
    public static boolean running;
    private boolean lostFocus;
    public static boolean needsRotate = false;
    public static boolean softKeysEnabled;

    public static int[] buttonX;				//buttons' positions
    public static int[] buttonY;

    public static Sprite2[] imagesA;			//sprites
    public static Sprite2[] imagesB;
    public static Sprite2[] imagesC;
    boolean loading;
    public static TextBlock spriteSet;
    //------timing------
    public static int sleepTime = 0;
    
	public static int barHeight = 70;
	public static int edgeMargin = 50;
	public static int hitAreaX = 0;
	public static int hitAreaWidth = 240;
	public static int hitAreaHeight = 30;
	public static int bottomPad = 30;
	public static int slotCount = 19;
	public static byte btn0 	= 0;
	public static byte btn1 	= 1;
	public static byte btn2 	= 2;
	public static byte btn3 	= 3;
	public static byte btn4 	= 4;
	public static byte btn5 	= 5;
	//------touches------
	public static byte pressedButton;
	public static boolean buttonPressed;
	public static int[] hitAreas;
	public static int touchX;
	public static int touchY;
	public static int pointerIndex;
	public static int selectedIndex;
	public static boolean inputBlocked;
	private boolean pendingStart;
	public static boolean suspended;
	public static boolean tapPending;
	int loadProgress;

	//------grid btns------
	public static byte btn6	= 6;
	public static byte btn7	= 7;
	public static byte btn8	= 8;
	public static byte btn9	= 9;
	public static byte btn10	= 10;
	public static byte btn11	= 11;
	public static byte btn12	= 12;
	public static byte btn13	= 13;
	public static byte btn14	= 14;
	public static byte btn15	= 15;
	public static byte btn16	= 16;
	public static byte btn17	= 17;
	public static byte btn18	= 18;
	public static int hitRectW = 50;
	public static int hitRectH = 20;
	public static int hitSmallW = 50;
	public static int hitSmallH = 50;
	public static int hitCornerSize = 50;
	public static byte btnAlt = 12;
	
	
	
	long lastFrameTime2;
	byte pointerEvent;
	int restoredScene = -1;

	long lastUpdateTime;
	public GameState game;

	int frameRate;
	int lastSoftKey;


    public GameScreen2(AppMidlet parent) {
        super(parent);
        instance2 = this;
        loading = true;
        suspended = false;
        GameState.tickCount = 0;
        gameState = 1;
    }

    public static boolean inRect(int x, int y, int rectX, int rectY, int width, int height) {
        return x >= rectX && x <= rectX + width && y >= rectY && y <= rectY + height;
    }

    public static void initButtons() {
        buttonX = new int[slotCount];
        buttonY = new int[slotCount];

        buttonX[btn2] = 0;  buttonY[btn2] = 0;
        buttonX[btn3] = 0;  buttonY[btn3] = 0;
        buttonX[btn0] = 0;
        buttonY[btn0] = GameState.screenHeight - bottomPad;
        buttonX[btn1] = GameState.screenWidth - edgeMargin;
        buttonY[btn1] = GameState.screenHeight - bottomPad;
        buttonX[btn4] = 0;  buttonY[btn4] = 0;
        buttonX[btn5] = 0;  buttonY[btn5] = 0;

        // --- Extra buttons (idx17..18) ---
        buttonX[btn17] = 0; buttonY[btn17] = 0;
        buttonX[btn18] = GameState.screenWidth - 80; buttonY[btn18] = 0;

        // --- Button grid (idx6..16): 4 columns, left-right, then top-bottom ---
        int btnW = 45;
        int btnH = 45;
        int gapX = 10;                                            // horizontal spacing between columns
        int gapY = 10;                                            // vertical spacing between rows
        int cols = 4;                                             // number of columns in grid
        int totalW = btnW * cols + gapX * (cols - 1);             // grid total width
        int startX = (GameState.screenWidth - totalW) >> 1;         // center horizontally
        int startY = GameState.screenHeight >> 1;                   // grid starts at the vertical middle

        int col = 0;
        int row = 0;
        int slot = btn6;
        int rowX = startX;
        while (slot <= btn16) {
            buttonX[slot] = rowX + col * (btnW + gapX);
            buttonY[slot] = startY + row * (btnH + gapY);
            col++;
            slot++;
            if ((slot - btn6) % cols == 0) {
                row++;
            }
            if (col % cols == 0) {
                col = 0;
            }
            if (row == 3 - 1) {
                // the last row (11 btns: 4+4+3) is shifted right by about half a slot
                rowX = startX + ((btnW + gapX) >> 1) + 1;
            }
        }
    }

    private boolean hitButton(int x, int y, int idx) {
        return inRect( x, y, hitAreaX, hitAreas[idx], hitAreaWidth, hitAreaHeight);
    }

    public static void destroy() {
        GameMIDlet.getInstance().onPause(false);
    }

    private boolean hitScreenArea(int x, int y, int idx) {
        return inRect( x, y, GameScreen.areaX[idx], GameScreen.areaY[idx], GameState.screenWidth, GameState.screenHeight - 25);
    }

    private boolean hitRect(int x, int y, int idx, int expand) {
        return inRect(x, y,
 		  buttonX[idx] - expand, buttonY[idx] - expand, 
 		  hitRectW + expand * 2, hitRectH + expand * 2);
	}

    private boolean hitSmall(int x, int y, int idx) {
        return inRect(x, y, buttonX[idx], buttonY[idx], hitSmallW, hitSmallH);
    }

    private boolean hitLarge(int x, int y, int idx, int dummy) {
        return inRect(x, y, buttonX[idx], buttonY[idx], 100, 100);
    }

    @Override
    public void renderContent(Graphics g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        //if rotation is needed
        try {
            if (needsRotate) {
                int w = getWidth();
                int h = getHeight();
                
                g.setClip(0, 0, w, h);
                g.setColor( 0 );
                g.fillRect(0, 0, w, h);
                g.setColor( 0xFFFFFF );
                if (font == null) {
                    g.setColor(255, 255, 255);
                    g.drawString("Please rotate the screen", w >> 1, (h >> 1) - 10, 0x11);
                    g.drawString("to view this application", w >> 1, (h >> 1) + 15, 0x11);
                } else {
                    font.setGlyphs(imagesC);
                    font.drawString( g,  text.getString(84), w >> 1, (h >> 1) - GameState.soundVolume, 0x11);
                    font.drawString( g,  text.getString(85), w >> 1, (h >> 1) + GameState.soundVolume, 0x11);
                }
            }
            else {
            	
                if ( !loading ){
                	
		        if (GameScreen2.paused)
		        {				
		        	int color = 255;
		              g.setColor( color, color, color );
		              g.fillRect( 0, 0, GameState.screenWidth, GameState.screenHeight );                
		                	
		              GameScreen2.font.setGlyphs( GameScreen2.imagesC );
		              GameScreen2.font.drawString( g, GameScreen2.text.getString( 61 ), GameState.screenWidth >> 1, GameState.screenHeight - GameState.soundVolume >> 1, 0x11 );
		 
		         } else {
		        		         	
		         	 if ( !GameScreen2.running || pendingStart ) return;
		             	
		              	manager.update( g );
		
		              	frameRate = GameState.listModel.getElapsed();
		              	if( frameRate > 0 && frameRate < 100 ){
		              	
		              		// pad the frame to about 70 ms
		              		sleepTime = 70 - frameRate;
		              		try {Thread.sleep( sleepTime ); } catch(Exception e) {}
		              	
		              	}
		         }//paused
			      	   		   	              
		   	} else {/*LOADING*/
		   		
		   		loadAssets();
		   		   	
		   			int c = 0;
					g.setColor( c );
					g.fillRect( 0, 0, GameState.screenWidth, GameState.screenHeight );
					
				if (GameState.tickCount < 100) GameState.tickCount += 1;
				loadProgress = ( GameState.tickCount * 100 ) / 25;
				if (loadProgress >= 100) loadProgress = 100;
				
					if ( splashImage == null || splashOverlay == null ) {
					    splashImage = ResourceLoader.getImage( 38913 );
					    splashOverlay = ResourceLoader.getImage( 38912 );
					}		   		
		   		 		   		
		   		int posX2 = GameState.screenWidth - splashImage.getWidth() >> 1;
		   		int posY = GameState.screenHeight - splashImage.getHeight();
		    	int posX = posX2 + 84;

		        c = 0xDF2C0F;
		        g.setColor( c );
		        
		        g.drawImage( splashImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3 );		   	
	    
		        // the overlay is revealed from the left as loading advances
		        if( loadProgress == 100 )
		        	g.setClip( posX, 0, 139, GameState.screenHeight );
		        else
		        	g.setClip( posX, 0, 139 * GameState.tickCount / 25, GameState.screenHeight );
		        	
		         g.drawImage( splashOverlay, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3 );
		   
		    		if( GameState.tickCount >= 25 ) { 
		    			loading = false;
		    		    splashImage = null;
		    		    splashOverlay = null;
		    		    
		    			
		   	}
		 }//loading else
        
        } //needsRotate else
        
        } catch ( Exception e ) { }
    }
    

    // -------------------------------------------------------------------------
    // what the activity keeps when it is recreated: the scene reached and the sound choice
    @Override
    public void saveState(OutputStream out) {
        DataOutputStream data = new DataOutputStream(out);
        try {
            data.writeByte(manager == null ? -1 : manager.getActiveIndex());
            data.writeBoolean(softKeysEnabled);
            data.flush();
        } catch (IOException e) { }
    }

    @Override
    public void loadState(InputStream input) {
        DataInputStream data = new DataInputStream(input);
        try {
            restoredScene = data.readByte();
            softKeysEnabled = data.readBoolean();
            GameState.frameCount = softKeysEnabled ? 10 : 11;
        } catch (IOException e) { }
    }

    // -------------------------------------------------------------------------
    @Override
    public void requestPauseState(int newState) {
        // a hide loses the focus; a show asked for before the loop takes the hide (as after a long gap in updateGame) shows no pause screen
        lostFocus = newState == 1;
        super.requestPauseState(newState);
    }

    // -------------------------------------------------------------------------
    @Override
    public void handleStateChange(int state) {
        if (state == 0) {
            GameState.screenWidth = getWidth(); GameState.screenHeight = getHeight();
            setOrientationAndWait( 1 );
            GameState.tickCount = 0;
            GameState.screenWidth = getWidth(); GameState.screenHeight = getHeight();
        } else if (state == 1) {
            if (softKeys != null) {
                softKeys.release(-1);
                softKeys.setEnabled(false);
            }
            if (!loading && GameState.selectedCol != 16) {
                manager.suspend();
            }
            if (lostFocus && !loading && GameState.selectedCol != 16) {
                GameScreen2.paused = true;
                if (manager.getActiveIndex() == 2) {
                    GameScreen2.paused = false;
                }
            }
        } else if (state == 2) {
            resetFrameDelay();
            if (!GameScreen2.paused && !loading && GameState.selectedCol != 16) {
                manager.resume();
            }
        } else if (state == 5) {
            if (softKeys != null) {
                softKeys.setEnabled(true);
            }
        } else if (state == 3) {
            if (softKeys != null) {
                softKeys.release(-1);
                softKeys = null;
            }
        }
        super.handleStateChange( state );
    }

    
    // ---------------------------------------------------------------------------
    @Override
    public void updateGame() {
    	
        lastFrameTime2 = System.currentTimeMillis();
        
        // after a long gap between updates, run a pause/resume cycle
        if( lastFrameTime2 - lastUpdateTime > 10000 && lastUpdateTime != 0 ){
        	
        	requestPauseState( 1 );
        	requestPauseState( 2 );
        	
        }

        try {

            getWidth();

          //do if game is running
            if (GameScreen2.running) {
                if (GameState.selectedCol != 16 ){

                    swapKeyBuffers();
                    //-------keys-------
                    if (isKeyActive( (byte)15 )) {
                        manager.addControl(15);
                    }
                    if (Telemetry.nextEvent()) 
                    { 
                		pointerEvent = Telemetry.getLastMode();
                		switch (Telemetry.getLastAlign()) {
		                            case 1:
		                                touchX = Telemetry.getLastWidth();
		                                touchY = Telemetry.getLastHeight();
		                                handlePress(touchX, touchY);
		                                pointerIndex = 0;
		                                break;
		                            case 2:
		                                touchX = Telemetry.getLastWidth();
		                                touchY = Telemetry.getLastHeight();
		                                handleRelease( touchX, touchY );
		                                pointerIndex = 0;
		                                break;
		                            case 3:
		                                touchX = Telemetry.getLastWidth();
		                                touchY = Telemetry.getLastHeight();
		                                handleRelease( touchX, touchY ); 
		                                pointerIndex = 0;
		                                break;
                		}
                	}
                } else resetKeyBuffers();
            } //running?
       
         } catch ( Exception e ) { }

        lastUpdateTime = System.currentTimeMillis();
    }
    /*********************************** LOAD RESOURCES *****************************************/
    public void loadAssets() 
    {
    	GameState.screenWidth = getWidth();
    	GameState.screenHeight = getHeight();
    	     
    	//------------------------
      if (GameState.tickCount == 4) 
      { 
      	GameScreen2.paused = false;
          game = new GameState();
          manager = new PlaybackController( );
          manager.initSlots( 5, game );
      }
       if (GameState.tickCount == 5) {
            imagesC = ResourceLoader.loadEntriesUnbuffered( 2048 );
            imagesA = ResourceLoader.loadEntriesUnbuffered( 2050 );
            imagesB = ResourceLoader.loadEntriesUnbuffered( 2049 );
        }
        if (GameState.tickCount == 6) {
        	
            font = new TextRenderer();
            font.setGlyphs( imagesC );
            GameState.musicVolume = (byte) font.getHeight();
            font.setGlyphs( imagesC );
            GameState.soundVolume = (byte) font.getHeight();

            Telemetry.setEnabled(true);
         
            initButtons();
          }
        if (GameState.tickCount ==  7) {
        	
   		 spriteSet = new TextBlock(this);
            
        	game.init();
   		 
            
            menu = new TextScroller(this);
           }
        if ( GameState.tickCount == 8 ){
        	
            createSoftKeys();
            
            options = new Options();
            options.looping = true;
            options.paused = true;
            options.timeoutMs = 70L;
        }
        
        
        if ( GameState.tickCount == 9 ) {
            manager.setSlot(0, new GameScene(), options );
            manager.setSlot(1, new MenuScreen(), null );
            manager.setSlot(2, new GameScreen(), null );
        
        }
        
        if ( GameState.tickCount == 11 ) {
        	
            // a recreated activity's game goes back to the main menu it had reached
            byte scene = (byte) (restoredScene > 0 ? 1 : 0);
            manager.scheduleSwitch( scene , true );
            
            GameState.selectedRow = scene;
            if (scene == 1) setSoftKeyState((byte) 0);
            pendingStart = false;
            
            running = true;
            
        }
        
    
        /**************************************************************************/
       if ( gameState == 1 ) {
    	   if ( backgroundImage == null ) backgroundImage = ResourceLoader.getImage( 29696 );
    	   
           ResourceLoader.clearCache();
       }
    }
    

/********************************SOFTKEYS*********************************/

    public void createSoftKeys() {
        if (softKeys == null) {
            softKeys = new PlaybackManager(this, 8);
        }
        if (!softKeys.isLoaded( 0 )) 
        	softKeys.load(0, 7169, 1, 1);
        if (!softKeys.isLoaded( 1 )) 
        	softKeys.load(1, 7168, 1, 1);
        if (!softKeys.isLoaded(4)) {
            softKeys.load(4, 7170, 1, 1);
        }
        if (!softKeys.isLoaded(5)) {
            softKeys.load(5, 7172, 1, 1);
        }
        if (!softKeys.isLoaded(6)) {
            softKeys.load(6, 7171, 1, 1);
        }
        if (!softKeys.isLoaded(7)) {
            softKeys.load(7, 7169, -1, 1);
        }
        ResourceLoader.clearCache();
    }

    public void disableSoftKeys() {
        if (softKeys != null) {
            softKeys.release( -1);
            softKeys.setEnabled(false);
        }
    }

    public void setSoftKeyState(byte keyIndex) {
        if (!softKeysEnabled) {
        	return;
        }
        if (softKeys == null) createSoftKeys();
       
        	   	if (!softKeys.isActive(0)) {
            softKeys.setEnabled(true);
            softKeys.play(0, keyIndex);
            lastSoftKey = keyIndex;
        	} 
    }

    /**********************************CONTROL********************************************/
    //---------inputs-----------
    public void handlePress(int x, int y) {
    	
    	if (loading || GameScreen2.paused || inputBlocked) {
        } else {
        	if ( GameScene.phase == 4 ) {
                manager.addControl( 21 );
                GameScene.phase = 10;
                return;
            }
        	
            //-------soft key 1----------
        	if( GameState.leftItem != -1 ) if( hitRect( x, y, btn0, 20 ) ) { manager.addControl( 27 ); return; }
        	                                                                                                											
        	//-------soft key 2-----------
        	if( GameState.rightItem != -1 ) if( hitRect( x, y, btn1, 20 ) && hitRect( x, y, btn1, 10 ) ) { manager.addControl( 29 ); return; }
        	
            if (GameState.selectedRow == 1) {
                if (GameState.listOffset == 0 ||
                	GameState.listOffset == 1 ||
                	GameState.listOffset == 7 ||
                    GameState.listOffset == 10 ||
                    GameState.listOffset == 8) {
	                	for( int i = 0; i < hitAreas.length; ++i ) {
	                		if (hitButton(x, y, i)) {
	                			if( GameState.listOffset == 1 && i == 1 && !game.menu.hasEntries() ) return;
	                			selectedIndex = i; manager.addControl( 27 ); return;
	                		}
	                	}
	                	
                    if (hitRect(x, y, btn2, 30)) { manager.addControl( 1 ); return; }
                    if (hitRect(x, y, btn3, 30)) { manager.addControl( 6 ); return; }
                    if (GameState.listOffset == 7) {
                        if (hitLarge(x, y, btn17, 0)) { manager.addControl( 10 ); return; }
                        if (hitLarge(x, y, btn18, 0)) { manager.addControl( 3 ); return; }
                    }
                }
                if (GameState.listOffset == 2 || GameState.listOffset == 3) {
                    if (hitRect(x, y, btn2, 40)) { manager.addControl( 1 ); return; }
                    if (hitRect(x, y, btn3, 40)) { manager.addControl(6); return; }
                }
                if (GameState.listOffset == 5) {
                    if (hitRect(x, y, btn4, 20)) { manager.addControl(2); return; }
                    if (hitRect(x, y, btn5, 20)) { manager.addControl( 5 ); return; }
                            
                }
            }

            
            if (GameState.selectedRow == 2) {
	                if (GameState.selectedCol == 4) { if( hitScreenArea( x, y, 5 ) ) {  manager.addControl( 21 ); return; } }
		           if (GameState.selectedCol == 2 &&  GameScreen.menuState != 3 ) {
		        	   if( GameScreen.menuState != 2 ) {
		        		   for( int idx = 0; idx < hitAreas.length; idx++ ) { 
		                    if( hitButton( x, y, idx ) ) {	selectedIndex = idx; manager.addControl( 27 ); return;  } 
		                   }
		        	   }
                   if (hitRect(x, y, btn2, 20)) { manager.addControl( 1 ); return; }
                   if (hitRect(x, y, btn3, 20)) { manager.addControl( 6 ); return; }
	        	   }
            }            

            //----------button grid----------------------------
            if( GameState.selectedCol == 15 ) {
                if (hitSmall(x, y, btn15)) { manager.addControl( 16 ); pressedButton = btn15; buttonPressed = true; }
                if (hitSmall(x, y, btn6)) { manager.addControl( 17 ); pressedButton = btn6; buttonPressed = true; }
                if (hitSmall(x, y, btn7)) { manager.addControl( 18 ); pressedButton = btn7; buttonPressed = true; }
                if (hitSmall(x, y, btn8)) { manager.addControl( 19 ); pressedButton = btn8; buttonPressed = true; }
                if (hitSmall(x, y, btn9)) { manager.addControl( 20 ); pressedButton = btn9; buttonPressed = true; }

                if (hitSmall(x, y, btn10)) { manager.addControl( 21 ); pressedButton = btn10; buttonPressed = true; }
                if (hitSmall(x, y, btn11)) { manager.addControl( 22 ); pressedButton = btn11; buttonPressed = true; }
                if (hitSmall(x, y, btn12)) { manager.addControl( 23 ); pressedButton = btn12; buttonPressed = true; }
                if (hitSmall(x, y, btn13)) { manager.addControl( 24 ); pressedButton = btn13; buttonPressed = true; }
                if (hitSmall(x, y, btn14)) { manager.addControl( 25 ); pressedButton = btn14; buttonPressed = true; }
                if (hitSmall(x, y, btn16)) { manager.addControl( 3 ); pressedButton = btn16; buttonPressed = true; }
            }
          
      		if( GameState.selectedRow == 0  && GameScene.phase == 1) {
	                   for( int i = 0; i < hitAreas.length; ++i ) 
	                    if (hitButton( x, y, i)) {
	                    	if( GameState.listOffset == 1 ){
	                    		if( i == 1 && !game.menu.hasEntries() ) return;
	                    	}       
		                   selectedIndex = i;
		                   manager.addControl( 27 );
		                   return;  
	                    }
	                    
	                  
	                   if ( hitRect( x, y, btn2, 20 ) ) { manager.addControl( 1 ); return; }
	                   if ( hitRect( x, y, btn3, 20 ) ) { manager.addControl( 6 ); return; }
                   
      		}

      }
      
            // a tap dismisses the pause screen
            if ( paused ) {
            	paused = false;
            	manager.resume();
            }
    }

    public void handleRelease(int x, int y) {
        tapPending = false;
        buttonPressed = false;
        
         if (hitRect(x, y, btn0, 20)) 
        {
             int i = 27;                                                                                              
             if ( GameState.initialized == true) 
            	 i = 29;
             manager.clearControl( i );
         }
         if (hitRect(x, y, btn1, 20)) 
        {
             int j = 27;
             if ( GameState.initialized == false) 
            	 j = 29;
             manager.clearControl( j );
         }
        if (GameState.selectedRow == 2) {
            if (GameState.selectedCol == 4) {
                if( hitScreenArea( x, y, 5 ) ) {  manager.clearControl( 21 ); return; }
            }
            if (GameState.selectedCol == 2) {
            	int i; for( i = 0; i < hitAreas.length; ++i ) { if ( hitButton( x, y, i) ) {  selectedIndex = i; manager.clearControl( 27 ); return;} }
            	if (GameScreen.menuState == 2) {
                    if ( hitRect( x, y, btn2, 0 )) { manager.clearControl( 1 ); return; }
                    if ( hitRect( x, y, btn3, 0 )) { manager.clearControl( 6 ); return; }
                	}
            	}
            } 
        if (GameState.selectedCol == 15) {
            if (hitSmall(x, y, btn15)) { manager.clearControl( 16 ); 
            }
            if (hitSmall(x, y, btn6)) { manager.clearControl( 17 ); }
            if (hitSmall(x, y, btn7)) { manager.clearControl( 18 ); }
            if (hitSmall(x, y, btn8)) { manager.clearControl( 19 ); }
            if (hitSmall(x, y, btn9)) { manager.clearControl( 20 ); }

            if (hitSmall(x, y, btn10)) { manager.clearControl( 21 ); }
            if (hitSmall(x, y, btn11)) { manager.clearControl( 22 ); }
            if (hitSmall(x, y, btn12)) { manager.clearControl( 23 ); }
            if (hitSmall(x, y, btn13)) { manager.clearControl( 24 ); }
            if (hitSmall(x, y, btn14)) { manager.clearControl( 25 ); }
            if (hitSmall(x, y, btn16)) { manager.clearControl( 3 ); }
        } 
    }

}
