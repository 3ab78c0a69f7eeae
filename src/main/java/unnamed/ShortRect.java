/*
 * A mutable rectangle that holds left, top, width and height as 16-bit shorts.
 */
package unnamed;

public class ShortRect {
   public short left;
   public short top;
   public short width;
   public short height;

   public ShortRect(short left, short top, short width, short height) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
   }
}
