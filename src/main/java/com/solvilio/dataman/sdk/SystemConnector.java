/*
 * Declares the byte link a reader session runs over. open logs in with a user name and password
 * and can throw permission, login, MX Connect, camera-mode or I/O failures. read fills a buffer.
 * getState reports one of the Closed, Opening, Open or Closing phases. Events are passed on
 * through the handler given to setConnectionHandler.
 */
package com.solvilio.dataman.sdk;

import com.solvilio.dataman.sdk.exceptions.CameraPermissionException;
import com.solvilio.dataman.sdk.exceptions.LoginFailedException;
import com.solvilio.dataman.sdk.exceptions.MXConnectException;
import com.solvilio.dataman.sdk.exceptions.UnsupportedCameraModeException;

import java.io.IOException;
import java.util.Date;

/**
 * A byte link to a reader that a DataManSystem talks DMCC over.
 */
public interface SystemConnector {
    void setLogger(Logger logger);

    Logger getLogger();

    SystemConnectorState getState();

    void close();

    /**
     * Reads at most count bytes into readBytes starting at offset; the overload below adds a
     * timeout.
     */
    int read(byte[] readBytes, int offset, int count);

    /** A timeout of 0 blocks without limit. Returns -1 at end of stream. */
    int read(byte[] readBytes, int offset, int count, int timeout);

    void open(String userName, String password) throws CameraPermissionException, LoginFailedException, MXConnectException, UnsupportedCameraModeException, IOException;

    void open(String userName, String password, int timeout) throws CameraPermissionException, LoginFailedException, MXConnectException, UnsupportedCameraModeException, IOException;

    void writeBytesOnExecutor(byte[] data);

    void setConnectionHandler(SystemConnectorMessageHandler handler);

    void sendMessageToHandler(SystemConnectorMessageType msgType, Object msgObject);

    /**
     * This overload carries only the message type, with no payload object.
     */
    void sendMessageToHandler(SystemConnectorMessageType msgType);

    Date getLastOperationTime();
}
