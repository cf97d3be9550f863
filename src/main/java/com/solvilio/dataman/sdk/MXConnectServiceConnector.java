/*
 * Bridges this SDK to a separately installed service app through Android Messenger IPC, presenting
 * it as a byte-stream connector. connectImpl starts and binds the service, then waits on
 * connectLock until MessageHandler reports connected or failed, or until the timeout passes.
 * Incoming data messages are appended to readBuffer on the handler's thread, and readImpl consumes
 * them from readBufferPos, waiting on the same buffer while it is empty. writeImpl sends each
 * chunk as one data message. terminate clears connected, sets readBufferPos to -1 and wakes both
 * monitors, so blocked reads return -1 and a waiting connect gives up.
 */
package com.solvilio.dataman.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solvilio.dataman.sdk.exceptions.MXConnectException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

final class MXConnectServiceConnector extends AbstractSystemConnector
{
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; every outgoing message goes
	 * through it.
	 */
	Messenger mServiceMessenger = null;
	/**
	 * Sent as replyTo on register and unregister, so the service has a channel for its CONNECTED,
	 * DATA and DISCONNECTED messages back to MessageHandler.
	 */
	Messenger mClientMessenger = null;
	
	/**
	 * Monitor that connectImpl waits on; notified by the handler on CONNECTED or CONNECTION_FAILED
	 * and by terminate.
	 */
	final Object connectLock = new Object();
	
	boolean isBound = false;
	/**
	 * Volatile because the handler thread writes it while connectImpl reads it after waiting and
	 * again in its finally block.
	 */
	volatile boolean connected = false;
	
	/**
	 * Sent as the full_disconnect flag in the unregister message.
	 */
	private boolean fullDisconnect;
	
	/**
	 * Holds bytes received from the service that readImpl has not consumed yet, and doubles as the
	 * monitor for reads. readBufferPos is the offset of the next unread byte, and -1 means
	 * terminated.
	 */
	ByteArrayOutputStream readBuffer = new ByteArrayOutputStream(65536);
	private Context context;
	private int readBufferPos = 0;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	
        	isBound = true;
        	
        	mServiceMessenger = new Messenger(service);
        	// Must exist before registerEventReceiver runs, because that message carries it as
        	// replyTo.
        	mClientMessenger = new Messenger(new MessageHandler(MXConnectServiceConnector.this));

        	registerEventReceiver();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        	mServiceMessenger = null;
        	isBound = false;

        	// Wakes a pending connectImpl and any blocked readImpl so neither waits out its
        	// timeout.
        	terminate();
        }

    };
	
	MXConnectServiceConnector(Context context)
	{
		this.context = context;
		fullDisconnect = false;
	}
	
    /**
     * Identifies this app to the service by package name. A send failure is only logged, so
     * connectImpl then waits its full timeout and throws.
     */
    private void registerEventReceiver() {
		Message msg;
    	msg = Message.obtain(null, MessageHandler.MESSAGE_ID_REGISTER_EVENT_RECEIVER, 0, 0);
        msg.replyTo = mClientMessenger;
        
        Bundle bundle = new Bundle();
        bundle.putString("package_name", this.context.getApplicationContext().getPackageName());
        msg.setData(bundle);
		try {
            mServiceMessenger.send(msg);
        } catch (Exception e) {
            log("registerEventReceiver", "Failed to send message " + e.getMessage());
        }
    }

    /**
     * Unlike registration, no replyTo is attached. RemoteException is logged and rethrown so
     * callers can decide whether to ignore it.
     */
    private void sendMessageToServer(final int messageId, Bundle bundle) throws RemoteException {
    	Message msg = Message.obtain(null, messageId);
        msg.setData(bundle);
        try {
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
        	log("sendMessageToServer", "Failed to send message to remote " + e.getMessage());
            throw e;
        }
    }

    void terminate() {
    	log("MXConnectServiceConnector.terminate", "");
		connected = false;
		synchronized (this.readBuffer) {
			// The -1 sentinel makes current and later reads return -1 until connectImpl resets it
			// to 0.
			this.readBufferPos = -1;
			this.readBuffer.notify();
		}
		synchronized (this.connectLock) {
			this.connectLock.notify();
		}
    }

	/**
	 * Exceptions from Context.unbindService, such as when nothing is bound, are swallowed so
	 * repeated unbinds are harmless.
	 */
	void unbindService() {
		if(this.serviceConnection != null) {
			try {
				this.context.unbindService(this.serviceConnection);
			} catch (Exception e) {
			}
			log("unbindService", "Service unbound");
		}
		this.isBound = false;
	}
	
	/**
	 * Returns the elapsed milliseconds; for example, if CONNECTED arrives 1200 ms after the start,
	 * it returns 1200.
	 */
	@Override
	protected int connectImpl(int timeoutMillis)
	{
		long start = System.currentTimeMillis();
		
		log("MXConnectServiceConnector.connectImpl", "timeout=" + timeoutMillis);
		
		// A timeout of 0 means the default of 15000 ms.
		int timeout = timeoutMillis == 0 ? 15000 : timeoutMillis;
		
		// Drops bytes left from an earlier session and clears the -1 sentinel that terminate may
		// have set.
		synchronized(this.readBuffer) {
			this.readBufferPos = 0;
			this.readBuffer.reset();
		}
		
		// Null without MX Connect. No service is started then, and the "not installed" error
		// below is thrown.
		String appId = MXHelper.getMXConnectApplicationId(context);
        Intent intent = new Intent();
        if (appId != null)
            intent.setComponent(new ComponentName(appId, "com.solvilio.mxconnect.service.MXConnectService"));
		try {
            ComponentName cn;
        	if (appId == null) {
        		cn = null;
        	} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        		cn = context.startForegroundService(intent);
        	} else {    	
        		cn = context.startService(intent);
        	}

            // A null component means no matching service could be started.
            if (cn == null) {
                throw new MXConnectException("Unable to start service, please check, whether MXConnect app is installed on your device.");
            }
            else {

                // Binding completes asynchronously through onServiceConnected, which registers
                // this client; CONNECTED then arrives later via MessageHandler.
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                log("MXConnectServiceConnector.connectImpl", "Service bound");

                synchronized (connectLock) {
					// The check under the lock avoids waiting when CONNECTED was already handled
					// before this point. A CONNECTION_FAILED notify, terminate, or the timeout
					// also ends the wait, and the check below tells these cases apart.
					if(!connected)
						connectLock.wait(timeout);
				}
				
				if(!connected) {
	                log("MXConnectServiceConnector.connectImpl", "Connection has failed: The device might be busy or offline.");
                	throw new MXConnectException("The device might be busy or offline.");
            	}
            }

        } catch (InterruptedException e) {
			log("connectImpl", "Interrupted: " + e.getMessage());
			// Restores the interrupt flag that wait cleared before reporting the failure.
			Thread.currentThread().interrupt();
			throw new MXConnectException("Interrupted while connecting via MX Connect.");
        } catch(MXConnectException e) {
			throw e;
		} catch (Exception e) {
			throw new MXConnectException("An unknown error is occurred while connecting via MX Connect. Please make sure that you have the latest version of MX Connect installed.");
		} finally {
			// Every failure path, including timeout, undoes the binding made above.
			if(!connected) {
				unbindService();
			}
		}
		
		return (int) (System.currentTimeMillis() - start);
	}

	@Override
	protected boolean authenticate(int timeout, String username, String password) {
		// This connector takes no credentials and always reports success.
		return true;
	}
	
	@Override
	protected void disconnectImpl() throws MXConnectException {
		// If the service was never bound, there is nothing to unregister and nothing happens.
		if (isBound) {

			log("MXConnectServiceConnector.disconnectImpl", "");
			Message msg;
			msg = Message.obtain(null, MessageHandler.MESSAGE_ID_UNREGISTER_EVENT_RECEIVER, 0, 0);
			msg.replyTo = mClientMessenger;

			Bundle bundle = new Bundle();
			bundle.putString("package_name", this.context.getApplicationContext().getPackageName());
			bundle.putBoolean("full_disconnect", this.fullDisconnect);
			msg.setData(bundle);
			try {
				mServiceMessenger.send(msg);
			} catch (Exception e) {
				throw new MXConnectException(e.getMessage());
			} finally {
				if (connected) {
					unbindService();
				}
				// Runs even when the send throws, so waiters are always released.
				terminate();
			}
		}
	}

	/**
	 * Returns up to len bytes already buffered, blocking until data arrives or terminate sets -1.
	 * The timeout only limits each wait; after it passes, the loop checks again and waits again
	 * instead of returning 0.
	 */
	@Override
	protected int readImpl(byte[] buffer, int offset, int len, int timeout) {
		
		// A zero-length read returns at once without blocking.
		if(len == 0)
			return 0;
		
		log("MXConnectServiceConnector.readImpl", "timeout=" + timeout);
		try {
			while(true) {
				synchronized(this.readBuffer) {
					if(this.readBufferPos == -1)
						return -1;
					
					byte [] readBufArray = readBuffer.toByteArray();
					
					// Caps the copy at what is left. With 10 bytes buffered and pos 0, len 4
					// copies 4 bytes (pos becomes 4). Then len 8 gives 4+8 > 10, so 6 bytes are
					// copied and pos reaches 10.
					int readLen = (this.readBufferPos + len) > readBufArray.length
							? readBufArray.length - this.readBufferPos
							: len;
					
					System.arraycopy(readBufArray, this.readBufferPos, buffer, offset, readLen);
					this.readBufferPos += readLen;
					// Once everything is consumed, the stream is emptied and the position is
					// rewound, so the buffer does not keep growing across messages.
					if(this.readBufferPos >= readBufArray.length) {
						readBuffer.reset();
						this.readBufferPos = 0;
					}
					
					if(readLen > 0) {
						log("MXConnectServiceConnector.readImpl", "ReadLen " + readLen);
						return readLen;
					}
					
					// Woken by a DATA notify from the handler or by terminate.
					this.readBuffer.wait(timeout);
				}
			}
		} catch(InterruptedException e) {
			// An interrupt is reported as end of stream.
			return -1;
		}
	}

	/**
	 * Failures are ignored, so a lost battery update never disturbs the connection.
	 */
	protected final void sendBatteryStatusUpdateToMXConnect(int batteryPercentage) {
		Bundle bundle = new Bundle();
		bundle.putInt("battery_percentage", batteryPercentage);
		try {
			sendMessageToServer(MessageHandler.MESSAGE_ID_REPORT_BATTERY_STATUS, bundle);
		} catch (Exception e) {
		}
	}

	@Override
	protected void writeImpl(byte[] buffer, int offset, int len)
			throws IOException, InterruptedException {
		Bundle bundle = new Bundle();
		// Copies only when a sub-range is requested. With offset 2 and len 5 of a 10-byte array,
		// indices 2 to 6 are sent, while offset 0 with the full length sends the array itself.
		byte [] finalByteArr = (offset > 0 || (offset + len) < buffer.length)
				? Arrays.copyOfRange(buffer, offset , offset + len)
				: buffer;
		
        bundle.putByteArray("data", finalByteArr);
		try {
			sendMessageToServer(MessageHandler.MESSAGE_ID_DATA, bundle);
		} catch (Exception e) {
			// Any send failure, including a missing service messenger, surfaces as IOException.
			throw new IOException("Failed to send IPC message");
		}
		
		// Pauses 1 ms after each send; an interrupt here propagates as InterruptedException.
		Thread.sleep(1);
	}

	/**
	 * Created in onServiceConnected with the no-argument Handler constructor, so it uses that
	 * thread's Looper, the main thread for ServiceConnection callbacks.
	 */
	static final class MessageHandler extends Handler {
		
		/**
		 * IDs 100 to 103 are sent to the service; 1001, 1002 and 1005 are received from it.
		 */
		static final int MESSAGE_ID_REGISTER_EVENT_RECEIVER = 100;
		static final int MESSAGE_ID_UNREGISTER_EVENT_RECEIVER = 101;
		static final int MESSAGE_ID_DATA = 102;
		static final int MESSAGE_ID_REPORT_BATTERY_STATUS = 103;
		static final int MESSAGE_ID_CONNECTED = 1001;
		static final int MESSAGE_ID_DISCONNECTED = 1002;
		static final int MESSAGE_ID_CONNECTION_FAILED = 1005;

		/**
		 * Weak, so this handler does not keep the connector alive; messages arriving after it is
		 * collected are dropped.
		 */
		private WeakReference<MXConnectServiceConnector> weakConnector;

	    public MessageHandler(MXConnectServiceConnector connector) {
	    	this.weakConnector = new WeakReference<MXConnectServiceConnector>(connector);
	    }

	    @Override
	    public void handleMessage(Message msg) {

			MXConnectServiceConnector connector = this.weakConnector.get();
			if (connector == null)
				return;

	        switch (msg.what) {
	        case MESSAGE_ID_CONNECTED:
	        	synchronized(connector.connectLock) {
	        		connector.connected = true;
	        		connector.connectLock.notify();
	        	}
	            break;
	        case MESSAGE_ID_CONNECTION_FAILED:
	        	connector.log("MXConnectServiceConnector.handleMessage", "Connection failed");
	        	synchronized(connector.connectLock) {
	        		connector.connected = false;
	        		connector.connectLock.notify();
	        	}
	            break;
	        case MESSAGE_ID_DISCONNECTED:
	        	connector.log("MXConnectServiceConnector.handleMessage", "disconnected");
				// A disconnect started by the service releases the binding and wakes all waiters.
				connector.unbindService();
	        	connector.terminate();		
	            break;
	        case MESSAGE_ID_DATA: {
	            Bundle dataBundle = msg.getData();
	            byte[] data = dataBundle.getByteArray("data");
	            synchronized(connector.readBuffer) {
	            	try {
						// A missing data array makes write throw, which is logged; readers are
						// still notified and simply find no new bytes.
						connector.readBuffer.write(data);
					} catch (Exception e) {
						connector.log("MXConnectServiceConnector.handleMessage MESSAGE_ID_DATA", "Error " + e.getMessage());
					}
					connector.readBuffer.notify();
				}
	            if (data != null) {
	                connector.log("MXConnectServiceConnector.handleMessage", "Read data len: "+ data.length);
	            }
	            
	            break;
	        }
	        default:
	            super.handleMessage(msg);
	        }
	    }
	}
}
