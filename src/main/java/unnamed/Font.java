/*
 * Adapts an Android Paint to a small set of integer codes for face, style and size, and caches
 * instances so that equal codes share one Font. The constructor sets the Paint's typeface from the
 * face, layers the style onto that typeface, then sets the text size. The measurement methods read
 * the Paint's metrics into reused objects. toString turns the codes back into readable constant
 * names and keeps the result.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public final class Font {
    /**
     * Keyed by face | style | size. getDefaultFont uses key 0, the same key that getFont(0, 0, 0)
     * produces.
     */
    private static IntHashMap2 fontCache = new IntHashMap2(5);
    private Paint.FontMetricsInt metrics;
    private Paint paint;
    private Rect bounds;
    private int face;
    private int size;
    private int style;
    private char[] charBuf;
    private String description;

    /**
     * applyFace must run before applyStyle, because the style is derived from the typeface that
     * the face step installed.
     */
    private Font(int face, int style, int size) {
        this.paint = new Paint();
        this.applyFace(face);
        this.applyStyle(style);
        this.setSize(size);
        this.face = face;
        this.style = style;
        this.size = size;
        this.metrics = new Paint.FontMetricsInt();
        this.bounds = new Rect();
        this.charBuf = new char[1];
        Display2.attach(this);
    }

    /**
     * The key is the bitwise OR of the three codes: face 0x20, style 0x1 and size 0x10 give 0x31.
     * A new Font is created and stored only on a cache miss.
     */
    public static Font getFont(int face, int style, int size) {
        int fontHash = face | style | size;
        Font font = (Font) fontCache.get(fontHash);

        if (font == null) {
            font = new Font(face, style, size);
            fontCache.put(fontHash, font);
        }

        return font;
    }

    public static Font getDefaultFont() {
        Font font = (Font) fontCache.get(0);

        if (font == null) {
            font = new Font(0, 0, 0);
            fontCache.put(0, font);
        }

        return font;
    }

    /**
     * An unknown face code throws IllegalArgumentException, so that Font is never built or cached.
     */
    private void applyFace(int face) {
        switch (face) {
            case 0x0:
                this.paint.setTypeface(Typeface.SERIF);
                break;
            case 0x20:
                this.paint.setTypeface(Typeface.MONOSPACE);
                break;
            case 0x40:
                this.paint.setTypeface(Typeface.SANS_SERIF);
                break;
            default:
                throw new IllegalArgumentException("Font face is not a known type");

        }
    }

    /**
     * Style 0 forces a normal typeface. Otherwise bit 0x4 turns on underlining on its own, and
     * bits 0x1 and 0x2 select bold, italic or both. Underline alone leaves the typeface unchanged.
     */
    private void applyStyle(int style) {
        if (style == 0x0) {
            this.paint.setTypeface(Typeface.create(this.paint.getTypeface(), Typeface.NORMAL));
        } else {
            if ((style & 0x4) == 0x4) {
                this.paint.setUnderlineText(true);
            }

            boolean bold = ((style & 0x1) == 0x1);
            boolean italic = ((style & 0x2) == 0x2);

            if (bold && italic) {
                this.paint.setTypeface(Typeface.create(this.paint.getTypeface(), Typeface.BOLD_ITALIC));
            } else if (bold) {
                this.paint.setTypeface(Typeface.create(this.paint.getTypeface(), Typeface.BOLD));
            } else if (italic) {
                this.paint.setTypeface(Typeface.create(this.paint.getTypeface(), Typeface.ITALIC));
            }
        }
    }

    /**
     * Only single-flag values match, so combined flags such as 0x3 print as STYLE_PLAIN.
     */
    private String styleName(int style) {
        String name;

        switch (style) {
            case 0x1:
                name = "STYLE_BOLD";
                break;
            case 0x2:
                name = "STYLE_ITALIC";
                break;
            case 0x4:
                name = "STYLE_UNDERLINED";
                break;
            default:
                name = "STYLE_PLAIN";
        }

        return name;
    }

    /**
     * Any size other than 0x0 and 0x10, including 0x8, prints as SIZE_SMALL.
     */
    private String sizeName(int size) {
        String name;

        switch (size) {
            case 0x0:
                name = "SIZE_MEDIUM";
                break;
            case 0x10:
                name = "SIZE_LARGE";
                break;
            default:
                name = "SIZE_SMALL";
        }

        return name;
    }

    private String faceName(int face) {
        String name;

        switch (face) {
            case 0x20:
                name = "FACE_MONOSPACE";
                break;
            case 0x40:
                name = "FACE_PROPORTIONAL";
                break;
            default:
                name = "FACE_SYSTEM";
        }

        return name;
    }

    /**
     * Sizes 0x8, 0x0 and 0x10 map to 12, 16 and 22. Any other code leaves the Paint's default text
     * size.
     */
    private void setSize(int size) {
        if (size == 0x8) {
            this.paint.setTextSize(12.0f);
        } else if (size == 0x0) {
            this.paint.setTextSize(16.0f);
        } else if (size == 0x10) {
            this.paint.setTextSize(22.0f);
        }
    }

    /**
     * Returns the width of the tight ink bounds from getTextBounds, not the advance width, and
     * reuses the bounds Rect.
     */
    public int measureChars(char[] buffer, int start, int length) {
        this.paint.getTextBounds(buffer, start, length, this.bounds);
        return this.bounds.width();
    }

    /**
     * Android reports ascent as a negative offset above the baseline, so it is negated to give a
     * positive distance.
     */
    public int getAscent() {
        this.paint.getFontMetricsInt(this.metrics);
        return -this.metrics.ascent;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals;

        // Equality uses only the three codes, matching hashCode, so two instances with the same
        // codes compare equal.
        if (obj == null || !(obj instanceof Font)) equals = false;
        else if (((Font) obj).face != this.face) equals = false;
        else if (((Font) obj).style != this.style) equals = false;
        else equals = ((Font) obj).size == this.size;

        return equals;
    }

    public int getHeight() {
        this.paint.getFontMetricsInt(this.metrics);
        // Line height is the span from ascent to descent plus leading; for example, ascent -15,
        // descent 4 and leading 1 give 20.
        return (this.metrics.descent - this.metrics.ascent) + this.metrics.leading;
    }

    protected Paint getPaint() {
        return this.paint;
    }

    @Override
    public int hashCode() {
        return face | style | size;
    }

    @Override
    public String toString() {
        // Built on the first call and reused from description afterwards.
        if (this.description == null) {
            StringBuilder builder = new StringBuilder();

            builder.append("Font.getFont(")
                    .append("Font.").append(this.faceName(this.face))
                    .append(", Font.").append(this.styleName(this.style))
                    .append(", Font.").append(this.sizeName(this.size))
                    .append(")");

            this.description = builder.toString();
        }

        return this.description;
    }
}
