package com.solvilio.dataman.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solvilio.dataman.sdk.exceptions.CameraPermissionException;
import com.solvilio.dataman.sdk.exceptions.LoginFailedException;
import com.solvilio.dataman.sdk.exceptions.MXConnectException;
import com.solvilio.dataman.sdk.exceptions.UnsupportedCameraModeException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base connector. It tracks the state and runs the login over the raw stream, then hands reading
 * to a background thread and writing to a single-thread executor. The activity callbacks are all
 * no-ops here.
 */
abstract class AbstractSystemConnector implements SystemConnector, Application.ActivityLifecycleCallbacks {

    protected final Object lockObject = new Object();
    protected volatile SystemConnectorState connectionState = SystemConnectorState.Closed;
    private SystemConnectorMessageHandler messageHandler;
    protected Logger logger;
    /**
     * Stays at the epoch until the first successful open or the first read that returns bytes.
     */
    private Date lastOperationTime = new Date(0);
    protected int sessionId = 0;

    protected ExecutorService writerExecutor;
    AbstractSystemConnector$ReaderTask readerTask;

    protected volatile AtomicBoolean sessionClosing = new AtomicBoolean(false);

    AbstractSystemConnector() {
    }

    /**
     * Sends the user name, the password and one framed command, then reads lines until one decides
     * the login. Returns false on end of stream, on a "Login failed" line, or when the timeout
     * passes. A timeout of 0 waits without limit, and each read waits at most 5000 ms.
     */
    protected boolean authenticate(int timeout, String userName, String password) throws IOException {
        final int SIZE = 1024;
        Date timeoutTimestamp;

        byte[] readBuffer = new byte[SIZE];
        StringBuilder loginResponse = new StringBuilder();
        try {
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

            // Uses the same "||header>command\r\n" framing as the writer tasks, and is sent before
            // any login reply is read.
            byte[] reply = "||;1>SET DATA.RESULT-TYPE 0\r\n".getBytes(StandardCharsets.US_ASCII);
            this.writeBytes(reply, 0, reply.length);
        }
        catch (Exception e) {
            //if we fail here we will try to read how the login went anyway
        }

        //set timeout if provided.
        if (timeout != 0) {
            timeoutTimestamp = new Date(new Date().getTime() + timeout);
        } else {
            timeoutTimestamp = new Date(new Date().getTime());
        }

        // With timeout 0, only a result ends the loop; a read that returns 0 just retries.
        while (timeout == 0 || timeoutTimestamp.getTime() - new Date().getTime() > 0) {
            int actualSize = this.read(readBuffer, 0, readBuffer.length, 5000);

            if (actualSize == 0) {
                continue;
            } else if (actualSize == -1) {
                return false;
            } else {
                for (int i = 0; i < actualSize; i++) {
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
                            // A completed line holding neither marker also counts as success.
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

        // Read before the lock; it decides whether a disconnect must be queued.
        SystemConnectorState oldState = connectionState;
        synchronized (lockObject) {
            connectionState = SystemConnectorState.Closing;
            log("Connector.disconnect", "Disconnecting...");
        }

        if (oldState == SystemConnectorState.Open || oldState == SystemConnectorState.Opening) {
            if (writerExecutor != null && !writerExecutor.isShutdown()) {
                try {
                    // Queued behind any pending writes, so they go out before the link drops. The
                    // task does nothing unless the state is still Closing when it runs. A
                    // rejection means the executor has already stopped.
                    writerExecutor.execute(new AbstractSystemConnector$DisconnectTask(0, this));
                } catch (RejectedExecutionException e) {
                }
                writerExecutor.shutdown();
                try {
                    // Waits at most 4900 ms, so close may return while the state is still Closing.
                    writerExecutor.awaitTermination(4900, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
            }
        } else {
            // Nothing was open or opening, so there is no disconnect to queue.
            connectionState = SystemConnectorState.Closed;
        }
        log("Connector.disconnect", "Disconnection succeeded.");
    }

    protected final void log(String tag, String message) {
        if (this.logger != null && logger.isEnabled()) {
            logger.log(tag, message);
        }
    }

    @Override
    public final int read(byte[] readBytes, int offset, int count) {
        // A timeout of 0 blocks without limit.
        return read(readBytes, offset, count, 0);
    }

    @Override
    public final int read(byte[] readBytes, int offset, int count, int timeout) {
        // Only reads that return bytes refresh the last-operation time and reach the traffic log;
        // 0 and -1 are passed straight through.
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

    @Override
    public final void open(String userName, String password, int timeout) throws CameraPermissionException, LoginFailedException, MXConnectException, UnsupportedCameraModeException, IOException {
        // Cleared before taking the lock, so the reader and writer tasks of the new session are
        // not stopped by a flag left over from the previous one.
        sessionClosing.set(false);
        synchronized (lockObject) {
            // A second open while Open or Opening returns without error and ignores the new
            // credentials.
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
                // with a connect that took 1200 leaves 1800. A timeout of 0 stays 0, meaning no
                // limit.
                final int remainingTimeout = timeout != 0 ? timeout - elapsed : 0;

                if (!authenticate(remainingTimeout, userName, password)) {
                    throw new LoginFailedException();
                }
                lastOperationTime = new Date();

                // The writer executor and reader thread start only after login, so authenticate is
                // the only code reading the stream during login.
                writerExecutor = Executors.newSingleThreadExecutor();
                readerTask = new AbstractSystemConnector$ReaderTask(this);
                new Thread(readerTask).start();

                // Set after the reader starts; from here on, close queues a disconnect task.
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
     * The outgoing bytes are logged before writing, so a failed write still shows in the traffic
     * log. Any exception is logged and then rethrown.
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
        // Before open or after close, the data is dropped without notice; only a rejected submit
        // is reported as WRITE_ERROR.
        if (writerExecutor != null && !writerExecutor.isShutdown()) {
            try {
                writerExecutor.execute(new AbstractSystemConnector$WriterTask(this, data, data.length));
            } catch (Exception x) {
                sendMessageToHandler(SystemConnectorMessageType.WRITE_ERROR, x);
            }
        }
    }

    /**
     * When the executor is absent or shut down, the command is dropped without notice and the
     * listener is never called.
     */
    final void writeCommandInfo(CommandInfo commandInfo, String namespace, Charset encoding, boolean useChunkedTransfer, AbstractSystemConnector$CommandInfoWriterTaskListener listener) {
        AbstractSystemConnector$CommandInfoWriterTask task = new AbstractSystemConnector$CommandInfoWriterTask(this, commandInfo, namespace, encoding, useChunkedTransfer, listener);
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
        // Read once into a local, so a concurrent setConnectionHandler cannot change it between
        // the null check and the call.
        SystemConnectorMessageHandler handler = this.messageHandler;
        if (handler != null) {
            // A null payload goes to the single-argument form of the handler.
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

    /**
     * The only lifecycle callback that subclasses can override.
     */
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
}
