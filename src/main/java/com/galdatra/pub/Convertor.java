package com.galdatra.pub;

/**
 * Converts primitive values and arrays to and from a byte buffer.
 */
public interface Convertor {

    /**
     * Every method in this interface returns the index of the last byte written or read, not the
     * next free index, so a caller continues at the returned value plus one. For example, writing
     * an int at index 10 touches bytes 10 to 13 and returns 13. Reading an int at 10 returns the
     * value itself; only the array readers return an index. Array methods process the whole length
     * of src or dest, so the buffer must have that many bytes from beginIndex on, and with an
     * empty array the shown implementation returns beginIndex - 1. Multi-byte values span 2, 4 or
     * 8 consecutive bytes, in an order set by the implementation. These two constants name the
     * byte order by number. Only the value 0, little-endian, has an implementation here
     * (LittleIndianConvertor), writing the least significant byte first.
     */
    static final int LITTLE_INDIAN_COVERTOR = 0;
    static final int BIG_INDIAN_COVERTOR = 1;

    /***************************************************************************
     * Fill a byte into buffer
     * @param	i <code>byte</code>
     * @param	buffer buffer <code>byte[]</code>
     * @param	beginIndex begin index <code>int</code>
     * @return int Index of the last byte filled
     */
    public int fill(byte i, byte[] buffer, int beginIndex);

    /***************************************************************************
     * Fill a short into buffer
     * @param	i <code>short</code>
     * @param	buffer buffer <code>byte[]</code>
     * @param	beginIndex begin index <code>int</code>
     * @return int Index of the last byte filled
     */
    public int fill(short i, byte[] buffer, int beginIndex);

    /***************************************************************************
     * Fill a int into buffer
     * @param	i <code>int</code>
     * @param	buffer buffer <code>byte[]</code>
     * @param	beginIndex begin index <code>int</code>
     * @return int Index of the last byte filled
     */
    public int fill(int i, byte[] buffer, int beginIndex);

    /***************************************************************************
     * Fill a long into buffer
     * @param	i <code>long</code>
     * @param	buffer buffer <code>byte[]</code>
     * @param	beginIndex begin index <code>int</code>
     * @return int Index of the last byte filled
     */
    public int fill(long i, byte[] buffer, int beginIndex);

    /***************************************************************************
     * Fill a byte array into buffer
     * @param	src <code>byte[]</code>
     * @param	buffer buffer <code>byte[]</code>
     * @param	beginIndex begin index <code>int</code>
     * @return int Index of the last byte filled
     */
    public int fill(byte[] src, byte[] buffer, int beginIndex);

    /***************************************************************************
     * Fill a int array into buffer
     * @param	src <code>int[]</code>
     * @param	buffer buffer <code>byte[]</code>
     * @param	beginIndex begin index <code>int</code>
     * @return int Index of the last byte filled
     */
    public int fill(int[] src, byte[] buffer, int beginIndex);

    /***************************************************************************
     * Fill a short array into buffer
     * @param	src <code>short[]</code>
     * @param buffer buffer <code>byte[]</code>
     * @param	beginIndex begin index <code>int</code>
     * @return int Index of the last byte filled
     */
    public int fill(short[] src, byte[] buffer, int beginIndex);

    /***************************************************************************
     * Get a byte from buffer
     * @param	buffer <code>byte[]</code>
     * @param	beginIndex <code>int</code>
     * @return byte
     */
    public byte getByte(byte[] buffer, int beginIndex);

    /***************************************************************************
     * Get a short from buffer
     * @param	buffer <code>byte[]</code>
     * @param	beginIndex <code>int</code>
     * @return short
     */
    public short getShort(byte[] buffer, int beginIndex);

    /***************************************************************************
     * Get a int from buffer
     * @param	buffer <code>byte[]</code>
     * @param	beginIndex <code>int</code>
     * @return int
     */
    public int getInteger(byte[] buffer, int beginIndex);

    /***************************************************************************
     * Get a long from buffer
     * @param	buffer <code>byte[]</code>
     * @param	beginIndex <code>int</code>
     * @return long
     */
    public long getLong(byte[] buffer, int beginIndex);

    /***************************************************************************
     * Get a byte array from buffer
     * @param	dest <code>byte[]</code>
     * @param	buffer <code>byte[]</code>
     * @param	beginIndex <code>int</code>
     * @return int Index of the last byte read
     */
    public int getBytes(byte[] dest, byte[] buffer, int beginIndex);

    /***************************************************************************
     * Get a integer array from buffer
     * @param	dest <code>int[]</code>
     * @param	buffer <code>byte[]</code>
     * @param	beginIndex <code>int</code>
     * @return int Index of the last byte read
     */
    public int getIntegers(int[] dest, byte[] buffer, int beginIndex);

    /***************************************************************************
     * Get a short array from buffer
     * @param	dest <code>short[]</code>
     * @param	buffer <code>byte[]</code>
     * @param	beginIndex <code>int</code>
     * @return int Index of the last byte read
     */
    public int getShorts(short[] dest, byte[] buffer, int beginIndex);

}
