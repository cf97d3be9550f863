/*
 * Manages one session with a code reader through an AbstractSystemConnector. It opens the
 * connector, runs a fixed sequence of setup commands, then sends text commands with optional
 * binary payloads and matches each reply to its command by numeric command id. A command is
 * registered in mPendingCommands before the connector writes it, and onCommandInfoHandled arms its
 * timeout after the write. Received bytes arrive as READ messages on the handler callback and are
 * fed to a DmccParser in processBytes; processIncomingMessage then completes or fails the pending
 * command, or raises an unsolicited event through EventDispatcher. State moves through
 * Disconnected, Connecting, Connected and Disconnecting under lockObject, and cleanupConnection
 * fails every pending command and shuts down the timeout and heartbeat executors.
 */
package com.solvilio.dataman.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.exceptions.DataManException;
import com.solvilio.dataman.sdk.exceptions.IncorrectChecksumException;
import com.solvilio.dataman.sdk.exceptions.InvalidCommandException;
import com.solvilio.dataman.sdk.exceptions.InvalidParameterException;
import com.solvilio.dataman.sdk.exceptions.OperationCanceledException;
import com.solvilio.dataman.sdk.exceptions.ParameterRejectedException;
import com.solvilio.dataman.sdk.exceptions.SystemOfflineException;
import com.solvilio.dataman.sdk.exceptions.UnknownErrorException;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Receives write completions through onCommandInfoHandled, since this object is handed to the
 * connector with every command it writes.
 */
public class DataManSystem implements AbstractSystemConnector.CommandInfoWriterTaskListener {

    /**
     * Shared by every instance, so command ids are unique across all systems in the process; it
     * counts up to Integer.MAX_VALUE and is then reset.
     */
    private static final AtomicInteger internalCommandId = new AtomicInteger(0);
    final boolean handleConnectorDisconnect;
    /**
     * Guards the state checks and transitions in connect, disconnect and the final switch to
     * Connected, so two callers cannot both leave Disconnected.
     */
    protected final Object lockObject = new Object();
    /**
     * Commands still to be sent by sendBatchCommandInternal, in order; the head is removed only
     * when its response arrives, and disconnect clears the list.
     */
    final List batchDmccCommands = Collections.synchronizedList(new ArrayList());
    /**
     * Created only for the MX connector; new Handler() binds it to the Looper of the constructing
     * thread.
     */
    Handler batteryUpdateHandler;
    /**
     * Volatile because the connect and disconnect background threads and the handler thread all
     * write it, and caller threads read it.
     */
    volatile ConnectionState mConnectionState;
    /**
     * Set only for the MX connector; connect then schedules a battery report every 30 seconds.
     */
    boolean mBatteryReporterEnabled;
    /**
     * Created on each connect and shut down by cleanupConnection; heartbeat probes and battery
     * reports share its single thread.
     */
    ScheduledExecutorService mHeartbeatExecutor;
    boolean mHeartbeatEnabled;
    /**
     * Milliseconds without received data before a heartbeat probe is sent; 2000 by default.
     */
    int mHeartbeatInterval;
    ScheduledFuture mBatteryReporterFuture;
    /**
     * Applied as SET DATA.RESULT-TYPE with the sum of the type values; null until a set is given.
     */
    EnumSet mResultTypes;
    /**
     * Commands awaiting a reply, keyed by command id; a synchronized map, but iterating it needs
     * the map's lock, as cleanupConnection takes.
     */
    private final Map mPendingCommands;
    /**
     * Given to EventDispatcher; uses the main-thread Looper unless the caller supplies a handler.
     */
    private final Handler mHandler;
    final AbstractSystemConnector mConnector;
    final EventDispatcher mEventDispatcher;
    final AbstractSystemConnector.DisconnectTask batteryStateUpdateRunnable;
    /**
     * Runs command timeouts; recreated on each connect and shut down by cleanupConnection.
     */
    ScheduledExecutorService mTimeoutExecutor;
    /**
     * While true, each live-image response requests the next frame.
     */
    boolean mLiveImageEnabled;
    /**
     * Parser state carries over between READ chunks, so a message split across chunks resumes
     * where the previous chunk stopped; replaced on each connect.
     */
    DmccParser mParser;
    /**
     * Handed to the connector with every command it writes.
     */
    private String mExtraHeaderData;
    /**
     * Used both to encode commands and to decode string payloads; US-ASCII by default.
     */
    private Charset mCharset;
    /**
     * When true, read strings arrive as a binary block whose size is the payload, rather than as
     * the payload text itself.
     */
    private boolean mExpectReadStringAsResponse;
    /**
     * Chosen from the connector type in the constructor; stays null for connector types not listed
     * there.
     */
    private DataManDeviceClass mDeviceClass;
    /**
     * When true, connect sends COM.BUFFER-START-SEND as one of its setup steps.
     */
    boolean mFlushBufferEnabled;
    /**
     * One-shot heartbeat probe, cancelled and scheduled again after every received chunk.
     */
    private ScheduledFuture mHeartbeatFuture;
    /**
     * A reply carrying this command id starts tryDisconnectAndCleanupConnection instead of being
     * matched to a pending command; -1 means none.
     */
    private int mDisconnectCommandId;
    Context applicationContext;
    /**
     * Passed to the connector for each write; turned off for the phone camera connector.
     */
    private boolean writeBinaryDataInChunks;
    /**
     * Default command timeout in milliseconds, also used to open the connector; 5000 by default.
     */
    int mTimeout;

    /**
     * Uses the full constructor with connector disconnects handled here and no extra callback
     * chained.
     */
    DataManSystem(Context applicationContext, AbstractSystemConnector connector, Handler handler) {
        this(applicationContext, connector, true, handler, null);
    }

    DataManSystem(Context applicationContext, AbstractSystemConnector connector, boolean handleConnectorDisconnect, Handler handler, Handler.Callback callback) {
        this.mConnectionState = ConnectionState.Disconnected;
        this.mPendingCommands = Collections.synchronizedMap(new HashMap());
        this.mCharset = StandardCharsets.US_ASCII;
        this.mFlushBufferEnabled = true;
        this.mDisconnectCommandId = -1;
        this.writeBinaryDataInChunks = true;
        this.batteryStateUpdateRunnable = new AbstractSystemConnector.DisconnectTask(6, this);
        // DataManSystemHandlerCallback decodes connector messages; any message it does not handle
        // goes on to callback when that is not null.
        DataManSystem.DataManSystemHandlerCallback connectorHandlerCallback = new DataManSystem.DataManSystemHandlerCallback(callback);
        // Handler(Callback) binds to the Looper of the thread running this constructor, so
        // connector messages, and with them all parsing and response matching, run on that thread;
        // that thread must have a Looper.
        Handler connectorHandler = new Handler(connectorHandlerCallback);
        AndroidSystemConnectorMessageHandler systemConnectorMessageHandler = new AndroidSystemConnectorMessageHandler(connectorHandler);
        connector.setConnectionHandler(systemConnectorMessageHandler);
        // Keeps the application context rather than the one passed in; it stays null when null is
        // passed, as the camera and Ethernet factories here do.
        if (applicationContext != null) {
            this.applicationContext = applicationContext.getApplicationContext();
        }

        this.mConnector = connector;
        this.handleConnectorDisconnect = handleConnectorDisconnect;
        // Without a handler, events are delivered on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        this.mHandler = handler;
        this.mEventDispatcher = new EventDispatcher(this.mHandler);
        this.mTimeout = 5000;
        this.mHeartbeatInterval = 2000;
        // MX gets the battery reporter, the phone camera turns off chunked binary writes, and
        // Ethernet only sets its device class.
        if (!(connector instanceof MXConnectServiceConnector)) {
            if (connector instanceof CameraConnector) {
                this.mDeviceClass = DataManDeviceClass.PhoneCamera;
                this.writeBinaryDataInChunks = false;
            } else if (connector instanceof EthernetConnector) {
                this.mDeviceClass = DataManDeviceClass.Network;
            }
        } else {
            this.mDeviceClass = DataManDeviceClass.MX;
            this.batteryUpdateHandler = new Handler();
            this.mBatteryReporterEnabled = true;
        }

    }

    /**
     * The factories that build the system themselves wrap a new connector of the matching kind;
     * none of them opens it, so connect must still be called.
     */
    @Deprecated
    public static DataManSystem createDataManSystemForMXDevice(Context context) {
        return new DataManSystem(context, new MXConnectServiceConnector(context), null);
    }

    @Deprecated
    public static DataManSystem createDataManSystemForMXDevice(Context context, Handler handler) {
        return new DataManSystem(context, new MXConnectServiceConnector(context), handler);
    }

    @Deprecated
    public static DataManSystem createDataManSystemOverCamera(Context context, int cameraMode, int previewOptions) {
        // Passes null as the context, so applicationContext stays null for this system.
        return new DataManSystem(null, new CameraConnector(context, cameraMode, previewOptions), null);
    }

    @Deprecated
    public static DataManSystem createDataManSystemOverCamera(Context context, int cameraMode, int previewOptions, ViewGroup container) {
        return DmccUtils.createDataManSystemOverCamera(context, cameraMode, previewOptions, container, null, null);
    }

    @Deprecated
    public static DataManSystem createDataManSystemOverCamera(Context context, int cameraMode, int previewOptions, ViewGroup container, String registrationKey) {
        return DmccUtils.createDataManSystemOverCamera(context, cameraMode, previewOptions, container, registrationKey, null);
    }

    @Deprecated
    public static DataManSystem createDataManSystemOverCamera(Context context, int cameraMode, int previewOptions, ViewGroup container, String registrationKey, String customData) {
        return DmccUtils.createDataManSystemOverCamera(context, cameraMode, previewOptions, container, registrationKey, customData);
    }

    @Deprecated
    public static DataManSystem createDataManSystemOverEthernet(InetAddress address) {
        return new DataManSystem(null, new EthernetConnector(address), null);
    }

    @Deprecated
    public static DataManSystem createDataManSystemOverEthernet(InetAddress address, Handler handler) {
        return new DataManSystem(null, new EthernetConnector(address), handler);
    }

    @Deprecated
    public static DataManSystem createDataManSystemOverEthernet(InetAddress address, int port) {
        return new DataManSystem(null, new EthernetConnector(address, port), null);
    }

    @Deprecated
    public static DataManSystem createDataManSystemOverEthernet(InetAddress address, int port, Handler handler) {
        return new DataManSystem(null, new EthernetConnector(address, port), handler);
    }

    /**
     * The connector must be an AbstractSystemConnector, or the cast throws ClassCastException;
     * callback receives the connector messages this class does not handle.
     */
    @Deprecated
    public static DataManSystem createDataManSystemOverConnector(Context applicationContext, SystemConnector connector, boolean handleConnectorDisconnect, Handler.Callback callback) {
        return new DataManSystem(applicationContext, (AbstractSystemConnector) connector, handleConnectorDisconnect, null, callback);
    }

    public static String getVersion() {
        return "2.6.0 (15)";
    }

    /**
     * Each listener setter hands its listener to mEventDispatcher, which was created with
     * mHandler.
     */
    public void setOnBinaryDataTransferProgressListener(DataManSystem.OnBinaryDataTransferProgressListener eventListener) {
        this.mEventDispatcher.setOnBinaryDataTransferProgressListener(eventListener);
    }

    public void setOnDisconnectedListener(DataManSystem.OnDisconnectedListener eventListener) {
        this.mEventDispatcher.setOnDisconnectedListener(eventListener);
    }

    public void setOnConnectedListener(DataManSystem.OnConnectedListener eventListener) {
        this.mEventDispatcher.setOnConnectedListener(eventListener);
    }

    public void setOnConnectionErrorListener(DataManSystem.OnConnectionErrorListener eventListener) {
        this.mEventDispatcher.setOnConnectionErrorListener(eventListener);
    }

    public void setOnStatusEventArrivedListener(DataManSystem.OnStatusEventArrivedListener eventListener) {
        this.mEventDispatcher.setOnStatusEventArrivedListener(eventListener);
    }

    public void setOnSystemWentOnlineListener(DataManSystem.OnSystemWentOnlineListener eventListener) {
        this.mEventDispatcher.setOnSystemWentOnlineListener(eventListener);
    }

    public void setOnSystemWentOfflineListener(DataManSystem.OnSystemWentOfflineListener eventListener) {
        this.mEventDispatcher.setOnSystemWentOfflineListener(eventListener);
    }

    public void setOnReadStringArrivedListener(DataManSystem.OnReadStringArrivedListener eventListener) {
        this.mEventDispatcher.setOnReadStringArrivedListener(eventListener);
    }

    public void setOnCodeQualityDataArrivedListener(DataManSystem.OnCodeQualityDataArrivedListener eventListener) {
        this.mEventDispatcher.setOnCodeQualityDataArrivedListener(eventListener);
    }

    public void setOnImageArrivedListener(DataManSystem.OnImageArrivedListener eventListener) {
        this.mEventDispatcher.setOnImageArrivedListener(eventListener);
    }

    public void setOnImageDataArrivedListener(DataManSystem.OnImageDataArrivedListener eventListener) {
        this.mEventDispatcher.setOnImageDataArrivedListener(eventListener);
    }

    public void setOnImageGraphicsArrivedListener(DataManSystem.OnImageGraphicsArrivedListener eventListener) {
        this.mEventDispatcher.setOnImageGraphicsArrivedListener(eventListener);
    }

    public void setOnOffProtocolByteReceivedListener(DataManSystem.OnOffProtocolByteReceivedListener eventListener) {
        this.mEventDispatcher.setOnOffProtocolByteReceivedListener(eventListener);
    }

    public void setOnHeartbeatResponseMissedListener(DataManSystem.OnHeartbeatResponseMissedListener eventListener) {
        this.mEventDispatcher.setOnHeartbeatResponseMissedListener(eventListener);
    }

    public void setOnTrainingResultArrivedListener(DataManSystem.OnTrainingResultArrivedListener eventListener) {
        this.mEventDispatcher.setOnTrainingResultArrivedListener(eventListener);
    }

    public void setOnXmlResultArrivedListener(DataManSystem.OnXmlResultArrivedListener eventListener) {
        this.mEventDispatcher.setOnXmlResultArrivedListener(eventListener);
    }

    public void setOnXmlStatisticsArrivedListener(DataManSystem.OnXmlStatisticsArrivedListener eventListener) {
        this.mEventDispatcher.setOnXmlStatisticsArrivedListener(eventListener);
    }

    public Charset getCharset() {
        return this.mCharset;
    }

    public void setCharset(Charset charset) {
        this.mCharset = charset;
    }

    public boolean getExpectReadStringAsResponse() {
        return this.mExpectReadStringAsResponse;
    }

    /**
     * Read when each READ_STRING header ends and again when the message is dispatched, so it
     * decides both the framing and the decoding of read strings.
     */
    public void setExpectReadStringAsResponse(boolean value) {
        this.mExpectReadStringAsResponse = value;
    }

    public String getExtraHeaderData() {
        return this.mExtraHeaderData;
    }

    public void setExtraHeaderData(String mExtraHeaderData) {
        this.mExtraHeaderData = mExtraHeaderData;
    }

    public DataManDeviceClass getDeviceClass() {
        return this.mDeviceClass;
    }

    public boolean isFlushBufferEnabled() {
        return this.mFlushBufferEnabled;
    }

    /**
     * Read only during connect.
     */
    public void setFlushBufferEnabled(boolean flushBufferEnabled) {
        this.mFlushBufferEnabled = flushBufferEnabled;
    }

    @Deprecated
    public ConnectionState getState() {
        return this.mConnectionState;
    }

    /**
     * Returns the same state as getState.
     */
    public ConnectionState getConnectionState() {
        return this.mConnectionState;
    }

    /**
     * Connecting does not count; sendCommand and sendCommandSync both require Connected.
     */
    public boolean isConnected() {
        return this.mConnectionState == ConnectionState.Connected;
    }

    public int getTimeout() {
        return this.mTimeout;
    }

    /**
     * Applies to commands sent afterwards through the overloads without a timeout argument, and to
     * the next open of the connector.
     */
    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    public boolean isHeartbeatEnabled() {
        return this.mHeartbeatEnabled;
    }

    public boolean isLiveImageEnabled() {
        return this.mLiveImageEnabled;
    }

    public EnumSet getResultTypes() {
        return this.mResultTypes;
    }

    /**
     * While connected, the new set is sent at once and asynchronously, with no check of the reply;
     * either way it is kept and applied again by the next connect. Example: two types with values
     * 1 and 4 send SET DATA.RESULT-TYPE 5.
     */
    public void setResultTypes(EnumSet resultTypes) {
        if (this.mConnectionState == ConnectionState.Connected) {
            int nResultTypes = 0;

            ResultType resultType;
            // The addition sits in the loop update, so it runs after each element has been read
            // into resultType.
            for (Iterator iterator = resultTypes.iterator(); iterator.hasNext(); nResultTypes += resultType.getValue()) {
                resultType = (ResultType) iterator.next();
            }

            this.sendCommand("SET DATA.RESULT-TYPE " + nResultTypes, null);
        }

        this.mResultTypes = resultTypes;
    }

    /**
     * Shares the connector's logger; null only when there is no connector.
     */
    final Logger getLogger() {
        return this.mConnector != null ? this.mConnector.logger : null;
    }

    /**
     * Hands out the live map, which cleanupConnection and processIncomingMessage also change.
     */
    final Map getPendingCommands() {
        return this.mPendingCommands;
    }

    /**
     * Delegates with fixed default credentials.
     */
    public boolean connect() {
        return this.connect("admin", "");
    }

    /**
     * Returns true once a connection attempt has been started and false when the system was not
     * Disconnected; the outcome arrives later as a connected or connection-error event.
     */
    public boolean connect(String username, String password) {
        synchronized (this.lockObject) {
            // Only a Disconnected system may start; Connecting, Connected and Disconnecting all
            // return false.
            if (this.mConnectionState != ConnectionState.Disconnected) {
                return false;
            } else {
                this.mConnectionState = ConnectionState.Connecting;
            }
        }

        // Replies to commands from an earlier session are no longer matched.
        this.mPendingCommands.clear();
        // A one-off thread runs the whole setup; calling shutdown after execute lets that thread
        // end once the task finishes.
        ExecutorService connectionExecutor = Executors.newSingleThreadExecutor();
        connectionExecutor.execute(new Runnable() {
            public void run() {
                // An already open connector is reused without opening it again.
                if (mConnector.connectionState != SystemConnectorState.Open) {
                    try {
                        mConnector.open(username, password, mTimeout);
                    } catch (Exception e) {
                        // A failed open sets Disconnected directly, since nothing has been set up
                        // yet that needs cleanup.
                        DataManSystem.this.mConnectionState = ConnectionState.Disconnected;
                        DataManSystem.this.mEventDispatcher.raiseConnectionErrorEvent(DataManSystem.this, e);
                        return;
                    }
                }

                // Each session gets a fresh parser and fresh executors, because cleanupConnection
                // shuts the old executors down.
                mParser = new DmccParser(mConnector.logger);
                mTimeoutExecutor = Executors.newScheduledThreadPool(0);
                mHeartbeatExecutor = Executors.newSingleThreadScheduledExecutor();

                try {
                    // Only the first two setup commands abort the connection when they fail; later
                    // steps are logged and skipped. All of them run while still Connecting, which
                    // sendCommandInternalSync allows.
                    try {
                        sendCommandInternalSync("SET COM.DMCC-RESPONSE 1", null, 5000, false);
                    } catch (Exception e) {
                        log("Connect", String.format("Command failed: SET COM.DMCC-RESPONSE 1 (%s)", e.getMessage()));
                        throw e;
                    }

                    try {
                        sendCommandInternalSync("SET COM.DMCC-HEADER 1", null, 5000, false);
                    } catch (Exception e) {
                        log("Connect", String.format("Command failed: SET COM.DMCC-HEADER 1 (%s)", e.getMessage()));
                        throw e;
                    }

                    // A failure here, including a null result-type set, is only logged.
                    try {
                        DataManSystem.this.setResultTypesInternal(mResultTypes);
                    } catch (Exception e) {
                        log("Connect", String.format("Command failed: SetResultTypes (%s)", e.getMessage()));
                    }

                    try {
                        sendCommandInternalSync("SET COM.DMCC-EVENT 255", null, 5000, false);
                    } catch (Exception e) {
                        log("Connect", String.format("Command failed: SET COM.DMCC-EVENT 255 (%s)", e.getMessage()));
                    }

                    if (mFlushBufferEnabled) {
                        try {
                            sendCommandInternalSync("COM.BUFFER-START-SEND", null, 5000, false);
                        } catch (Exception e) {
                            log("Connect", String.format("Action failed: COM.BUFFER-START-SEND (%s)", e.getMessage()));
                        }
                    }

                    // A disconnect started during setup takes over the session, and no battery
                    // task is scheduled.
                    if (mConnectionState == ConnectionState.Disconnecting || mConnectionState == ConnectionState.Disconnected) {
                        return;
                    }

                    if (mBatteryReporterEnabled) {
                        // The first battery report goes out 30 seconds after connect and then
                        // every 30 seconds, on the heartbeat executor.
                        mBatteryReporterFuture = mHeartbeatExecutor.scheduleAtFixedRate(new DataManSystem.HeartbeatTask(DataManSystem.this, 1), 30000L, 30000L, TimeUnit.MILLISECONDS);
                    }
                } catch (Exception e) {
                    mConnectionState = ConnectionState.Disconnecting;
                    if (handleConnectorDisconnect) {
                        tryDisconnectAndCleanupConnection();
                        mEventDispatcher.raiseConnectionErrorEvent(DataManSystem.this, e);
                    } else {
                        mConnectionState = ConnectionState.Disconnected;
                    }

                    return;
                }

                // Checked again under the lock that disconnect() takes, so a disconnect that began
                // during setup is not overwritten.
                synchronized (lockObject) {
                    if (mConnectionState == ConnectionState.Disconnecting || mConnectionState == ConnectionState.Disconnected) {
                        return;
                    }
                    mConnectionState = ConnectionState.Connected;
                }
                // Raised outside the lock.
                mEventDispatcher.raiseConnectedEvent(DataManSystem.this);
                // For MX the battery charge is queried once right away, and its reply goes to
                // PartialView.MyResponseCallback.
                if (mConnector instanceof MXConnectServiceConnector && isConnected()) {
                    sendCommand("GET BATTERY.CHARGE", new PartialView.MyResponseCallback(1, DataManSystem.this));
                }
            }
        });
        connectionExecutor.shutdown();
        return true;
    }

    /**
     * Returns at once if a disconnect is already under way or done; otherwise the state moves to
     * Disconnecting and the teardown runs on a one-off background thread through
     * PartialView.ConfigButtonArea.
     */
    public void disconnect() {
        this.log("disconnect", "Disconnect called state: " + this.mConnectionState);
        synchronized (this.lockObject) {
            if (this.mConnectionState != ConnectionState.Disconnected && this.mConnectionState != ConnectionState.Disconnecting) {
                this.mConnectionState = ConnectionState.Disconnecting;
            } else {
                return;
            }
        }

        this.log("disconnect", "Disconnecting...");
        // Stops any batch that is still waiting to send its next command.
        this.batchDmccCommands.clear();
        ExecutorService disconnectExecutor = Executors.newSingleThreadExecutor();
        disconnectExecutor.execute(new PartialView.ConfigButtonArea(1, this, this));
        disconnectExecutor.shutdown();
    }

    /**
     * Uses mTimeout, no binary payload, no retry and no listener.
     */
    public void sendCommand(String strCommand) {
        this.sendCommandImpl(strCommand, null, this.mTimeout, false, null);
    }

    public void sendCommand(String strCommand, DataManSystem.OnResponseReceivedListener responseReceivedEventListener) {
        this.sendCommandImpl(strCommand, null, this.mTimeout, false, responseReceivedEventListener);
    }

    public void sendCommand(String strCommand, byte[] binaryData, int timeout, boolean retryOnTimeout, DataManSystem.OnResponseReceivedListener responseReceivedEventListener) {
        this.sendCommandImpl(strCommand, binaryData, timeout, retryOnTimeout, responseReceivedEventListener);
    }

    /**
     * Fire and forget: outside Connected the command is dropped silently and no listener is
     * called.
     */
    private void sendCommandImpl(String strCommand, byte[] binaryData, int timeout, boolean retryOnTimeout, DataManSystem.OnResponseReceivedListener responseReceivedEventListener) {
        if (this.mConnectionState != ConnectionState.Connected) {
            return;
        }

        // Wraps the shared counter: at Integer.MAX_VALUE it is reset to 0, so the next id is 1.
        // Example: 2147483647 becomes 0, then incrementAndGet returns 1.
        internalCommandId.compareAndSet(Integer.MAX_VALUE, 0);
        int id = internalCommandId.incrementAndGet();
        CommandInfo cmdInfo = new CommandInfo(this, id, strCommand, binaryData, timeout, retryOnTimeout, responseReceivedEventListener);
        this.log("sendCommandImpl", String.format("Queuing command (%d) for execution (%s)", cmdInfo.getId(), strCommand));
        if (this.mConnector != null) {
            // The command is pending before it is written, so a fast reply finds it. Passing this
            // registers onCommandInfoHandled, which starts its timeout once it is written.
            this.mPendingCommands.put(cmdInfo.getId(), cmdInfo);
            this.mConnector.writeCommandInfo(cmdInfo, this.mExtraHeaderData, this.mCharset, this.writeBinaryDataInChunks, this);
        }
    }

    /**
     * Appends to any commands already queued, then starts sending from the head of the list.
     */
    @Deprecated
    public void sendBatchCommands(List commands, DataManSystem.OnBatchCommandsCompletedListener batchCommandsCompletedEventListener) {
        this.batchDmccCommands.addAll(commands);
        this.sendBatchCommandInternal(batchCommandsCompletedEventListener);
    }

    /**
     * Sends one command at a time: the next is sent only from the previous command's response
     * listener, so order is kept and the completion listener runs once the list is empty. Example:
     * with A and B queued, A is sent; its response removes A and sends B; B's response empties the
     * list and completion fires. A send dropped while not connected gets no response, and the rest
     * of the list stays queued.
     */
    final void sendBatchCommandInternal(final DataManSystem.OnBatchCommandsCompletedListener eventListener) {
        if (!this.batchDmccCommands.isEmpty()) {
            final String nextCommand = (String) this.batchDmccCommands.get(0);
            this.sendCommand(nextCommand, new DataManSystem.OnResponseReceivedListener() {
                public void onResponseReceived(DataManSystem dataManSystem, DmccResponse dmccResponse) {
                    DataManSystem.this.log("sendBatchCommandInternal", "Batch command sent: " + nextCommand);
                    // Removes the first equal string, which is the head even when the same text is
                    // queued twice.
                    DataManSystem.this.batchDmccCommands.remove(nextCommand);
                    DataManSystem.this.sendBatchCommandInternal(eventListener);
                }
            });
        } else if (eventListener != null) {
            eventListener.onBatchCommandsCompleted(this);
        }

    }

    /**
     * Unlike sendCommandSync, this also works while Connecting, which connect's setup needs; in
     * any other state it returns null without sending. An error on the reply is rethrown by its
     * type, and any other error is wrapped in DataManException.
     */
    final DmccResponse sendCommandInternalSync(String strCommand, byte[] binaryData, int timeout, boolean retryOnTimeout) throws DataManException, IOException, InterruptedException, TimeoutException {
        if (this.mConnectionState != ConnectionState.Connecting && this.mConnectionState != ConnectionState.Connected) {
            return null;
        } else {
            internalCommandId.compareAndSet(Integer.MAX_VALUE, 0);
            int id = internalCommandId.incrementAndGet();
            CommandInfo cmdInfo = new CommandInfo(this, id, strCommand, binaryData, timeout, retryOnTimeout, null);
            if (this.mConnector != null) {
                this.mPendingCommands.put(cmdInfo.getId(), cmdInfo);
                this.mConnector.writeCommandInfo(cmdInfo, this.mExtraHeaderData, this.mCharset, this.writeBinaryDataInChunks, this);
            }

            // Gets the outcome recorded on cmdInfo, such as a completion or error set in
            // processIncomingMessage or cleanupConnection.
            DmccResponse response = cmdInfo.get(timeout);
            Exception error = response.getError();
            if (error instanceof DataManException) {
                throw (DataManException) error;
            } else if (error instanceof IOException) {
                throw (IOException) error;
            } else if (error instanceof TimeoutException) {
                throw (TimeoutException) error;
            } else if (error != null) {
                throw new DataManException(error.getMessage(), error);
            } else {
                return response;
            }
        }
    }

    /**
     * Cancels only a probe that is not yet due; cancel(false) never interrupts one already
     * running.
     */
    final void cancelHeartbeat() {
        if (this.mHeartbeatFuture != null && this.mHeartbeatFuture.getDelay(TimeUnit.MILLISECONDS) > 0L) {
            this.mHeartbeatFuture.cancel(false);
        }

    }

    /**
     * Called when a heartbeat reply fails and nothing has arrived for longer than the heartbeat
     * interval: the link is taken as dead and the session is closed.
     */
    final void onHeartbeatLost() {
        this.disconnect();
    }

    final Handler getHandler() {
        return this.mHandler;
    }

    /**
     * Returns null when not Connected or when an unchecked exception escapes; the four declared
     * exceptions are rethrown as they are.
     */
    public DmccResponse sendCommandSync(String strCommand, byte[] binaryData, int timeout, boolean retryOnTimeout) throws DataManException, IOException, InterruptedException, TimeoutException {
        if (this.mConnectionState != ConnectionState.Connected) {
            return null;
        } else {
            try {
                return this.sendCommandInternalSync(strCommand, binaryData, timeout, retryOnTimeout);
            } catch (DataManException | TimeoutException | InterruptedException | IOException e) {
                throw e;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Stores the interval even when not connected, and the next received chunk then schedules the
     * first probe. When connected it replaces any pending probe at once.
     */
    public void enableHeartbeat(int interval) {
        this.mHeartbeatEnabled = true;
        this.mHeartbeatInterval = interval;
        if (this.mConnectionState == ConnectionState.Connected) {
            this.cancelHeartbeat();
            // A one-shot probe: each READ chunk cancels it and schedules it again, so a probe goes
            // out only after a full interval without data. Example: interval 2000, data at 0 and
            // 1500 ms, probe at 3500 ms if nothing else arrives.
            this.mHeartbeatFuture = this.mHeartbeatExecutor.schedule(new DataManSystem.HeartbeatTask(this), this.mHeartbeatInterval, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * Clearing the flag also stops new scheduling, since the READ handler checks
     * mHeartbeatEnabled.
     */
    public void disableHeartbeat() {
        this.mHeartbeatEnabled = false;
        this.cancelHeartbeat();
    }

    /**
     * Switches the reader into live-image mode first; frames are requested only after that command
     * succeeds, and on failure the listener gets null once.
     */
    public void enableLiveImage(final ImageFormat format, final ImageSize size, final ImageQuality quality, final DataManSystem.OnLiveImageArrivedListener listener) {
        this.mLiveImageEnabled = true;
        DataManSystem.OnResponseReceivedListener setModeHandler = new DataManSystem.OnResponseReceivedListener() {
            public void onResponseReceived(DataManSystem dataManSystem, DmccResponse response) {
                if (response.getStatus() == DmccResponseStatusCode.NO_ERROR) {
                    DataManSystem.this.requestLiveImage(listener, format, size, quality);
                } else if (listener != null) {
                    listener.onLiveImageArrived(dataManSystem, null);
                }

            }
        };
        this.sendCommand("SET LIVEIMG.MODE 2", setModeHandler);
    }

    /**
     * Requests one frame, and its response handler asks for the next, so each loop has one request
     * in flight until disableLiveImage clears mLiveImageEnabled. A failed frame is delivered as
     * null and the loop goes on.
     */
    private void requestLiveImage(final DataManSystem.OnLiveImageArrivedListener listener, final ImageFormat format, final ImageSize size, final ImageQuality quality) {
        String cmd = String.format("LIVEIMG.SEND %s %s %s", size.getValue(), format.getValue(), quality.getValue());
        DataManSystem.OnResponseReceivedListener liveImageSnapshotHandler = new DataManSystem.OnResponseReceivedListener() {
            public void onResponseReceived(DataManSystem dataManSystem, DmccResponse response) {
                Bitmap bitmap = null;
                if (response.getStatus() == DmccResponseStatusCode.NO_ERROR) {
                    byte[] imageContent = response.getBinaryData();
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inPreferredConfig = Bitmap.Config.RGB_565;
                    // RGB_565 stores two bytes per pixel; decodeByteArray returns null for data it
                    // cannot decode.
                    bitmap = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length, o);
                }

                if (listener != null) {
                    listener.onLiveImageArrived(dataManSystem, bitmap);
                }

                if (DataManSystem.this.mLiveImageEnabled) {
                    DataManSystem.this.requestLiveImage(listener, format, size, quality);
                }

            }
        };
        this.sendCommand(cmd, null, this.mTimeout, true, liveImageSnapshotHandler);
    }

    /**
     * A frame already requested is still delivered, but its handler then sees the cleared flag and
     * stops the loop.
     */
    public void disableLiveImage() {
        this.mLiveImageEnabled = false;
        this.sendCommand("SET LIVEIMG.MODE 0");
    }

    /**
     * Sets the field on the connector, so the connector and this class use the same logger.
     */
    public void setLogger(Logger value) {
        this.mConnector.logger = value;
    }

    /**
     * Only the phone camera connector supports these camera calls; any other connector throws
     * UnsupportedOperationException.
     */
    public float[] getCameraExposureCompensationRange() {
        if (this.mConnector instanceof CameraConnector) {
            CameraConnector cameraConnector = (CameraConnector) this.mConnector;
            return cameraConnector.solvilioCameraManager.getExposureCompensationRange();
        } else {
            throw new UnsupportedOperationException("Method is only supported for Phone Camera");
        }
    }

    public void setCameraExposureCompensation(float ev) {
        if (this.mConnector instanceof CameraConnector) {
            CameraConnector cameraConnector = (CameraConnector) this.mConnector;
            cameraConnector.solvilioCameraManager.setExposureCompensation(ev);
        } else {
            throw new UnsupportedOperationException("Method is only supported for Phone Camera");
        }
    }

    public void setCameraPreviewContainer(ViewGroup container) {
        if (this.mConnector instanceof CameraConnector) {
            CameraConnector cameraConnector = (CameraConnector) this.mConnector;
            cameraConnector.setCameraContainer(container);
        } else {
            throw new UnsupportedOperationException("Method is only supported for Phone Camera");
        }
    }

    /**
     * Walks one received chunk. Binary blocks are copied in bulk at the top of the loop, and all
     * other bytes go through parseByte one at a time, with state checks after each byte. Parser
     * state survives between calls, so a message or block cut across chunks continues with the
     * next chunk.
     */
    private void processBytes(byte[] data) {
        int dataIndex = 0;
        while (true) {
            if (this.mParser.getState() == DmccParser.State.BinaryDataBegin) {
                // Example: a 10000-byte block with 4000 bytes stored leaves 6000. A 3000-byte
                // chunk is stored whole and the method returns; in the next 8000-byte chunk, 3000
                // bytes finish the block and parsing resumes at index 3000.
                int remainingData = this.mParser.getTotalBinaryDataSize() - this.mParser.getLastDmccMessage().getBinaryData().size();
                int leftOverBytesToProcess = data.length - dataIndex;
                this.log("ParserTask.run", "Processing binary data chunk. Data left: " + remainingData);
                if (leftOverBytesToProcess < remainingData) {
                    this.log("ParserTask.run", "We have less bytes than we need, storing " + leftOverBytesToProcess + " bytes.");
                    this.mParser.storeBinaryDataBytes(data, dataIndex, leftOverBytesToProcess);
                    dataIndex += leftOverBytesToProcess;
                } else {
                    this.log("ParserTask.run", "We have more bytes than we need, storing " + remainingData + " bytes.");
                    // After the block, dataIndex points at the first byte past it, which is parsed
                    // below in this same pass.
                    this.mParser.storeBinaryDataBytes(data, dataIndex, remainingData);
                    dataIndex += remainingData;
                    this.mEventDispatcher.raiseBinaryDataTransferProgressEvent(this, this.mParser.getTotalBinaryDataSize(), this.mParser.getTotalBinaryDataSize());
                    this.processIncomingMessage(this.mParser.getLastDmccMessage());
                    this.mParser.reset();
                }
            }

            // Also ends the loop after the last single byte, since dataIndex was advanced at the
            // bottom of the previous pass.
            if (dataIndex >= data.length) {
                return;
            }

            this.mParser.parseByte(data[dataIndex]);
            if (this.mParser.getState() == DmccParser.State.OffProtocolByte) {
                this.mEventDispatcher.raiseOffProtocolByteReceivedEvent(this, data[dataIndex]);
            }

            // The header is done: decide whether the payload is the byte size of a binary block
            // that follows. The size is reset to 0 first, so a payload that is not a size means no
            // block.
            if (this.mParser.getState() == DmccParser.State.BinaryDataEnd) {
                this.mParser.setTotalBinaryDataSize(0);
                boolean tryToParseAsNumber = false;
                // For these status codes the payload announces the size of the binary block that follows
                switch (this.mParser.getLastDmccMessage().getResponseStatusCode()) {
                    case READ_STRING:
                        if (this.mExpectReadStringAsResponse) {
                            tryToParseAsNumber = true;
                        }
                        break;
                    case XML_RESULT:
                    case XML_STATISTICS:
                    case IMAGE:
                    case IMAGE_GRAPHICS:
                    case CODE_QUALITY_DATA:
                    case STATUS_EVENT:
                        tryToParseAsNumber = true;
                        break;
                    default:
                        // Ordinary replies carry a block only when their pending command expects
                        // one; the command is looked up here before the reply removes it from the
                        // map.
                        if (this.mParser.getLastDmccMessage().getResponseStatusCode() == DmccResponseStatusCode.NO_ERROR) {
                            CommandInfo cmdInfo = (CommandInfo) this.mPendingCommands.get(this.mParser.getLastDmccMessage().getCommandId());
                            if (cmdInfo != null && cmdInfo.getExpectBinaryResponse()) {
                                tryToParseAsNumber = true;
                            }
                        }
                }

                if (tryToParseAsNumber) {
                    try {
                        // Example: payload "1024" announces 1024 bytes, while "abc" throws and
                        // leaves the size at 0.
                        this.mParser.setTotalBinaryDataSize(Integer.parseInt(this.mParser.getLastDmccMessage().getPayLoad()));
                    } catch (NumberFormatException e) {
                        this.mParser.setTotalBinaryDataSize(0);
                        this.log("ParserTask.run", "Response not being able to be parsed as a number");
                    }
                }

                // If the parser is in BinaryDataBegin after this, the block is copied from the
                // next pass on, and a progress event at 0 of the total is raised now.
                this.mParser.setExpectedBinaryDataSize(this.mParser.getTotalBinaryDataSize());
                if (this.mParser.getState() == DmccParser.State.BinaryDataBegin) {
                    this.mEventDispatcher.raiseBinaryDataTransferProgressEvent(this, this.mParser.getTotalBinaryDataSize(), 0);
                }
            }

            // Progress inside a block is reported only when the index in this chunk lands on a
            // multiple of 4096, such as 0, 4096 or 8192.
            if (this.mParser.getState() == DmccParser.State.BinaryDataBegin && dataIndex % 4096 == 0) {
                this.mEventDispatcher.raiseBinaryDataTransferProgressEvent(this, this.mParser.getTotalBinaryDataSize(), this.mParser.getLastDmccMessage().getBinaryData().size());
            }

            // OK marks a complete message, which is dispatched before the parser is reset for the
            // next one.
            if (this.mParser.getState() == DmccParser.State.OK) {
                if (this.mParser.getTotalBinaryDataSize() > 0) {
                    this.mEventDispatcher.raiseBinaryDataTransferProgressEvent(this, this.mParser.getTotalBinaryDataSize(), this.mParser.getTotalBinaryDataSize());
                }

                this.processIncomingMessage(this.mParser.getLastDmccMessage());
                this.mParser.reset();
            }

            ++dataIndex;
        }
    }

    /**
     * Builds a DmccResponse and routes it one of three ways: command id -1 is an unsolicited
     * result or event, the disconnect command id ends the session, and any other id completes the
     * pending command with that id.
     */
    private void processIncomingMessage(DmccMessage messageObject) {
        DmccResponse dmccResponse = new DmccResponse(messageObject.getCommandId(), messageObject.getResponseId(), messageObject.getResponseStatusCode(), messageObject.getPayLoad(), messageObject.getBinaryData() != null ? messageObject.getBinaryData().toByteArray() : null);
        CommandInfo cmdInfo;
        if (dmccResponse.getCommandId() == -1) {
            this.log("processAutoResponse", String.format("Processing auto-response - CommandID = %d, Status = %d", dmccResponse.getCommandId(), dmccResponse.getStatus().getValue()));
            // The cases must match the size-announcing cases in processBytes. A code listed
            // there but not here has its block read and then dropped.
            switch (dmccResponse.getStatus()) {
                case READ_STRING:
                    // read string
                    if (this.mExpectReadStringAsResponse) {
                        // Decodes the binary block with mCharset; without that setting, the read
                        // string is the text payload.
                        try {
                            String evReadString = new String(dmccResponse.getBinaryData(), this.mCharset);
                            this.mEventDispatcher.raiseReadStringArrivedEvent(this, dmccResponse.getResponseId(), evReadString);
                        } catch (Exception e) {
                            // a missing binary payload is ignored
                        }
                    } else {
                        this.mEventDispatcher.raiseReadStringArrivedEvent(this, dmccResponse.getResponseId(), dmccResponse.getPayLoad());
                    }
                    break;
                case CODE_QUALITY_DATA:
                    // code quality data
                    this.mEventDispatcher.raiseCodeQualityDataArrivedEvent(this, dmccResponse.getPayLoad());
                    break;
                case XML_STATISTICS:
                    // XML statistics
                    try {
                        String evStatistics = new String(dmccResponse.getBinaryData(), this.mCharset);
                        this.mEventDispatcher.raiseXmlStatisticsArrivedEvent(this, evStatistics);
                    } catch (Exception e) {
                        // a missing binary payload is ignored
                    }
                    break;
                case XML_RESULT:
                    // XML result
                    try {
                        String evXmlString = new String(dmccResponse.getBinaryData(), this.mCharset);
                        this.mEventDispatcher.raiseXmlResultArrivedEvent(this, dmccResponse.getResponseId(), evXmlString);
                    } catch (Exception e) {
                        // a missing binary payload is ignored
                    }
                    break;
                // The whole response, binary bytes included, goes to the dispatcher.
                case IMAGE:
                    // image
                    this.mEventDispatcher.raiseImageArrivedEvent(this, dmccResponse.getResponseId(), dmccResponse);
                    break;
                case IMAGE_GRAPHICS:
                    // image graphics
                    try {
                        String evGraphics = new String(dmccResponse.getBinaryData(), this.mCharset);
                        this.mEventDispatcher.raiseImageGraphicsArrivedEvent(this, dmccResponse.getResponseId(), evGraphics);
                    } catch (Exception e) {
                        // a missing binary payload is ignored
                    }
                    break;
                case STATUS_EVENT:
                    // status event; online/offline events are reported separately
                    try {
                        String evResultsString = new String(dmccResponse.getBinaryData(), this.mCharset);
                        // Any DOCTYPE makes the parse fail, which lands in the catch below and
                        // drops the event.
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
                        Document xmlDoc = docBuilder.parse(new InputSource(new StringReader(evResultsString)));
                        XPathFactory xpf = XPathFactory.newInstance();
                        XPath xpath = xpf.newXPath();
                        // The path is relative to the document node, so the root element must be
                        // event. Example:
                        // <event><connection><status>Online</status></connection></event> raises
                        // only the went-online event.
                        Node statusNode = (Node) xpath.evaluate("event/connection/status", xmlDoc, XPathConstants.NODE);
                        if (statusNode != null) {
                            boolean sysStatusIsKnownOnOffValue = false;
                            if ("online".equals(statusNode.getTextContent().toLowerCase(Locale.US))) {
                                this.mEventDispatcher.raiseSystemWentOnlineEvent(this);
                                sysStatusIsKnownOnOffValue = true;
                            }

                            if ("offline".equals(statusNode.getTextContent().toLowerCase(Locale.US))) {
                                this.mEventDispatcher.raiseSystemWentOfflineEvent(this);
                                sysStatusIsKnownOnOffValue = true;
                            }

                            // The break leaves the switch, so a recognised online or offline
                            // status is not raised again as a generic status event.
                            if (sysStatusIsKnownOnOffValue) {
                                break;
                            }
                        }

                        // Any other status value, or XML without that node, is passed on as the
                        // raw XML text.
                        this.mEventDispatcher.raiseStatusEventArrivedEvent(this, evResultsString);
                    } catch (Exception e) {
                        // Parse and XPath failures only print a stack trace.
                        e.printStackTrace();
                    }
                    break;
                case TRAINIG_RESULT:
                    // training result
                    this.mEventDispatcher.raiseTrainingResultArrivedEvent(this, dmccResponse.getPayLoad());
                    break;
                // Other auto-response codes are dropped.
                default:
            }
        } else if (dmccResponse.getCommandId() == this.mDisconnectCommandId) {
            this.mDisconnectCommandId = -1;
            this.tryDisconnectAndCleanupConnection();
        } else {
            // Removing the entry lets the first reply win; a second reply with the same id finds
            // nothing and is logged below.
            cmdInfo = (CommandInfo) this.mPendingCommands.remove(dmccResponse.getCommandId());
            if (cmdInfo != null) {
                // Only NO_ERROR completes normally. INVALID_COMMAND to READER_OFFLINE map to specific
                // exceptions, and every other status becomes UnknownErrorException.
                switch (dmccResponse.getStatus()) {
                    case NO_ERROR:
                        this.log("processCommandResponse", String.format("Completing command [#%d]", dmccResponse.getCommandId()));
                        cmdInfo.setComplete(dmccResponse);
                        break;
                    case INVALID_COMMAND:
                        this.log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", dmccResponse.getCommandId(), dmccResponse.getStatus().getValue()));
                        cmdInfo.setError(new InvalidCommandException(cmdInfo.getCommand(), dmccResponse.getStatus().getValue()));
                        break;
                    case INVALID_PARAM_OR_MISSING_FEATURE:
                        this.log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", dmccResponse.getCommandId(), dmccResponse.getStatus().getValue()));
                        cmdInfo.setError(new InvalidParameterException(cmdInfo.getCommand(), dmccResponse.getStatus().getValue()));
                        break;
                    case INCORRECT_CHECKSUM:
                        this.log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", dmccResponse.getCommandId(), dmccResponse.getStatus().getValue()));
                        cmdInfo.setError(new IncorrectChecksumException(cmdInfo.getCommand(), dmccResponse.getStatus().getValue()));
                        break;
                    case PARAMETER_REJECTED:
                        this.log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", dmccResponse.getCommandId(), dmccResponse.getStatus().getValue()));
                        cmdInfo.setError(new ParameterRejectedException(cmdInfo.getCommand(), dmccResponse.getStatus().getValue()));
                        break;
                    case READER_OFFLINE:
                        this.log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", dmccResponse.getCommandId(), dmccResponse.getStatus().getValue()));
                        cmdInfo.setError(new SystemOfflineException(cmdInfo.getCommand(), dmccResponse.getStatus().getValue()));
                        break;
                    default:
                        this.log("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.", dmccResponse.getCommandId(), dmccResponse.getStatus().getValue()));
                        cmdInfo.setError(new UnknownErrorException(cmdInfo.getCommand(), dmccResponse.getStatus().getValue()));
                        break;
                }
            } else {
                this.log("processCommandResponse", String.format("Response to command [#%d] arrived too late, ignoring response. Status: %s", dmccResponse.getCommandId(), dmccResponse.getStatus().toString()));
            }
        }

    }

    /**
     * Called back by the connector after it writes a command. A command whose write failed stops
     * being tracked, and the timeout starts from the write, not from queuing.
     */
    public final void onCommandInfoHandled(CommandInfo cmdInfo) {
        if (cmdInfo.getException() != null) {
            this.mPendingCommands.remove(cmdInfo.getId());
        } else {
            try {
                // Scheduling fails once cleanupConnection has shut the executor down, and that
                // failure is only logged.
                this.mTimeoutExecutor.schedule(cmdInfo, cmdInfo.getTimeout(), TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                this.log("WriterTask.writeCommand", "Failed to schedule command" + e.toString());
            }
        }
    }

    /**
     * Unlike setResultTypes, this waits for the reply and keeps the new set only when the command
     * succeeds.
     */
    private void setResultTypesInternal(EnumSet resultTypes) throws DataManException, IOException, InterruptedException, TimeoutException {
        int nResultTypes = 0;
        ResultType resultType;
        for (Iterator iterator = resultTypes.iterator(); iterator.hasNext(); nResultTypes += resultType.getValue()) {
            resultType = (ResultType) iterator.next();
        }

        this.sendCommandInternalSync("SET DATA.RESULT-TYPE " + nResultTypes, null, 5000, false);
        this.mResultTypes = resultTypes;
    }

    final void log(String tag, String message) {
        Logger logger = this.getLogger();
        if (logger != null && logger.isEnabled()) {
            logger.log(tag, message);
        }

    }

    /**
     * The connector is closed and cleaned up only when it is Open or Opening. The state becomes
     * Disconnected in every case.
     */
    final void tryDisconnectAndCleanupConnection() {
        if (this.mConnector.connectionState == SystemConnectorState.Open || this.mConnector.connectionState == SystemConnectorState.Opening) {
            this.mConnector.close();
            this.cleanupConnection();
        }

        this.mConnectionState = ConnectionState.Disconnected;
    }

    /**
     * Fails every pending command with OperationCanceledException and code 0, empties the map, and
     * shuts down both executors; connect creates new ones.
     */
    final void cleanupConnection() {
        this.log("cleanupConnection", "cleanup started");
        // Iterating a view of a synchronized map requires holding the map's own lock.
        synchronized (this.mPendingCommands) {
            Iterator iterator = this.mPendingCommands.values().iterator();

            while (iterator.hasNext()) {
                CommandInfo cmd = (CommandInfo) iterator.next();
                cmd.setError(new OperationCanceledException(cmd.getCommand(), 0));
            }

            this.mPendingCommands.clear();
        }

        if (this.mHeartbeatExecutor != null) {
            this.mHeartbeatExecutor.shutdown();
        }

        if (this.mTimeoutExecutor != null) {
            this.mTimeoutExecutor.shutdown();
        }

    }

    /**
     * Decodes connector messages by their what code. READ and DISCONNECTED are acted on here, but
     * only READ counts as handled, so DISCONNECTED, unknown codes and everything else are also
     * offered to the inner callback.
     */
    final class DataManSystemHandlerCallback implements Handler.Callback {
        private final Handler.Callback innerHandlerCallback;

        DataManSystemHandlerCallback(Handler.Callback innerHandlerCallback) {
            this.innerHandlerCallback = innerHandlerCallback;
        }

        public final boolean handleMessage(Message msg) {
            boolean handled = false;
            SystemConnectorMessageType messageType = SystemConnectorMessageType.messageTypeFromCode(msg.what);
            if (messageType != null) {
                switch (messageType) {
                    case READ:
                        handled = true;
                        // Any received data shows the link is alive, so the pending probe is
                        // pushed back by a full interval.
                        DataManSystem.this.cancelHeartbeat();
                        if (DataManSystem.this.mHeartbeatEnabled) {
                            // Chunks still queued after cleanupConnection find the executor shut
                            // down. The rejected schedule is skipped, as in onCommandInfoHandled.
                            try {
                                DataManSystem.this.mHeartbeatFuture = DataManSystem.this.mHeartbeatExecutor.schedule(new DataManSystem.HeartbeatTask(DataManSystem.this), DataManSystem.this.mHeartbeatInterval, TimeUnit.MILLISECONDS);
                            } catch (RejectedExecutionException e) {
                                DataManSystem.this.log("handleMessage", "Heartbeat not scheduled " + e);
                            }
                        }

                        // processBytes runs on this handler's thread, so all parsing happens on
                        // one thread.
                        byte[] byteBuffer = (byte[]) msg.obj;
                        DataManSystem.this.processBytes(byteBuffer);
                    // The READ case falls through to default, which only breaks.
                    default:
                        break;
                    case DISCONNECTED:
                        // The check makes sure cleanup runs and the disconnected event is raised
                        // only once per connection. Cleanup fails all pending commands. While
                        // Disconnecting, the disconnect under way raises the event itself.
                        if (DataManSystem.this.mConnectionState != ConnectionState.Disconnected) {
                            boolean raise = DataManSystem.this.mConnectionState != ConnectionState.Disconnecting;
                            DataManSystem.this.cleanupConnection();
                            DataManSystem.this.mConnectionState = ConnectionState.Disconnected;
                            if (raise) {
                                DataManSystem.this.mEventDispatcher.raiseDisconnectedEvent(DataManSystem.this);
                            }
                        }
                }
            }

            if (!handled && this.innerHandlerCallback != null) {
                handled = this.innerHandlerCallback.handleMessage(msg);
            }

            return handled;
        }
    }

    /**
     * One Runnable for three jobs chosen by kind: 0 sends a heartbeat probe, 1 reports the phone's
     * battery level, and any other value steps a PartialView progress bar that is held weakly.
     */
    static final class HeartbeatTask implements Runnable {
        public int kind;
        final Object target;

        public HeartbeatTask(DataManSystem dataManSystem, int kind) {
            this.kind = kind;
            this.target = dataManSystem;
        }

        public HeartbeatTask(DataManSystem datamanSystem) {
            this(datamanSystem, 0);
        }

        /**
         * Holds the view through a weak reference, so a pending task does not keep it alive; kind
         * is 2.
         */
        public HeartbeatTask(PartialView partialView) {
            this.kind = 2;
            this.target = new WeakReference(partialView);
        }

        public final void run() {
            Intent batteryIntent;
            switch (this.kind) {
                // The probe's timeout equals the heartbeat interval.
                case 0:
                    ((DataManSystem) this.target).sendCommand("GET DEVICE.TYPE", null, ((DataManSystem) this.target).mHeartbeatInterval, false, new PartialView.MyResponseCallback(2, this));
                    break;
                // A null receiver returns the last sticky BATTERY_CHANGED intent without
                // registering anything. Example: level 45 with scale 50 gives 90, and the int cast
                // truncates any fraction.
                case 1:
                    IntentFilter iFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                    batteryIntent = ((DataManSystem) this.target).applicationContext.registerReceiver(null, iFilter);
                    int level = batteryIntent.getIntExtra("level", -1);
                    int scale = batteryIntent.getIntExtra("scale", -1);
                    int batteryLevelPercent = (int) ((float) level / (float) scale * 100.0F);
                    ((DataManSystem) this.target).sendCommand("SET MOBILE-DEVICE.BATTERY-STATE " + batteryLevelPercent);
                    ((DataManSystem) this.target).log(DataManSystem.HeartbeatTask.class.getSimpleName(), "Reporting Battery Percent: " + batteryLevelPercent);
                    break;
                // Posts itself again every 250 ms until the bar reaches its maximum or the view
                // has been collected.
                default:
                    PartialView pv = (PartialView) ((WeakReference) this.target).get();
                    if (pv != null) {
                        PartialView.updateProgress(pv);
                        if (pv.progressBarCurrentDuration < pv.pbProgress.getMax() && pv.progressHandler != null) {
                            pv.progressHandler.postDelayed(pv.progressUpdaterTask, 250L);
                        }
                    }
            }

        }
    }

    /**
     * Fed from processBytes with the total size of an incoming block and the number of bytes
     * received so far.
     */
    public interface OnBinaryDataTransferProgressListener {
        void onBinaryDataTransferProgress(DataManSystem system, TransferDirection direction, int totalDataSize, int receivedDataSize);
    }

    public interface OnTrainingResultArrivedListener {
        void onTrainingResultArrived(DataManSystem system, String trainingResult);
    }

    public interface OnOffProtocolByteReceivedListener {
        /**
         * Called once for each byte the parser puts in the off-protocol state.
         */
        void onOffProtocolByteReceived(DataManSystem system, byte offProtocolByte);
    }

    public interface OnHeartbeatResponseMissedListener {
        void onHeartbeatResponseMissed(DataManSystem system);
    }

    public interface OnImageDataArrivedListener {
        void onImageDataArrived(DataManSystem system, int resultId, byte[] imageData);
    }

    public interface OnImageGraphicsArrivedListener {
        void onImageGraphicsArrived(DataManSystem system, int resultId, String imageGraphics);
    }

    public interface OnImageArrivedListener {
        void onImageArrived(DataManSystem system, int resultId, Bitmap image);
    }

    public interface OnCodeQualityDataArrivedListener {
        void onCodeQualityDataArrived(DataManSystem system, String codeQualityData);
    }

    public interface OnReadStringArrivedListener {
        /**
         * resultId is the reply's response id; the text comes from the payload or from the decoded
         * binary block, depending on getExpectReadStringAsResponse.
         */
        void onReadStringArrived(DataManSystem system, int resultId, String readString);
    }

    public interface OnSystemWentOnlineListener {
        void onSystemWentOnline(DataManSystem system);
    }

    public interface OnSystemWentOfflineListener {
        void onSystemWentOffline(DataManSystem system);
    }

    /**
     * Receives the raw status XML, except for online and offline statuses, which go to their own
     * listeners.
     */
    public interface OnStatusEventArrivedListener {
        void onStatusEventArrived(DataManSystem system, String statusEvent);
    }

    /**
     * Raised when opening the connector fails or a fatal setup command fails.
     */
    public interface OnConnectionErrorListener {
        void onConnectionError(DataManSystem system, Exception error);
    }

    public interface OnConnectedListener {
        void onConnected(DataManSystem system);
    }

    /**
     * From the handler callback, raised only when the connection drops while the state is not
     * Disconnecting.
     */
    public interface OnDisconnectedListener {
        void onDisconnected(DataManSystem system);
    }

    /**
     * image is null when live mode cannot be set or when a frame fails.
     */
    public interface OnLiveImageArrivedListener {
        void onLiveImageArrived(DataManSystem system, Bitmap image);
    }

    public interface OnXmlStatisticsArrivedListener {
        void onXmlStatisticsArrived(DataManSystem system, String xmlStatistics);
    }

    public interface OnXmlResultArrivedListener {
        void onXmlResultArrived(DataManSystem system, int resultId, String xmlResult);
    }

    /**
     * Invoked with the DmccResponse of the command it was sent with.
     */
    public interface OnResponseReceivedListener {
        void onResponseReceived(DataManSystem system, DmccResponse response);
    }

    /**
     * Called once the batch list is empty.
     */
    public interface OnBatchCommandsCompletedListener {
        void onBatchCommandsCompleted(DataManSystem system);
    }
}
