/*
 * Base widget, subclassable only within this package, whose defaults report size -1, not shown,
 * and ignore resizes.
 */
package unnamed;

public abstract class Widget
{
  Widget()
  {
  }

  protected void onSizeChanged(int w,
                               int h)
  {
  }

  public int getHeight()
  {
    return -1;
  }

  public int getWidth()
  {
    return -1;
  }

  public boolean isShown()
  {
    return false;
  }

}
