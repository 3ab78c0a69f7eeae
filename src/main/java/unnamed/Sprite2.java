/*
 * Holds one sprite frame: the region of a BitmapImage it is cut from, its offset from the drawing
 * anchor, and further shorts filled by load. draw and getDrawX/getDrawY mirror that offset when
 * transform bit 2 or bit 1 is set. Static helpers share one loaded image across an array and
 * replace entries with AlphaSprite objects.
 */
package unnamed;

import java.io.DataInputStream;

// A single sprite frame with image reference, position, and source region.
// Static methods manage arrays, e.g. assignImage propagates an image
// to all sprites in an array.
public class Sprite2 extends Drawable {
    public short offsetX;
    public short offsetY;
    public short charCode;
    public short pivotY;
    public short width;
    public short height;
    public short advance;
    public short metric;
    public byte flipped;
    BitmapImage image;
    short srcX;
    short srcY;

    Sprite2() {}

    /**
     * Only the first element is checked: if it is already an alpha sprite the array is left alone,
     * otherwise every entry is replaced in place.
     */
    public static void ensureAlphaSprites(Sprite2[] sprites) {
        if (sprites.length <= 0 || sprites[0].isAlphaSprite()) return;
        for (int i = 0; i < sprites.length; i++)
            sprites[i] = sprites[i].toAlphaSprite();
    }

    static void assignImage(Sprite2[] sprites, int imageIndex,
                            byte[] palette, DataInputStream dis) {
        BitmapImage img = ResourceLoader.loadImage(imageIndex, palette);
        for (int i = 0; i < sprites.length; i++)
            sprites[i].image = img;
    }

    public void draw(Graphics g, int x, int y, int transform) {
        // Bit 2 mirrors horizontally, so the offset becomes -(offsetX + width): offsetX 3 and
        // width 10 give -13.
        int dx = x + ((transform & 2) == 0 ? (int) offsetX : -(offsetX + width));
        int dy = y + ((transform & 1) == 0 ? (int) offsetY : -(offsetY + height));
        int w = width;
        int h = height;
        int sx = srcX;
        int sy = srcY;

        if (w > 0 && h > 0)
            g.drawRegion(image, sx, sy, w, h, transform, dx, dy, 20);
    }

    public int getDrawX(int transform) {
        return (transform & 2) == 0 ? (int) offsetX : -(offsetX + width);
    }

    public int getDrawY(int transform) {
        return (transform & 1) == 0 ? (int) offsetY : -(offsetY + height);
    }

    public void setAlpha(int newAlpha) {}

    public boolean isAlphaSprite() { return false; }

    public Sprite2 toAlphaSprite() {
        ResourceLoader.noOp();
        return new AlphaSprite(this);
    }

    void copyRegion(Sprite2 dst) {
        dst.srcX = srcX;
        dst.srcY = srcY;
    }

    private static int magicNumber = 55524;
    void copyImage(Sprite2 dst) { dst.image = image; }
    /**
     * Copies offsets, size and the other shorts but not the source region or image, which
     * copyRegion and copyImage handle.
     */
    void copyTo(Sprite2 dst) {
        dst.offsetX = offsetX; dst.offsetY = offsetY;
        dst.width = width; 
        dst.height = height;
        dst.charCode = charCode; dst.pivotY = pivotY;
        dst.advance = advance; 
        dst.metric = metric; 
        dst.flipped = flipped;
    }
    void load(short[] values) {
        offsetX = values[0]; 
        offsetY = values[1]; 
        srcX = values[2]; 
        srcY = values[3];
        width = values[4]; 
        height = values[5]; 
        charCode = values[6]; 
        pivotY = values[7];
        // values[8] packs advance in its low 15 bits and a flag in the top bit; because >>> runs
        // on the sign-extended int, a set top bit yields -1, so 0x8005 gives advance 5 and flipped
        // -1.
        advance = (short)(values[8] & 0x7FFF); 
        metric = values[9]; 
        flipped = (byte)(values[8] >>> 15);
    }
}
