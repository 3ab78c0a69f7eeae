/*
 * Marker type that adds no members to Renderable.
 */
package unnamed;

public interface ContentSource extends Renderable {
}
