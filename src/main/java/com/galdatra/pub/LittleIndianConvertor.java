/*
 * Writes primitives and primitive arrays into a byte array least significant byte first and reads
 * them back, through one lazily created shared instance. Every method that writes or reads several
 * bytes returns the index of the last byte it touched, not the next free one, so callers add one
 * before the next field; Structure checks exactly this against beginIndex + byteSize() - 1. The
 * array methods are built on the scalar ones.
 */
package com.galdatra.pub;

public class LittleIndianConvertor
    implements Convertor {

  private LittleIndianConvertor() {
    super();
  }
  private static LittleIndianConvertor instance = null;
  /**
   * The null check is unsynchronized; the class keeps no per-instance state, so any instance
   * created converts identically.
   */
  public static LittleIndianConvertor getInstance(){
    if(instance == null){
      instance = new LittleIndianConvertor();
    }
    return instance;
  }
  public int fill(byte i, byte[] buffer, int beginIndex) {
    buffer[beginIndex] = i;
    return beginIndex;
  }

  /**
   * For 0x1234 at index 10, writes 0x34 to 10 and 0x12 to 11 and returns 11.
   */
  public int fill(short i, byte[] buffer, int beginIndex) {
    buffer[beginIndex++] = (byte) ( (i & 0x00ff));
    buffer[beginIndex] = (byte) ( (i & 0xff00) >> 8);
    return beginIndex;
  }

  public int fill(int i, byte[] buffer, int beginIndex) {
    buffer[beginIndex++] = (byte) ( (i & 0x000000ff));
    buffer[beginIndex++] = (byte) ( (i & 0x0000ff00) >>  8);
    buffer[beginIndex++] = (byte) ( (i & 0x00ff0000) >> 16);
    buffer[beginIndex] = (byte) ( (i & 0xff000000) >> 24);
    return beginIndex;
  }

  public int fill(long i, byte[] buffer, int beginIndex) {
    buffer[beginIndex++] = (byte) ( (i & 0x000000ffL));
    buffer[beginIndex++] = (byte) ( (i & 0x0000ff00L) >>  8);
    buffer[beginIndex++] = (byte) ( (i & 0x00ff0000L) >> 16);
    buffer[beginIndex++] = (byte) ( (i & 0xff000000L) >> 24);
    buffer[beginIndex++] = (byte) ( (i & 0xff00000000L) >> 32);
    buffer[beginIndex++] = (byte) ( (i & 0xff0000000000L) >> 40);
    buffer[beginIndex++] = (byte) ( (i & 0xff000000000000L) >> 48);
    buffer[beginIndex] = (byte) ( (i & 0xff00000000000000L) >> 56);
    return beginIndex;
  }

  /**
   * An empty src writes nothing and returns beginIndex - 1, keeping the last-index convention.
   */
  public int fill(byte[] src, byte[] buffer, int beginIndex) {
    System.arraycopy(src, 0, buffer, beginIndex, src.length);
    return beginIndex + src.length - 1;
  }

  /**
   * Each scalar fill returns its last byte, the increment moves to the next free byte, and the
   * final decrement steps back; three ints from 0 return 11, an empty array returns beginIndex -
   * 1.
   */
  public int fill(int[] src, byte[] buffer, int beginIndex) {
    for (int i = 0; i < src.length; i++) {
      beginIndex = fill(src[i], buffer, beginIndex);
      beginIndex++;
    }
    beginIndex--;
    return beginIndex;
  }

  public int fill(short[] src, byte[] buffer, int beginIndex) {
    for (int i = 0; i < src.length; i++) {
      beginIndex = fill(src[i], buffer, beginIndex);
      beginIndex++;
    }
    beginIndex--;
    return beginIndex;
  }

  public byte getByte(byte[] buffer, int beginIndex) {
    return buffer[beginIndex];
  }

  /**
   * The high byte is left unmasked because the cast to short drops the sign-extended upper bits;
   * bytes 0x34, 0x12 give 0x1234.
   */
  public short getShort(byte[] buffer, int beginIndex) {
    return (short) ( (buffer[beginIndex] & 0x00ff) |
                    ( (buffer[beginIndex + 1]) << 8));
  }

  /**
   * Each byte is sign-extended to int before shifting, so each term is masked to its own byte
   * lane; byte 0x80 at +1 becomes 0xFFFF8000 after the shift and 0x00008000 after the mask.
   */
  public int getInteger(byte[] buffer, int beginIndex) {
    return ( ( (buffer[beginIndex] & 0x000000ff)) |
                  (0x0000ff00 & ( (buffer[beginIndex + 1]) << 8)) |
                  (0x00ff0000 & ( (buffer[beginIndex + 2]) << 16)) |
                  (0xff000000 & ( (buffer[beginIndex + 3]) << 24)));

  }

  public long getLong(byte[] buffer, int beginIndex) {
    // the upper four bytes are widened to long before shifting
    return ( (buffer[beginIndex] & 0x00000000000000ffL) |
                   (0x000000000000ff00L & ( (buffer[beginIndex + 1]) << 8)) |
                   (0x0000000000ff0000L & ( (buffer[beginIndex + 2]) << 16)) |
                   (0x00000000ff000000L & ( (buffer[beginIndex + 3]) << 24)) |
                   (0x000000ff00000000L & ( ((long) buffer[beginIndex + 4]) << 32)) |
                   (0x0000ff0000000000L & ( ((long) buffer[beginIndex + 5]) << 40)) |
                   (0x00ff000000000000L & ( ((long) buffer[beginIndex + 6]) << 48)) |
                   (0xff00000000000000L & ( ((long) buffer[beginIndex + 7]) << 56)));

  }

  public int getBytes(byte[] dest, byte[] buffer, int beginIndex) {
    System.arraycopy(buffer, beginIndex, dest, 0, dest.length);
    return beginIndex + dest.length - 1;
  }

  /**
   * getInteger returns a value, not an index, so the loop advances by 4 itself; two ints from
   * index 0 return 7.
   */
  public int getIntegers(int[] dest, byte[] buffer, int beginIndex) {
    for (int i = 0; i < dest.length; i++) {
      dest[i] = getInteger(buffer, beginIndex);
      beginIndex += 4;
    }
    beginIndex--;
    return beginIndex;
  }

  public int getShorts(short[] dest, byte[] buffer, int beginIndex) {
    for (int i = 0; i < dest.length; i++) {
      dest[i] = getShort(buffer, beginIndex);
      beginIndex += 2;
    }
    beginIndex--;
    return beginIndex;
  }

}
