/*
 * Turns a system-connector message type into an Android Message and sends it to the wrapped
 * Handler. The Message's what is the type's code, and an optional payload goes in obj. When no
 * handler was supplied, both overloads quietly send nothing.
 */
package com.solvilio.dataman.sdk;

import android.os.Handler;
import android.os.Message;

public class AndroidSystemConnectorMessageHandler extends SystemConnectorMessageHandler
{
    public AndroidSystemConnectorMessageHandler(final Handler handler) {
        super(handler);
    }
    
    @Override
    public void sendMessageToHandler(final SystemConnectorMessageType systemConnectorMessageType) {
        if (this.messageHandler != null) {
            // obtain takes a Message from the platform pool, and sendToTarget enqueues it on the
            // handler's looper, so delivery happens later on that thread.
            Message.obtain((Handler)this.messageHandler, systemConnectorMessageType.getCode()).sendToTarget();
        }
    }
    
    @Override
    public void sendMessageToHandler(final SystemConnectorMessageType systemConnectorMessageType, final Object msgObject) {
        if (this.messageHandler != null) {
            // Same as above, with msgObject carried as the message's obj.
            Message.obtain((Handler)this.messageHandler, systemConnectorMessageType.getCode(), msgObject).sendToTarget();
        }
    }
}
