package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourceLoader {

    static boolean[] flagBits;

    static byte[] entryTypes;

    static short[] entryValues;

    private static char keyPrefix = 0;
    private static int chunkOffset;
    private static final ResourceCache cache = new ChunkedResourceCache();

    private ResourceLoader() {
    }

    // Swaps the PNG palette data in the buffer with the given bytes, in place
    public static void swapChunk(byte[] buffer, int offset, byte[] chunk) {
        if (chunk != null) {
            DataInputStream stream = byteStream(buffer, offset, buffer.length - offset);
            try {
                int length = findChunkLength(stream);
                if (length != -1) {
                    int position = offset + chunkOffset;
                    for (int i = 0; i < chunk.length; i++) {
                        byte tmp = buffer[position];
                        buffer[position] = chunk[i];
                        chunk[i] = tmp;
                        position++;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    // Reads the palette data together with its CRC
    private static byte[] readChunk(int offset, DataInputStream stream) {
        byte[] chunk = null;
        try {
            int chunkLength = findChunkLength(stream);
            if (chunkLength >= 0) {
                chunk = new byte[chunkLength + 4];
                stream.readFully(chunk);
            }
        } catch (Exception ignored) {
        }
        return chunk;
    }

    public static Sprite2[] loadEntries(int index, byte[] buffer) {
        return parseEntries(index, buffer, openStream(index), null);
    }

    private static Sprite2[] parseEntries(int index, byte[] buffer, DataInputStream primaryStream, DataInputStream secondaryStream) {
        try {
            keyPrefix = (char) ((index & 0xfc00) | primaryStream.readChar());
            primaryStream.readByte();

            int imageDataLength = primaryStream.readShort() - 4;
            byte[] descriptorData = new byte[imageDataLength];

            char flagsLow = primaryStream.readChar();
            char flagsHigh = primaryStream.readChar();
            primaryStream.readFully(descriptorData);

            if (flagBits == null) {
                ResourceLoader.noOp();
                flagBits = new boolean[20];
                entryTypes = new byte[10];
                entryValues = new short[10];
            }

            int flag = 0x8000;
            for (int i = 0; i < 4; i++) {
                flagBits[i + 16] = (flagsHigh & flag) != 0;
                flag >>= 1;
            }

            int spriteCount = flagsHigh & 0xfff;

            for (int i = 0; i < 16; i++) {
                flagBits[i] = ((flagsLow >> i) & 1) == 0;
            }

            int typeIndex = 0;
            int flagIndex = 5;
            for (int section = 0; section < 3; section++) {
                int entriesInSection = section == 0 ? 2 : 4;
                for (int i = 0; i < entriesInSection; i++) {
                    if (flagBits[section] && flagBits[flagIndex++]) {
                        entryTypes[typeIndex++] = 2;
                    } else if (flagBits[section]) {
                        entryTypes[typeIndex++] = 1;
                    } else {
                        entryTypes[typeIndex++] = 0;
                    }
                }
            }

            ResourceLoader.noOp();

            Sprite2[] sprites = new Sprite2[spriteCount];
            for (int i = 0; i < spriteCount; i++) {
                sprites[i] = new Sprite2();
            }

            Sprite2.assignImage(sprites, keyPrefix, buffer, secondaryStream);
            for (int spriteIndex = 0; spriteIndex < spriteCount; spriteIndex++) {
                int offset = 0;
                for (int valueIndex = 0; valueIndex < entryValues.length; valueIndex++) {
                    int value = 0;
                    int type = entryTypes[valueIndex] - 1;
                    if (type >= 0) {
                        int arrayIndex = offset + (spriteIndex << type);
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

    public static Sprite2[] loadEntriesUnbuffered(int index) {
        return loadEntries(index, null);
    }

    public static byte[] readEntryBytes(int index) {
        DataInputStream stream = openStream(index);
        byte[] bytes = readChunk(index, stream);
        return bytes;
    }

    public static int getEntryLength(int index) {
        return cache.getEntryLength(index);
    }

    public static DataInputStream openStream(int index) {
        DataInputStream stream = cache.openEntry(index);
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

    public static CompressedStrings openStreamWithSize(int index) {
        DataInputStream stream = openStream(index);
        int size = getSize(index);
        return new CompressedStrings(stream, size);
    }

    private static int findChunkLength(DataInputStream stream) throws IOException {
        stream.skipBytes(8);
        chunkOffset = 8;
        int length = -1;
        while (true) {
            int chunkSize = stream.readInt();
            int chunkId = stream.readInt();
            chunkOffset += 8;
            // "PLTE"
            if (1347179589 == chunkId) {
                length = chunkSize;
                break;
            }
            // "IEND"
            if (1229278788 == chunkId) {
                break;
            }
            stream.skipBytes(chunkSize + 4);
            chunkOffset = chunkOffset + chunkSize + 4;
        }
        return length;
    }

    public static BitmapImage loadImage(int index, byte[] buffer) {
        return cache.loadImage(index, buffer);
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
