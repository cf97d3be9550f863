/*
 * Owns the receive side: it holds the shared socket, the callback and the logger that
 * CogNamerListenerTask reads, and it runs that task on its own one-thread executor. start must run
 * before stop. stop only shuts down the executor and drops the callback; the blocking receive ends
 * when the socket is closed.
 */
package com.solvilio.dataman.sdk.cognamer;

import com.solvilio.dataman.sdk.Logger;
import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CogNamerListener {
  public interface OnCogNamerPacketArrivedListener {
    void onCogNamerPacketArrived(CogNamerPacket packet, InetSocketAddress address);
  }

  private ExecutorService mListenerExecutor;
  MulticastSocket mListenerSocket;
  /**
   * CogNamerListenerTask reads this directly on the listener thread for each packet. When stop
   * clears it, delivery stops even though the loop may still be running.
   */
  OnCogNamerPacketArrivedListener mOnCogNamerPacketArrivedListener;
  Logger mLogger;
  InetAddress mIpAddress;

  public CogNamerListener(MulticastSocket socket) {
    mListenerSocket = socket;
    // CogNamerListenerTask compares each sender with this local address to drop packets that this
    // socket sent itself.
    mIpAddress = socket.getLocalAddress();
  }

  public void start(OnCogNamerPacketArrivedListener packetArrivedListener) {
    // A second start is ignored while the executor is live, so only one receive loop reads the
    // socket.
    if ((mListenerExecutor != null) && (!mListenerExecutor.isShutdown()))
      return;

    mOnCogNamerPacketArrivedListener = packetArrivedListener;
    try {
      mListenerExecutor = Executors.newSingleThreadExecutor();
      mListenerExecutor.execute(new CogNamerListenerTask(this));
    } catch (Exception e) {
      // If starting fails, the callback is cleared so that nothing gets reported.
      mOnCogNamerPacketArrivedListener = null;
    }
  }

  public void stop() {
    mListenerExecutor.shutdown();
    mOnCogNamerPacketArrivedListener = null;
  }

  public void setLogger(Logger logger) {
    mLogger = logger;
  }

}
