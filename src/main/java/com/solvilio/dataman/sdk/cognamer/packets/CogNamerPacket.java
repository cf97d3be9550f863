package com.solvilio.dataman.sdk.cognamer.packets;

import com.solvilio.dataman.sdk.cognamer.records.CogNamerRecord;
import com.solvilio.dataman.sdk.cognamer.records.NoneRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A CogNamer datagram: a two-byte header (version 1, then the command id), the records, then a
 * NoneRecord that ends them.
 */
public abstract class CogNamerPacket {
  public static final int HELLO = 1;
  public static final int IDENTIFY = 2;
  public static final int BOOTUP = 3;
  public static final int IP_ASSIGN = 4;
  public static final int RESTART = 7;
  public static final int FLASH = 9;
  private static final int VERSION = 1;

  private final int mCommand;
  private final ArrayList<CogNamerRecord> mRecords = new ArrayList<>();

  protected CogNamerPacket(int command) {
    mCommand = command;
  }

  /**
   * Returns the packet of the datagram's command, or null for a short or foreign datagram.
   */
  public static CogNamerPacket fromBytes(byte[] data, int length) {
    if (length < 2 || data[0] != VERSION)
      return null;

    CogNamerPacket packet;
    switch (data[1]) {
      case HELLO: packet = new HelloPacket(); break;
      case IDENTIFY: packet = new IdentifyPacket(); break;
      case BOOTUP: packet = new BootupPacket(); break;
      case IP_ASSIGN: packet = new IpAssignPacket(); break;
      case RESTART: packet = new RestartPacket(); break;
      case FLASH: packet = new FlashPacket(); break;
      default: return null;
    }

    // At the end of the data fromStream yields NoneRecords, so both the terminator and the end stop here.
    ByteArrayInputStream in = new ByteArrayInputStream(data, 2, length - 2);
    while (in.available() > 0) {
      CogNamerRecord record = CogNamerRecord.fromStream(in);
      if (record == null || record.getType() == 0)
        break;
      packet.mRecords.add(record);
    }
    return packet;
  }

  public int getCommand() {
    return mCommand;
  }

  public ArrayList<CogNamerRecord> getRecords() {
    return mRecords;
  }

  public byte[] createPacketBuffer() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(VERSION);
    out.write(mCommand);
    for (CogNamerRecord record : mRecords)
      out.write(record.createPacketBuffer());
    out.write(new NoneRecord().createPacketBuffer());
    return out.toByteArray();
  }
}
