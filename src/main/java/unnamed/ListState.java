/*
 * Per-list state for a ScrollMenu: label, item count, scroll and selection positions, soft-key ids
 * and target screens. reset, which the constructor also runs, sets label to null, sets selection,
 * count, offset, scroll and flags to 0, and sets the item, title, soft-key and screen ids to -1.
 */
package unnamed;

public class ListState {
   public int backScreen;
   public String label;
   final ScrollMenu owner;
   public int itemCount;
   public int offset;
   public int scroll;
   public int selectedIndex;
   public int focusItem;
   public int titleId;
   public int leftSoftKey;
   public int rightSoftKey;
   public int firstItem;
   public int flags;
   public int defaultScreen;

   public ListState(ScrollMenu owner) {
      this.owner = owner;
      this.reset();
   }

   public void reset() {
      this.label = null;
      this.selectedIndex = 0;
      this.itemCount = 0;
      this.firstItem = -1;
      this.backScreen = -1;
      this.titleId = -1;
      this.offset = 0;
      this.focusItem = -1;
      this.scroll = 0;
      this.rightSoftKey = -1;
      this.leftSoftKey = -1;
      this.flags = 0;
      this.defaultScreen = -1;
   }
}
