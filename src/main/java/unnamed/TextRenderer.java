/*
 * Measures and draws text with a sorted array of bitmap glyph sprites when one has been set, and
 * with a Font otherwise. In glyph mode, shared metrics come from the first entries of the array:
 * entry 0 is line height, 1 is ascent, 2 is the advance for characters without a glyph, 3 is an
 * encoding flag, and 6 is the space width that marks a spaced font. The string methods copy into
 * one static char buffer shared by all instances, then call the char-array versions. drawChars
 * shifts the anchor position using these measurements before drawing.
 */
package unnamed;

public class TextRenderer {

   /**
    * Grows to the largest length requested so far, and each string call overwrites its contents.
    */
   private static char[] charBuffer;
   private Font font = Font.getFont(0, 0, 0);
   private Sprite2[] glyphs;
   private IntHashMap glyphMap;
   private boolean measurePending;
   private int overrideColor;
   private boolean colorOverride;
   private int lineSpacing = 1;

   /**
    * Returns the x offset of the glyph at index, or 0 when the index is out of range, the glyph is
    * missing, or in Font mode. It supplies the first glyph's overhang for the ink width.
    */
   private int getOffsetXAt(char[] chars, int index) {
      short offsetX = 0;
      if (this.glyphs != null && index < chars.length) {
         Sprite2 glyph = this.getGlyph(chars[index]);
         if (glyph != null) {
            offsetX = glyph.offsetX;
         }
      }

      return offsetX;
   }

   /**
    * The ink width ends at the right edge of the last glyph found: offsetX + width + pen position.
    * Two glyphs with advance 6, offsetX 0 and width 5 give 11, one less than the advance sum of
    * 12. The size of a negative firstOffsetX is added. Characters without a glyph only advance the
    * pen by entry 2's metric. Font mode falls back to charsWidth.
    */
   private int measureInkWidth(char[] chars, int start, int length, int firstOffsetX) {
      int penX = 0;
      if (this.glyphs != null) {
         int end = length + start;
         int width = 0;

         for(; start < end; ++start) {
            Sprite2 glyph = this.getGlyph(chars[start]);
            if (glyph != null) {
               width = glyph.offsetX + glyph.width + penX;
               penX += glyph.advance;
            } else {
               penX += this.glyphs[2].metric;
            }
         }

         if (firstOffsetX < 0) {
            width -= firstOffsetX;
         }

         return width;
      } else {
         return this.charsWidth(chars, start, length);
      }
   }

   /**
    * Only ever grows, so a larger buffer from an earlier call is kept.
    */
   private void ensureBuffer(int size) {
      if (charBuffer == null || charBuffer.length < size) {
         charBuffer = new char[size];
      }

   }

   /**
    * Height is the lowest glyph bottom (offsetY + height) minus topOffset. Font mode returns the
    * font's full line height and ignores the range.
    */
   private int measureHeight(char[] chars, int start, int length, int topOffset) {
      int height = 0;
      if (this.glyphs != null) {
         int end = length + start;

         for(; start < end; ++start) {
            Sprite2 glyph = this.getGlyph(chars[start]);
            if (glyph != null) {
               short offsetY = glyph.offsetY;
               int bottom = glyph.height + offsetY;
               if (height < bottom) {
                  height = bottom;
               }
            }
         }

         height -= topOffset;
         return height;
      } else {
         return this.font != null?this.font.getHeight():0;
      }
   }

   /**
    * Entry 6's metric, or 0 in Font mode.
    */
   private int getSpaceWidth() {
      return this.glyphs != null?this.glyphs[6].metric:0;
   }

   /**
    * The smallest offsetY among the glyphs found, or 0 when none is found or in Font mode.
    */
   private int getMinTopOffset(char[] chars, int start, int length) {
      if (this.glyphs != null) {
         int end = length + start;
         int minOffset = Integer.MAX_VALUE;

         for(; start < end; ++start) {
            Sprite2 glyph = this.getGlyph(chars[start]);
            if (glyph != null && minOffset > glyph.offsetY) {
               minOffset = glyph.offsetY;
            }
         }

         if (minOffset == Integer.MAX_VALUE) {
            minOffset = 0;
         }

         return minOffset;
      } else {
         return 0;
      }
   }

   private void copyToBuffer(String text, int start, int length) {
      this.ensureBuffer(length);
      text.getChars(start, start + length, charBuffer, 0);
   }

   /**
    * Copies the whole string into the shared buffer and draws from index 0.
    */
   public void drawString(Graphics g, String text, int x, int y, int anchor) {
      int length = text.length();
      this.copyToBuffer(text, 0, length);
      this.drawChars(g, charBuffer, 0, length, x, y, anchor);
   }

   /**
    * start indexes the string, while the buffer copy always begins at 0.
    */
   public void drawSubstring(Graphics g, String text, int start, int length, int x, int y, int anchor) {
      this.copyToBuffer(text, start, length);
      this.drawChars(g, charBuffer, 0, length, x, y, anchor);
   }

   public void drawChars(Graphics g, char[] chars, int start, int length, int x, int y, int anchor) {
      // Bit 64 raises y by the ascent and bit 32 by the full height, so y can be given as a
      // baseline or a bottom edge. If both bits are set, 64 wins.
      if ((anchor & 64) != 0) {
         y -= this.getAscent();
      } else if ((anchor & 32) != 0) {
         y -= this.getHeight();
      }

      // horizontal centre (1) or right (8) alignment
      if ((anchor & 9) != 0) {
         int width;
         // Spaced fonts use the advance sum; other fonts use the tighter ink width, measured from
         // the first glyph's offset.
         if (this.isSpaced()) {
            width = this.charsWidth(chars, start, length);
         } else {
            width = this.getOffsetXAt(chars, start);
            width = this.measureInkWidth(chars, start, length, width);
         }

         // Shifting by anchor bit 1 halves the width for centring and keeps it whole for right
         // alignment. A 40-pixel string moves x left by 20 when centred and by 40 when
         // right-aligned.
         width >>= anchor & 1;
         x -= width;
      }

      if (this.glyphs != null) {
         int end = length + start;

         // Each glyph is drawn at the pen position. The pen then moves by the glyph's advance, or
         // by entry 2's metric when the glyph is missing.
         while(start < end) {
            Sprite2 glyph = this.getGlyph(chars[start]);
            if (glyph != null) {
               glyph.draw(g, x, y, 0);
               x += glyph.advance;
            } else {
               x += this.glyphs[2].metric;
            }

            ++start;
         }
      } else {
         if (length == 0) {
            return;
         }

         if (this.font == null) {
            return;
         }

         if (g.getFont() != this.font) {
            g.setFont(this.font);
         }

         boolean restoreColor = false;
         int previousColor = 0;
         // The override colour is compared without the alpha byte and is set only for this draw;
         // the earlier colour is restored afterwards.
         if (this.colorOverride) {
            previousColor = g.getColor() & 16777215;
            if (previousColor != this.overrideColor) {
               g.setColor(this.overrideColor);
               restoreColor = true;
            }
         }

         // The position was already adjusted above, so a fixed anchor is passed here.
         g.drawChars(chars, start, length, x, y, 20);
         if (restoreColor) {
            g.setColor(previousColor);
         }
      }

   }

   public int stringWidth(String text, int start, int length) {
      this.copyToBuffer(text, start, length);
      return this.charsWidth(charBuffer, 0, length);
   }

   /**
    * Glyph mode sums the advances, using entry 2's metric for characters without a glyph. Font
    * mode returns 0 for an empty range or a missing font, and otherwise the Font's ink-bounds
    * width.
    */
   public int charsWidth(char[] chars, int start, int length) {
      int width = 0;
      if (this.glyphs != null) {
         int end = start + length;

         while(true) {
            if (start >= end) {
               return width;
            }

            Sprite2 glyph = this.getGlyph(chars[start]);
            width += glyph != null?glyph.advance:this.glyphs[2].metric;
            ++start;
         }
      } else {
         int fontWidth = 0;
         if (length == 0) {
            return fontWidth;
         } else if (this.font == null) {
            return fontWidth;
         } else {
            fontWidth = this.font.measureChars(chars, start, length);
            return fontWidth;
         }
      }
   }

   /**
    * Checks glyphMap first when present, then searches the array, which must be in ascending
    * charCode order. Returns null when neither finds the character.
    */
   public Sprite2 getGlyph(char c) {
      Sprite2 glyph = null;
      if (this.glyphs == null) {
         return glyph;
      } else {
         if (this.glyphMap != null) {
            glyph = (Sprite2)this.glyphMap.get(c);
         }

         if (glyph == null) {
            // binary search over glyphs sorted by character code
            int low = 0;
            int high = this.glyphs.length - 1;

            while(low <= high) {
               int mid = low + high >> 1;
               char code = (char)this.glyphs[mid].charCode;
               if (code < c) {
                  low = mid + 1;
               } else {
                  if (code <= c) {
                     return this.glyphs[mid];
                  }

                  high = mid - 1;
               }
            }
         }

         return glyph;
      }
   }

   /**
    * Passing null switches to Font mode. Decoding runs only once per array: entry 3's metric is
    * reset to 0, so setting the same array again leaves it alone. For example, deltas (0, 65) then
    * (0, 1) give codes 65 and 66.
    */
   public void setGlyphs(Sprite2[] glyphs) {
      this.glyphs = glyphs;
      // 255 in glyph 3's metric: the codes are stored as deltas in offsetX/offsetY, the offsets in charCode/pivotY
      if (this.glyphs != null && glyphs[3].metric == 255) {
         glyphs[3].metric = 0;
         short code = 0;

         for(int index = 0; index < glyphs.length; ++index) {
            Sprite2 glyph = glyphs[index];
            code = (short)(code + (glyph.offsetX << 8) + (glyph.offsetY & 255));
            glyph.offsetX = glyph.charCode;
            glyph.offsetY = glyph.pivotY;
            glyph.charCode = code;
         }

      }
   }

   public boolean hasGlyphs() {
      return this.glyphs != null;
   }

   public Sprite2[] getGlyphs() {
      return this.glyphs;
   }

   public boolean isSpaced() {
      return this.getSpaceWidth() != 0;
   }

   /**
    * Glyph entry 1's metric, otherwise the Font's ascent, otherwise 0.
    */
   public int getAscent() {
      int ascent = 0;
      if (this.glyphs != null) {
         ascent = this.glyphs[1].metric;
      } else if (this.font != null) {
         ascent = this.font.getAscent();
      }

      return ascent;
   }

   /**
    * Measures a single character through the shared buffer.
    */
   public int charWidth(char c) {
      this.ensureBuffer(1);
      charBuffer[0] = c;
      return this.charsWidth(charBuffer, 0, 1);
   }

   public int stringHeight(String text, int start, int length) {
      this.copyToBuffer(text, start, length);
      return this.charsHeight(charBuffer, 0, length);
   }

   /**
    * The top trim applies only when measurePending is set. The flag is cleared, so the trim
    * affects a single measurement.
    */
   public int charsHeight(char[] chars, int start, int length) {
      int topOffset = 0;
      if (this.measurePending) {
         this.measurePending = false;
         topOffset = this.getMinTopOffset(chars, start, length);
      }

      return this.measureHeight(chars, start, length, topOffset);
   }

   public int measureString(String text) {
      return this.stringWidth(text, 0, text.length());
   }

   public int measureStringHeight(String text) {
      return this.stringHeight(text, 0, text.length());
   }

   /**
    * Glyph entry 0's metric, otherwise the Font's line height, otherwise 0.
    */
   public int getHeight() {
      int height = 0;
      if (this.glyphs != null) {
         height = this.glyphs[0].metric;
      } else if (this.font != null) {
         height = this.font.getHeight();
      }

      return height;
   }
}
