/*
 * A Widget type whose subclasses must supply hide and show.
 */
package unnamed;

public abstract class Hideable extends Widget {
   public abstract void hide();

   public abstract void show();
}
