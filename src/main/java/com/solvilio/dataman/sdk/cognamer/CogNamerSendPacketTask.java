/*
 * Serializes one CogNamerPacket and sends it to port 1069 from CogNamer's shared socket; it runs
 * on CogNamer's send executor. When CogNamer.sLocalTarget is set, it replaces the requested
 * address. Any failure is logged through CogNamer's logger if one is set, and is otherwise
 * dropped.
 */
package com.solvilio.dataman.sdk.cognamer;

import android.os.Build;

import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

final class CogNamerSendPacketTask implements Runnable {
    final CogNamer cogNamer;
  private CogNamerPacket mPacket;
  private InetAddress mAddress;

  public CogNamerSendPacketTask(CogNamer cogNamer, CogNamerPacket packet, InetAddress address) {
      this.cogNamer = cogNamer;
    mPacket = packet;
    mAddress = address;
  }

  @Override
  public final void run() {
    try {
      byte[] packetBuffer = mPacket.createPacketBuffer();
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
          // enable broadcast when any address byte is 255
          boolean isBroadcast = false;
          for (byte b : mAddress.getAddress()) {
              if (b == (byte) 0xFF) {
                  isBroadcast = true;
                  break;
              }
          }
          cogNamer.mCognamerSocket.setBroadcast(isBroadcast);
      }
      cogNamer.mCognamerSocket.send(new DatagramPacket(packetBuffer, packetBuffer.length, new InetSocketAddress(CogNamer.sLocalTarget != null ? CogNamer.sLocalTarget : mAddress, 1069)));
    } catch (Exception e) {
        if (cogNamer.mLogger != null) cogNamer.mLogger.log("SendPacketTask.run()", "Error sending datagram packet", e);
    }
  }
}
