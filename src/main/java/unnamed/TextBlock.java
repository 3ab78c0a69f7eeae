package unnamed;

/**
 * Wraps text to a fixed pixel width and stores each line as a start and length pair in lineRanges.
 */
public class TextBlock {

	private static final char[] DEFAULT_BREAKS =
		{ ' ', '@', '-' };

	private char[] breakChars;
	private String text;
	private short[] lineRanges;
	private TextRenderer font;
	private int width, fontHeight, leading,alpha=255;
	private GameEngine engine;


	public TextBlock(GameEngine engine) {
		this.engine = engine;
		reset();
	}

	private static void applyAlpha(Sprite2[] chars,int alpha) {
		Sprite2.ensureAlphaSprites(chars);
		for (int i = 0; i < chars.length; i++) {
			chars[i].setAlpha(alpha);
		}
	}

	/**
	 * Format text with fixed width
	 * @param font
	 * @param text
	 * @param w line width
	 * @return number of lines
	 */
	public int layout(TextRenderer font, String text, int w) {
		this.text = text;
		width = w;
		int len = text.length();
		this.font = font;
		this.fontHeight = font.getHeight();
		short[] ranges = null;

		// Two passes
		for (int p = 0; p < 2; p++) {

			// Pass 0 only counts entries to size ranges; pass 1 repeats the same scan and fills
			// them.
			int rangeItem = 0; // Need count
			for (int i = 0; i < len;) {
				// i = start, j = end
				int lineWidth = 0;
				int j = i;
				boolean forced = false; // For check line termination
				int skip = 1;
				char ch;

				// Adds characters until the width would be exceeded, a line break appears or the
				// text ends. skip is how many characters past the line end are dropped.
				while (!(lineWidth > w || j >= len)) {
					ch = text.charAt(j);
					// Skip space
					if (i == j && ch == ' ') {
						// Leading spaces of a line are dropped.
						j = ++i;
						if (j >= len) { // Only spaces left
							break;
						}
						ch = text.charAt(j);
					}
					if (ch == '\r' || ch == '\n') { // NOPMD
						// CR followed by LF counts as a single break.
						skip = (ch == '\r' && ((j + 1) < len) && text.charAt(j + 1) == '\n') ? 2 : 1;
						forced = true;
						break;
					}
					int charWidth = font.charWidth(ch);
					if ((lineWidth + charWidth) > w) {
						skip = 0;
						if (j == i) { // a character wider than the line gets a line of its own
							j++;
						}
						break;
					}
					j++;
					lineWidth += charWidth;
				} // End while

				// Check breaks only if line length exceeded, otherwise lastIndexOf phase is useless
				if (!forced && j < len) {
					// Find break char < line end
					int last = -1;
					// Moves the end back to the last break character after the line start. A space
					// is dropped, while '@' or '-' stays on this line. A '-' before a digit is
					// never used, so "-5" stays whole.
					for (int brk = 0; brk < breakChars.length; brk++) {
						ch = breakChars[brk];
						int pos = StringUtils.lastIndexOf(text, ch, i + 1, j);
						if (last < pos) {
							if (ch != '-' || (pos + 1) >= len || !Character.isDigit(text.charAt(pos + 1))) {
								last = pos;
							}
						}
					}
					if (last != -1 && last > i && last < j) { // Safeguard against useless break when i is pushed to forward
						if (text.charAt(last) == ' ') {
							skip = 1;
							j = last;
						} else {
							skip = 0;
							j = last + 1;
						}
					}
				}
				if (ranges != null) {
					// The short casts limit start and length to 32767.
					ranges[rangeItem] = (short) i;
					ranges[rangeItem + 1] = (short) (j - i);
				}
				rangeItem += 2;
				// Set next i
				i = j + skip;
			} // End while

			if (ranges == null) {
				ranges = new short[rangeItem];
			}
		}
		// New lines
		lineRanges = ranges;
		// Return number of lines
		return getLineCount();
	}

	public void draw(Graphics g, int x, int y, int align) {
		if (text != null) {
			if (font.hasGlyphs() && (alpha != 255)) {
				applyAlpha(font.getGlyphs(),alpha);
			}
			short i,w;
			// 1 = horizontal center, 8 = right
			if ((align & 1) == 1) {
				x += width >> 1;
			} else if ((align & 8) == 8) {
				x += width;
			}
			int clipY = g.getClipY();
			int clipHeight = g.getClipHeight();

			final int lineHeight = getLineHeight();
			final int minY = clipY;
			int maxY = minY + clipHeight;
			int j = 0;
			if (y < minY) {
				j = (minY - y) / lineHeight;
				y += j * lineHeight;
			}
			for (int len = lineRanges.length, k = j << 1;
			     k < len && y <= maxY;
			     k += 2, y += lineHeight) {
				i = lineRanges[ k ];
				w = lineRanges[k + 1];
				// Empty lines, such as blank lines, advance y without drawing.
				if (w > 0) {
					font.drawSubstring(g, text, i, w, x, y, align);
				}
			}

		}
	}

	public int getHeight() {
		return getLineHeight() * getLineCount();
	}

	public int getLineCount() {
		return lineRanges.length >> 1;
	}

	public int getLineHeight() {
		return fontHeight + leading;
	}

	/**
	 * Empty ranges make getLineCount return 0 before any layout.
	 */
	public void reset() {
		text = null;
		leading = fontHeight = width = 0;
		font = null;
		lineRanges = new short[0];
		breakChars = DEFAULT_BREAKS;
	}
}
