package com.solvilio.dataman.sdk.cognamer.packets;

/**
 * A device's answer to identify, its records describing it.
 */
public class HelloPacket extends CogNamerPacket {
  public HelloPacket() {
    super(HELLO);
  }
}
