/*
 * Carries connector traffic over a TCP socket. connectImpl opens the socket and caches its
 * streams, so it must run before readImpl or writeImpl, which use those fields directly.
 * disconnectImpl closes and clears them. Each read sets its own socket timeout and resets it
 * afterwards.
 */
package com.solvilio.dataman.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

final class EthernetConnector extends AbstractSystemConnector {	
	
	private InetAddress mAddress;
	private int mPort;
	private Socket mSocket;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	
	EthernetConnector(InetAddress address) {
		// Uses port 23 when no port is given.
		this(address, 23);
	}
	
	EthernetConnector(InetAddress address, int port) {
		mAddress = address;
		mPort = port;
	}
	
	@Override
	protected final int connectImpl(int timeoutInMs) throws IOException {
		long startTime = System.currentTimeMillis();
		mSocket = new Socket();
		mSocket.connect(new InetSocketAddress(mAddress, mPort), timeoutInMs);
		mInputStream = mSocket.getInputStream();
		mOutputStream = mSocket.getOutputStream();
		// The elapsed time covers both the socket connect and fetching the two streams.
		int connectTime = (int)(System.currentTimeMillis() - startTime);
		log("EthernetConnector.connectImpl", 
				String.format("TCP connection opened to %s:%d", 
						mAddress.toString(), mPort));
		return connectTime;
	}
	
	@Override
	protected final void disconnectImpl() throws IOException {
		// Each resource is nulled after closing, so a repeated disconnect skips what is already
		// closed.
		if (mInputStream != null) {
			mInputStream.close();
			mInputStream = null;
		}
		if (mOutputStream != null) {
			mOutputStream.close();
			mOutputStream = null;
		}
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
	}

	@Override
	protected final int readImpl(byte[] buffer, int offset, int length, int timeoutInMs) {
		log("EthernetConnector.readImpl", 
				"Reading with timeout" + timeoutInMs + "...");
		try {
			mSocket.setSoTimeout(timeoutInMs);
			// Returns the byte count, or -1 at end of stream, as InputStream.read does.
			return mInputStream.read(buffer, offset, length);
		} catch (InterruptedIOException e) { /* Timeout reached */
			// A timeout returns 0 while the connection is open, but -1 once the state is Closed.
			if (connectionState != SystemConnectorState.Closed) {
				log("EthernetConnector.readImpl", 
						"Operation timed out.");
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			if (connectionState != SystemConnectorState.Closed) {
				log("EthernetConnector.readImpl", 
						"Exception occured: " + e.getMessage());
			}
			return -1;
		} finally {
			// Zero means no timeout, so a later blocking socket operation is not limited by this
			// call's timeout.
			try { mSocket.setSoTimeout(0); }
			catch (Exception e) { /* cannot do anything.. */ }
		}
	}
	
	@Override
	protected final void writeImpl(byte[] buffer, int offset, int length) throws IOException {
		mOutputStream.write(buffer, offset, length);
	}
	
}
