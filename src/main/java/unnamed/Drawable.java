/*
 * An empty abstract base class: subclasses supply every field and method.
 */
package unnamed;

public abstract class Drawable {
}
