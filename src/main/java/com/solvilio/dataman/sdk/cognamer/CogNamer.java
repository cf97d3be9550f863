package com.solvilio.dataman.sdk.cognamer;

import com.solvilio.dataman.sdk.Logger;
import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;
import com.solvilio.dataman.sdk.cognamer.packets.FlashPacket;
import com.solvilio.dataman.sdk.cognamer.packets.IdentifyPacket;
import com.solvilio.dataman.sdk.cognamer.packets.IpAssignPacket;
import com.solvilio.dataman.sdk.cognamer.packets.RestartPacket;
import com.solvilio.dataman.sdk.cognamer.records.DeviceTypeRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CogNamer {
  /**
   * When set (to an address on this machine, e.g. 127.0.0.2), every CogNamer packet goes there
   * instead of a broadcast address, and EthernetDiscoverer needs no interface broadcast address.
   */
  public static volatile InetAddress sLocalTarget;

  /**
   * One thread keeps sends in the order they were submitted and keeps them off the caller's
   * thread.
   */
  private final ExecutorService mSendPacketExecutor = Executors.newSingleThreadExecutor();
  /**
   * Package-visible so that CogNamerSendPacketTask can send through it. The sending thread and the
   * listening thread both use it.
   */
  MulticastSocket mCognamerSocket;
  Logger mLogger;
  private CogNamerListener mListener;

  public CogNamer(CogNamerListener.OnCogNamerPacketArrivedListener packetArrivedListener) throws IOException {
    // If port 1069 cannot be bound, the constructor throws IOException before any listener starts.
    mCognamerSocket = new MulticastSocket(1069);
    mListener = new CogNamerListener(mCognamerSocket);
    mListener.start(packetArrivedListener);
  }

  /**
   * New sends are refused first. Then the listener executor is shut down, and closing the socket
   * makes the blocked receive throw, which ends the listener task. On a second call only the
   * executor shutdown repeats, because the other fields are already null.
   */
  public void close() {
    mSendPacketExecutor.shutdown();
    if (mListener != null) {
      mListener.stop();
      mListener = null;
    }

    if (mCognamerSocket != null) {
      mCognamerSocket.close();
      mCognamerSocket = null;
    }
  }

  /**
   * Every exception is swallowed, including a failed address lookup or packet build, so the caller
   * gets no sign that nothing was sent.
   */
  public void sendFlash(byte[] macAddress) {
      try {
          InetAddress destIpAddress = InetAddress.getByName("255.255.255.255");
          FlashPacket packet = new FlashPacket(macAddress);
          sendPacket(packet, destIpAddress);
      } catch (Exception ignored) {
      }
  }

  public void sendIdentifier(InetAddress destIpAddress) {
    // Uses CogNamerDeviceType.DATAMAN as the device type for the identify packet.
    sendIdentifier(destIpAddress, CogNamerDeviceType.DATAMAN);
  }

  /**
   * Errors here are swallowed in the same way; send-time errors reach only the logger.
   */
  public void sendIpAssign(byte[] macAddress, InetAddress ipAddress, NetworkSettingsRecord.NetworkSettings networkSettings, String domain, String username, String password) {
      try {
          InetAddress destIpAddress = InetAddress.getByName("255.255.255.255");
          IpAssignPacket packet = new IpAssignPacket(macAddress, ipAddress, networkSettings, domain, username, password);
          sendPacket(packet, destIpAddress);
      } catch (Exception e) {
      }
  }

  public void sendReboot(byte[] macAddress, String deviceType, String deviceName) {
      try {
          InetAddress rebootIpAddress = InetAddress.getByName("255.255.255.255");
          RestartPacket packet = new RestartPacket(macAddress, deviceType, deviceName);
          sendPacket(packet, rebootIpAddress);
      } catch (Exception ignored) {
      }
  }

  /**
   * Also passes the logger to the listener, so receive errors and send errors are both reported.
   */
  public void setLogger(Logger logger) {
    mLogger = logger;
    if (mListener != null) mListener.setLogger(logger);
  }

  public void sendIdentifier(InetAddress destIpAddress, int deviceTypeNode)
  {
    // A null destination sends nothing.
    if (destIpAddress != null) {
      CogNamerPacket sendPacket = new IdentifyPacket();
      // A deviceTypeNode of 0 leaves out the DeviceTypeRecord, so the identify packet carries no
      // type record.
      if (deviceTypeNode != 0)
        sendPacket.getRecords().add(new DeviceTypeRecord(deviceTypeNode));

      sendPacket(sendPacket, destIpAddress);
    }
  }

  public Logger getLogger() {
    return mLogger;
  }

  /**
   * Returns at once; the packet is serialized and sent later on the executor thread. After close,
   * execute throws RejectedExecutionException.
   */
  public void sendPacket(CogNamerPacket packet, InetAddress destIpAddress) {
    mSendPacketExecutor.execute(new CogNamerSendPacketTask(this, packet, destIpAddress));
  }
}
