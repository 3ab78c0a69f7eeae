/*
 * Keeps one shared pool of list entries (items) and one ListState per menu screen, and lays out,
 * scrolls and draws whichever screen is current. Calls follow an order. allocate creates the
 * arrays, and setMenuData packs a screen's labels into items. layoutItems refreshes the visible
 * window through updateScroll and computes row positions. moveUp and moveDown shift the selection
 * and the window, and drawMenu or drawList paint from positions and visibleIndex. Much of the
 * output lands in statics of GameScreen2 and GameState, such as hit areas, scroll-button
 * coordinates and the published selection.
 */
package unnamed;

import main.GameMIDlet;

// Renders and manages scrollable menu lists. Handles cursor movement,
// item selection, scroll anchoring, and drawing of both full-screen
// modal menus (idx 2/3) and inline list menus.
public class ScrollMenu {

    // --- static layout values (shared across all instances) ---
    public static int bottomY;         // Y of bottom menu bar
    public static int itemHeight;      // single menu item height
    public static int spacing;         // vertical item spacing

    /**
     * Static, so each constructor call overwrites it for every instance; allocate sizes
     * visibleIndex and positions from it, and updateScroll uses it to place the first row.
     */
    public static int maxVisible = 7;  // cap on visible rows

    public static BitmapImage arrowImage; // marker drawn beside some list entries
    
    /**
     * Owner used for drawFrame and for drawing the soft keys through drawItems.
     */
    GameState game;

    // --- Per-screen menu definitions ---
    public TrackState[] items;          // list entries
    /**
     * Indexed by screen number; each slot keeps its own selection, first visible item, title, soft
     * keys and navigation targets, and setMenuData keeps the selection while it stays in range.
     */
    public ListState[] slots;          // one slot per menu screen
    /**
     * Row i shows items[visibleIndex[i]]; -1 marks an empty row and ends the drawing loops at that
     * row.
     */
    public int[] visibleIndex;         // item indices visible on current page
    public Bounds cursorRect;          // cursor highlight bounds
    /**
     * Set by layoutItems; moveDown reads visibleIndex[visibleCount - 1], so it must be at least 1
     * before the cursor moves down, or that read throws ArrayIndexOutOfBoundsException.
     */
    public int visibleCount;           // number of visible rows this frame
    public int menuCount;              // number of menu screens
    public int itemCount;              // number of list entries

    // --- Scroll state ---
    boolean hasMoreAbove, hasMoreBelow; // overflow indicators
    /**
     * Loops over visibleIndex and positions run up to this count; setVisibleRows keeps it at or
     * below maxVisible.
     */
    public int visibleRows;            // current max visible rows
    /**
     * setLayoutMode also accepts 1, but layoutItems, moveDown and moveUp only act in mode 0.
     */
    public int layoutMode;             // 0 = vertical list

    // --- Display state ---
    public Position[] positions;       // drawn position per visible row
    BitmapImage bgImage;               // header image drawn above the list
    /**
     * Advanced once per drawList call while upsell is enabled; it drives the on/off cycle of the
     * matching entry.
     */
    int blinkTick = 0;                 // blink counter for the highlighted entry
    /**
     * Row stride last computed by layoutItems: button height plus the even-rounded line height.
     */
    int rowStep = 0;
    int prevIndex = 0;
    
    public boolean wrapAround; // cursor wraps from last to first entry and back

    /**
     * layoutCursor shifts the row spacing right by this amount to get the gap between highlighted
     * rows, halving it or quartering it.
     */
    public int sizeShift; // bit-shift for row gap (1 or 2)
    
    /**
     * Read from GameScreen2.instance2 when the menu is constructed; its textScroller paints the
     * text screens.
     */
    GameScreen2 canvas = GameScreen2.instance2;

    // Construct and initialise a ScrollMenu for the given screen
    public ScrollMenu(GameState game, int visibleRows) {
        this.game = game;
        items = null;
        slots = null;
        visibleIndex = null;
        positions = null;
        layoutMode = 0; // default normal mode
        
        if(maxVisible > 7) maxVisible = 7;
        // The argument replaces the shared static cap, so the most recently constructed menu sets
        // maxVisible for every instance.
        maxVisible = visibleRows;
        this.visibleRows = maxVisible;
        
        wrapAround = true;

        // Loaded only once into the static field and shared; later constructors keep the existing
        // image.
        if (arrowImage == null)
            arrowImage = ResourceLoader.getImage(36865);

        // Screens taller than 220 get shift 1 and all others 2; with line height 16 that makes the
        // cursor row gap 8 or 4.
        if(GameState.screenHeight > 220) sizeShift = 1; else sizeShift = 2;
        // At this point visibleIndex, items and slots are still null, and reset skips each null
        // array, so this call only zeroes visibleCount.
        reset();
        // Static, so it applies to every instance; drawMenu sizes the bottom frame and places the
        // message text with it.
        itemHeight = 20;
        if(maxVisible > 7) maxVisible = 7;
    }
    
    /** Compute the positions of the visible rows of the list in the given slot.
     *  Layout mode 0 centres the rows horizontally and stacks them vertically. */
    public void layoutItems(int screenIdx, int[] labelIds, int totalItems) {
        // Out-of-range screen indices are ignored; setMenuData applies the same check.
        if (screenIdx < 0 || screenIdx >= menuCount) return;
        // Runs before the totalItems check, so the scroll window and arrow flags are refreshed
        // even when the layout itself is skipped.
        updateScroll(screenIdx);
        // totalItems must lie in 1..itemCount, and a non-null labelIds must hold at least that
        // many entries.
        if (totalItems <= 0 || totalItems > itemCount) return;

        int rowHeight = GameState.lineHeight;
        // An odd line height is rounded up to even so that halved values stay whole: 15 becomes
        // 16.
        if ((rowHeight & 1) != 0) rowHeight++;

        int visibleItems = 0;
        // Counts -1 labels, which setMenuData drops as gaps; a null labelIds counts none.
        if (labelIds != null) {
            for (int i = 0; i < totalItems; i++)
                if (labelIds[i] == -1) visibleItems++;
        }

        // Rows needed are the non-gap entries, e.g. totalItems 5 with one -1 label gives 4, then
        // capped at visibleRows.
        visibleItems = totalItems - visibleItems;
        if (visibleItems > visibleRows) visibleItems = visibleRows;

        switch (layoutMode) {
            case 0: { // ---- centred vertical list ----
                visibleCount = visibleItems;

                int cx = GameState.screenWidth >> 1;

                // The shift binds after the additions and subtractions, so the whole difference is
                // halved: with menuHeight 200, buttonHeight 20, rowHeight 16 and 4 rows, (200 + 10
                // - 144) >> 1 = 33.
                int startY = Layout.menuHeight + (Layout.buttonHeight >> 1)
                        - (Layout.buttonHeight + rowHeight) * visibleItems >> 1;
                // A positive start is offset by bannerY; a start of zero or less, when the rows
                // are taller than the menu area, falls back to bannerY itself.
                int rowY = startY > 0 ? startY + MenuScreen.bannerY : MenuScreen.bannerY;

                // In phase 1 the same centring uses the full screen height, with no bannerY offset
                // and no clamp.
                if (GameScene.phase == 1) {
                    cx = GameState.screenWidth >> 1;
                    rowY = GameState.screenHeight + (Layout.buttonHeight >> 1) - (Layout.buttonHeight + rowHeight)*visibleItems >> 1;
                }
                
                // The hit-area array is rebuilt with one entry per laid-out row, holding that
                // row's y.
                GameScreen2.hitAreas = null;
                GameScreen2.hitAreas = new int[visibleItems];

                for (int i = 0; i < visibleItems; i++) {
                    items[i].x = cx;
                    items[i].y = rowY;
                    // Every row shares one hit-test x, a quarter of the screen width.
                    GameScreen2.hitAreaX = GameState.screenWidth >> 2;
                    GameScreen2.hitAreas[i] = items[i].y;

                    // Scroll buttons go to fixed centred spots, down one line above the bottom
                    // edge and up half a line below the top; the draw methods may then move them
                    // beside the arrows.
                    GameScreen2.buttonY[GameScreen2.btnScrollDown] = GameState.screenHeight - GameState.lineHeight;
                    GameScreen2.buttonX[GameScreen2.btnScrollDown] = GameState.screenWidth >> 1;
                    GameScreen2.buttonY[GameScreen2.btnScrollUp] = GameState.lineHeight>>1;
                    GameScreen2.buttonX[GameScreen2.btnScrollUp] = GameState.screenWidth >> 1;

                    // The row's coordinates are written to items[i] and copied to positions[i],
                    // which the draw methods read.
                    positions[i].x = items[i].x;
                    positions[i].y = items[i].y;

                    // Each row advances by button height plus row height, e.g. 20 + 16 = 36.
                    rowStep = Layout.buttonHeight + rowHeight;
                    rowY += (Layout.buttonHeight + rowHeight);
                }
                break;
            }
            default:
                break;
        }
    }

    /** Build the TrackState/ListState data structures for the given screen
     *  from raw menu data arrays.  Called when entering a new menu screen. */
    public void setMenuData(int screenIdx, int[] labelIds, int[] nextScreens,
                            int titleId, int selectedIdx, int count,
                            int defaultScreen, int backScreen, int leftSoftKey, int rightSoftKey) {
        // Indices outside 0..menuCount-1 are ignored.
        if (screenIdx < 0 || screenIdx >= menuCount) return;

        // items is one pool shared by all screens, so this wipes any earlier screen's entries
        // along with the visible window.
        clearVisible();
        for (int i = 0; i < itemCount; i++)
            items[i].reset();

        slots[screenIdx].titleId = titleId;
        slots[screenIdx].focusItem = selectedIdx;
        slots[screenIdx].leftSoftKey = leftSoftKey;
        slots[screenIdx].rightSoftKey = rightSoftKey;
        
        // A selection kept from an earlier visit survives if still below count, otherwise it
        // becomes 0; count here still includes the -1 gaps.
        if (slots[screenIdx].selectedIndex < 0
                || slots[screenIdx].selectedIndex >= count)
            slots[screenIdx].selectedIndex = 0;

        int idx = 0;
        int gaps = 0;

        if (labelIds != null) {
            for (int i = 0; i < count; i++) {
                // Entries are packed without gaps: labelIds {5, -1, 7} puts 5 in items[0] and 7 in
                // items[1] and counts one gap.
                if (labelIds[i] != -1) {
                    items[idx].labelId = labelIds[i];
                    // nextScreens is indexed by the original position i, not the packed one, so in
                    // the example above nextScreens[2] goes to items[1]; a short or null array
                    // leaves the target as reset set it.
                    if (nextScreens != null && i < nextScreens.length)
                        items[idx].nextScreen = nextScreens[i];
                    // At the end of the pool idx stays on the last slot, so further labels
                    // overwrite that slot instead of running past the array.
                    if (++idx >= items.length) idx = items.length - 1;
                } else {
                    gaps++;
                }
            }
        } else {
            // With no labels every item is marked -2; the draw methods then draw no rows when the
            // first item also has no url.
            for (int i = itemCount - 1; i >= 0; i--)
                items[i].labelId = -2;
        }

        // The slot's count is the packed count, 2 in the example above, and it bounds moveDown and
        // moveUp.
        if (labelIds != null)
            slots[screenIdx].itemCount = count - gaps;
        else
            slots[screenIdx].itemCount = 0;

        slots[screenIdx].defaultScreen = defaultScreen;
        slots[screenIdx].backScreen = backScreen;
    }

    /**
     * Loops to visibleRows, so visibleIndex and positions must hold at least that many entries;
     * allocate makes both maxVisible long.
     */
    void clearVisible() {
        for (int i = visibleRows - 1; i >= 0; i--) {
            visibleIndex[i] = -1;
            positions[i].set(-1, -1);
        }
        visibleCount = 0;
    }

    /** Load the images used to draw the menu. */
    public void loadImages() {
        // Each image is loaded only when its reference is null, so repeated calls reuse what is
        // held.
        if (bgImage == null)
            bgImage = ResourceLoader.getImage(4096);
        if (GameScreen2.imagesA == null)
            GameScreen2.imagesA = ResourceLoader.getSprites(2050);
        if (GameScreen2.imagesB == null)
            GameScreen2.imagesB = ResourceLoader.getSprites(2049);
    }

    /** Release cached bitmap images to free memory. */
    public void releaseImages() {
        // Dropping the references makes the next loadImages fetch them again.
        if (bgImage != null) bgImage = null;
        if (GameScreen2.imagesA != null) GameScreen2.imagesA = null;
        if (GameScreen2.imagesB != null) GameScreen2.imagesB = null;
    }

    /** Update scroll anchor and visibleIndex[] to keep selectedIndex in view. */
    void updateScroll(int screenIdx) {
        hasMoreAbove = false;
        hasMoreBelow = false;

        // A firstItem of 0 is treated as unset and placed so the selection lands on the last row:
        // selectedIndex 9 with maxVisible 7 gives 3, and any selection of 6 or below clamps to 0.
        if (slots[screenIdx].firstItem == 0)
            slots[screenIdx].firstItem = slots[screenIdx].selectedIndex - (maxVisible - 1);
        if (slots[screenIdx].firstItem < 0)
            slots[screenIdx].firstItem = 0;

        // Both arrow flags turn on together whenever the list is longer than maxVisible, wherever
        // the window currently is.
        if (slots[screenIdx].itemCount > maxVisible) {
            hasMoreBelow = true;
            hasMoreAbove = true;
        }

        // Fills consecutive indices from firstItem, stopping at the smaller of visibleRows and the
        // pool size itemCount.
        for (int i = 0; i < visibleRows && i < itemCount; i++)
            visibleIndex[i] = slots[screenIdx].firstItem + i;
    }

    /** Compute the highlight rectangle for the cursor for the given number of rows. */
    public void layoutCursor(int rows) {
        cursorRect.reset();
        if (rows > visibleRows) rows = visibleRows;

        // Spacing is the line height rounded up to even, as in layoutItems.
        int spacing = GameState.lineHeight;
        if ((spacing & 1) != 0) spacing++;
        // Gap between rows, e.g. 16 >> 1 = 8 on tall screens and 16 >> 2 = 4 otherwise.
        int rowGap = spacing >> sizeShift;

        // Padding is the line height rounded down to even and then doubled: 15 gives 14, then 28.
        int padding = GameState.lineHeight;
        if ((padding & 1) != 0) padding -= 1;
        padding *= 2;
        if ((padding & 1) != 0) padding -= 1;

        cursorRect.x = 0;
        cursorRect.width = GameState.screenWidth;
        // Height is the gaps between rows plus one spacing per row plus one extra spacing: line
        // height 16, shift 1 and 4 rows give 8 * 3 + 16 + 64 = 104.
        cursorRect.height = (rowGap * (rows - 1))
                + (spacing + (rows * spacing));

        // The box is capped to leave the padding free and then made even.
        if (cursorRect.height > (GameState.screenHeight - padding))
            cursorRect.height = GameState.screenHeight - padding;
        if ((cursorRect.height & 1) != 0) cursorRect.height--;

        // Centred vertically, then raised 20: on a 320-high screen with height 104, (320 - 104) >>
        // 1 - 20 = 88.
        cursorRect.y = ((GameState.screenHeight - cursorRect.height) >> 1) - 20;
    }

    /** Move selection cursor down one item. Handles scroll and wrap-around. */
    public void moveDown(int screenIdx) {
        if (layoutMode == 0) {
            // Below the last item the selection simply advances; the window moves only if the new
            // selection leaves it.
            if (slots[screenIdx].selectedIndex < slots[screenIdx].itemCount - 1) {
                slots[screenIdx].selectedIndex++;
                if (slots[screenIdx].selectedIndex > visibleIndex[visibleCount - 1]) {
                    // The window slides so the selection becomes the bottom row: visibleCount 5
                    // and selection 5 give first 1 and rows 1..5.
                    int first = slots[screenIdx].selectedIndex - (visibleCount - 1);
                    slots[screenIdx].firstItem = first;
                    for (int i = 0; i < visibleRows; i++) {
                        // Rows past the slot's item count become -1 so drawing stops there.
                        if (first + i < slots[screenIdx].itemCount)
                            visibleIndex[i] = first + i;
                        else
                            visibleIndex[i] = -1;
                    }
                }
            } else if (slots[screenIdx].itemCount > 0 && wrapAround) {
                slots[screenIdx].selectedIndex = 0;
                slots[screenIdx].firstItem = 0;
                for (int i = 0; i < visibleRows && i < itemCount; i++)
                    visibleIndex[i] = i;
            }
        }

        // Publishes the selection to a GameScreen2 static on every call, even when nothing moved.
        GameScreen2.selectedIndex = slots[screenIdx].selectedIndex;
    }

    /** Move selection cursor up one item. Handles scroll and wrap-around. */
    public void moveUp(int screenIdx) {
        if (layoutMode == 0) {
            if (slots[screenIdx].selectedIndex > 0) {
                slots[screenIdx].selectedIndex--;
                // Moving above the first visible row makes the new selection the top row of the
                // window.
                if (slots[screenIdx].selectedIndex < visibleIndex[0]) {
                    int first = slots[screenIdx].selectedIndex;
                    slots[screenIdx].firstItem = first;
                    for (int i = 0; i < visibleRows; i++) {
                        if (first + i < slots[screenIdx].itemCount)
                            visibleIndex[i] = first + i;
                        else
                            visibleIndex[i] = -1;
                    }
                }
            } else if (slots[screenIdx].itemCount > 1 && wrapAround) {
                slots[screenIdx].selectedIndex = slots[screenIdx].itemCount - 1;
                // The window is rebuilt only when the last item lies past the current row count;
                // otherwise visibleIndex is left as it is.
                if (slots[screenIdx].selectedIndex > visibleCount - 1) {
                    int last = slots[screenIdx].selectedIndex;
                    // firstItem puts the last item on the bottom row, and visibleIndex is filled
                    // backwards from it: 10 items and 7 rows give rows 3..9.
                    slots[screenIdx].firstItem = slots[screenIdx].selectedIndex - (maxVisible - 1);
                    if (slots[screenIdx].firstItem < 0)
                        slots[screenIdx].firstItem = 0;
                    for (int i = visibleRows - 1; i >= 0; i--) {
                        visibleIndex[i] = last;
                        last--;
                    }
                }
            }
        }

        GameScreen2.selectedIndex = slots[screenIdx].selectedIndex;
    }

    /** Check if the selected item or the slot has a next screen. */
    public boolean hasNextScreen(int screenIdx) {
        // selectedIndex indexes the packed pool built by setMenuData; an item's own target is
        // checked before the slot default.
        return items[slots[screenIdx].selectedIndex].nextScreen != -1
                || slots[screenIdx].defaultScreen != -1;
    }

    /** Check if the menu has a back screen. */
    public boolean hasBackScreen(int screenIdx) {
        return slots[screenIdx].backScreen != -1;
    }

    /** Get the selected item's or the slot's next screen, or -1 if none. */
    public int getNextScreen(int screenIdx) {
        // The item's target wins over the slot default: item -1 with default 4 returns 4, item 6
        // with default 4 returns 6.
        if (items[slots[screenIdx].selectedIndex].nextScreen != -1)
            return items[slots[screenIdx].selectedIndex].nextScreen;
        if (slots[screenIdx].defaultScreen != -1)
            return slots[screenIdx].defaultScreen;
        return -1;
    }

    /** Get the back screen, or -1 if none. */
    public int getBackScreen(int screenIdx) {
        if (slots[screenIdx].backScreen != -1)
            return slots[screenIdx].backScreen;
        return -1;
    }

    /** Override the number of visible rows (must be <= maxVisible). */
    public void setVisibleRows(int rows) {
        // Larger values are ignored; visibleIndex and positions are sized from maxVisible in
        // allocate.
        if (rows <= maxVisible) visibleRows = rows;
    }

    /** Set the layout mode (0 or 1). */
    public void setLayoutMode(int mode) {
        // Values other than 0 and 1 are ignored.
        if (mode < 2 && mode >= 0) layoutMode = mode;
    }

    /** Render the menu background and items for the given menu screen. */
    public void drawMenu(Graphics g, int menuScreen) {
        // The text screens draw from cursorRect.y, so it is reset to textMargin on every call,
        // before the -1 check; cursorRect must already exist from allocate.
        cursorRect.y = GameState.textMargin;
        if (menuScreen == -1) return;

        // Screen 2 is a full text page: black background, upper-cased title, then the scrolling
        // text.
        if (menuScreen == 2) {
            g.setColor(0);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            if (slots[menuScreen].titleId != -1) {
                GameScreen2.font.setGlyphs(GameScreen2.imagesA);
                GameScreen2.font.drawString(g,
                        GameScreen2.text.getString(slots[menuScreen].titleId).toUpperCase(),
                        cursorRect.x + canvas.textScroller.margin, cursorRect.y - 2, 20);
            }
            // Text starts three line heights below cursorRect.y: with textMargin 10 and line
            // height 16 that is y 58.
            canvas.textScroller.paint(g, cursorRect.y
                    + (GameState.lineHeight << 1) + GameState.lineHeight, true);
            // A full-screen clip is restored before the soft keys are drawn.
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        } else if (menuScreen == 1 || menuScreen == 3) {
            g.setColor(0);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

            // The frame spans the width around the bottom bar: top at bottomY - itemHeight - 2,
            // height 2 * itemHeight + spacing, e.g. 44 with itemHeight 20 and spacing 4.
            game.drawFrame(g, 0, bottomY - itemHeight - 2,
                    GameState.screenWidth, itemHeight + itemHeight + spacing, 0);

            GameScreen2.font.setGlyphs(GameScreen2.imagesC);
            GameScreen2.messageText.draw(g, itemHeight, bottomY, 17);

        } else {
            GameScreen2.font.setGlyphs(GameScreen2.imagesC);
            g.drawImage(bgImage, GameState.screenWidth >> 1, 0, 17);

            // Publishes the slot's selection in GameScreen.startFlag on each draw.
            GameScreen.startFlag = slots[menuScreen].selectedIndex;
            int maxIter = visibleCount;
            // An emptied list, marked by setMenuData with null labels, draws no rows but still
            // draws the arrows and soft keys.
            if (items[0].labelId == -2 && items[0].url == null) maxIter = 0;

            for (int i = 0; i < maxIter; i++) {
                // Drawing stops at the first empty row or -1 entry, so rows after it are not
                // drawn.
                if (visibleIndex[i] == -1 || items[visibleIndex[i]].labelId == -1)
                    break;

                GameScreen2.font.setGlyphs(GameScreen2.imagesB);
                // Entries labelled -1 or -2 are skipped without text.
                if (false || ((items[visibleIndex[i]].labelId == -2
                        && items[visibleIndex[i]].url == null)
                        || items[visibleIndex[i]].labelId == -1 || items[visibleIndex[i]].labelId == -2))
                    continue;

                // Every label is drawn once with the imagesB glyph set; the selected one is drawn
                // again over it with imagesA.
                String label = GameScreen2.text.getString(items[visibleIndex[i]].labelId).toUpperCase();
                GameScreen2.font.drawString(g, label, positions[i].x, positions[i].y, 17);

                if (slots[menuScreen].selectedIndex != visibleIndex[i])
                    continue;

                GameScreen2.font.setGlyphs(GameScreen2.imagesA);
                GameScreen2.font.drawString(g, label, positions[i].x, positions[i].y, 17);
            }

            if (hasMoreAbove) {
                // The up arrow sits above the first row by twice the arrow height plus half a
                // line; the clip exposes a region only half the arrow image wide.
                int arrowY = positions[0].y - ((GameState.scrollArrows.getHeight() << 1) + (GameState.lineHeight >> 1));
                g.setClip(positions[0].x - (GameState.scrollArrows.getWidth() >> 1), arrowY,
                        GameState.scrollArrows.getWidth() >> 1, GameState.scrollArrows.getHeight());
                g.drawImage(GameState.scrollArrows, positions[0].x, arrowY, 17);

                if (menuScreen != 3) {
                    // The scroll-up touch target is placed left of the arrow, four arrow heights
                    // above the first row.
                    GameScreen2.buttonX[GameScreen2.btnScrollUp] = positions[0].x - (GameState.scrollArrows.getWidth() << 1);
                    GameScreen2.buttonY[GameScreen2.btnScrollUp] = positions[0].y - (GameState.scrollArrows.getHeight() << 2);
                }
            }

            if (hasMoreBelow) {
                // The down arrow is placed from the last window row, positions[visibleRows - 1],
                // two lines plus half an arrow height below it.
                int arrowY = positions[visibleRows - 1].y + (GameState.lineHeight << 1) + (GameState.scrollArrows.getHeight() >> 1);
                g.setClip(positions[0].x - (GameState.scrollArrows.getWidth() >> 1), arrowY,
                        GameState.scrollArrows.getWidth() >> 1, GameState.scrollArrows.getHeight());
                g.drawImage(GameState.scrollArrows, positions[0].x - (GameState.scrollArrows.getWidth() >> 1), arrowY, 17);

                if (menuScreen != 3) {
                    GameScreen2.buttonX[GameScreen2.btnScrollDown] = positions[0].x - (GameState.scrollArrows.getWidth() << 1);
                    GameScreen2.buttonY[GameScreen2.btnScrollDown] = arrowY + GameState.scrollArrows.getHeight();
                }
            }
        }

        // Screen 2 passes false as the last drawItems argument and every other screen passes true.
        if (menuScreen == 2) {
            game.drawItems(slots[menuScreen].leftSoftKey, slots[menuScreen].rightSoftKey, g, false);
        } else {
            game.drawItems(slots[menuScreen].leftSoftKey, slots[menuScreen].rightSoftKey, g, true);
        }

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public void drawList(Graphics g, int menuScreen) {
        if (menuScreen == -1) return;

        // Screens 2 and 3 are text pages, drawn as screen 2 is in drawMenu but without the black
        // fill.
        if (menuScreen == 2 || menuScreen == 3) {
            cursorRect.y = GameState.textMargin;
            if (slots[menuScreen].titleId != -1) {
                GameScreen2.font.setGlyphs(GameScreen2.imagesA);
                GameScreen2.font.drawString(g,
                        GameScreen2.text.getString(slots[menuScreen].titleId).toUpperCase(),
                        cursorRect.x + canvas.textScroller.margin, cursorRect.y - 2, 20);
            }
            canvas.textScroller.paint(g, cursorRect.y
                    + (GameState.lineHeight << 1) + GameState.lineHeight, true);
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        } else if (menuScreen == 4 || menuScreen == 9 || menuScreen == 12) {
            // Screens 4, 9 and 12 show only the message text at the bottom bar.
            GameScreen2.font.setGlyphs(GameScreen2.imagesC);
            GameScreen2.messageText.draw(g, itemHeight, bottomY, 17);

        } else {
            // Publishes the selection in GameState.menuSelection on each draw.
            GameState.menuSelection = slots[menuScreen].selectedIndex;
            int maxIter = visibleCount;
            if (items[0].labelId == -2 && items[0].url == null) maxIter = 0;

            for (int i = 0; i < maxIter; i++) {
                if (visibleIndex[i] == -1 || items[visibleIndex[i]].labelId == -1)
                    break;

                GameScreen2.font.setGlyphs(GameScreen2.imagesB);
                if (items[visibleIndex[i]].labelId == -1
                        || items[visibleIndex[i]].labelId == -2) continue;

                String label = GameScreen2.text.getString(items[visibleIndex[i]].labelId).toUpperCase();
                int drawX = positions[i].x;
                // On screen 10 labels shift right by half the marker width to leave room for the
                // marker on their left.
                if (menuScreen == 10) drawX += arrowImage.getWidth() >> 1;

                // The selected entry uses the imagesA glyph set; the next row switches back to
                // imagesB at the top of the loop.
                if (slots[menuScreen].selectedIndex == visibleIndex[i]) {
                    GameScreen2.font.setGlyphs(GameScreen2.imagesA);
                    GameScreen2.font.drawString(g, label, drawX, positions[i].y, 17);
                    g.setColor(255, 255, 255);

                } else if (GameMIDlet.upsellEnabled
                        && label.equals(GameScreen2.text.getString(GameMIDlet.moreGameMenuId).toUpperCase())) {
                    // The matching upsell entry is shown while blinkTick is below 7, hidden from 7
                    // on, and blinkTick is set back to 0 once it reaches 14.
                    if (blinkTick < 7)
                        GameScreen2.font.drawString(g, label, drawX, positions[i].y, 17);
                    else if (blinkTick >= 14)
                        blinkTick = 0;

                } else {
                    GameScreen2.font.drawString(g, label, drawX, positions[i].y, 17);
                }

                // On screen 10 the marker flags entries whose stageCleared flag is false;
                // stageCleared is indexed by item index, so it must cover every entry.
                if (menuScreen == 10) {
                    if (!GameState.stageCleared[visibleIndex[i]]) {
                        // The marker sits left of the centred label by half the label width plus
                        // its own width, vertically at the middle of the label.
                        g.drawImage(arrowImage,
                                drawX - (GameScreen2.font.measureString(label) >> 1) - arrowImage.getWidth(),
                                positions[i].y + (GameScreen2.font.measureStringHeight(label) >> 1), 3);
                    }
                }
            }

            // Counts drawList calls, whether or not the blinking entry is on screen, and only
            // while upsell is enabled.
            if (GameMIDlet.upsellEnabled) blinkTick++;

            if (hasMoreAbove) {
                // Unlike drawMenu, arrows here are offset by Layout.iconSize above the first row
                // and Layout.iconSpacing below the last.
                int arrowY = positions[0].y - Layout.iconSize;
                g.setClip(positions[0].x - (GameState.scrollArrows.getWidth() >> 1), arrowY,
                        GameState.scrollArrows.getWidth() >> 1, GameState.scrollArrows.getHeight());
                g.drawImage(GameState.scrollArrows, positions[0].x, arrowY, 17);

                if (menuScreen != 2 && menuScreen != 3) {
                    GameScreen2.buttonX[GameScreen2.btnScrollUp] = positions[0].x - (GameState.scrollArrows.getWidth() << 1);
                    GameScreen2.buttonY[GameScreen2.btnScrollUp] = positions[0].y - (GameState.scrollArrows.getHeight() << 2);
                }
            } else {
                // Without overflow the scroll-up button gets -1 coordinates, whereas drawMenu
                // leaves the buttons where they were.
                GameScreen2.buttonX[GameScreen2.btnScrollUp] = -1;
                GameScreen2.buttonY[GameScreen2.btnScrollUp] = -1;
            }

            if (hasMoreBelow) {
                int arrowY = positions[visibleRows - 1].y + GameState.lineHeight + Layout.iconSpacing;
                g.setClip(positions[0].x - (GameState.scrollArrows.getWidth() >> 1), arrowY,
                        GameState.scrollArrows.getWidth() >> 1, GameState.scrollArrows.getHeight());
                g.drawImage(GameState.scrollArrows, positions[0].x - (GameState.scrollArrows.getWidth() >> 1), arrowY, 17);

                if (menuScreen != 2 && menuScreen != 3) {
                    GameScreen2.buttonX[GameScreen2.btnScrollDown] = positions[0].x - (GameState.scrollArrows.getWidth() << 1);
                    GameScreen2.buttonY[GameScreen2.btnScrollDown] = arrowY + GameState.scrollArrows.getHeight();
                }
            } else {
                // Same as for the up button: no overflow below means the scroll-down button gets
                // -1 coordinates.
                GameScreen2.buttonX[GameScreen2.btnScrollDown] = -1;
                GameScreen2.buttonY[GameScreen2.btnScrollDown] = -1;
            }
        }

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        // On screen 10 the left soft key is replaced by -1 while the selected stage is not
        // cleared; other screens always draw both keys.
        if(menuScreen != 10)
            game.drawItems(slots[menuScreen].leftSoftKey, slots[menuScreen].rightSoftKey, g, false);
        else {
            if(GameState.stageCleared[slots[menuScreen].selectedIndex] == false) 
                game.drawItems(-1, slots[menuScreen].rightSoftKey, g, false);
            else game.drawItems(slots[menuScreen].leftSoftKey, slots[menuScreen].rightSoftKey, g, false);
        }
    }

    /**
     * Drops every array and its elements but keeps cursorRect; the menu cannot be used again until
     * allocate rebuilds the arrays.
     */
    public void destroy() {
        if (visibleIndex != null) visibleIndex = null;
        if (bgImage != null) bgImage = null;
        if (positions != null) {
            for (int i = visibleRows - 1; i >= 0; i--) positions[i] = null;
            positions = null;
        }
        if (items != null) {
            for (int i = itemCount - 1; i >= 0; i--)
                if (items[i] != null) items[i] = null;
            items = null;
        }
        if (slots != null) {
            for (int i = menuCount - 1; i >= 0; i--)
                if (slots[i] != null) slots[i] = null;
            slots = null;
        }
    }

    /** Allocate TrackState and ListState arrays.
     * @param trackCount  number of list entries
     * @param screenCount number of menu screens */
    public void allocate(int trackCount, int screenCount) {
        // A zero count leaves the current arrays as they are.
        if (trackCount == 0 || screenCount == 0) return;
        // Old arrays are released before new ones are built, so a second allocate replaces all
        // earlier menu data.
        destroy();
        cursorRect = new Bounds();
        // visibleRows returns to the shared maxVisible, and visibleIndex and positions get exactly
        // that many entries, the bound that setVisibleRows keeps.
        visibleRows = maxVisible;
        visibleIndex = new int[visibleRows];
        positions = new Position[visibleRows];

        for (int i = visibleRows - 1; i >= 0; i--)
            positions[i] = new Position();

        itemCount = trackCount;
        items = new TrackState[trackCount];
        for (int i = trackCount - 1; i >= 0; i--)
            items[i] = new TrackState(this);

        menuCount = screenCount;
        slots = new ListState[screenCount];
        for (int i = screenCount - 1; i >= 0; i--)
            slots[i] = new ListState(this);

        // Brings every new item and slot to its default state and clears the visible window.
        reset();
    }

    /** Reset all menu items and slots to default. */
    public void reset() {
        // Each step is null-guarded so the constructor can call it before allocate.
        if (visibleIndex != null) clearVisible();
        visibleCount = 0;
        if (items != null)
            for (int i = itemCount - 1; i >= 0; i--) items[i].reset();
        if (slots != null)
            for (int i = menuCount - 1; i >= 0; i--) slots[i].reset();
    }
}
