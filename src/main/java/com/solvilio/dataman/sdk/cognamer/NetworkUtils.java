package com.solvilio.dataman.sdk.cognamer;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetworkUtils {
  /** Reverses the bytes in place: CogNamer carries IPv4 addresses last octet first. */
  public static void swapByteArray(byte[] bytes) {
    for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
      byte b = bytes[i];
      bytes[i] = bytes[j];
      bytes[j] = b;
    }
  }

  /** Android's int form of an IPv4 address holds the first octet in its low byte. */
  public static InetAddress intToInetAddress(int ip) throws UnknownHostException {
    return InetAddress.getByAddress(new byte[] {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
  }
}
