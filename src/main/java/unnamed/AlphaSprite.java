/*
 * Wraps a copy of another sprite and draws its image region at a per-sprite alpha level, changing
 * the graphics alpha only for the duration of the draw.
 */
package unnamed;

class AlphaSprite extends Sprite2 {
	/**
	 * Starts at 255 in the constructor; a value of 0 makes draw output nothing. Stored as a short,
	 * so setAlpha truncates int values outside the short range.
	 */
	private short alpha;

	AlphaSprite(Sprite2 source) {
		alpha = 255;
		source.copyTo(this);
		source.copyImage(this);
		source.copyRegion(this);
	}

	@Override
	public void draw(Graphics graphics, int x, int y, int transform) {
		if (alpha != 0) {
			int drawX = x + getDrawX(transform);
			int drawY = y + getDrawY(transform);
			BitmapImage image = this.image;
			short srcX = this.srcX;
			short srcY = this.srcY;
			int originalAlpha = graphics.getAlpha();
			// The previous alpha is restored after the draw so that later draws on the same
			// Graphics are unaffected. When the two values already match, the set and restore
			// calls are skipped.
			if (originalAlpha != alpha) {
				graphics.setAlpha(alpha);
				graphics.drawRegion(image, srcX, srcY, width, height,
						transform, drawX, drawY, 20);
				graphics.setAlpha(originalAlpha);
			} else {
				graphics.drawRegion(image, srcX, srcY, width, height,
						transform, drawX, drawY, 20);
			}
		}
	}

	@Override
	public Sprite2 toAlphaSprite() {
		// Already supports alpha, so it returns itself rather than wrapping itself again.
		return this;
	}

	@Override
	public boolean isAlphaSprite() {
		return true;
	}

	@Override
	public void setAlpha(int newAlpha) {
		alpha = (short) newAlpha;
	}
}
