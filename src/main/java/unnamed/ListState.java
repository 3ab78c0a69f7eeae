package unnamed;

public class ListState {
   public int lastItem;
   public String label;
   final ScrollMenu owner;
   public int anchor;
   public int offset;
   public int scroll;
   public int selectedIndex;
   public int focusItem;
   public int prevItem;
   public int lastHit;
   public int hitIndex;
   public int firstItem;
   public int flags;
   public int defaultValue;

   public ListState(ScrollMenu owner) {
      this.owner = owner;
      this.reset();
   }

   public void reset() {
      this.label = null;
      this.selectedIndex = 0;
      this.anchor = 0;
      this.firstItem = -1;
      this.lastItem = -1;
      this.prevItem = -1;
      this.offset = 0;
      this.focusItem = -1;
      this.scroll = 0;
      this.hitIndex = -1;
      this.lastHit = -1;
      this.flags = 0;
      this.defaultValue = -1;
   }
}
