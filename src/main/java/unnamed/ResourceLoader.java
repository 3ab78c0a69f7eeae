/*
 * Static facade over one ChunkedResourceCache that serves images, byte arrays, strings, palettes
 * and sprite sets by global index. findPaletteLength walks PNG chunks up to the palette and leaves
 * the palette's byte offset in the static paletteOffset, which swapPalette reads immediately
 * afterwards. parseSprites decodes a sprite descriptor block into Sprite2 objects, reusing static
 * scratch arrays, so each call overwrites the previous contents.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourceLoader {

    /**
     * Scratch flags for parseSprites: 0 to 15 come from the low flag word, 16 to 19 from the top
     * bits of the high word.
     */
    static boolean[] flagBits;

    /**
     * Per-field byte width for the 10 sprite fields: 0 absent, 1 or 2 bytes.
     */
    static byte[] valueSizes;

    /**
     * Reused buffer passed to each Sprite2.load; its contents are overwritten for each sprite.
     */
    static short[] entryValues;

    private static char imageIndex = 0;
    private static int paletteOffset;
    private static final ResourceCache cache = new ChunkedResourceCache();

    private ResourceLoader() {
    }

    // Swaps the PNG palette data in the buffer with the given bytes, in place
    public static void swapPalette(byte[] buffer, int offset, byte[] palette) {
        if (palette != null) {
            DataInputStream stream = byteStream(buffer, offset, buffer.length - offset);
            try {
                int length = findPaletteLength(stream);
                if (length != -1) {
                    // paletteOffset counts from the PNG start: 8 signature bytes, then 8 per chunk
                    // header plus each skipped chunk's body and CRC.
                    int position = offset + paletteOffset;
                    for (int i = 0; i < palette.length; i++) {
                        byte tmp = buffer[position];
                        buffer[position] = palette[i];
                        palette[i] = tmp;
                        position++;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    // Reads the palette data together with its CRC
    private static byte[] readPaletteChunk(int index, DataInputStream stream) {
        byte[] palette = null;
        try {
            int paletteLength = findPaletteLength(stream);
            if (paletteLength >= 0) {
                palette = new byte[paletteLength + 4];
                stream.readFully(palette);
            }
        } catch (Exception ignored) {
        }
        return palette;
    }

    public static Sprite2[] loadSprites(int index, byte[] palette) {
        return parseSprites(index, palette, openStream(index), null);
    }

    /**
     * Layout: a char image id, one skipped byte, a short length that also counts the two flag
     * chars (hence minus 4), the low and high flag chars, then the descriptor bytes. Any exception
     * yields null.
     */
    private static Sprite2[] parseSprites(int index, byte[] palette, DataInputStream primaryStream, DataInputStream secondaryStream) {
        try {
            // The top 6 bits of the index keep the pack number; the image id from the stream fills
            // the low bits.
            imageIndex = (char) ((index & 0xfc00) | primaryStream.readChar());
            primaryStream.readByte();

            int descriptorLength = primaryStream.readShort() - 4;
            byte[] descriptorData = new byte[descriptorLength];

            char flagsLow = primaryStream.readChar();
            char flagsHigh = primaryStream.readChar();
            primaryStream.readFully(descriptorData);

            if (flagBits == null) {
                ResourceLoader.noOp();
                flagBits = new boolean[20];
                valueSizes = new byte[10];
                entryValues = new short[10];
            }

            // The top 4 bits of the high word go to flagBits 16 to 19, most significant first; the
            // low 12 bits are the sprite count, so 0x8005 sets flagBits[16] and gives 5 sprites.
            int flag = 0x8000;
            for (int i = 0; i < 4; i++) {
                flagBits[i + 16] = (flagsHigh & flag) != 0;
                flag >>= 1;
            }

            int spriteCount = flagsHigh & 0xfff;

            // Low-word bits are inverted: a clear bit sets the flag true.
            for (int i = 0; i < 16; i++) {
                flagBits[i] = ((flagsLow >> i) & 1) == 0;
            }

            // The 10 fields fall into three sections of 2, 4 and 4. flagBits 0 to 2 mark a section
            // present; because of the short-circuit, a per-field width flag is consumed from
            // flagBits 5 onward only for present sections, and a set one means 2 bytes.
            int typeIndex = 0;
            int flagIndex = 5;
            for (int section = 0; section < 3; section++) {
                int entriesInSection = section == 0 ? 2 : 4;
                for (int i = 0; i < entriesInSection; i++) {
                    if (flagBits[section] && flagBits[flagIndex++]) {
                        valueSizes[typeIndex++] = 2;
                    } else if (flagBits[section]) {
                        valueSizes[typeIndex++] = 1;
                    } else {
                        valueSizes[typeIndex++] = 0;
                    }
                }
            }

            ResourceLoader.noOp();

            Sprite2[] sprites = new Sprite2[spriteCount];
            for (int i = 0; i < spriteCount; i++) {
                sprites[i] = new Sprite2();
            }

            Sprite2.assignImage(sprites, imageIndex, palette, secondaryStream);
            // Descriptor data is column-wise: each field stores all sprites' values contiguously.
            // With 3 sprites and a 1-byte field at offset 0, sprite 1 reads byte 1, and offset
            // becomes 1 + 2 = 3, the start of the next column; for a 2-byte field, sprite 1 reads
            // at 2, and offset becomes 2 + 4 = 6.
            for (int spriteIndex = 0; spriteIndex < spriteCount; spriteIndex++) {
                int offset = 0;
                for (int valueIndex = 0; valueIndex < entryValues.length; valueIndex++) {
                    int value = 0;
                    int type = valueSizes[valueIndex] - 1;
                    if (type >= 0) {
                        int arrayIndex = offset + (spriteIndex << type);
                        // One-byte values are sign-extended for fields 0, 1, 6 and 7 and unsigned
                        // for the rest; absent fields stay 0.
                        if (type == 0) {
                            value = descriptorData[arrayIndex];
                            if (valueIndex > 1 && valueIndex != 6 && valueIndex != 7) {
                                value &= 255;
                            }
                        } else {
                            value = (descriptorData[arrayIndex] & 255) << 8
                                    | descriptorData[arrayIndex + 1] & 255;
                        }
                        offset = arrayIndex + ((spriteCount - spriteIndex) << type);
                    }
                    entryValues[valueIndex] = (short) value;
                }
                sprites[spriteIndex].load(entryValues);
            }

            return sprites;
        } catch (Exception e) {
            return null;
        }
    }

    public static Sprite2[] getSprites(int index) {
        return loadSprites(index, null);
    }

    public static byte[] readPalette(int index) {
        DataInputStream stream = openStream(index);
        return readPaletteChunk(index, stream);
    }

    public static int seekEntry(int index) {
        return cache.seekEntry(index);
    }

    public static DataInputStream openStream(int index) {
        DataInputStream stream = cache.openEntry(index);
        // Marks the start so later readers can reset back to the beginning of the entry.
        if (stream.markSupported()) {
            stream.mark(0);
        }
        return stream;
    }

    public static byte getEntryFlags(int index) {
        return cache.getEntryFlags(index);
    }

    static String getEntryName(int index) {
        return cache.getResourceName(index);
    }

    public static CompressedStrings loadStrings(int index) {
        DataInputStream stream = openStream(index);
        int size = getSize(index);
        return new CompressedStrings(stream, size);
    }

    /**
     * Expects the stream at the PNG signature. Returns the palette length in bytes, or -1 if IEND
     * comes first; running off the end throws EOFException from readInt.
     */
    private static int findPaletteLength(DataInputStream stream) throws IOException {
        stream.skipBytes(8);
        paletteOffset = 8;
        int length = -1;
        while (true) {
            int chunkSize = stream.readInt();
            int chunkId = stream.readInt();
            paletteOffset += 8;
            // "PLTE"
            if (1347179589 == chunkId) {
                length = chunkSize;
                break;
            }
            // "IEND"
            if (1229278788 == chunkId) {
                break;
            }
            // Skips the chunk body plus its 4-byte CRC.
            stream.skipBytes(chunkSize + 4);
            paletteOffset = paletteOffset + chunkSize + 4;
        }
        return length;
    }

    public static BitmapImage loadImage(int index, byte[] palette) {
        return cache.loadImage(index, palette);
    }

    public static void clearCache() {
        cache.clear();
    }

    public static void noOp() {
    }

    public static BitmapImage imageFromBytes(byte[] buffer, int offset, int length) {
        noOp();
        BitmapImage image = BitmapImage.createImage(buffer, offset, length);
        noOp();
        return image;
    }

    public static DataInputStream byteStream(byte[] buffer, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(buffer, offset, length));
    }

    public static byte[] getBytes(int index) {
        return cache.getBytes(index);
    }

    public static BitmapImage getImage(int index) {
        return loadImage(index, null);
    }

    public static int getSize(int index) {
        return cache.getSize(index);
    }
}
