package com.solvilio.dataman.sdk;

/**
 * Passes connector events on to the object held in messageHandler (an android.os.Handler in
 * AndroidSystemConnectorMessageHandler).
 */
public abstract class SystemConnectorMessageHandler {
    protected final Object messageHandler;

    protected SystemConnectorMessageHandler(Object messageHandler) {
        this.messageHandler = messageHandler;
    }

    public abstract void sendMessageToHandler(SystemConnectorMessageType systemConnectorMessageType);

    public abstract void sendMessageToHandler(SystemConnectorMessageType systemConnectorMessageType, Object msgObject);
}
