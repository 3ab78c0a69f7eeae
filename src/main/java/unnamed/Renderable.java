/*
 * Combines InputStreamSource and Tagged into one type, adding no members.
 */
package unnamed;

public interface Renderable extends InputStreamSource, Tagged
{
}
