/*
 * Loads numbered resource packs from "/res/raw" on the classpath and serves their entries. A
 * global index puts the pack number above bit 10 and the entry in the low 10 bits, so 2053 means
 * pack 2, entry 5. ensurePackLoaded swaps in a pack by reading its header (entry sizes, flags and
 * optionally the whole data block). Entries are then either sliced from the shared data array at
 * offsets summed from the sizes, or read from per-entry files when dataLoaded is false.
 * currentPack and pathBuilder are static, so every instance shares them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public class ResourceCache {

    /**
     * -1 means nothing is loaded; readHeader sets 0 while loading, and ensurePackLoaded then
     * stores the real pack number.
     */
    protected static int currentPack = -1;
    /**
     * Reused by buildResourcePath and openResourceStream; each call resets its length first.
     */
    private static StringBuffer pathBuilder = new StringBuffer(8);
    protected boolean hasDataBlock;
    protected boolean dataLoaded;
    protected boolean loadingHeader;
    protected int[] sizes;
    protected byte[] data;
    protected byte[] flags;

    /**
     * Builds "/res/raw/rp", the pack number, then "part" and the part number unless part is -1,
     * then a dot and the extension, with "rp" when it is null; numbers are written by
     * GameEngine.appendNumber.
     */
    protected String buildResourcePath(int pack, int part, String extension) {
        pathBuilder.setLength(0);
        pathBuilder.append("/res/raw");
        pathBuilder.append('/');
        pathBuilder.append("rp");
        GameEngine.appendNumber(pathBuilder, pack);
        if (part != -1) {
            pathBuilder.append("part");
            GameEngine.appendNumber(pathBuilder, part);
        }
        pathBuilder.append('.');
        String suffix = extension == null ? "rp" : extension;
        pathBuilder.append(suffix);
        return pathBuilder.toString();
    }

    public int seekEntry(int index) {
        // Points GameEngine's shared read buffer and position at the entry and returns its size;
        // callers then read from GameEngine.readBuffer.
        ensurePackLoaded(index);
        int localIndex = index & 1023;
        GameEngine.readBuffer = getEntryData(localIndex);
        GameEngine.readPos = getEntryOffset(localIndex);
        return sizes[localIndex];
    }

    public DataInputStream openEntry(int index) {
        ensurePackLoaded(index);
        int localIndex = index & 1023;
        return ResourceLoader.byteStream(getEntryData(localIndex), getEntryOffset(localIndex), sizes[localIndex]);
    }

    public byte getEntryFlags(int index) {
        ensurePackLoaded(index);
        return flags[index & 1023];
    }

    void resetExtra() {
    }

    public String getResourceName(int index) {
        // Names a separate per-entry file only when entries aren't in the shared buffer; otherwise
        // returns null.
        return !dataLoaded ? getResourcePath(index >> 10, index & 1023) : null;
    }

    public DataInputStream openPack(int pack) {
        // In the base layout the whole pack is a single file, so the header is followed by a data
        // block that readHeader loads.
        dataLoaded = true;
        hasDataBlock = true;
        return openResourceStream(getResourcePath(pack, -1));
    }

    /**
     * The offset is the sum of the sizes of all earlier entries: with sizes {10, 20, 5}, entry 2
     * starts at 30. It is 0 when entries live in separate files.
     */
    public int getEntryOffset(int index) {
        ensurePackLoaded(index);
        int localIndex = index & 1023;
        if (dataLoaded) {
            int offset = 0;
            int i;
            for (i = localIndex; i - 1 >= 0; i--) {
                offset += sizes[i - 1];
            }
            return offset;
        }
        return 0;
    }

    public byte[] getEntryData(int index) {
        ensurePackLoaded(index);
        // Returns the shared data buffer itself when loaded, or a fresh copy of the single entry
        // read via getBytes.
        return dataLoaded ? data : getBytes(index);
    }

    public void ensurePackLoaded(int index) {
        int pack = index >> 10;
        // Indexes in pack 0 never trigger a load, which is why internal callers can pass local
        // entry numbers.
        if (pack != 0 && pack != currentPack) {
            clear();
            if (pack > 0) {
                try {
                    ResourceLoader.noOp();
                    DataInputStream stream = openPack(pack);
                    if (stream != null) {
                        readHeader(stream);
                        stream.close();
                    }
                    ResourceLoader.noOp();
                    ResourceLoader.noOp();
                } catch (Exception ignored) {
                }
                currentPack = pack;
            }
        }
    }

    /**
     * The palette is swapped into the pixel bytes in place before decoding and swapped back
     * afterwards; because the swap is an exchange, the second call restores both the shared buffer
     * and the caller's palette array.
     */
    public BitmapImage loadImage(int index, byte[] palette) {
        ensurePackLoaded(index);
        int localIndex = index & 1023;
        byte[] pixelData = getEntryData(localIndex);
        int offset = getEntryOffset(localIndex);
        ResourceLoader.swapPalette(pixelData, offset, palette);
        BitmapImage image = ResourceLoader.imageFromBytes(pixelData, offset, sizes[localIndex]);
        ResourceLoader.swapPalette(pixelData, offset, palette);
        return image;
    }

    public void clear() {
        sizes = null;
        flags = null;
        data = null;
        currentPack = -1;
        resetExtra();
        ResourceLoader.noOp();
        // Only a hint to the VM to reclaim the dropped arrays.
        System.gc();
        System.runFinalization();
    }

    protected void readBytes(int index, byte[] buffer) {
        // Reads a whole entry file of the current pack into the buffer; the stream is always
        // closed.
        DataInputStream stream = openResourceStream(getResourcePath(currentPack, index));
        try {
            stream.readFully(buffer, 0, buffer.length);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Layout: a flag byte, an unsigned 16-bit entry count, one big-endian size per entry, one flag
     * byte per entry, then, when hasDataBlock is set, an int length and the data. Any failure
     * clears everything and returns false.
     */
    public boolean readHeader(DataInputStream stream) {
        clear();
        currentPack = 0;
        try {
            // each entry size is stored big-endian in 2 or 4 bytes
            int bytesPerEntry = (stream.read() & 1) + 1 << 1;
            char entryCount = stream.readChar();
            byte[] headerBytes = new byte[bytesPerEntry * entryCount];
            stream.readFully(headerBytes);
            sizes = new int[entryCount];
            int totalSize = 0;
            int byteIndex = 0;
            for (int entry = 0; entry < entryCount; entry++) {
                // Bytes are taken most significant first: 00 00 01 2C gives 300.
                for (int shift = bytesPerEntry - 1; shift >= 0; byteIndex++) {
                    sizes[entry] |= (headerBytes[byteIndex] & 255) << (shift << 3);
                    shift--;
                }
                totalSize += sizes[entry];
            }
            flags = new byte[entryCount];
            stream.readFully(flags);
            if (hasDataBlock) {
                data = new byte[stream.readInt()];
                stream.readFully(data);
            }
            return true;
        } catch (Exception e) {
            clear();
            return false;
        }
    }

    /**
     * Always returns a fresh array, copied from the shared buffer or read from the entry's own
     * file.
     */
    public byte[] getBytes(int index) {
        ensurePackLoaded(index);
        int localIndex = index & 1023;
        ResourceLoader.noOp();
        byte[] copy = new byte[sizes[localIndex]];
        if (dataLoaded) {
            System.arraycopy(data, getEntryOffset(localIndex), copy, 0, copy.length);
        } else {
            readBytes(localIndex, copy);
        }
        return copy;
    }

    public int getSize(int index) {
        ensurePackLoaded(index);
        return sizes[index & 1023];
    }

    public DataInputStream openResourceStream(String path) {
        // The path is lowercased and prefixed with "/res/raw" when missing, so "Rp3.rp" becomes
        // "/res/raw/rp3.rp"; null is returned when the resource isn't found.
        String absolutePath = path.toLowerCase();
        if (!absolutePath.startsWith("/res/raw")) {
            StringBuffer sb = pathBuilder;
            sb.setLength(0);
            sb.append("/res/raw");
            if (!absolutePath.startsWith("/")) {
                sb.append('/');
            }
            sb.append(absolutePath);
            absolutePath = sb.toString();
        }
        InputStream stream = getClass().getResourceAsStream(absolutePath);
        return stream != null ? new DataInputStream(stream) : null;
    }

    protected String getResourcePath(int pack, int part) {
        return buildResourcePath(pack, part, null);
    }
}
