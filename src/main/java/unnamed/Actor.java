package unnamed;

public class Actor {
    BitmapImage sheet;
    Size[][] cells;
    boolean active, locked, visible;
    int tick, frame;
    int frameCount, speed;
    byte kind;
    int startX, startY, stepX, spanX, spanY;
    boolean flipX, flipY;
    Bounds rectC = new Bounds();
    Bounds rectB = new Bounds();
    Bounds rectA = new Bounds();

    Actor() {}
}
