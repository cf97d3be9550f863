/*
 * Runs the receive loop for a CogNamerListener. It blocks on the shared socket, parses each
 * datagram into a CogNamerPacket and passes it, with the sender's address, to the registered
 * callback. Closing the socket ends the loop through SocketException. Other IO errors end it after
 * logging. Parse errors and callback errors are logged, and the loop goes on.
 */
package com.solvilio.dataman.sdk.cognamer;

import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketException;

final class CogNamerListenerTask implements Runnable {
    final CogNamerListener listener;

    private void processIncomingData(DatagramPacket packet) {
    // it's mandatory that you filter out all packets sent from this application
    // because we're using the same port number (1069) to send and receive
    // CogNamer packets.

    byte[] data = packet.getData();
    // Only the first getLength bytes belong to this datagram, because the buffer is reused.
    CogNamerPacket cogNamerPacket = CogNamerPacket.fromBytes(data, packet.getLength());
    // Datagrams that cannot be parsed are dropped without logging.
    if (cogNamerPacket == null) return;

    // Identify, restart, flash and IP-assign commands are delivered even when they come from the
    // local address. Any other command from the socket's own local address is dropped as an echo.
    if ((cogNamerPacket.getCommand() != CogNamerPacket.IDENTIFY)
        && (cogNamerPacket.getCommand() != CogNamerPacket.RESTART)
        && (cogNamerPacket.getCommand() != CogNamerPacket.FLASH)
        && (cogNamerPacket.getCommand() != CogNamerPacket.IP_ASSIGN))
      if (listener.mIpAddress.equals(packet.getAddress())) {
	return;
      }

    try {

    	// Checked for each packet, so a null set by stop takes effect at once.
    	if (listener.mOnCogNamerPacketArrivedListener != null)
    		listener.mOnCogNamerPacketArrivedListener.onCogNamerPacketArrived(cogNamerPacket, new InetSocketAddress(packet.getAddress(), packet.getPort()));
    } catch (Exception e) {
        if (listener.mLogger != null) listener.mLogger.log("processIncomingData", "Exception occurred in CogNamerPacketArrived event.", e);
    }
  }

  @Override
  public final void run() {
    // Any datagram longer than 1024 bytes is truncated to fit this buffer.
    byte[] receivedData = new byte[1024];
    DatagramPacket packet = new DatagramPacket(receivedData, receivedData.length);

    while (true) {
      try {
	listener.mListenerSocket.receive(packet);

	if (packet.getAddress().isAnyLocalAddress()) {
    // since we cannot figure out what address to use for the remote, don't process the packet.
          continue;
        }
      }
      catch (SocketException shouldBeClosed)
      {
          // receive throws SocketException when the socket is closed, so this is the normal way
          // the loop ends.
          return;
      }
      catch (IOException ioException) {
          if (listener.mLogger != null) listener.mLogger.log("ListenerTask.run()", "Packet receive has failed", ioException);
          return;
      }

      
      try {
        // A bad packet only skips that datagram; the loop keeps receiving.
        processIncomingData(packet);
      } catch (Exception e) {
          if (listener.mLogger != null) listener.mLogger.log("ListenerTask.run()", "Invalid packet received", e);
      }
    }
  }

  CogNamerListenerTask(CogNamerListener cogNamerListener) {
    listener = cogNamerListener;
  }
}
