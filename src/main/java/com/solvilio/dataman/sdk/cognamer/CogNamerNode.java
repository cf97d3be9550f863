/*
 * Base for packets and records, with static helpers that encode and decode wire fields. These
 * cover little-endian 8-, 16- and 32-bit integers, base-128 variable-length integers, and UTF-8
 * strings with a length prefix. The make methods return new arrays for subclasses to join
 * together. The read methods consume bytes from an InputStream and return 0 when the stream ends
 * early.
 */
package com.solvilio.dataman.sdk.cognamer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public abstract class CogNamerNode {
  private static Charset mUtf8Charset = Charset.forName("UTF-8");

  /**
   * Writes a varint byte count and then the UTF-8 bytes. For example, "é" is 2 bytes, giving
   * {0x02, 0xC3, 0xA9}. The prefix counts bytes, not characters.
   */
  protected static byte[] makeString(String string)
  {
    byte[] stringLenBytes = makeVarInt(string.getBytes(mUtf8Charset).length);
    byte[] stringBytes = string.getBytes(mUtf8Charset);

    byte[] nodeBytes = new byte[stringLenBytes.length + stringBytes.length];

    System.arraycopy(stringLenBytes, 0, nodeBytes, 0, stringLenBytes.length);
    System.arraycopy(stringBytes, 0, nodeBytes, stringLenBytes.length, stringBytes.length);

    return nodeBytes;
  }

  /**
   * Stores seven bits in each byte, low group first, and sets the high bit on every byte except
   * the last. Example: 300 has 9 significant bits, so it needs 2 bytes. 300 % 128 = 44 becomes
   * 0xAC, then 300 / 128 = 2 gives 0x02.
   */
  protected static byte[] makeVarInt(int value) {
    // Zero and all negative values encode as a single 0x00 byte.
    if (value < 1)
      return new byte[1];
    
    // count significant bits to size the 7-bit groups
    int numBytes = 0;
    for (int n = value; n > 0; numBytes++) n >>>= 1;
    
    byte[] bytes = new byte[(int)Math.ceil((double)numBytes / 7.0D)];

    int index = 0;
    while (value > 127) {
      bytes[index] = (byte)(value % 128);
      bytes[index] = (byte)(bytes[index] + 128);
      value /= 128;
      index++;
    }

    bytes[index] = (byte)value;
    return bytes;
  }

  /**
   * Reads in chunks of at most 1024 bytes until length bytes are collected. If the stream ends
   * first, it returns what was read instead of failing.
   */
  protected static String readString(InputStream in, int length) throws IOException {
    if (length < 0)
      throw new IOException("Invalid string length.");

    byte[] buffer = new byte[Math.min(length, 1024)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);

    int remaining = length;
    while (remaining > 0) {
      int numRead = in.read(buffer, 0, Math.min(buffer.length, remaining));
      if (numRead == -1) break;
      out.write(buffer, 0, numRead);
      remaining -= numRead;
    }

    return new String(out.toByteArray(), mUtf8Charset);
  }

  protected static long readU16(InputStream in) throws IOException {
    int[] bytes = new int[2];
    bytes[0] = in.read();
    bytes[1] = in.read();

    // At end of stream it returns 0, which the caller cannot tell apart from a real zero.
    if ((bytes[0] == -1) || (bytes[1] == -1))
      return 0L;

    return ByteArrayConverter.toUInt16(bytes);
  }

  protected static long readU32(InputStream in) throws IOException {
    int[] bytes = new int[4];
    bytes[0] = in.read();
    bytes[1] = in.read();
    bytes[2] = in.read();
    bytes[3] = in.read();

    if ((bytes[0] == -1) || (bytes[1] == -1) || (bytes[2] == -1) || (bytes[3] == -1)) {
      return 0L;
    }

    return ByteArrayConverter.toUInt32(bytes);
  }

  /**
   * The inverse of makeVarInt: each byte adds its low seven bits times 128^index, until a byte of
   * 127 or less ends the value. For example, 0xAC then 0x02 gives 44 + 2*128 = 300. If the stream
   * ends at any point, it returns 0 and drops the partial sum.
   */
  protected static long readVarInt(InputStream in) throws IOException {
    long result = 0L;
    long index = 0L;

    while (true) {
      long value = in.read();
      if (value == -1L) return 0L;
      if (value <= 127L) {
        result += value * (long)Math.pow(128.0D, index);
        break;
      }
      value -= 128L;
      result += value * (long)Math.pow(128.0D, index);
      index += 1L;
    }

    return result;
  }

  protected static byte[] makeU16(long value) {
    return ByteArrayConverter.getBytes16(value);
  }

  protected static byte[] makeU32(long value) {
    return ByteArrayConverter.getBytes32(value);
  }
  protected static byte[] makeU8(byte value) {
    byte[] data = new byte[1];
    data[0] = value;
    return data;
  }

  /**
   * Returns the byte as a value from 0 to 255, or 0 at end of stream.
   */
  protected static long readU8(InputStream in) throws IOException {
    int value = in.read();
    if (value == -1) return 0L;

    return value;
  }
}
