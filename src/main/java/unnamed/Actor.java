/*
 * Mutable record with no behaviour: an image, three Bounds boxes created up front, frame counters,
 * size fields and flags.
 */
package unnamed;

public class Actor {
    BitmapImage shotImage;
    Size[][] arcs;
    boolean shotActive, showingHit, visible;
    int frame, enemyType;
    int frameCount, arc;
    byte kind;
    int width, height, slidePhase, arcStep, spanY;
    boolean flipX, firing;
    Bounds hitBox = new Bounds();
    Bounds shotBounds = new Bounds();
    Bounds bounds = new Bounds();

    Actor() {}
}
