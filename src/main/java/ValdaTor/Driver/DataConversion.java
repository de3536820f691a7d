package ValdaTor.Driver;

/**
 * Sizes of the primitive types in the reader's firmware data, and big-endian byte conversions;
 * the callers reverse the little-endian bytes that the reader sends.
 */
public class DataConversion {

    public static final int byteLength = 1;
    public static final int shortLength = 2;
    public static final int intLength = 4;
    public static final int longLength = 8;
    public static final int floatLength = 4;

    public static short toShort(byte[] data) {
        return (short) ((data[0] & 0xff) << 8 | (data[1] & 0xff));
    }

    public static int toInt(byte[] data) {
        return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
    }
}
