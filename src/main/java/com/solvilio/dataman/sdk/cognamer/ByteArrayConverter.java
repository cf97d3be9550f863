/*
 * Converts non-negative integers to and from little-endian byte arrays, with the least significant
 * byte at index 0, for the fixed-width fields that CogNamerNode reads and writes. The get methods
 * check the range and split a long into 2, 4 or 8 bytes. The to methods rebuild a long from the
 * first 2, 4 or 8 entries of an array and ignore any entries after those.
 */
package com.solvilio.dataman.sdk.cognamer;

public class ByteArrayConverter {
    /**
     * Worked example: 0x1234 gives b[0]=0x34 and b[1]=0x12. Values above 65535 are rejected, not
     * truncated.
     */
    public static byte[] getBytes16(long x) {
        if (x < 0)
            throw new IllegalArgumentException("Argument is negative.");
        if (x > 65535)
            throw new IllegalArgumentException("Argument is too large.");
        byte[] b = new byte[2];
        b[1] = (byte)((x >>> 8) & 0xFF);
        b[0] = (byte)(x & 0xFF);
        return b;
    }

    /**
     * Accepts 0 to 0xFFFFFFFF, the full unsigned 32-bit range, which is why the argument is a
     * long.
     */
    public static byte[] getBytes32(long x) {
        if (x < 0)
            throw new IllegalArgumentException("Argument is negative.");
        if (x > 0xFFFFFFFFL)
            throw new IllegalArgumentException("Argument is too large.");
        byte[] b = new byte[4];
        b[3] = (byte)((x >>> 24) & 0xFF);
        b[2] = (byte)((x >>> 16) & 0xFF);
        b[1] = (byte)((x >>> 8) & 0xFF);
        b[0] = (byte)(x & 0xFF);
        return b;
    }

    /**
     * Only the sign is checked, because every non-negative long fits in 8 bytes.
     */
    public static byte[] getBytes64(long x) {
        if (x < 0)
            throw new IllegalArgumentException("Argument is negative.");
        byte[] b = new byte[8];
        b[7] = (byte)((x >>> 56) & 0xFF);
        b[6] = (byte)((x >>> 48) & 0xFF);
        b[5] = (byte)((x >>> 40) & 0xFF);
        b[4] = (byte)((x >>> 32) & 0xFF);
        b[3] = (byte)((x >>> 24) & 0xFF);
        b[2] = (byte)((x >>> 16) & 0xFF);
        b[1] = (byte)((x >>> 8) & 0xFF);
        b[0] = (byte)(x & 0xFF);
        return b;
    }

    /**
     * Masking each byte with 0xFF stops sign extension, so a stored 0x80 adds 128 instead of -128.
     */
    public static long toInt64(final byte[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("Argument is null.");
        if (bytes.length < 8)
            throw new IllegalArgumentException("Array too small.");
        return
            ((long) (bytes[7] & 0xFF) << (7 * 8)) +
            ((long) (bytes[6] & 0xFF) << (6 * 8)) +
            ((long) (bytes[5] & 0xFF) << (5 * 8)) +
            ((long) (bytes[4] & 0xFF) << (4 * 8)) +
            ((long) (bytes[3] & 0xFF) << (3 * 8)) +
            ((long) (bytes[2] & 0xFF) << (2 * 8)) +
            ((long) (bytes[1] & 0xFF) << (1 * 8)) +
            (bytes[0] & 0xFF);
    }

    /**
     * Expects ints as InputStream.read returns them, each 0 to 255; for example {0x34, 0x12} gives
     * 0x1234.
     */
    public static long toUInt16(final int[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("Argument is null");
        if (bytes.length < 2)
            throw new IllegalArgumentException("Array too small");
        return (bytes[1] << (1 * 8))
            + bytes[0];
    }

    public static long toUInt32(final int[] bytes) {
        if (bytes == null)
            throw new IllegalArgumentException("Argument is null.");
        if (bytes.length < 4)
            throw new IllegalArgumentException("Array too small.");
        // The top byte is widened to long before the 24-bit shift, so a top byte of 0x80 or more
        // still gives a positive result; for example {0, 0, 0, 0x80} gives 2147483648.
        return ((long) bytes[3] << (3 * 8))
            + (bytes[2] << (2 * 8))
            + (bytes[1] << (1 * 8))
            + bytes[0];
    }

}
