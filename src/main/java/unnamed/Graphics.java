/*
 * Wraps an Android Canvas in an integer-coordinate drawing API: color, font, clip, translation,
 * rectangles, anchored text, and bitmap regions drawn under one of eight orientation transforms.
 * The static scratch objects (rects, matrices, region, path) are shared by every instance and
 * reused on each call. setCanvas resets all state. Clipping always goes through replaceClip, which
 * rebuilds the canvas clip from clipRegion in device pixels. A drawing call that transforms saves
 * the canvas matrix in savedMatrix and puts it back afterwards.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;

public class Graphics {
	/**
	 * Dash pattern of 2 px drawn, then 2 px skipped, starting at phase 0.
	 */
	public static final PathEffect dashEffect = new DashPathEffect(
			new float[] { 2f, 2f }, 0f);
	public static final PathEffect noPathEffect = null;
	/**
	 * Wanted clip in device pixels, with the translation already added; replaceClip applies its
	 * bounds.
	 */
	private static final Region clipRegion = new Region();
	private static final RectF roundRect = new RectF();
	private static final Rect tempRect = new Rect();
	private static final Rect destRect = new Rect();
	private static final Path path = new Path();
	private static final Matrix savedMatrix = new Matrix();
	private static final Matrix clipMatrix = new Matrix();
	/**
	 * Built once; getTransformMatrix indexes it with transform & 7.
	 */
	private static final Matrix[] orientationMatrices = createOrientationMatrices();
	private static char charBuffer[] = new char[256];
	private static final Matrix tempMatrix = new Matrix();
	private static final PorterDuffXfermode srcXfermode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC);
	/**
	 * Running sum of translate() calls, used to turn clip coordinates into device pixels.
	 */
	public int translateX;
	public int translateY;
	private Canvas canvas;
	private Paint paint = new Paint();
	private Font font;
	/**
	 * Optional rotation and scale around a pivot, applied by pushTransform only when hasTransform
	 * is set.
	 */
	private boolean hasTransform;
	private boolean hasPivot;
	private float pivotX;
	private float pivotY;
	private boolean hasScale;
	private float scaleX;
	private float scaleY;
	private float rotation;
	private int mode = 0;
	protected int state = 0;

	/**
	 * Antialiasing, dithering and bitmap filtering are off, so shapes and bitmaps are drawn
	 * unsmoothed.
	 */
	public Graphics(Canvas canvas) {
		paint.setAntiAlias(false);
		paint.setDither(false);
		paint.setFilterBitmap(false);
		setCanvas(canvas);
		Display2.attach(this);
	}

	// Canvas.clipRegion does nothing on current Android: replace the clip by restoring the base state
	private void replaceClip() {
		// restoreToCount also resets the matrix, so the current one is kept in clipMatrix and set
		// again at the end; later drawing keeps its translation.
		canvas.getMatrix(clipMatrix);
		canvas.restoreToCount(1);
		canvas.save();
		// The identity matrix while clipping makes clipRect read clipRegion's bounds as device
		// pixels.
		canvas.setMatrix(null);
		canvas.clipRect(clipRegion.getBounds());
		canvas.setMatrix(clipMatrix);
	}

	private void reset() {
		// Clips to the whole canvas and sets the default font, opaque black, no dash, zero
		// translation and the identity matrix.
		clipRegion.set(0, 0, canvas.getWidth(), canvas.getHeight());
		replaceClip();
		font = Font.getDefaultFont();
		paint.setColor(0xFF000000);
		paint.setPathEffect(noPathEffect);
		translateX = 0;
		translateY = 0;
		savedMatrix.reset();
		canvas.setMatrix(savedMatrix);
	}

	// One base matrix per transform index (0..7); index 0 stays identity.
	private static Matrix[] createOrientationMatrices() {
		Matrix[] result = new Matrix[8];
		for (int i = 0; i < 8; i++) {
			Matrix matrix = new Matrix();
			result[i] = matrix;
			// Cases 1 and 2 flip one axis, 3, 5 and 6 rotate, and 4 and 7 mirror and then rotate;
			// applyTransform adds the per-call translation that moves the result back into place.
			switch (i) {
			case 7:
				matrix.setScale(-1F, 1F);
				matrix.postRotate(90F);
				break;
			case 1:
				matrix.setScale(1F, -1F);
				break;
			case 4:
				matrix.setScale(-1F, 1F);
				matrix.postRotate(270F);
				break;
			case 2:
				matrix.setScale(-1F, 1F);
				break;
			case 5:
				matrix.setRotate(90F);
				break;
			case 3:
				matrix.setRotate(180F);
				break;
			case 6:
				matrix.setRotate(270F);
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * The base matrix flips or turns the region about the origin, so the translation that brings
	 * it back depends on both position and size. Example, transform 3 (180°) with x=10 and
	 * width=20: the span 10..30 maps to -30..-10, and adding width + 2x = 40 gives 10..30 again.
	 */
	protected static void applyTransform(int transform, Matrix matrix, int x,
			int y, int width, int height) {
		float tx, ty;
		switch (transform) {
		case 0:
			tx = 0F;
			ty = 0F;
			break;
		case 7:
			tx = height + x + y;
			ty = width + x + y;
			break;
		case 1:
			tx = 0F;
			ty = height + (y << 1);
			break;
		case 4:
			tx = x - y;
			ty = y - x;
			break;
		case 2:
			tx = width + (x << 1);
			ty = 0F;
			break;
		case 5:
			tx = height + y + x;
			ty = y - x;
			break;
		case 3:
			tx = width + (x << 1);
			ty = height + (y << 1);
			break;
		case 6:
			tx = x - y;
			ty = width + x + y;
			break;
		default:
			throw new IllegalArgumentException("Invalid transformation: "
					+ transform);
		}
		matrix.postTranslate(tx, ty);
	}

	// Anchor bits: 1 = horizontal center, 4 = left, 8 = right.
	private static void applyTextAlign(Paint paint, int anchor) {
		// Anchor 0 counts as left, and left wins over right and center when several bits are set.
		if (anchor == 0 || (anchor & 4) != 0) {
			paint.setTextAlign(Paint.Align.LEFT);
		} else if ((anchor & 8) != 0) {
			paint.setTextAlign(Paint.Align.RIGHT);
		} else if ((anchor & 1) != 0) {
			paint.setTextAlign(Paint.Align.CENTER);
		}
	}

	/**
	 * Returns true only when it changed the canvas matrix, after saving the old one in
	 * savedMatrix; the caller must then call setMatrix(savedMatrix). The pivot translate, rotate,
	 * scale, translate-back order turns and scales about the pivot. The orientation is
	 * concatenated last, so it acts on the drawn coordinates first.
	 */
	private boolean pushTransform(int transform, int x, int y, int width,
			int height) {
		boolean hasOrientation = transform != 0;
		boolean push = hasTransform || hasOrientation;
		if (push) {
			canvas.getMatrix(savedMatrix);
			if (hasTransform) {
				if (hasPivot) {
					canvas.translate(pivotX, pivotY);
				}
				if (rotation != 0F) {
					canvas.rotate(rotation);
				}
				if (hasScale) {
					canvas.scale(scaleX, scaleY);
				}
				if (hasPivot) {
					canvas.translate(-pivotX, -pivotY);
				}
			}
			if (hasOrientation) {
				Matrix matrix = getTransformMatrix(transform, x, y, width,
						height);
				canvas.concat(matrix);
			}
		}
		return push;
	}

	/**
	 * Returns the shared tempMatrix, which the next call overwrites.
	 */
	public static Matrix getTransformMatrix(int transform, int x, int y,
			int width, int height) {
		tempMatrix.set(orientationMatrices[transform & 7]);
		applyTransform(transform, tempMatrix, x, y, width, height);
		return tempMatrix;
	}

	/**
	 * Right (8) shifts left by the full width, center (1) by half; left or 0 gives 0. Example:
	 * width 21 centered gives -21 >> 1 = -11.
	 */
	static int getAlignOffsetX(int anchor, int width) {
		int alignX = 0;
		if (anchor != 0) {
			if ((anchor & 8) != 0) {
				alignX = -width;
			} else if ((anchor & 1) != 0) {
				alignX = -width >> 1;
			}
		}
		return alignX;
	}

	// Anchor bits: 2 = vertical center, 0x20 = bottom, 0x40 = baseline.
	static int getAlignOffsetY(int anchor, int height) {
		// Bottom wins over center, and baseline gets the same half-height shift as center.
		// Example: height 15 gives -8.
		int alignY = 0;
		if (anchor != 0) {
			if ((anchor & 0x20) != 0) {
				alignY = -height;
			} else if ((anchor & 2) != 0
					|| (anchor & 0x40) != 0) {
				alignY = -height >> 1;
			}
		}
		return alignY;
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
		// Must follow the assignment, because reset reads the new canvas's size and sets its clip
		// and matrix.
		reset();
	}

	public void drawChars(char[] data, int offset, int length, int x, int y,
			int anchor) {
		// drawText places text by its baseline, so y is moved by the anchor offset and the ascent.
		// The font paint's alignment is changed only for this call and then restored.
		Paint paint = font.getPaint();
		paint.setStyle(Paint.Style.FILL);
		Paint.Align textAlign = paint.getTextAlign();
		applyTextAlign(paint, anchor);
		y += getAlignOffsetY(anchor, font.getHeight());
		y += font.getAscent();
		canvas.drawText(data, offset, length, x, y, paint);
		paint.setTextAlign(textAlign);
	}

	public void drawImage(BitmapImage image, int x, int y, int anchor) {
		// The whole image, with no orientation.
		drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y,
				anchor);
	}

	public void drawRect(int x, int y, int width, int height) {
		if (canvas != null) {
			paint.setStyle(Paint.Style.STROKE);
			tempRect.set(x, y, x + width, y + height);
			canvas.drawRect(tempRect, paint);
		}
	}

	/**
	 * Opaque paint takes the drawBitmap path with source and destination rects. Any other alpha
	 * clips to the destination and draws the image's drawable with that alpha.
	 */
	public void drawRegion(BitmapImage image, int srcX, int srcY, int srcWidth,
			int srcHeight, int transform, int dstX, int dstY, int anchor) {
		final int alpha = getAlpha();
		final boolean useClip = alpha != 255;
		if (useClip) {
			canvas.getClipBounds(tempRect);
			// Clip bounds come in translated coordinates; adding translateX/Y saves them as device
			// pixels, so replaceClip can restore the clip afterwards.
			clipRegion.set(tempRect.left + translateX, tempRect.top
					+ translateY, tempRect.right + translateX, tempRect.bottom
					+ translateY);
		}
		// Anchor offsets are applied first, so pushTransform gets the final top-left corner.
		final int dx = dstX + getAlignOffsetX(anchor, srcWidth);
		final int dy = dstY + getAlignOffsetY(anchor, srcHeight);
		final boolean hasTransformed = pushTransform(transform, dx, dy,
				srcWidth, srcHeight);
		if (!useClip) {
			destRect.set(dx, dy, dx + srcWidth, dy + srcHeight);
			tempRect.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
			canvas.drawBitmap(image.getBitmap(), tempRect, destRect, paint);
		} else {
			canvas.clipRect(dx, dy, dx + srcWidth, dy + srcHeight);
			// Example: dx=100 and srcX=16 put the whole image at x=84, so its column 16 lands at
			// 100 and the clip hides the rest.
			final int x = dx - srcX;
			final int y = dy - srcY;
			BitmapDrawable drawable = image.getDrawable();
			drawable.setAlpha(alpha);
			drawable.setBounds(x, y, image.getWidth() + x, image.getHeight() + y);
			drawable.draw(canvas);
		}
		// The matrix is restored before replaceClip, which otherwise would save the orientation
		// matrix in clipMatrix and apply it again.
		if (hasTransformed) {
			canvas.setMatrix(savedMatrix);
		}
		if (useClip) {
			replaceClip();
		}
	}

	/**
	 * Placed the same way as drawChars, for a String.
	 */
	public void drawString(String string, int x, int y, int anchor) {
		Paint paint = font.getPaint();
		paint.setStyle(Paint.Style.FILL);
		Paint.Align textAlign = paint.getTextAlign();
		applyTextAlign(paint, anchor);
		y += getAlignOffsetY(anchor, font.getHeight());
		y += font.getAscent();
		canvas.drawText(string, x, y, paint);
		paint.setTextAlign(textAlign);
	}

	public void fillRect(int x, int y, int width, int height) {
		if (canvas != null) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
	}

	public void fillRoundRect(int x, int y, int width, int height, int rx, int ry) {
		if (canvas != null) {
			paint.setStyle(Paint.Style.FILL);
			roundRect.set(x, y, x + width, y + height);
			// rx and ry are the corner radii.
			canvas.drawRoundRect(roundRect, rx, ry, paint);
		}
	}

	/**
	 * The alpha of this object's paint only, not the font's paint.
	 */
	public int getAlpha() {
		return paint.getAlpha();
	}

	/**
	 * Measured in the canvas's current, translated coordinates.
	 */
	public int getClipHeight() {
		if (canvas != null) {
			canvas.getClipBounds(tempRect);
			return tempRect.height();
		}
		return 0;
	}

	public int getClipY() {
		if (canvas != null) {
			canvas.getClipBounds(tempRect);
			return tempRect.top;
		}
		return 0;
	}

	public int getColor() {
		// The alpha byte is dropped, giving 0xRRGGBB.
		return canvas != null ? paint.getColor() & 0xFFFFFF : 0;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * The next setColor makes the paint opaque again.
	 */
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	/**
	 * Replaces the clip instead of narrowing it; x and y are relative to the current translation.
	 */
	public void setClip(int x, int y, int width, int height) {
		if (canvas != null) {
			x += translateX;
			y += translateY;
			clipRegion.set(x, y, x + width, y + height);
			replaceClip();
		}
	}

	public void setColor(int red, int green, int blue) {
		if (canvas != null) {
			// Components are added unmasked, so each must be 0..255 to stay in its own byte.
			setColor((red << 16) + (green << 8) + blue);
		}
	}

	public void setColor(int color) {
		if (canvas != null) {
			// Forces full opacity, which overrides an earlier setAlpha.
			color |= 0xFF << 24;
			paint.setColor(color);
			// Text is given the same color as shapes.
			font.getPaint().setColor(color);
		}
	}

	public void setFont(Font f) {
		if (canvas != null) {
			if (f == null) {
				font = Font.getDefaultFont();
			} else {
				font = f;
			}
			// The current color is copied onto the chosen font's paint.
			font.getPaint().setColor(paint.getColor());
		}
	}

	public void translate(int x, int y) {
		if (canvas != null) {
			translateX += x;
			translateY += y;
			// Relative to the existing translation.
			canvas.translate(x, y);
		}
	}
}
