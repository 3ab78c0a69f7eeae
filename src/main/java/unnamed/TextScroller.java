package unnamed;

/**
 * Shows laid-out text in a centered column; scrolling moves scrollOffset from 0 down into negative
 * values.
 */
public class TextScroller {
  private TextBlock textView;
  /**
   * number of lines to display
   */
  private int         visibleLines = 10;
  
  int          lineHeight   = 0;
  int          scrollOffset = 0;
  
  private boolean     scrollable = false;
  
  private GameScreen2 canvas;
  
  public Bounds       bounds;
  public int          margin;
  
  public boolean      fullHeight;
  
  public boolean      canScrollUp;
  
  public boolean      canScrollDown;
  
  public TextScroller(GameScreen2 canvas) {
    this.canvas = canvas;
    this.bounds = new Bounds();
    
    // Width 240 or more gives a 30 margin on each side, else 10; a 240-wide screen gives a 180
    // column.
    if (GameState.screenWidth>=240)
     this.margin = 30;
    else 
     this.margin = 10;
    
    this.bounds.width = GameState.screenWidth - (margin << 1);
    
    reset();
    fullHeight = false;
  }
  
  /**
   * The arrow image holds two frames side by side; the clip shows one half, and the down arrow is
   * shifted left by half the width plus one to show the second frame.
   */
  public void drawArrow(Graphics g, int px, int py, boolean up) {               
    g.setClip(px,py,(GameState.scrollArrows.getWidth()>>1),GameState.scrollArrows.getHeight());
    if (up)
      g.drawImage(GameState.scrollArrows,px,py,20); 
    else 
      g.drawImage(GameState.scrollArrows,px-(GameState.scrollArrows.getWidth()>>1)-1,py,20);
  }
  
  /**
   * paints scrolling text and navigation arrows
   * 
   * @param g
   * @param top
   *          y position at which to display the text
   * @param paintNav
   *          whether to paint the scroll arrows
   */
  public void paint(Graphics g, int top, boolean paintNav) {
    int h = (GameState.fontHeight * visibleLines);
    int x = (GameState.screenWidth - bounds.width) >> 1;

    canvas.font.setGlyphs(canvas.imagesC);
    // set the cliping
    g.setClip(x, top, bounds.width, canvas.font.getHeight() * visibleLines);
    textView.draw(g , (GameState.screenWidth >> 1)- (bounds.width >> 1), scrollOffset + top, 4);

    if (paintNav) {
      
      // The up arrow sits two arrow heights above the text; the down arrow sits one arrow height
      // below the visible block.
      if (canScrollUp) {
                drawArrow(g,(((GameState.screenWidth - (GameState.scrollArrows.getWidth() >> 1)) >> 1)),(top - (GameState.scrollArrows.getHeight() << 1)) + 0,true);
      }
      
      if (canScrollDown) {
        drawArrow(g,(((GameState.screenWidth - (GameState.scrollArrows.getWidth() >> 1)) >> 1)),(top + h + GameState.scrollArrows.getHeight()),false);
      }
    }
    //update the scroll up/down button slot positions
    canvas.buttonX[canvas.btnScrollUp] = (((GameState.screenWidth - (GameState.scrollArrows.getWidth() >> 1)) >> 1)) - 25;
    // Button hit positions are updated even when paintNav is false.
    canvas.buttonY[canvas.btnScrollUp] = (top - (GameState.scrollArrows.getHeight() << 1)) - 30;
    
    canvas.buttonX[canvas.btnScrollDown] = (((GameState.screenWidth - (GameState.scrollArrows.getWidth() >> 1)) >> 1)) - 25;
    canvas.buttonY[canvas.btnScrollDown] = (top + h + GameState.scrollArrows.getHeight());
  }

  /**
   * Use to set text displayed in this scroller
   * 
   * @param s
   * @param visibleLines
   *          the number of lines to display
   */
  public void setText(String s, int visibleLines) {
    // Each "<br>" becomes a line break before layout. Scrolling is enabled only when the line
    // count exceeds visibleLines, starting at the top, so only downward moves are allowed.
    this.visibleLines = visibleLines;
    
    if (textView == null)
      textView = new TextBlock(canvas);
    else{
      reset();
      textView.reset();
    }

    canvas.font.setGlyphs(canvas.imagesC);
    // initialize the lineHeight for speed
    lineHeight = canvas.font.getHeight();
    
    StringBuffer sb = new StringBuffer(s);
    StringUtils.replaceAll(sb, "<br>", "\n");
    s = sb.toString();

    textView.layout(canvas.font, s, bounds.width);
    
    if ((canvas.font.getHeight() * textView.getLineCount()) > (canvas.font.getHeight() * this.visibleLines)) {
      this.scrollable = true;
      canScrollUp     = false;
      canScrollDown   = true;
    } else { 
      this.scrollable = false;
      canScrollUp     = false;
      canScrollDown   = false; 
    }

  }

  /**
   * Leaves canScrollUp and canScrollDown untouched; setText sets them afterwards.
   */
  public void reset() {
    scrollOffset = 0;
    this.scrollable = false;
    fullHeight = false;
  }

  /**
   * scrolls this text up or down. Scrolling up makes more lines displayable
   * (ones above the top)
   * 
   * @param up
   */
  public void scroll(boolean up) {    
		if (scrollable) {
			if (up) {
				if (canScrollUp) {
					// Offsets move toward 0 going up; reaching or passing 0 clamps there and marks
					// the top.
					this.scrollOffset += lineHeight;
					if ((this.scrollOffset >= 0)) {
						this.scrollOffset = 0; 
						canScrollDown = true;
						canScrollUp = false;
					}else{ 
						canScrollUp   = true;
						canScrollDown = true;
					}
				}
			} else {
				// get lineHeight to multiply by for downward scrolling
				int rowHeight = (fullHeight ? canvas.font.getHeight() : this.lineHeight);

				if (canScrollDown) {
					this.scrollOffset -= lineHeight;
					// The bottom is -(rowHeight * (lines - visible)): 12 lines, 10 visible, height
					// 8 stop at -16.
					if (
            (this.scrollOffset <= (-(rowHeight * (textView.getLineCount() - this.visibleLines)))
						)) {
						canScrollDown = false;
						canScrollUp   = true;
					}else {
						canScrollUp   = true;
						canScrollDown = true;
					}
				}
			}
		}
  }
}
