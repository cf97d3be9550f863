package com.solvilio.dataman.sdk.cognamer;

public final class CogNamerDeviceType {
  /** The reader family: the type mask that discovery and identify filter with by default. */
  public static final int DATAMAN = 0x0500;

  public static String toString(int type) {
    return type == DATAMAN ? "DataMan" : String.format("0x%04X", type);
  }
}
