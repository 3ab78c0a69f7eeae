/*
 * Reads tagged chunks of an RP container from a DataInputStream. read takes a four-character id
 * and dispatches: VFSO goes to ResourceIndex, RPHe and FSLM become plain chunks, and any other id
 * throws. Each chunk then reads its size, version and body, and keeps the body in a memory buffer
 * that toByteArray returns.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RpChunk {
  /**
   * Four characters packed big-endian with the first in the top byte; for example, 'V','F','S','O'
   * gives 0x5646534F.
   */
  public static final int MAGIC_RPHEADER = RpChunk.fourCc('%', 'R', 'P', '%');
  public static final int TYPE_VFSO = RpChunk.fourCc('V', 'F', 'S', 'O');
  public static final int TYPE_FSLM = RpChunk.fourCc('F', 'S', 'L', 'M');
  public static final int TYPE_RPHE = RpChunk.fourCc('R', 'P', 'H', 'e');

  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  private final DataOutputStream out = new DataOutputStream(buffer);
  protected int version = 0x00000001;
  private final int chunkId;

  public RpChunk(final int id, final DataInputStream inData) throws IOException {
    this.chunkId = id;
    // After the id come a 4-byte size, a 4-byte version and exactly size body bytes. readFully
    // throws EOFException if the stream ends early, and a negative size fails at array creation.
    final int chunkSize = inData.readInt();
    this.version = inData.readInt();

    final byte[] body = new byte[chunkSize];
    inData.readFully(body);

    this.out.write(body);
  }

  public static int fourCc(final char a, final char b, final char c, final char d) {
    return a << 24 | b << 16 | c << 8 | d;
  }

  public static RpChunk read(final DataInputStream inData) throws IOException {
    final int chunkId = inData.readInt();
    final RpChunk chunk;

    if (RpChunk.TYPE_VFSO == chunkId) {
      chunk = new ResourceIndex(inData);
    } else if (RpChunk.TYPE_RPHE == chunkId) {
      chunk = new RpChunk(RpChunk.TYPE_RPHE, inData);
    } else if (RpChunk.TYPE_FSLM == chunkId) {
      chunk = new RpChunk(RpChunk.TYPE_FSLM, inData);
    } else {
      throw new IOException("Unknown RP chunk id '" + RpChunk.idToString(chunkId) + "'");
    }

    return chunk;
  }

  public static String idToString(final int id) {
    final byte[] name = new byte[4];

    for (int i = 0; i < name.length; i++) {
      // Inverse of fourCc: index 0 takes bits 31 to 24 and index 3 takes bits 7 to 0, then the
      // bytes are decoded with the platform default charset.
      name[i] = (byte)(id >> 8 * (3 - i) & 0xff);
    }

    return new String(name);
  }

  public byte[] toByteArray() {
    return this.buffer.toByteArray();
  }

  public boolean matchesId(final int id) {
    return this.chunkId == id;
  }
}
