/*
 * Holds a mutable rectangle in four public int fields; the no-argument constructor and reset zero
 * all four, and setBounds or the four-argument constructor assigns them together.
 */
package unnamed;

public class Bounds {
  public Bounds() {
    this.x = 0;
    this.y = 0;
    this.width = 0;
    this.height = 0;
  }

  public Bounds(final int x1, final int y1, final int w, final int h) {
    x = x1;
    y = y1;
    width = w;
    height = h;
  }

  public void setBounds(final int x, final int y, final int w, final int h) {
    this.x = x;
    this.y = y;
    this.width = w;
    this.height = h;
  }

  public void reset() {
    this.x = 0;
    this.y = 0;
    this.width = 0;
    this.height = 0;
  }

  public int x;
  public int y;

  public int width;
  public int height;
}
