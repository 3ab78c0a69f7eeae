/*
 * Turns phone keypad presses into characters using multi-tap: pressing a digit again within a
 * timeout cycles through that key's letters. filterKey consumes keys that yield a character and
 * holds that character as pending. tick, called with the elapsed time, counts the timeout down and
 * moves the pending character to the committed one that getCommittedChar returns. Input is active
 * only while enabled, and setEnabled also resets all state.
 */
package unnamed;

public class T9Input {

   private static final String[] KEY_MAP = new String[]{"0", "111", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

   private char pendingChar;
   private int cycleIndex;
   private int lastKey;
   private boolean cycled;
   private int caseMode;
   /**
    * The remaining multi-tap window. Each digit press sets it to 750 and tick lowers it; a press
    * counts as a repeat only while it is above 0.
    */
   public int timeout;
   private char committedChar;
   private int prevCaseMode;
   private boolean committedCycled;
   private int prevKey;
   private boolean committing;
   public boolean changed;
   private volatile boolean enabled;

   public T9Input() {
      this.enabled = false;
      this.changed = false;
   }

   /**
    * '*' (42) advances the case mode and yields 0, and '#' (35) yields a space. A digit cycles
    * while the same key is pressed again within the timeout: pressing '2' gives 'a', then 'b',
    * 'c', '2', then wraps back to 'a'. cycled is set only if that key was also the last key at the
    * previous tick. Any other key clears the cycle and passes through unchanged.
    */
   private int handleKey(int key) {
      if (key == 42) {
         this.nextCaseMode();
         this.cycleIndex = 0;
         this.timeout = 0;
         key = 0;
      } else if (key == 35) {
         key = 32;
         this.cycleIndex = 0;
         this.timeout = 0;
      } else if (key >= 48 && key <= 57) {
         String letters = KEY_MAP[key - 48];
         if (key == this.lastKey && this.timeout > 0) {
            ++this.cycleIndex;
            if (this.cycleIndex >= letters.length()) {
               this.cycleIndex = 0;
            }

            if (this.prevKey == key) {
               this.cycled = true;
            }
         } else {
            this.lastKey = key;
            this.cycleIndex = 0;
            this.changed = true;
         }

         key = letters.charAt(this.cycleIndex);
         this.timeout = 750;
      } else {
         this.cycleIndex = 0;
         this.timeout = 0;
      }

      return key;
   }

   /**
    * Increments and then clamps, so the mode can rise to 1 and then stays there.
    */
   private void nextCaseMode() {
      ++this.caseMode;
      if (this.caseMode >= 1) {
         this.caseMode = 1;
      }

      this.committing = false;
   }

   /**
    * Printable ASCII, backspace (8) and newline (10) are stored as pendingChar, and the method
    * returns 0 to mark the key as consumed. Other results are returned as they are. In mode 1,
    * lower-case letters are shifted by 32, so 'a' (97) becomes 'A' (65).
    */
   public int filterKey(int key) {
      if (key != 0 && this.enabled) {
         key = this.handleKey(key);
         if (key >= 32 && key <= 127 || key == 8 || key == 10) {
            this.pendingChar = (char)key;
            if (this.pendingChar >= 97 && this.pendingChar <= 122 && this.caseMode == 1) {
               this.pendingChar += -32;
            }

            if (this.timeout <= 0) {
               this.committing = false;
            }

            key = 0;
         }
      }

      return key;
   }

   /**
    * Each call replaces committedChar with what filterKey produced since the last tick, or with 0
    * if nothing was produced, so a committed character is visible for only one tick.
    */
   public void tick(int elapsed) {
      if (this.enabled) {
         if (this.timeout > 0) {
            this.timeout -= elapsed;
         }

         if (this.committing && this.timeout <= 0) {
            this.committing = false;
         }

         this.prevCaseMode = this.caseMode;
         this.committedChar = this.pendingChar;
         this.pendingChar = 0;
         this.committedCycled = this.cycled;
         this.cycled = false;
         this.changed = false;
         this.prevKey = this.lastKey;
      }
   }

   public void reset() {
      this.committing = false;
      this.changed = false;
      this.lastKey = 0;
      this.cycleIndex = 0;
      this.prevKey = 0;
      this.caseMode = 1;
      this.pendingChar = 0;
      this.cycled = false;
      this.prevCaseMode = 1;
      this.committedChar = 0;
      this.committedCycled = false;
   }

   public char getCommittedChar() {
      return this.committedChar;
   }

   public boolean wasCycled() {
      return this.committedCycled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      this.reset();
   }
}
