package com.solvilio.dataman.sdk.cognamer.packets;

/**
 * Sent by a device when it starts, with the records of a HELLO.
 */
public class BootupPacket extends CogNamerPacket {
  public BootupPacket() {
    super(BOOTUP);
  }
}
