/*
 * Extends the pack cache with a chunked pack format: for the pack numbers selected by the bit mask
 * in openPack, the part-0 file holds a magic marker, a version and a table of tagged chunks. The
 * RPHE chunk is fed to the inherited readHeader; then either a VFSO chunk becomes an index that
 * maps each entry to its own part file, extension and offset, or an FSLM chunk lists part sizes
 * whose files are concatenated into the data buffer. Later lookups in getResourceName, loadImage
 * and readBytes use the index when one was loaded and defer to the superclass otherwise.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ChunkedResourceCache extends MediaCache {

    private RpChunk[] chunks;
    private ResourceIndex index;

    /**
     * FSLM layout is an int total size, an int part count, then one int size per part. Parts are
     * read from files numbered 1 to count, each appended at the running offset; sizes 100 and 50
     * fill data[0..100) from part 1 and data[100..150) from part 2.
     */
    private void loadDataChunks(int pack) throws IOException {
        RpChunk chunk = getChunk(RpChunk.TYPE_FSLM);
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(chunk.toByteArray()));
        // Marks the entries as living in the shared data buffer rather than in separate files.
        dataLoaded = true;
        data = new byte[stream.readInt()];
        int count = stream.readInt();
        int[] chunkSizes = new int[count];
        for (int part = 0; part < count; part++) {
            chunkSizes[part] = stream.readInt();
        }
        int offset = 0;
        for (int part = 0; part < chunkSizes.length; part++) {
            DataInputStream dataStream = openResourceStream(getResourcePath(pack, part + 1));
            try {
                dataStream.readFully(data, offset, chunkSizes[part]);
            } finally {
                dataStream.close();
            }
            offset += chunkSizes[part];
        }
    }

    private boolean hasChunk(int id) {
        return findChunk(id) != null;
    }

    /**
     * Linear scan of the chunk table; the first matching chunk wins and null means no match.
     */
    private RpChunk findChunk(int id) {
        RpChunk chunk = null;
        for (int i = 0; i < chunks.length; i++) {
            RpChunk candidate = chunks[i];
            if (candidate.matchesId(id)) {
                chunk = candidate;
                break;
            }
        }
        return chunk;
    }

    /**
     * Entries are then read from their own files rather than from a shared buffer. The VFSO chunk
     * object itself is cast to ResourceIndex, so RpChunk.read must have produced that subtype for
     * it.
     */
    private void loadIndex() throws IOException {
        dataLoaded = false;
        index = (ResourceIndex) getChunk(RpChunk.TYPE_VFSO);
    }

    /**
     * Expects an int marker equal to the RP header magic followed by a 16-bit version that must be
     * 4; either mismatch raises IOException.
     */
    private void checkHeader(DataInputStream stream) throws IOException {
        int marker = stream.readInt();
        if (marker != RpChunk.MAGIC_RPHEADER) {
            throw new IOException("Invalid chunked RP file marker, expecting '" + getString(RpChunk.MAGIC_RPHEADER) + "' instead of '" + getString(marker) + "'");
        }
        char version = stream.readChar();
        if (version != 4) {
            throw new IOException("Invalid RP version, expecting '4' instead of '" + version + "'");
        }
    }

    /**
     * The count is an unsigned 16-bit value, so the table holds at most 65535 chunks; any previous
     * table is replaced.
     */
    private void readChunkTable(DataInputStream stream) throws IOException {
        char count = stream.readChar();
        chunks = new RpChunk[count];
        for (int i = 0; i < count; i++) {
            chunks[i] = RpChunk.read(stream);
        }
    }

    private void closeQuietly(DataInputStream stream) {
        try {
            stream.close();
        } catch (Exception ignored) {
        }
    }

    // Turns a chunk id into its four characters, lowest byte first
    private static String getString(int id) {
        byte[] bytes = new byte[4];
        for (int j = 0; j < 4; j++) {
            bytes[j] = (byte) ((id >> (j * 8)) & 255);
        }
        return new String(bytes);
    }

    @Override
    public String getResourceName(int i) {
        ensurePackLoaded(i);
        return index != null ? buildResourcePath(currentPack, index.getPart(i), index.getExtension(i)) : super.getResourceName(i);
    }

    @Override
    public DataInputStream openPack(int pack) {
        DataInputStream dataStream;
        // Cleared first so a pack without VFSO, or a failed load, keeps no index from the previous
        // pack.
        chunks = null;
        index = null;
        // resource packs stored in the chunked format
        if ((pack <= 32 ? (1 << (pack - 1)) & 3086221310L : (1 << (pack - 33)) & 32762) != 0) {
            String path = getResourcePath(pack, 0);
            // The flag is true only while the part-0 file is being opened.
            loadingHeader = true;
            DataInputStream headerStream = openResourceStream(path);
            loadingHeader = false;
            try {
                checkHeader(headerStream);
                readChunkTable(headerStream);
                RpChunk headerChunk = getChunk(RpChunk.TYPE_RPHE);
                // Tells readHeader not to expect a data block after the flags; data for these
                // packs comes from the FSLM part files instead.
                hasDataBlock = false;
                readHeader(new DataInputStream(new ByteArrayInputStream(headerChunk.toByteArray())));
                if (hasChunk(RpChunk.TYPE_VFSO)) {
                    loadIndex();
                } else {
                    loadDataChunks(pack);
                }
                closeQuietly(headerStream);
                // The chunk table is only needed while loading. A null return means no header
                // stream is handed back, since sizes, flags and data were already loaded here.
                chunks = null;
                dataStream = null;
            } catch (Exception e) {
                closeQuietly(headerStream);
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
        } else {
            dataStream = super.openPack(pack);
        }
        return dataStream;
    }

    /**
     * Turns a missing chunk into an IOException naming the chunk id.
     */
    public RpChunk getChunk(int id) throws IOException {
        RpChunk chunk = findChunk(id);
        if (chunk == null) {
            throw new IOException("Missing RP chunk '" + RpChunk.idToString(id) + "'");
        }
        return chunk;
    }

    @Override
    public BitmapImage loadImage(int i, byte[] palette) {
        ensurePackLoaded(i);
        BitmapImage image = null;
        if (palette == null && index != null) {
            // Keeps only the entry number within the pack, 0 to 1023.
            i &= 1023;
            if (index.getOffset(i) == 0) {
                try {
                    image = BitmapImage.createImage(buildResourcePath(currentPack, index.getPart(i), index.getExtension(i)));
                } catch (IOException e) {
                    throw new RuntimeException(e.toString());
                }
            }
        }
        return image != null ? image : super.loadImage(i, palette);
    }

    @Override
    protected void readBytes(int i, byte[] buffer) {
        if (index != null) {
            DataInputStream dataStream = openResourceStream(getResourceName(i));
            try {
                int offset = index.getOffset(i);
                if (offset != 0) {
                    dataStream.skipBytes(offset);
                }
                dataStream.readFully(buffer, 0, buffer.length);
            } catch (Exception e) {
                closeQuietly(dataStream);
                throw new RuntimeException(e.toString());
            }
            closeQuietly(dataStream);
        } else {
            super.readBytes(i, buffer);
        }
    }
}
