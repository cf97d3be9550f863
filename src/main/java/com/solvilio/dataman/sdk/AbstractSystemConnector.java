/*
 * Runs a connection session over a byte stream supplied by a subclass. open calls connectImpl,
 * logs in with authenticate, then starts a single-thread writer executor and a reader thread that
 * forwards incoming bytes to the message handler. read and writeBytes wrap readImpl and writeImpl
 * with traffic logging and last-activity tracking. lockObject and connectionState are shared by
 * open, close, the reader thread and the queued tasks, and close hands teardown to a
 * DisconnectTask on the writer executor so it runs after pending writes. DisconnectTask also
 * dispatches on classId to camera, view and command-response callbacks.
 */
package com.solvilio.dataman.sdk;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;

import com.solvilio.dataman.sdk.exceptions.CameraPermissionException;
import com.solvilio.dataman.sdk.exceptions.LoginFailedException;
import com.solvilio.dataman.sdk.exceptions.MXConnectException;
import com.solvilio.dataman.sdk.exceptions.UnsupportedCameraModeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All activity lifecycle callbacks are empty; onActivityPaused is the only non-final one, so it is
 * the only one a subclass can override.
 */
abstract class AbstractSystemConnector implements SystemConnector, Application.ActivityLifecycleCallbacks {

    /**
     * Guards state changes in open and the start of close, every write done by WriterTask,
     * teardown in DisconnectTask and the reader's handoff to the handler, so none of these
     * interleave.
     */
    protected final Object lockObject = new Object();
    /**
     * Volatile so getState, and the read close makes before taking the lock, see a value another
     * thread set under lockObject.
     */
    protected volatile SystemConnectorState connectionState = SystemConnectorState.Closed;
    private SystemConnectorMessageHandler messageHandler;
    protected Logger logger;
    /**
     * Stays at epoch zero until open finishes a login; after that, read refreshes it on every
     * positive byte count.
     */
    private Date lastOperationTime = new Date(0);
    /**
     * Taken from the logger's unique ids when a logger is set, otherwise counted up locally; it
     * tags every traffic log entry.
     */
    protected int sessionId = 0;

    protected ExecutorService writerExecutor;
    ReaderTask readerTask;

    /**
     * Cleared by open; while it is set, ReaderTask stops instead of forwarding data and WriterTask
     * skips its write.
     */
    protected volatile AtomicBoolean sessionClosing = new AtomicBoolean(false);

    AbstractSystemConnector() {
    }

    /**
     * Writes the user name line, the password line and one framed command, then reads the reply
     * into a growing line buffer. It returns false on end of stream (-1), on a line containing
     * "Login failed", or when the deadline passes. It returns true on a "Login succeeded" line or
     * on a first complete line that contains neither phrase. A timeout of 0 means the loop never
     * ends on time alone.
     */
    protected boolean authenticate(int timeout, String userName, String password) throws IOException {
        final int SIZE = 1024;
        Date timeoutTimestamp;

        byte[] readBuffer = new byte[SIZE];
        StringBuilder loginResponse = new StringBuilder();
        try {
            // Goes through writeBytes, so the user name is traffic-logged, and a failure here
            // aborts with IOException, unlike the password step below.
            byte[] loginBuffer = (userName + "\r\n").getBytes(StandardCharsets.US_ASCII);
            this.writeBytes(loginBuffer, 0, loginBuffer.length);
        }
        catch (Exception e) {
            throw new IOException("Failed to write to stream", e);
        }
        try {
            byte[] passwordBuffer = (password + "\r\n").getBytes(StandardCharsets.US_ASCII);
            // written directly so the password stays out of the traffic log
            this.writeImpl(passwordBuffer, 0, passwordBuffer.length);

            // Sent before any reply is read, using the same "||header>command\r\n" framing as
            // CommandInfoWriterTask.
            byte[] reply = "||;1>SET DATA.RESULT-TYPE 0\r\n".getBytes(StandardCharsets.US_ASCII);
            this.writeBytes(reply, 0, reply.length);
        }
        catch (Exception e) {
            //if we fail here we will try to read how the login went anyway
        }

        //set timeout if provided.
        if (timeout != 0) {
            // When timeout is 0 the deadline is never consulted, because both loop conditions
            // short-circuit on timeout == 0.
            timeoutTimestamp = new Date(new Date().getTime() + timeout);
        } else {
            timeoutTimestamp = new Date(new Date().getTime());
        }

        while (timeout == 0 || timeoutTimestamp.getTime() - new Date().getTime() > 0) {
            // Each read waits up to 5000 ms, so the deadline is checked only between reads. For
            // example, with a budget of 3000 a single silent read can run for 5000 before the loop
            // exits.
            int actualSize = this.read(readBuffer, 0, readBuffer.length, 5000);

            if (actualSize == 0) {
                continue;
            } else if (actualSize == -1) {
                return false;
            } else {
                for (int i = 0; i < actualSize; i++) {
                    // Bytes are widened to char one by one. Because loginResponse keeps text
                    // across reads, a phrase split over two reads is still found once its line
                    // ends.
                    loginResponse.append((char) readBuffer[i]);
                    if (readBuffer[i] == '\n') {
                        //line end
                        if (loginResponse.toString().contains("Login failed")) {
                            return false;
                        } else if (loginResponse.toString().contains("Login succeeded")) {
                            //parse the rest of string
                            for (int j = i; j < actualSize; j++) {
                                if (readBuffer[j] == '\n') {
                                    return true;
                                }
                            }
                            //keep reading until the line end arrives
                            while ((timeout == 0 || timeoutTimestamp.getTime() - new Date().getTime() > 0)) {
                                actualSize = this.read(readBuffer, 0, readBuffer.length, 5000);
                                if (actualSize == 0) {
                                    continue;
                                } else if (actualSize == 1) {
                                    for (int j = 0; j < actualSize; j++) {
                                        if (readBuffer[j] == '\n') {
                                            return true;
                                        }
                                    }
                                } else {
                                    return false;
                                }
                            }
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void setLogger(Logger logger) {
        this.logger = logger;
    }

    @Override
    public final Logger getLogger() {
        return this.logger;
    }

    @Override
    public final SystemConnectorState getState() {
        return connectionState;
    }

    @Override
    public final void close() {

        // Captured before the lock is taken; only a prior Open or Opening leads to a queued
        // disconnect.
        SystemConnectorState oldState = connectionState;
        synchronized (lockObject) {
            connectionState = SystemConnectorState.Closing;
            log("Connector.disconnect", "Disconnecting...");
        }

        // Teardown runs as a DisconnectTask queued behind any pending writes. shutdown then lets
        // that queue drain, and close waits up to 4900 ms for it. With no live executor, nothing
        // else changes the state here, and it stays Closing.
        if (oldState == SystemConnectorState.Open || oldState == SystemConnectorState.Opening) {
            if (writerExecutor != null && !writerExecutor.isShutdown()) {
                try {
                    // A rejected task is ignored, in which case no teardown is queued from here.
                    writerExecutor.execute(new DisconnectTask(0, this));
                } catch (RejectedExecutionException e) {
                }
                writerExecutor.shutdown();
                try {
                    writerExecutor.awaitTermination(4900, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
            }
        } else {
            // Any other prior state goes straight to Closed without calling disconnectImpl.
            connectionState = SystemConnectorState.Closed;
        }
        // Logged whether or not the executor finished within the wait.
        log("Connector.disconnect", "Disconnection succeeded.");
    }

    protected final void log(String tag, String message) {
        if (this.logger != null && logger.isEnabled()) {
            logger.log(tag, message);
        }
    }

    @Override
    public final int read(byte[] readBytes, int offset, int count) {
        // A timeout of 0 means wait indefinitely, as readImpl documents.
        return read(readBytes, offset, count, 0);
    }

    @Override
    public final int read(byte[] readBytes, int offset, int count, int timeout) {
        // Callers treat the result as a byte count, 0 when nothing arrived and -1 at end of
        // stream. Only positive counts refresh lastOperationTime and are logged as incoming
        // traffic.
        final int size = readImpl(readBytes, offset, count, timeout);
        if (size > 0) {
            lastOperationTime = new Date();
            if (this.logger != null) {
                if (logger.isEnabled()) {
                    logger.logTraffic(this.sessionId, true, readBytes, offset, size);
                }
            }
        }
        return size;
    }

    @Override
    public final void open(String userName, String password) throws CameraPermissionException, LoginFailedException, MXConnectException, UnsupportedCameraModeException, IOException {
        open(userName, password, 0);
    }

    /**
     * Returns at once if a session is already Open or Opening. Otherwise the whole connect and
     * login runs under lockObject, so close's state change and the reader's first handoff wait
     * until it ends. Any exception sets Closed, calls disconnectImpl and rethrows.
     */
    @Override
    public final void open(String userName, String password, int timeout) throws CameraPermissionException, LoginFailedException, MXConnectException, UnsupportedCameraModeException, IOException {
        // Reset before locking, so a flag left set by an earlier session does not block the new
        // reader and writer tasks.
        sessionClosing.set(false);
        synchronized (lockObject) {
            if (connectionState == SystemConnectorState.Open || connectionState == SystemConnectorState.Opening) {
                return;
            }
            connectionState = SystemConnectorState.Opening;
            if (this.logger != null) {
                sessionId = logger.getNextUniqueSessionId();
            } else {
                sessionId++;
            }

            log("Connector.connect", String.format("Connecting, timeout = %s...", timeout > 0 ? timeout + "ms" : "infinite"));

            try {
                int elapsed = connectImpl(timeout);

                // Time spent connecting is taken off the login budget. For example, timeout 3000
                // with a connect that took 1200 leaves 1800, and a connect that took it all leaves
                // 1. A timeout of 0 stays 0, meaning no limit.
                final int remainingTimeout = timeout != 0 ? Math.max(1, timeout - elapsed) : 0;

                // The remaining budget is passed on; 0 keeps authenticate waiting without limit.
                if (!authenticate(remainingTimeout, userName, password)) {
                    throw new LoginFailedException();
                }
                lastOperationTime = new Date();

                // Each session gets a fresh executor, because close shuts down the one before it.
                writerExecutor = Executors.newSingleThreadExecutor();
                readerTask = new ReaderTask(this);
                // The reader starts before the state becomes Open, but its handoff needs
                // lockObject, so it cannot forward data until open releases the lock.
                new Thread(readerTask).start();

                connectionState = SystemConnectorState.Open;
                log("Connection.connect", "Connection succeeded.");
            } catch (Exception e) {
                connectionState = SystemConnectorState.Closed;
                disconnectImpl();
                log("Connector.connect", "Failed to connect.");
                throw e;
            }
        }
    }

    /**
     * Performs actual disconnect.
     */
    protected abstract void disconnectImpl() throws MXConnectException, IOException;

    /**
     * Performs actual connect
     *
     * @return nr of ms consumed by the operation.
     */
    protected abstract int connectImpl(int timeout) throws CameraPermissionException, UnsupportedCameraModeException, IOException;

    /**
     * Performs actual reading from stream
     *
     * @param readBytes - array to read into
     * @param offset    - offset at which to begin storing bytes
     * @param count     - maximum number of bytes to be read
     * @param timeout   - in ms, use 0 for infinite
     */
    protected abstract int readImpl(byte[] readBytes, int offset, int count, int timeout);

    /**
     * Outgoing traffic is logged before the write, so the log shows the data even when writeImpl
     * fails. Exceptions are logged, then rethrown unchanged.
     */
    protected final void writeBytes(byte[] buffer, int offset, int count) throws IOException, InterruptedException {

        try {
            if (logger != null && logger.isEnabled()) {
                logger.logTraffic(sessionId, false, buffer, offset, count);
            }
            this.writeImpl(buffer, offset, count);
        }
        catch (Exception e){
            log("Connector.write", "Exception occured: " + e.getMessage());
            throw e;
        }
    }

    protected abstract void writeImpl(byte[] buffer, int offset, int count) throws IOException, InterruptedException;

    @Override
    public final void writeBytesOnExecutor(byte[] data) {
        // With no session or a shut-down executor, the data is dropped without notice. A task the
        // executor rejects is reported as WRITE_ERROR.
        if (writerExecutor != null && !writerExecutor.isShutdown()) {
            try {
                // The array is stored by reference in WriterTask, so the caller must leave it
                // unchanged until the task runs.
                writerExecutor.execute(new WriterTask(this, data, data.length));
            } catch (Exception x) {
                sendMessageToHandler(SystemConnectorMessageType.WRITE_ERROR, x);
            }
        }
    }

    /**
     * The namespace becomes the extra header field. If the task is never executed, the listener is
     * never told.
     */
    final void writeCommandInfo(CommandInfo commandInfo, String namespace, Charset encoding, boolean useChunkedTransfer, CommandInfoWriterTaskListener listener) {
        CommandInfoWriterTask task = new CommandInfoWriterTask(this, commandInfo, namespace, encoding, useChunkedTransfer, listener);
        if (writerExecutor != null && !writerExecutor.isShutdown()) {
            try {
                writerExecutor.execute(task);
            } catch (Exception e) {
                this.log("Connector.runOnWriterExecutor", "runOnWriterExecutor " + e.toString());
                sendMessageToHandler(SystemConnectorMessageType.WRITE_ERROR, e);
            }
        }
    }

    @Override
    public final void setConnectionHandler(SystemConnectorMessageHandler handler) {
        this.messageHandler = handler;
    }

    @Override
    public final void sendMessageToHandler(SystemConnectorMessageType msgType, Object msgObject) {
        // The handler is copied to a local, so a concurrent setConnectionHandler cannot change it
        // between the null check and the call.
        SystemConnectorMessageHandler handler = this.messageHandler;
        if (handler != null) {
            // A null object is routed to the one-argument overload of the handler.
            if (msgObject != null) {
                handler.sendMessageToHandler(msgType, msgObject);
            } else {
                handler.sendMessageToHandler(msgType);
            }
        }
    }

    @Override
    public final void sendMessageToHandler(SystemConnectorMessageType msgType) {
        sendMessageToHandler(msgType, null);
    }

    @Override
    public final Date getLastOperationTime() {
        return this.lastOperationTime;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

    /**
     * Told by the writer task when a command has been written (or failed to be); writer tasks hold
     * implementations only weakly.
     */
    interface CommandInfoWriterTaskListener {
        void onCommandInfoHandled(CommandInfo commandInfo);
    }

    /**
     * Runs on the writer executor. It writes the framed command line and then any binary payload.
     * A failure at any step is stored on the CommandInfo through setError, and the listener, if
     * still reachable, is notified in both cases.
     */
    static final class CommandInfoWriterTask implements Runnable {
        final AbstractSystemConnector connector;
        private final CommandInfo commandInfo;
        private final String extraHeaderData;
        private final Charset charset;
        private final boolean writeBinaryDataInChunks;
        /**
         * Held weakly, so a listener collected before the task runs is simply not notified.
         */
        private final WeakReference listenerReference;

        CommandInfoWriterTask(AbstractSystemConnector connector, CommandInfo commandInfo, String extraHeaderData, Charset charset, boolean writeBinaryDataInChunks, CommandInfoWriterTaskListener listener) {
            this.connector = connector;
            this.commandInfo = commandInfo;
            this.extraHeaderData = extraHeaderData;
            this.charset = charset;
            this.writeBinaryDataInChunks = writeBinaryDataInChunks;
            this.listenerReference = new WeakReference(listener);
        }

        private void writeCommand() throws IOException {

            //"||" + headerData + ">" + data + CrLf
            final String headerData = "0:" + commandInfo.getId() + ";1" + (this.extraHeaderData != null && !extraHeaderData.isEmpty() ? ";" + this.extraHeaderData : "");
            // For example, id 7, command "GET X" and extra header "ns" give "||0:7;1;ns>GET
            // X\r\n". With a null or empty extra header, the ";ns" part is left out.
            final String commandString = "||" + headerData + ">" + commandInfo.getCommand() + "\r\n";
            connector.log("WriterTask.writeCommand", String.format(Locale.getDefault(), "Sending command [#%d] to wire: ", commandInfo.getId()) + commandString.replace("\r\n", ""));

            // Encoded with the caller's charset, not the US-ASCII used during login.
            final byte[] commandBytes = commandString.getBytes(charset);
            try {
                connector.writeBytes(commandBytes, 0, commandBytes.length);
            } catch (Exception e) {
                throw new IOException("Command write has failed");
            }


            final byte[] commandBinaryData = commandInfo.getBinaryData();
            if (commandBinaryData != null) {
                if (writeBinaryDataInChunks) {
                    // Chunked mode sends at most 4096 bytes per writeBytes call. For example,
                    // 10000 bytes go out as 4096, 4096 and 1808, and each chunk is logged
                    // separately.
                    final byte[] buffer = new byte[4096];
                    try (final ByteArrayInputStream commandBinaryDataInputStream = new ByteArrayInputStream(commandBinaryData)) {

                        int read;
                        while ((read = commandBinaryDataInputStream.read(buffer)) > 0) {
                            connector.writeBytes(buffer, 0, read);
                        }
                    } catch (Exception e) {
                        throw new IOException("Command binary data write has failed", e);
                    }
                } else {
                    try {
                        connector.writeBytes(commandBinaryData, 0, commandBinaryData.length);
                    } catch (Exception e) {
                        throw new IOException("Command binary data write has failed", e);
                    }
                }
            }
        }

        @Override
        public final void run() {
            try {
                writeCommand();

            } catch (Exception e) {
                connector.log("WriterTask.run", String.format(Locale.getDefault(), "Command \"%s\" [#%d] could not be sent.", commandInfo.getCommand(), commandInfo.getId()));
                commandInfo.setError(e);

            }
            // The weak reference is raw, so the listener is cast back on retrieval.
            final CommandInfoWriterTaskListener listener = (CommandInfoWriterTaskListener) this.listenerReference.get();
            if (listener != null) {
                listener.onCommandInfoHandled(commandInfo);
            }
        }
    }

    /**
     * Blocks on read with no timeout. End of stream stops the loop and calls close. A zero count
     * is logged and retried. Data is copied and sent as READ under lockObject, unless
     * sessionClosing is set, in which case the loop stops.
     */
    static final class ReaderTask implements Runnable {

        final AbstractSystemConnector connector;
        /**
         * Volatile so forceStop from another thread is seen, but only after the current blocking
         * read returns.
         */
        private volatile boolean running;

        ReaderTask(AbstractSystemConnector connector) {
            this.connector = connector;
            // isRunning reports false until run begins on the reader thread.
            running = false;
        }

		@Override 
        public final void run() {
            running = true;
            connector.log("ReaderThread.run", "Starting main loop...");

            final int BUFFER_LENGTH = 16384;
            byte[] buffer = new byte[BUFFER_LENGTH];
            int read;

            while (running && !Thread.interrupted()) {
                read = connector.read(buffer, 0, BUFFER_LENGTH, 0);

                if (read == -1) {
                    connector.log("ReaderThread.run", "Stream closed");
                    running = false;
                    // Called from the reader thread; if the state was Open, this queues the
                    // DisconnectTask on the writer executor.
                    connector.close();
                    break;
                } else if (read == 0) {
                    connector.log("ReaderThread.run", "0 bytes read");
                } else {
                    synchronized (connector.lockObject) {
                        if (!connector.sessionClosing.get()) {
                            // Copied because the buffer is reused by the next read while the
                            // handler may still hold the data.
                            byte[] readBytes = Arrays.copyOf(buffer, read);
                            connector.sendMessageToHandler(SystemConnectorMessageType.READ, readBytes);
                        } else {
                            //forcing the reader thread to stop
                            running = false;
                        }
                    }
                }
            }
        }

        final void forceStop() {
            running = false;
        }

        public final boolean isRunning() {
            return running;
        }
    }

    /**
     * Writes under lockObject so the write cannot overlap teardown. It is skipped when
     * sessionClosing is set, and failures are reported as WRITE_ERROR rather than thrown.
     */
    static final class WriterTask implements Runnable {
        private final byte[] data;
        private final int length;
        final AbstractSystemConnector connector;

        WriterTask(AbstractSystemConnector connector, byte[] data, int length) {
            this.connector = connector;
            this.data = data;
            this.length = length;
        }

        @Override
        public final void run() {
            synchronized (connector.lockObject) {
                if (!connector.sessionClosing.get()) {
                    try {
                        connector.writeBytes(data, 0, length);
                    } catch (Exception e) {
                        connector.sendMessageToHandler(SystemConnectorMessageType.WRITE_ERROR, e);
                    }
                }
            }
        }
    }

    /**
     * run interprets target by classId. Case 0 expects the connector, 1 a DisconnectTask wrapping
     * a DialogShowListener, 2 a DialogShowListener, 3 a ScannerTask, 4 a FlashTask, 5 a
     * CommandInfo, 6 a DataManSystem, 7 a LayoutDoneTask, and any other value a FrameCallback. A
     * mismatched pair fails with ClassCastException.
     */
    public static final class DisconnectTask implements Runnable {
        final Object target;
        public final int classId;

        @Override 
        public final void run() {
            switch (classId) {
				case 0:
				AbstractSystemConnector connector = (AbstractSystemConnector) target;
				   synchronized (connector.lockObject) {
                    // If a new open has moved the state on since close queued this task, the
                    // teardown is skipped.
                    if (connector.connectionState != SystemConnectorState.Closing) {
                        return;
                    }
                    connector.log("Connection.disconnect", "Disconnecting...");
                    try {
                        connector.disconnectImpl();
                    } catch (Exception e) {
                        connector.log("Connection.disconnect", "Exception occurred: " + e.getMessage());
                    }
                    // The reader is told to stop and its reference cleared only if it reports
                    // running.
                    if (connector.readerTask != null && connector.readerTask.isRunning()) {
                        connector.readerTask.forceStop();
                        connector.readerTask = null;
                    }
                    // Closed is set and DISCONNECTED is sent while the lock is still held, so no
                    // write or read handoff can come between them.
                    connector.connectionState = SystemConnectorState.Closed;
                    connector.sendMessageToHandler(SystemConnectorMessageType.DISCONNECTED);
                }
                connector.log("Connection.disconnect", "Disconnection succeeded.");
					return;

				case 1:
					// target is the delayed task posted by case 2
					CameraConnector.DialogShowListener cameraCallback = (CameraConnector.DialogShowListener) ((DisconnectTask) target).target;
					// Everything here needs the preview container. Flash is set only when
					// partialView exists: mode 2 gives false, mode 1 gives true, and other modes
					// use param_startWithFlash.
					if ( cameraCallback.cameraConnector.previewContainer != null) {
						final Display d = cameraCallback.cameraConnector.previewContainer.getDisplay();
						if (cameraCallback.cameraConnector.partialView != null) {
							cameraCallback.cameraConnector.toggleFlash(cameraCallback.cameraConnector.param_cameraMode == 2 ? false : (cameraCallback.cameraConnector.param_cameraMode == 1 ? true :
									cameraCallback.cameraConnector.param_startWithFlash));
						}
						cameraCallback.cameraConnector.cameraResolution = cameraCallback.cameraConnector.solvilioCameraManager.getCurrentResolution();
						// With no resolution reported, the fallback is 720x1280 at rotation 0 and
						// 1280x720 otherwise or with no display. A reported size is swapped at
						// rotation 0; for example, 1920x1080 becomes 1080x1920.
						if (cameraCallback.cameraConnector.cameraResolution == null)
							cameraCallback.cameraConnector.cameraResolution = d == null ? new Point(1280, 720) : (d.getRotation() == 0 ? new Point(720, 1280) : new Point(1280, 720));
						else if (d != null && d.getRotation() == 0)
							cameraCallback.cameraConnector.cameraResolution = new Point(cameraCallback.cameraConnector.cameraResolution.y, cameraCallback.cameraConnector.cameraResolution.x);
						if (cameraCallback.cameraConnector.partialView != null)
							cameraCallback.cameraConnector.cameraFOV = cameraCallback.cameraConnector.partialView.getCameraFOV();
					}
					return;

				case 2:
					CameraConnector.DialogShowListener delayedCallback = (CameraConnector.DialogShowListener) target;
					// Wraps this task in a classId 1 task, which reaches the listener through
					// target.target. The Handler is bound to the calling thread's Looper, and the
					// post waits 0 ms if the camera is initialized, otherwise 100 ms.
					new Handler().postDelayed(new DisconnectTask(1, this), delayedCallback.cameraConnector.solvilioCameraManager.cameraInitialized ? 0 : 100);
					return;

				case 3:
					CameraConnector.ScannerTask previewCallback = (CameraConnector.ScannerTask) target;
					// The same flash and resolution steps as case 1, but only when both views
					// exist and param_useSWTrigger is false. After that, the close button is wired
					// to ButtonListener(2, this) whenever it exists.
					if (previewCallback.cameraConnector.partialView != null && previewCallback.cameraConnector.previewContainer != null) {
						if (!previewCallback.cameraConnector.param_useSWTrigger) {
							previewCallback.cameraConnector.toggleFlash(previewCallback.cameraConnector.param_cameraMode == 2 ? false : (previewCallback.cameraConnector.param_cameraMode == 1 ? true :
									previewCallback.cameraConnector.param_startWithFlash));
							previewCallback.cameraConnector.cameraResolution = previewCallback.cameraConnector.solvilioCameraManager.getCurrentResolution();
							final Display d = previewCallback.cameraConnector.previewContainer.getDisplay();
							if (previewCallback.cameraConnector.cameraResolution == null)
								previewCallback.cameraConnector.cameraResolution = d == null ? new Point(1280, 720) : (d.getRotation() == 0 ? new Point(720, 1280) : new Point(1280, 720));
							else if (d != null && d.getRotation() == 0)
								previewCallback.cameraConnector.cameraResolution = new Point(previewCallback.cameraConnector.cameraResolution.y, previewCallback.cameraConnector.cameraResolution.x);
							if (previewCallback.cameraConnector.partialView != null)
								previewCallback.cameraConnector.cameraFOV = previewCallback.cameraConnector.partialView.getCameraFOV();
						}
					}
					if (previewCallback.cameraConnector.partialView != null && previewCallback.cameraConnector.partialView.closeButton != null) {
						previewCallback.cameraConnector.partialView.closeButton.setOnClickListener(new CameraConnector.ButtonListener(2, this));
					}
					return;

				case 4:
					CameraConnector.FlashTask flashCallback = (CameraConnector.FlashTask) target;
					// Passes the task's toggle value straight to the view, if the view exists.
					if (flashCallback.cameraConnector.partialView != null)
						flashCallback.cameraConnector.partialView.turnFlash_ON_OFF(flashCallback.toggle);
					return;

				case 5:
					CommandInfo commandInfo = (CommandInfo) target;
					// Delivers the stored response with its DataManSystem to the listener, if one
					// is set.
					if (commandInfo.mOnResponseReceivedListener != null) {
						commandInfo.mOnResponseReceivedListener.onResponseReceived(commandInfo.mDataManSystem, commandInfo.mResponse);
					}
					return;

				case 6:
					DataManSystem dataManSystem = (DataManSystem) target;
					// The battery-charge query is sent only while connected; the reply goes to a
					// MyResponseCallback with id 1.
					if (dataManSystem.isConnected()) {
						dataManSystem.sendCommand("GET BATTERY.CHARGE", new PartialView.MyResponseCallback(1, dataManSystem));
					}
					return;

				case 7:
					PartialView.LayoutDoneTask layoutCallback = (PartialView.LayoutDoneTask) target;
					if (layoutCallback.layoutTask.partialView.rlFullScreen != null) {
						layoutCallback.layoutTask.partialView.setAutoRect();
						// Centers the partial view inside the preview. For example, a 1280x720
						// preview with a 640x360 view scrolls to (320, 180).
						layoutCallback.layoutTask.partialView.scrollView.scrollTo((int) ((layoutCallback.cameraPreviewWidth / 2.0f) - (layoutCallback.partialViewWidth / 2.0)), (int) ((layoutCallback.cameraPreviewHeight / 2.0f) - (layoutCallback.partialViewHeight / 2.0)));
						// The overlay is removed and added again so it attaches to the current
						// surfaceView, then unpaused before layout is requested.
						layoutCallback.layoutTask.partialView.cameraConnector.mwOverlay.removeOverlay();
						layoutCallback.layoutTask.partialView.cameraConnector.mwOverlay.addOverlay(layoutCallback.layoutTask.partialView.cameraConnector.mContext, layoutCallback.layoutTask.partialView.surfaceView);
						if (layoutCallback.layoutTask.partialView.overlayView != null) {
							layoutCallback.layoutTask.partialView.cameraConnector.mwOverlay.addViewFinderToView(layoutCallback.layoutTask.partialView.overlayView, layoutCallback.layoutTask.partialView.cameraConnector.scanInFullScreen);
						}
						layoutCallback.layoutTask.partialView.cameraConnector.mwOverlay.setPaused(layoutCallback.layoutTask.partialView.cameraConnector.mContext, false);
						layoutCallback.layoutTask.partialView.rlFullScreen.requestLayout();
					}
					return;

				default:
					PartialView.FrameCallback surfaceCallback = (PartialView.FrameCallback) target;
					// Reveals the surface container only if it is currently INVISIBLE, and hides
					// the progress bar only if it is VISIBLE.
					if (surfaceCallback.partialView.rlSurfaceContainer != null && surfaceCallback.partialView.rlSurfaceContainer.getVisibility() == View.INVISIBLE)
					{
						surfaceCallback.partialView.rlSurfaceContainer.setVisibility(View.VISIBLE);
					}
					if (surfaceCallback.partialView.pBar != null && surfaceCallback.partialView.pBar.getVisibility() == View.VISIBLE)
					{
						surfaceCallback.partialView.pBar.setVisibility(View.GONE);
					}
			}
        }

        public DisconnectTask(int classId, Object target) {
            this.classId = classId;
            this.target = target;
        }
    }
}
