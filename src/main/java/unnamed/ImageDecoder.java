/*
 * Decodes a PNG held in a byte array into ARGB pixels for a BitmapImage. The constructor walks the
 * chunks twice through the shared GameEngine.readBuffer/readPos cursor, saving and restoring it.
 * The first pass reads IHDR, PLTE and tRNS and totals the IDAT sizes; the second inflates the IDAT
 * data into scanlines. toBitmap then calls decodePixels, which undoes each row's filter and turns
 * rows into pixels, through the palette for bit depths up to 8 or by packing multi-byte samples
 * directly. Every static helper reads and moves that one shared cursor, so other users of it see
 * it moved while a decode runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ImageDecoder {

	/**
	 * Filled from IHDR by readHeader.
	 */
	public int width, height;

	/** filtered scanlines. */
	public byte[] scanlines;

	/** Bits per pixel. */
	private byte bitDepth;

	/** Bytes per pixel. */
	private byte bytesPerPixel;

	/** Color type.
	 *	0: Greyscale
	 *	2: Truecolour (24 bit)
	 *	3: Indexed/Palette
	 *	4: GreyscaleAlpha
	 *	6: TruecolourAlpha (32 bit)
	 */
	private byte colorType;

	/** Pixels in a byte when the bit depth is less than a byte. */
	private int pixelsPerByte;
	/**
	 * Set by a tRNS entry below 255, or by colour types 4 and 6, which carry an alpha sample; it
	 * is passed on to createRgbImage.
	 */
	private boolean hasAlpha;
	/**
	 * Raw PLTE bytes, three per entry (R, G, B); decodePixels merges them into palette and then
	 * drops them.
	 */
	public byte[] paletteData;

	/** Compression method. */
	private byte compression;
	/** Filter method. */
	private byte filter;
	/** Interlace method.
	 *	0: no interlace
	 *  1: Adam-7 */
	private byte interlace;

	/**
	 * One ARGB int per index, 1 << bitDepth entries; entries start opaque, tRNS replaces their
	 * alpha, and decodePixels ORs in the RGB from paletteData.
	 */
	private int[] palette;

	public ImageDecoder(byte[] data, int offset,int len) {
		// The cursor is saved here and restored in finally, so a caller reading from the shared
		// buffer resumes where it was.
		byte[] safeBuffer = GameEngine.readBuffer;
		int safeOffset = GameEngine.readPos;

		GameEngine.readBuffer = data;
		GameEngine.readPos = offset;
		try {
			// The 8 signature bytes are skipped without comparison; isPng is the method that tests
			// them.
			readLong(); // Skip signature

			int chunkStart = getOffset();

			boolean complete = false;
			byte[] compressedAll = null;
			int compressedPos = 0;
			int chunkCount = 0;
			int chunkSize = 0;
			// Two passes..
			for (int pass = 1; pass <= 2; pass++) {
				int end = offset+len;
				// Each pass restarts at the first chunk, so pass 2 can use the IDAT count and
				// total gathered in pass 1.
				GameEngine.readPos = chunkStart;
				complete = false;
				while (!complete && getOffset() < end) {
					// Every chunk is a length, a type, length data bytes, then a 4-byte CRC.
					int size = readInt();
					int type = readInt();
					if (pass == 1) { // Reading headers....

						if (type == 1229472850) { // IHDR
							readHeader(size);
						} else if (type == 1347179589) { // PLTE
							paletteData = new byte[size];
							// Copies the palette without moving the cursor; the advance(size)
							// below skips these bytes.
							System.arraycopy(data, getOffset(), paletteData, 0, size);
						} else if (type == 1229209940) { // IDAT
							// Count	datastream length (count)
							chunkCount++;
							// Running total of IDAT data bytes, used to size the joined stream in
							// pass 2.
							chunkSize += size;
						} else if (type == 1951551059) { // tRNS
							// readTransparency writes into palette, which IHDR creates, so it
							// depends on IHDR coming before tRNS.
							readTransparency(size);
						} else if (type == 1229278788) { // IEND
							complete = true;
						}

					} else if (pass == 2) {
						// Compressed Data! (contains Scanlines)
						if (type == 1229209940) { // IDAT
							/*
							 * If only one IDAT (simple case).
							 */
							if (chunkCount == 1) {
								// With a single IDAT, the zlib stream is inflated straight from
								// data at the current offset, with no copy.
								inflate(size);
							} else {
								if (compressedAll == null) {
									// Allocated once, with the total from pass 1, because the zlib
									// stream is split across chunks and must be joined before it
									// can be inflated.
									compressedAll = new byte[chunkSize];
								}
								// Copy into single datastream array
								System.arraycopy(GameEngine.readBuffer, getOffset(), compressedAll, compressedPos, size);
								compressedPos += size;
							}

						} else if (type == 1229278788) { // IEND
							complete = true;
						}
					}
					// Skips the chunk data; the readInt after it reads past the 4-byte CRC, which
					// is discarded.
					advance(size); // Skip data and CRC
					readInt();
				}
			}
			// Inflate the joined IDAT data
			if (compressedAll != null) {
				// Points the shared cursor at the joined stream so inflate can read it from
				// position 0; finally restores the caller's buffer.
				GameEngine.readBuffer = compressedAll;
				GameEngine.readPos = 0;
				inflate(chunkSize);
			}
		} catch (Exception ex) {
			// Any failure, including an index past the array end, surfaces as a RuntimeException
			// that carries only the text of the cause.
			throw new RuntimeException(ex.toString());
		} finally {
			GameEngine.readBuffer = safeBuffer;
			GameEngine.readPos = safeOffset;
		}
	}

	/**
	 * Negative counts move the cursor back; readHeader uses -13.
	 */
	private static void advance(int count)
	{
		GameEngine.readPos += count;
	}

	private int[] decodePixels() {

		// One int per pixel, e.g. 16x8 gives 128 entries.
		final int count = width * height;
		final int[] pixels = new int[count];

		if (bitDepth <= 8) {
			// greyscale has no palette chunk: its palette is the grey ramp set by readHeader
			final int len = paletteData == null ? 0 : paletteData.length / 3;
			for (int i = 0, p = 0; i < len; i++) {
				// OR keeps the alpha already in the entry, e.g. 0x80000000 with red FF,00,00 gives
				// 0x80FF0000.
				palette[i] |= (paletteData[p] & 0xFF) << 16
					| (paletteData[p + 1] & 0xFF) << 8
					| (paletteData[p + 2] & 0xFF);
				p += 3;
			}
			paletteData = null;
			ResourceLoader.noOp();
			// The filters must be undone before index bytes can be read as palette indices.
			unfilterIndexed();

			if (bitDepth == 8) {
				// Rows are width + 1 bytes, so d % (width + 1) == 0 exactly at filter bytes; for
				// width 4 these are d = 0, 5, 10 and so on.
				for (int s = 0, d = 0; d < scanlines.length; d++) {
					if (d % (width + 1) != 0) {
						pixels[s] = palette[scanlines[d] & 0xFF];
						s++;
					}
				}
			} else {
				// Pixels are read from the most significant bits first; at depth 2, shift takes 6,
				// 4, 2, 0 with mask 3, giving four pixels per byte.
				final int bitsLeft = 8 - bitDepth;
				final int bitMask = (1 << bitDepth) - 1;

				for (int row = 0, s = 0, j = 0; row < height; row++) {
					j++; // Skip filter byte
					int i = 0;
					while (i < width) {
						int shift = bitsLeft;
						// p is signed, but the mask removes the sign-extended bits after the
						// shift.
						byte p = scanlines[j];
						while (shift >= 0) {
							pixels[s++] = palette[p >> shift & bitMask];
							i++;
							// At row end the unused low bits of the last byte are ignored; j++
							// below moves on, so width 5 at depth 2 uses 2 data bytes per row.
							if (i >= width) {
								break;
							}
							shift -= bitDepth;
						}
						j++;
					}
				}
			}
		} else {
			// bitDepth is above 8 here only because readHeader multiplied it by bytesPerPixel,
			// e.g. 8 * 3 = 24 for truecolour.
			unfilterRows(pixels, 0, 0);
		}

		// scanlines and paletteData are both null after this, so the decoded data exists only for
		// the first call.
		scanlines = null;

		return pixels;
	}

	public static boolean isPng(byte[] data, int offset,int len) {
		// Backup current buffer
		byte[] safeBuffer = GameEngine.readBuffer;
		int safeOffset = GameEngine.readPos;
		GameEngine.readBuffer = data;
		GameEngine.readPos = offset;
		// Needs more than 8 bytes, then compares the first 8 against the PNG signature; the shared
		// cursor is restored either way.
		final boolean ret = (len > 8) && (readLong() == 0x89504E470D0A1A0AL);
		// Restore.
		GameEngine.readBuffer = safeBuffer;
		GameEngine.readPos = safeOffset;

		return ret;
	}

	/**
	 * Predicts from the neighbour closest to left + up - diag; for left 10, up 20, diag 15, p = 15
	 * and the distances 5, 5, 0 pick diag.
	 */
	private static int paeth(int left, int up, int diag) {
		int pb = left + up - diag;
		int pa = Math.abs(pb - left);
		int pc = Math.abs(pb - up);
		pb = Math.abs(pb - diag);
		return (pa <= pc && pa <= pb) ? left : (pc <= pb ? up : diag);
	}

	/**
	 * The first bpp bytes have no left neighbour and stay as they are; the byte cast wraps modulo
	 * 256, so 200 + 100 stores 44.
	 */
	private static void unfilterSub(byte[] line, final int len, final int bpp) {

		// Type=1, Sub: add predicted value (left byte) to raw value

		for (int x = bpp; x < len; x++) {
			final int prev = line[x - bpp] & 0xFF;
			final int val = (line[x] & 0xFF);
			line[x] = (byte) (val + prev);
		}
	}

	/**
	 * previousLine is all zeros for the first row, which leaves that row unchanged.
	 */
	private static void unfilterUp(byte[] line, final byte[] previousLine, final int len) {
		// Type=2, Up: add predicted value (byte in line above) to raw value

		for (int x = 0; x < len; x++) {
			final int up = previousLine[x] & 0xFF;
			final int val = line[x] & 0xFF;
			line[x] = (byte) (val + up);
		}
	}

	/**
	 * For the first bpp bytes the left value counts as 0, so only half of the byte above is added.
	 */
	private static void unfilterAverage(byte[] line, final byte[] previousLine, final int len, final int bpp) {
		// Type=3, Average: add predicted value (average of byte to left and byte above) to raw value

		for (int x = 0; x < bpp; x++) {
			final int up = (previousLine[x] & 0xFF) / 2;
			final int val = line[x] & 0xFF;
			line[x] = (byte) (val + up);
		}

		for (int x = bpp; x < len; x++) {
			final int prev = (line[x - bpp] & 0xFF);
			final int up = (previousLine[x] & 0xFF);
			final int avg = (prev + up) / 2;
			final int val = (line[x] & 0xFF);
			line[x] = (byte) (val + avg);
		}

	}

	/**
	 * With left and diag both 0, paeth(0, up, 0) returns up, so the first bpp bytes just add the
	 * byte above.
	 */
	private static void unfilterPaeth(byte[] line, final byte[] previousLine, final int len, final int bpp) {
		// Type=4, Paeth: add predicted value (Paeth predictor of byte to left, byte above, byte above-left)

		for (int x = 0; x < bpp; x++) {
			final int up = previousLine[x] & 0xFF;
			final int actual = (line[x] & 0xFF);
			line[x] = (byte) (actual + up);
		}

		for (int x = bpp; x < len; x++) {
			final int left = (line[x - bpp] & 0xFF);
			final int up = previousLine[x] & 0xFF;
			final int diag = (previousLine[x - bpp] & 0xFF);
			final int paeth = paeth(left, up, diag);
			final int val = (line[x] & 0xFF);
			line[x] = (byte) (val + paeth);
		}
	}

	/**
	 * Reads relative to the cursor without moving it.
	 */
	private static byte getByte(int offset)
	{
		return GameEngine.readBuffer[GameEngine.readPos + offset];
	}

	private static byte[] getBytes()
	{
		return GameEngine.readBuffer;
	}
	private static int getOffset()
	{
		return GameEngine.readPos;
	}

	private static byte readByte()
	{
		return GameEngine.readByte();
	}

	private static int readInt()
	{
		return GameEngine.readInt();
	}

	private static long readLong()
	{
		return GameEngine.readLong();
	}
	private static void setOffset(int offset)
	{
		GameEngine.readPos = offset;
	}

	private static void setBuffer(byte[] buffer)
	{
		GameEngine.readBuffer = buffer;
	}
	/**
	 * Handles truecolour and grey-alpha data: each row in scanlines is one filter byte plus width
	 * * bytesPerPixel bytes, and it writes one ARGB int per pixel starting at destIndex.
	 */
	private void unfilterRows(final int[] dest, final int srcIndex, int destIndex) {

		// Scanline length without the PNG filter byte
		int len = width * bytesPerPixel;

		// Starts zeroed, so it acts as the row above the first row.
		byte[] previousLine = new byte[len];
		byte[] line = new byte[len];

		int val;
		for (int y = 0, index = srcIndex; y < height;) {
			// 5 filter types
			switch (scanlines[index++]) { // Filter type at first byte of every line!
				case 0:
					// 0: filtering stops here. no more work necessary
					System.arraycopy(scanlines, index, line, 0, len);
					break;
				case 1:
					System.arraycopy(scanlines, index, line, 0, len);
					unfilterSub(line, len, bytesPerPixel);
					break;
				case 2:
					System.arraycopy(scanlines, index, line, 0, len);
					unfilterUp(line, previousLine, len);
					break;
				case 3:
					System.arraycopy(scanlines, index, line, 0, len);
					unfilterAverage(line, previousLine, len, bytesPerPixel);
					break;
				case 4:
					System.arraycopy(scanlines, index, line, 0, len);
					unfilterPaeth(line, previousLine, len, bytesPerPixel);
					break;
				default:
					// Filter values outside 0 to 4 stop the decode.
					throw new RuntimeException("invalid filter:" + scanlines[index - 1]);
			}
			int x = 0;
			// Grey plus alpha: the grey byte is copied into R, G and B.
			if (bytesPerPixel == 2) {
				for (int i = 0; i < width; i++, x += 2) {

					final int a = (0xFF & line[x + 1]);
					final int grey = (0xFF & line[x]);
					val = a << 24
						| grey << 16 | grey << 8 | grey;
					dest[destIndex++] = val;
				}
			} else if (bytesPerPixel == 3) {
				// RGB with the top byte left at 0; hasAlpha is false for this colour type.
				for (int i = 0; i < width; i++, x += 3) {

					final int r = (0xFF & line[x]);
					final int g = (0xFF & line[x + 1]);
					final int b = (0xFF & line[x + 2]);

					val = r << 16
						| g << 8 | b;
					dest[destIndex++] = val;
				}
			} else {
				// The RGBA bytes are reordered into ARGB.
				for (int i = 0; i < width; i++, x += 4) {

					final int r = (0xFF & line[x]);
					final int g = (0xFF & line[x + 1]);
					final int b = (0xFF & line[x + 2]);
					final int a = (0xFF & line[x + 3]);

					val = a << 24
						| r << 16 | g << 8 | b;
					dest[destIndex++] = val;
				}
			}
			// Next line
			y++;
			// Moves past this row's data; the filter byte was already consumed by index++.
			index += len;
			// Changing reference, avoids arraycopy.
			byte[] temp = previousLine;
			previousLine = line;
			line = temp;
		}
	}

	/** Undoes each row's filter of indexed or greyscale data in place; the readers skip the filter bytes. */
	private void unfilterIndexed() {
		// Packed row length, rounded up: width 5 at depth 2 gives (10 + 7) / 8 = 2 bytes.
		final int len = (width * bitDepth + 7) / 8;
		byte[] previousLine = new byte[len];
		byte[] line = new byte[len];
		for (int y = 0, index = 0; y < height; y++, index += len + 1) {
			System.arraycopy(scanlines, index + 1, line, 0, len);
			// Filter 0 and any value outside 1 to 4 leave the row unchanged; the filters use a
			// byte distance of 1 here.
			switch (scanlines[index]) {
				case 1:
					unfilterSub(line, len, 1);
					break;
				case 2:
					unfilterUp(line, previousLine, len);
					break;
				case 3:
					unfilterAverage(line, previousLine, len, 1);
					break;
				case 4:
					unfilterPaeth(line, previousLine, len, 1);
					break;
			}
			// Writes the result back in place so the pixel readers in decodePixels see unfiltered
			// bytes.
			System.arraycopy(line, 0, scanlines, index + 1, len);
			byte[] temp = previousLine;
			previousLine = line;
			line = temp;
		}
	}

	/**
	 * Reads one alpha byte per palette entry from the cursor without moving it; the constructor
	 * skips the chunk afterwards.
	 */
	private void readTransparency(int length) {
		for (int len = length, i = 0; i < len; i++) {
			int alpha = getByte(i) & 0xFF;
			palette[i] = (alpha << 24) | (palette[i] & 0x00ffffff);
			if (alpha != 255) {
				hasAlpha = true;
			}
		}
	}

	/**
	 * Reads the 13 IHDR bytes: width, height and five single-byte fields.
	 */
	private void readHeader(int length) {
		width = readInt();
		height = readInt();
		bitDepth = readByte();
		colorType = readByte();
		compression = readByte();
		filter = readByte();
		interlace = readByte();

		// Colour type 4 gives 2 bytes per pixel, 2 gives 3, 6 gives 4, and any other type gives 1.
		bytesPerPixel = (byte) ((colorType == 4) ? 2 : ((colorType == 2) ? 3 : ((colorType == 6) ? 4 : 1)));

		if (bytesPerPixel == 1) {

			// Depth 8 gives 256 entries.
			palette = new int[1 << bitDepth];
			for (int i = 0; i < palette.length; i++) {
					// For greyscale each entry is a grey step, e.g. depth 2 gives i * 255 / 3, so
					// entry 1 is 85 and becomes 0xFF555555.
					palette[i] |= 0xff000000 | (colorType == 0 ? i * 255 / (palette.length - 1) * 0x010101 : 0);
			}
			pixelsPerByte = 8 / bitDepth;
		} else {
			hasAlpha = (bytesPerPixel == 4 || bytesPerPixel == 2);
			// Raises bitDepth above 8 for multi-byte pixels, which sends decodePixels to
			// unfilterRows.
			bitDepth *= bytesPerPixel; // For out buffer size
		}
		// Rewinds over the 13 bytes read so the constructor's advance(size) lands on the CRC.
		advance(-13);

		int len;
		if (bytesPerPixel >= 1) {
			len = width * bytesPerPixel;
		} else {
			len = (width + pixelsPerByte - 1) / pixelsPerByte;
		}

		// One filter byte per row plus the row data: width 10 with 3 bytes per pixel and height 2
		// gives 31 * 2 = 62 bytes.
		scanlines = new byte[(len + 1) * height];
	}

	public BitmapImage toBitmap() {
		return GameEngine.createRgbImage(decodePixels(), width, height, hasAlpha);
	}

	/**
	 * Inflates length compressed bytes at the shared cursor into scanlines without moving the
	 * cursor.
	 */
	public void inflate(int length) {
		ResourceLoader.noOp();
		InputStream z = new ByteArrayInputStream(getBytes(), getOffset(), length);
		Inflater inflater = new Inflater();
		z = new InflaterInputStream(z, inflater);
		int pos = 0;
		try {
			int len = scanlines.length;
			do {
				// read may return fewer bytes than asked for, so the loop continues until
				// scanlines is full or the stream ends.
				int r = z.read(scanlines, pos, len);
				if (r == -1) {
					break;
				}
				pos += r;
				len -= r;
			} while (len > 0);
			z.close();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			// Frees the Inflater's native memory on success and on failure.
			inflater.end();
		}
	}

}
