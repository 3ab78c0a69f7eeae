/*
 * Reads values through GameEngine's byte stream; readShort is little-endian, so bytes 0x34 then
 * 0x12 give 0x1234 through combineBytes(high, low).
 */
package unnamed;

public class DataReader {

  public static final short combineBytes(byte b1, byte b2) {
    return (short)((((short)(0x00)|(b1&0xFF)) << 8) | (b2&0xFF));
  }

  
  public boolean readBoolean() {
    return GameEngine.readBoolean();
  }

  public byte readByte() {
    return GameEngine.readByte();
  }

  public short readShort() {
    // low byte comes first
    byte low = GameEngine.readByte();
    return combineBytes(GameEngine.readByte(), low);
  }

}
