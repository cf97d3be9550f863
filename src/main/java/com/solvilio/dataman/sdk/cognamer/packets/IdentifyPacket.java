package com.solvilio.dataman.sdk.cognamer.packets;

/**
 * Asks devices for a HELLO; a DeviceTypeRecord added to it limits the answer to devices whose type
 * holds all its bits.
 */
public class IdentifyPacket extends CogNamerPacket {
  public IdentifyPacket() {
    super(IDENTIFY);
  }
}
