/*
 * Drives the game loop on top of GameEngine. renderContent draws a rotate prompt, the loading
 * splash, a pause screen or the active scene through manager. updateGame turns keys and Telemetry
 * pointer events into calls to handlePress and handleRelease. Loading is spread over frames:
 * renderContent calls loadAssets on every loading frame while GameState.tickCount climbs, and each
 * tick value builds one group of objects, setting running at tick 11 and clearing loading at tick
 * 25. The touch handlers hit-test against positions from initButtons and the hitAreas rows, report
 * hits to manager as key codes, and share mostly static state with GameState, GameScene and
 * GameScreen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import main.GameMIDlet;

public class GameScreen2 extends GameEngine {

    /**
     * Points at the most recently constructed screen.
     */
    public static GameScreen2 instance2;

    /**
     * Null until loadAssets reaches tick 4; saveState writes -1 for the scene while it is still
     * null.
     */
    public PlaybackController manager;
    
    /**
     * Created by loadSounds when first needed; state 3 releases it and sets it to null, so the
     * next playSound loads every sound again.
     */
    private PlayerControl soundControl;

    public TextScroller textScroller;

    /**
     * Built at tick 8 and handed only to slot 0 at tick 9.
     */
    Options options;
    
    /**
     * The constructor sets 1, and while it stays 1 loadAssets fetches the background and clears
     * the resource cache on every call.
     */
    public static byte gameState = 0;

    //--------------------assets------------
    public static CompressedStrings text;
    /**
     * Null until tick 6; the rotate prompt falls back to plain system text while it is null.
     */
    public static TextRenderer font;
    /**
     * Fetched on the first loading frame and dropped when loading ends at tick 25.
     */
    private BitmapImage splashImage;
    private BitmapImage splashOverlay;
    public static BitmapImage backgroundImage;

    //-------display-----
    public static boolean paused;             //use for lifecycle events, e.g. pause / resume
    public static boolean running;
    /**
     * Written by requestPauseState and read when handleStateChange gets state 1, to decide whether
     * the pause screen is shown.
     */
    private boolean lostFocus;
    /**
     * While true, renderContent draws only the rotate prompt.
     */
    public static boolean needsRotate = false;
    public static boolean soundOn;

    /**
     * Indexed by the btn constants below; slotCount 19 sizes them for indices 0 to 18.
     */
    public static int[] buttonX;				//buttons' positions
    public static int[] buttonY;

    /**
     * Filled at tick 5 of loadAssets; imagesC also serves as the font's glyph set.
     */
    public static Sprite2[] imagesA;			//sprites
    public static Sprite2[] imagesB;
    public static Sprite2[] imagesC;
    boolean loading;
    public static TextBlock messageText;
    //------timing------
    public static int sleepTime = 0;
    
	public static int barHeight = 70;
	public static int edgeMargin = 50;
	/**
	 * Every list row tested by hitButton spans x 0 to 240 and is 30 pixels tall, with its top
	 * taken from hitAreas.
	 */
	public static int hitAreaX = 0;
	public static int hitAreaWidth = 240;
	public static int hitAreaHeight = 30;
	/**
	 * The soft keys sit this many pixels above the bottom edge, and the right one sits edgeMargin
	 * pixels from the right edge.
	 */
	public static int bottomPad = 30;
	public static int slotCount = 19;
	public static byte btnLeftSoftKey 	= 0;
	public static byte btnRightSoftKey 	= 1;
	public static byte btnScrollUp 	= 2;
	public static byte btnScrollDown 	= 3;
	public static byte btnLeftArrow 	= 4;
	public static byte btnRightArrow 	= 5;
	//------touches------
	public static byte pressedButton;
	public static boolean buttonPressed;
	/**
	 * Top y of each list row; its length sets how many rows the touch handlers scan, and the index
	 * of a hit row becomes selectedIndex.
	 */
	public static int[] hitAreas;
	public static int touchX;
	public static int touchY;
	public static int pointerIndex;
	/**
	 * Set to the touched row just before key 27 is sent, so the receiver can tell which row was
	 * chosen.
	 */
	public static int selectedIndex;
	public static boolean inputBlocked;
	/**
	 * renderContent skips drawing the scene while this is true; tick 11 of loadAssets clears it.
	 */
	private boolean pendingStart;
	public static boolean suspended;
	public static boolean tapPending;
	/**
	 * Percent of loading done, computed as tickCount * 100 / 25 and capped at 100; tick 10 gives
	 * 40.
	 */
	int loadProgress;

	//------grid btns------
	public static byte btnKey1	= 6;
	/**
	 * With btnKey1 above, keys 6 to 16 form the grid laid out by initButtons, four per row; 17 and
	 * 18 are the top corner buttons.
	 */
	public static byte btnKey2	= 7;
	public static byte btnKey3	= 8;
	public static byte btnKey4	= 9;
	public static byte btnKey5	= 10;
	public static byte btnKey6	= 11;
	public static byte btnKey7	= 12;
	public static byte btnKey8	= 13;
	public static byte btnKey9	= 14;
	public static byte btnKey0	= 15;
	public static byte btnHash	= 16;
	public static byte btnTopLeft	= 17;
	public static byte btnTopRight	= 18;
	/**
	 * Base size of the boxes tested by hitRect, before the expand margin is added.
	 */
	public static int hitRectW = 50;
	public static int hitRectH = 20;
	/**
	 * Grid keys use a 50 by 50 box; with inclusive edges it covers 51 pixels, less than the
	 * 55-pixel grid pitch, so neighbouring keys never overlap.
	 */
	public static int hitSmallW = 50;
	public static int hitSmallH = 50;
	public static int hitCornerSize = 50;
	public static byte btnAlt = 12;
	
	
	
	long updateStart;
	byte pointerEvent;
	/**
	 * Stays -1 unless loadState reads a saved scene; tick 11 picks the starting scene from it.
	 */
	int restoredScene = -1;

	/**
	 * Stays 0 until the first updateGame finishes, which keeps the long-gap check from firing on
	 * the first call.
	 */
	long lastUpdateTime;
	public GameState game;

	/**
	 * Elapsed frame time read after the scene is drawn, used to pad the frame.
	 */
	int frameElapsed;
	int lastSound;


    /**
     * Resets tickCount to 0 so loadAssets starts its sequence from the first step, and marks the
     * screen as loading.
     */
    public GameScreen2(AppMidlet parent) {
        super(parent);
        instance2 = this;
        loading = true;
        suspended = false;
        GameState.tickCount = 0;
        gameState = 1;
    }

    /**
     * Edges are inclusive, so a width of 50 accepts 51 columns: rectX 10 with width 50 matches x
     * from 10 to 60.
     */
    public static boolean inRect(int x, int y, int rectX, int rectY, int width, int height) {
        return x >= rectX && x <= rectX + width && y >= rectY && y <= rectY + height;
    }

    /**
     * Reads GameState.screenWidth and screenHeight, so those must be set first; loadAssets sets
     * them at its top before calling this at tick 6. Buttons left at 0, 0 sit in the top-left
     * corner.
     */
    public static void initButtons() {
        buttonX = new int[slotCount];
        buttonY = new int[slotCount];

        buttonX[btnScrollUp] = 0;  buttonY[btnScrollUp] = 0;
        buttonX[btnScrollDown] = 0;  buttonY[btnScrollDown] = 0;
        buttonX[btnLeftSoftKey] = 0;
        buttonY[btnLeftSoftKey] = GameState.screenHeight - bottomPad;
        buttonX[btnRightSoftKey] = GameState.screenWidth - edgeMargin;
        buttonY[btnRightSoftKey] = GameState.screenHeight - bottomPad;
        buttonX[btnLeftArrow] = 0;  buttonY[btnLeftArrow] = 0;
        buttonX[btnRightArrow] = 0;  buttonY[btnRightArrow] = 0;

        // --- Extra buttons (idx17..18) ---
        buttonX[btnTopLeft] = 0; buttonY[btnTopLeft] = 0;
        buttonX[btnTopRight] = GameState.screenWidth - 80; buttonY[btnTopRight] = 0;

        // --- Button grid (idx6..16): 4 columns, left-right, then top-bottom ---
        int btnW = 45;
        int btnH = 45;
        int gapX = 10;                                            // horizontal spacing between columns
        int gapY = 10;                                            // vertical spacing between rows
        int cols = 4;                                             // number of columns in grid
        int totalW = btnW * cols + gapX * (cols - 1);             // grid total width
        // Example: a 240-wide screen gives totalW 45 * 4 + 10 * 3 = 210, so startX is (240 - 210)
        // >> 1 = 15.
        int startX = (GameState.screenWidth - totalW) >> 1;         // center horizontally
        int startY = GameState.screenHeight >> 1;                   // grid starts at the vertical middle

        int col = 0;
        int row = 0;
        int slot = btnKey1;
        int rowX = startX;
        // Trace: keys 6 to 9 fill row 0 and keys 10 to 13 fill row 1. After key 13, eight keys
        // have been placed, a multiple of 4, so row becomes 2, col wraps to 0 and rowX moves right
        // by (55 >> 1) + 1 = 28. That leaves keys 14 to 16 in the shifted last row.
        while (slot <= btnHash) {
            buttonX[slot] = rowX + col * (btnW + gapX);
            buttonY[slot] = startY + row * (btnH + gapY);
            col++;
            slot++;
            if ((slot - btnKey1) % cols == 0) {
                row++;
            }
            if (col % cols == 0) {
                col = 0;
            }
            // Checked after row has been advanced, so key 14, the first key of row 2, already uses
            // the shifted start.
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
        GameMIDlet.getInstance().destroyApp(false);
    }

    /**
     * Tests a rectangle that starts at GameScreen's areaX and areaY for that index, is as wide as
     * the screen and is 25 pixels shorter than it.
     */
    private boolean hitScreenArea(int x, int y, int idx) {
        return inRect( x, y, GameScreen.areaX[idx], GameScreen.areaY[idx], GameState.screenWidth, GameState.screenHeight - 25);
    }

    /**
     * Grows the 50 by 20 box by expand on each side: with expand 20, the box starts 20 pixels left
     * of and above the button and measures 90 by 60.
     */
    private boolean hitRect(int x, int y, int idx, int expand) {
        return inRect(x, y,
 		  buttonX[idx] - expand, buttonY[idx] - expand, 
 		  hitRectW + expand * 2, hitRectH + expand * 2);
	}

    private boolean hitSmall(int x, int y, int idx) {
        return inRect(x, y, buttonX[idx], buttonY[idx], hitSmallW, hitSmallH);
    }

    /**
     * A fixed 100 by 100 box anchored at the button's top-left corner, used for the top corner
     * buttons on menu screen 7.
     */
    private boolean hitLarge(int x, int y, int idx, int dummy) {
        return inRect(x, y, buttonX[idx], buttonY[idx], 100, 100);
    }

    @Override
    public void renderContent(Graphics g) {
        // Clips to the game area first; the rotate branch widens the clip to the full view size.
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        //if rotation is needed
        try {
            // The prompt uses the view's own size rather than the GameState sizes, and draws
            // system text until the bitmap font exists, then strings 84 and 85.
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
                    font.drawString( g,  text.getString(84), w >> 1, (h >> 1) - GameState.lineHeight, 0x11);
                    font.drawString( g,  text.getString(85), w >> 1, (h >> 1) + GameState.lineHeight, 0x11);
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
		              // The shift binds more loosely than the subtraction, so y is (screenHeight -
		              // lineHeight) / 2; a height of 320 with line height 20 gives 150.
		              GameScreen2.font.drawString( g, GameScreen2.text.getString( 61 ), GameState.screenWidth >> 1, GameState.screenHeight - GameState.lineHeight >> 1, 0x11 );
		 
		         } else {
		        		         	
		         	 // Nothing is drawn until tick 11 of loadAssets sets running.
		         	 if ( !GameScreen2.running || pendingStart ) return;
		             	
		              	manager.update( g );
		
		              	frameElapsed = GameState.frameTimer.getElapsed();
		              	// Only frames measured between 1 and 99 ms are padded: 30 ms sleeps 40.
		              	// From 71 to 99 ms the value is negative, Thread.sleep throws
		              	// IllegalArgumentException and the catch drops it, so no wait happens.
		              	if( frameElapsed > 0 && frameElapsed < 100 ){
		              	
		              		// pad the frame to about 70 ms
		              		sleepTime = 70 - frameElapsed;
		              		try {Thread.sleep( sleepTime ); } catch(Exception e) {}
		              	
		              	}
		         }//paused
			      	   		   	              
		   	} else {/*LOADING*/
		   		
		   		// Runs the step for the current tickCount before the counter advances, so each
		   		// step runs on one frame only; no step exists for ticks 0 to 3.
		   		loadAssets();
		   		   	
		   			int c = 0;
					g.setColor( c );
					g.fillRect( 0, 0, GameState.screenWidth, GameState.screenHeight );
					
				// The counter is capped at 100, but loading ends once it reaches 25, so loading
				// lasts 25 frames.
				if (GameState.tickCount < 100) GameState.tickCount += 1;
				loadProgress = ( GameState.tickCount * 100 ) / 25;
				if (loadProgress >= 100) loadProgress = 100;
				
					// Fetched once and reused on later loading frames.
					if ( splashImage == null || splashOverlay == null ) {
					    splashImage = ResourceLoader.getImage( 38913 );
					    splashOverlay = ResourceLoader.getImage( 38912 );
					}		   		
		   		 		   		
		   		// The shift binds after the subtraction, so this centers the splash horizontally;
		   		// the overlay reveal starts 84 pixels inside it.
		   		int splashX = GameState.screenWidth - splashImage.getWidth() >> 1;
		   		int splashY = GameState.screenHeight - splashImage.getHeight();
		    	int overlayX = splashX + 84;

		        c = 0xDF2C0F;
		        g.setColor( c );
		        
		        g.drawImage( splashImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3 );		   	
	    
		        // the overlay is revealed from the left as loading advances
		        if( loadProgress == 100 )
		        	g.setClip( overlayX, 0, 139, GameState.screenHeight );
		        else
		        	g.setClip( overlayX, 0, 139 * GameState.tickCount / 25, GameState.screenHeight );
		        	
		         // The clip set just above is 139 * tickCount / 25 pixels wide: 55 at tick 10 and
		         // the full 139 at tick 25.
		         g.drawImage( splashOverlay, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 3 );
		   
		    		// After 25 loading frames the next frame takes the game branch, and the splash
		    		// bitmaps are released.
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
        // The format is one byte for the scene index, or -1 while manager is null, then the sound
        // flag; loadState reads the same two fields in the same order, so both must change
        // together.
        DataOutputStream data = new DataOutputStream(out);
        try {
            data.writeByte(manager == null ? -1 : manager.getActiveIndex());
            data.writeBoolean(soundOn);
            data.flush();
        } catch (IOException e) { }
    }

    @Override
    public void loadState(InputStream input) {
        DataInputStream data = new DataInputStream(input);
        try {
            // A saved -1 reads back as -1 because readByte is signed; tick 11 of loadAssets only
            // checks whether the value is above 0.
            restoredScene = data.readByte();
            soundOn = data.readBoolean();
            GameState.soundLabel = soundOn ? 10 : 11;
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
        // State 0 records the size, asks for orientation 1, then reads the size again in case the
        // orientation change altered the view; tickCount is reset so the loading steps start over.
        if (state == 0) {
            GameState.screenWidth = getWidth(); GameState.screenHeight = getHeight();
            setOrientationAndWait( 1 );
            GameState.tickCount = 0;
            GameState.screenWidth = getWidth(); GameState.screenHeight = getHeight();
        } else if (state == 1) {
            // State 1 stops all sound and, outside loading and play state 16, suspends manager;
            // the pause screen is shown only when focus was lost, and never while manager's active
            // index is 2.
            if (soundControl != null) {
                soundControl.release(-1);
                soundControl.setEnabled(false);
            }
            if (!loading && GameState.playState != 16) {
                manager.suspend();
            }
            if (lostFocus && !loading && GameState.playState != 16) {
                GameScreen2.paused = true;
                if (manager.getActiveIndex() == 2) {
                    GameScreen2.paused = false;
                }
            }
        } else if (state == 2) {
            // Resumes manager only when no pause screen is up; otherwise handlePress resumes it on
            // the next tap.
            resetFrameDelay();
            if (!GameScreen2.paused && !loading && GameState.playState != 16) {
                manager.resume();
            }
        } else if (state == 5) {
            // State 5 re-enables sound without reloading it.
            if (soundControl != null) {
                soundControl.setEnabled(true);
            }
        } else if (state == 3) {
            // State 3 releases and drops the sound player, so playSound or loadSounds builds a new
            // one.
            if (soundControl != null) {
                soundControl.release(-1);
                soundControl = null;
            }
        }
        // The base handling runs after the local handling, for every state.
        super.handleStateChange( state );
    }

    
    // ---------------------------------------------------------------------------
    @Override
    public void updateGame() {
    	
        updateStart = System.currentTimeMillis();
        
        // after a long gap between updates, run a pause/resume cycle
        if( updateStart - lastUpdateTime > 10000 && lastUpdateTime != 0 ){
        	
        	// Example: if the last update finished at 1000 ms and this one starts at 12000, the
        	// 11000 ms gap exceeds 10000, so a hide and then a show are requested; a
        	// lastUpdateTime of 0 means no update has finished yet.
        	requestPauseState( 1 );
        	requestPauseState( 2 );
        	
        }

        try {

            getWidth();

          //do if game is running
            if (GameScreen2.running) {
                // In play state 16, input is discarded through resetKeyBuffers instead of being
                // read.
                if (GameState.playState != 16 ){

                    swapKeyBuffers();
                    //-------keys-------
                    if (isKeyActive( (byte)15 )) {
                        manager.keyPressed(15);
                    }
                    // At most one pointer event is taken per update: action 1 is handled as a
                    // press, 2 and 3 both as releases, and each resets pointerIndex to 0.
                    if (Telemetry.nextEvent()) 
                    { 
                		pointerEvent = Telemetry.getLastPointer();
                		switch (Telemetry.getLastAction()) {
		                            case 1:
		                                touchX = Telemetry.getLastX();
		                                touchY = Telemetry.getLastY();
		                                handlePress(touchX, touchY);
		                                pointerIndex = 0;
		                                break;
		                            case 2:
		                                touchX = Telemetry.getLastX();
		                                touchY = Telemetry.getLastY();
		                                handleRelease( touchX, touchY );
		                                pointerIndex = 0;
		                                break;
		                            case 3:
		                                touchX = Telemetry.getLastX();
		                                touchY = Telemetry.getLastY();
		                                handleRelease( touchX, touchY ); 
		                                pointerIndex = 0;
		                                break;
                		}
                	}
                } else resetKeyBuffers();
            } //running?
       
         } catch ( Exception e ) { }

        // Set after the try, so it moves forward even when handling throws.
        lastUpdateTime = System.currentTimeMillis();
    }
    /*********************************** LOAD RESOURCES *****************************************/
    public void loadAssets() 
    {
    	// The screen size is re-read on every loading frame, so it is in place before initButtons
    	// uses it at tick 6.
    	GameState.screenWidth = getWidth();
    	GameState.screenHeight = getHeight();
    	     
    	//------------------------
      if (GameState.tickCount == 4) 
      { 
      	// Tick 4 creates game and manager first, because tick 7 calls game.init and tick 9 fills
      	// manager's slots.
      	GameScreen2.paused = false;
          game = new GameState();
          manager = new PlaybackController( );
          manager.initSlots( 5, game );
      }
       if (GameState.tickCount == 5) {
            // Tick 5 loads the sprite sets; imagesC must exist before tick 6, which builds the
            // font from it.
            imagesC = ResourceLoader.getSprites( 2048 );
            imagesA = ResourceLoader.getSprites( 2050 );
            imagesB = ResourceLoader.getSprites( 2049 );
        }
        if (GameState.tickCount == 6) {
        	
            font = new TextRenderer();
            font.setGlyphs( imagesC );
            GameState.fontHeight = (byte) font.getHeight();
            font.setGlyphs( imagesC );
            GameState.lineHeight = (byte) font.getHeight();

            Telemetry.setEnabled(true);
         
            initButtons();
          }
        if (GameState.tickCount ==  7) {
        	
   		 // Tick 7 relies on game, which was created at tick 4.
   		 messageText = new TextBlock(this);
            
        	game.init();
   		 
            
            textScroller = new TextScroller(this);
           }
        if ( GameState.tickCount == 8 ){
        	
            // Tick 8 loads the sounds and builds the options that tick 9 attaches to slot 0.
            loadSounds();
            
            options = new Options();
            options.looping = true;
            options.destroyOnLeave = true;
            options.timeoutMs = 70L;
        }
        
        
        if ( GameState.tickCount == 9 ) {
            // The slot indexes match the GameState.activeScene values that handlePress checks: 0
            // is GameScene, 1 the menu and 2 GameScreen.
            manager.setSlot(0, new GameScene(), options );
            manager.setSlot(1, new MenuScreen(), null );
            manager.setSlot(2, new GameScreen(), null );
        
        }
        
        if ( GameState.tickCount == 11 ) {
        	
            // a recreated activity's game goes back to the main menu it had reached
            byte scene = (byte) (restoredScene > 0 ? 1 : 0);
            // Example: a fresh start leaves restoredScene at -1, so scene 0 is scheduled; a saved
            // 1 or 2 starts at the menu, and only then does sound 0 play. running is set last,
            // after manager is fully prepared.
            manager.scheduleSwitch( scene , true );
            
            GameState.activeScene = scene;
            if (scene == 1) playSound((byte) 0);
            pendingStart = false;
            
            running = true;
            
        }
        
    
        /**************************************************************************/
       if ( gameState == 1 ) {
    	   // The background is loaded once, while clearCache runs on every call as long as
    	   // gameState is 1.
    	   if ( backgroundImage == null ) backgroundImage = ResourceLoader.getImage( 29696 );
    	   
           ResourceLoader.clearCache();
       }
    }
    

/********************************SOUNDS***********************************/

    public void loadSounds() {
        // The player is built once, and each slot is loaded only if it is not loaded yet, so
        // repeated calls cost only the checks; the resource cache is cleared afterwards.
        if (soundControl == null) {
            soundControl = new PlaybackManager(this, 8);
        }
        if (!soundControl.isLoaded( 0 )) 
        	soundControl.load(0, 7169, 1, 1);
        if (!soundControl.isLoaded( 1 )) 
        	soundControl.load(1, 7168, 1, 1);
        if (!soundControl.isLoaded(4)) {
            soundControl.load(4, 7170, 1, 1);
        }
        if (!soundControl.isLoaded(5)) {
            soundControl.load(5, 7172, 1, 1);
        }
        if (!soundControl.isLoaded(6)) {
            soundControl.load(6, 7171, 1, 1);
        }
        if (!soundControl.isLoaded(7)) {
            soundControl.load(7, 7169, -1, 1);
        }
        ResourceLoader.clearCache();
    }

    public void stopSounds() {
        // Does the same release and disable as state 1 in handleStateChange, and keeps the player
        // object.
        if (soundControl != null) {
            soundControl.release( -1);
            soundControl.setEnabled(false);
        }
    }

    public void playSound(byte sound) {
        // With sound off, nothing is loaded or played.
        if (!soundOn) {
        	return;
        }
        if (soundControl == null) loadSounds();
       
        	   	// Only channel 0 is used, and a request made while it is still active is dropped
        	   	// rather than queued; lastSound records only sounds that actually started.
        	   	if (!soundControl.isActive(0)) {
            soundControl.setEnabled(true);
            soundControl.play(0, sound);
            lastSound = sound;
        	} 
    }

    /**********************************CONTROL********************************************/
    //---------inputs-----------
    public void handlePress(int x, int y) {
    	
    	// Input is ignored while loading, paused or blocked, but the paused check at the end still
    	// runs, so the first tap on the pause screen only dismisses it.
    	if (loading || GameScreen2.paused || inputBlocked) {
        } else {
        	// In phase 4, any tap anywhere sends 21 and moves GameScene to phase 10 before any
        	// button is tested.
        	if ( GameScene.phase == 4 ) {
                manager.keyPressed( 21 );
                GameScene.phase = 10;
                return;
            }
        	
            //-------soft key 1----------
        	if( GameState.leftSoftKey != -1 ) if( hitRect( x, y, btnLeftSoftKey, 20 ) ) { manager.keyPressed( 27 ); return; }
        	                                                                                                											
        	//-------soft key 2-----------
        	if( GameState.rightSoftKey != -1 ) if( hitRect( x, y, btnRightSoftKey, 20 ) && hitRect( x, y, btnRightSoftKey, 10 ) ) { manager.keyPressed( 29 ); return; }
        	
            // Menu screens 0, 1, 7, 8 and 10 take row taps and scroll arrows; a row tap that lands
            // sends 27 with selectedIndex set.
            if (GameState.activeScene == 1) {
                if (GameState.shownMenuScreen == 0 ||
                	GameState.shownMenuScreen == 1 ||
                	GameState.shownMenuScreen == 7 ||
                    GameState.shownMenuScreen == 10 ||
                    GameState.shownMenuScreen == 8) {
	                	for( int i = 0; i < hitAreas.length; ++i ) {
	                		if (hitButton(x, y, i)) {
	                			// On menu screen 1, row 1 does nothing while the high score table
	                			// has no entries.
	                			if( GameState.shownMenuScreen == 1 && i == 1 && !game.highScores.hasEntries() ) return;
	                			selectedIndex = i; manager.keyPressed( 27 ); return;
	                		}
	                	}
	                	
                    // Scroll keys get a 30-pixel margin here, 40 on screens 2 and 3, and 20 in the
                    // game screen and GameScene.
                    if (hitRect(x, y, btnScrollUp, 30)) { manager.keyPressed( 1 ); return; }
                    if (hitRect(x, y, btnScrollDown, 30)) { manager.keyPressed( 6 ); return; }
                    if (GameState.shownMenuScreen == 7) {
                        // On screen 7, the two top corner buttons send 10 and 3.
                        if (hitLarge(x, y, btnTopLeft, 0)) { manager.keyPressed( 10 ); return; }
                        if (hitLarge(x, y, btnTopRight, 0)) { manager.keyPressed( 3 ); return; }
                    }
                }
                if (GameState.shownMenuScreen == 2 || GameState.shownMenuScreen == 3) {
                    if (hitRect(x, y, btnScrollUp, 40)) { manager.keyPressed( 1 ); return; }
                    if (hitRect(x, y, btnScrollDown, 40)) { manager.keyPressed(6); return; }
                }
                if (GameState.shownMenuScreen == 5) {
                    // Screen 5 maps the left and right arrows to keys 2 and 5.
                    if (hitRect(x, y, btnLeftArrow, 20)) { manager.keyPressed(2); return; }
                    if (hitRect(x, y, btnRightArrow, 20)) { manager.keyPressed( 5 ); return; }
                            
                }
            }

            
            // In the game screen, play state 4 takes a tap on screen area 5 as key 21. Play state
            // 2 takes row taps except in menu states 2 and 3, and scroll arrows except in menu
            // state 3.
            if (GameState.activeScene == 2) {
	                if (GameState.playState == 4) { if( hitScreenArea( x, y, 5 ) ) {  manager.keyPressed( 21 ); return; } }
		           if (GameState.playState == 2 &&  GameScreen.menuState != 3 ) {
		        	   if( GameScreen.menuState != 2 ) {
		        		   for( int idx = 0; idx < hitAreas.length; idx++ ) { 
		                    if( hitButton( x, y, idx ) ) {	selectedIndex = idx; manager.keyPressed( 27 ); return;  } 
		                   }
		        	   }
                   if (hitRect(x, y, btnScrollUp, 20)) { manager.keyPressed( 1 ); return; }
                   if (hitRect(x, y, btnScrollDown, 20)) { manager.keyPressed( 6 ); return; }
	        	   }
            }            

            //----------button grid----------------------------
            if( GameState.playState == 15 ) {
                // Every grid key is tested without returning, but the hitSmall boxes do not
                // overlap, so at most one key fires per tap; digits send 16 to 25 and the hash key
                // sends 3.
                if (hitSmall(x, y, btnKey0)) { manager.keyPressed( 16 ); pressedButton = btnKey0; buttonPressed = true; }
                if (hitSmall(x, y, btnKey1)) { manager.keyPressed( 17 ); pressedButton = btnKey1; buttonPressed = true; }
                if (hitSmall(x, y, btnKey2)) { manager.keyPressed( 18 ); pressedButton = btnKey2; buttonPressed = true; }
                if (hitSmall(x, y, btnKey3)) { manager.keyPressed( 19 ); pressedButton = btnKey3; buttonPressed = true; }
                if (hitSmall(x, y, btnKey4)) { manager.keyPressed( 20 ); pressedButton = btnKey4; buttonPressed = true; }

                if (hitSmall(x, y, btnKey5)) { manager.keyPressed( 21 ); pressedButton = btnKey5; buttonPressed = true; }
                if (hitSmall(x, y, btnKey6)) { manager.keyPressed( 22 ); pressedButton = btnKey6; buttonPressed = true; }
                if (hitSmall(x, y, btnKey7)) { manager.keyPressed( 23 ); pressedButton = btnKey7; buttonPressed = true; }
                if (hitSmall(x, y, btnKey8)) { manager.keyPressed( 24 ); pressedButton = btnKey8; buttonPressed = true; }
                if (hitSmall(x, y, btnKey9)) { manager.keyPressed( 25 ); pressedButton = btnKey9; buttonPressed = true; }
                if (hitSmall(x, y, btnHash)) { manager.keyPressed( 3 ); pressedButton = btnHash; buttonPressed = true; }
            }
          
      		// In GameScene phase 1, rows and scroll arrows are handled as in the menu, including
      		// the empty high score check.
      		if( GameState.activeScene == 0  && GameScene.phase == 1) {
	                   for( int i = 0; i < hitAreas.length; ++i ) 
	                    if (hitButton( x, y, i)) {
	                    	if( GameState.shownMenuScreen == 1 ){
	                    		if( i == 1 && !game.highScores.hasEntries() ) return;
	                    	}       
		                   selectedIndex = i;
		                   manager.keyPressed( 27 );
		                   return;  
	                    }
	                    
	                  
	                   if ( hitRect( x, y, btnScrollUp, 20 ) ) { manager.keyPressed( 1 ); return; }
	                   if ( hitRect( x, y, btnScrollDown, 20 ) ) { manager.keyPressed( 6 ); return; }
                   
      		}

      }
      
            // a tap dismisses the pause screen
            if ( paused ) {
            	// Dismissing the pause screen also resumes manager, which state 2 of
            	// handleStateChange left suspended while paused.
            	paused = false;
            	manager.resume();
            }
    }

    /**
     * Unlike handlePress, this is not gated by loading or pause; it first clears the pressed flags
     * that handlePress set.
     */
    public void handleRelease(int x, int y) {
        tapPending = false;
        buttonPressed = false;
        
         // Soft key releases follow softKeysSwapped: the left key releases 27 and the right key
         // 29, or the reverse when swapped, while presses always send 27 and 29 by position.
         if (hitRect(x, y, btnLeftSoftKey, 20)) 
        {
             int control = 27;                                                                                              
             if ( GameState.softKeysSwapped == true) 
            	 control = 29;
             manager.keyReleased( control );
         }
         if (hitRect(x, y, btnRightSoftKey, 20)) 
        {
             int control = 27;
             if ( GameState.softKeysSwapped == false) 
            	 control = 29;
             manager.keyReleased( control );
         }
        if (GameState.activeScene == 2) {
            if (GameState.playState == 4) {
                if( hitScreenArea( x, y, 5 ) ) {  manager.keyReleased( 21 ); return; }
            }
            // Here rows release 27 in any menu state, while scroll arrows release only in menu
            // state 2 and with no margin.
            if (GameState.playState == 2) {
            	int i; for( i = 0; i < hitAreas.length; ++i ) { if ( hitButton( x, y, i) ) {  selectedIndex = i; manager.keyReleased( 27 ); return;} }
            	if (GameScreen.menuState == 2) {
                    if ( hitRect( x, y, btnScrollUp, 0 )) { manager.keyReleased( 1 ); return; }
                    if ( hitRect( x, y, btnScrollDown, 0 )) { manager.keyReleased( 6 ); return; }
                	}
            	}
            } 
        // Grid releases mirror the codes sent on press.
        if (GameState.playState == 15) {
            if (hitSmall(x, y, btnKey0)) { manager.keyReleased( 16 ); 
            }
            if (hitSmall(x, y, btnKey1)) { manager.keyReleased( 17 ); }
            if (hitSmall(x, y, btnKey2)) { manager.keyReleased( 18 ); }
            if (hitSmall(x, y, btnKey3)) { manager.keyReleased( 19 ); }
            if (hitSmall(x, y, btnKey4)) { manager.keyReleased( 20 ); }

            if (hitSmall(x, y, btnKey5)) { manager.keyReleased( 21 ); }
            if (hitSmall(x, y, btnKey6)) { manager.keyReleased( 22 ); }
            if (hitSmall(x, y, btnKey7)) { manager.keyReleased( 23 ); }
            if (hitSmall(x, y, btnKey8)) { manager.keyReleased( 24 ); }
            if (hitSmall(x, y, btnKey9)) { manager.keyReleased( 25 ); }
            if (hitSmall(x, y, btnHash)) { manager.keyReleased( 3 ); }
        } 
    }

}
