/*
 * Holds one parsed message: command and response IDs, a status code, a text payload and a binary
 * data buffer, each filled in through its setter.
 */
package com.solvilio.dataman.sdk;

import java.io.ByteArrayOutputStream;

final class DmccMessage {
    private int mCommandId = -1;
    private int mResponseId = -1;
    private DmccResponseStatusCode mResponseStatusCode = DmccResponseStatusCode.NO_ERROR;
    private String mPayLoad = "";
    private ByteArrayOutputStream mBinaryData = new ByteArrayOutputStream();

    final int getCommandId() { return mCommandId; }
    final int getResponseId() { return mResponseId; }
    final String getPayLoad() { return mPayLoad; }
    final void setCommandId(int id) { mCommandId = id; }
    final void setResponseId(int id) { mResponseId = id; }
    final void setPayLoad(String payload) { mPayLoad = payload; }

    /**
     * Returns the live buffer rather than a copy, so writes through it change this message.
     */
    final ByteArrayOutputStream getBinaryData() { return mBinaryData; }

    final DmccResponseStatusCode getResponseStatusCode() {
        return mResponseStatusCode;
    }

    /**
     * Looks the number up among the DmccResponseStatusCode values by getValue. A number that
     * matches none yields INVALID_STATUS_CODE instead of an exception.
     */
    final void setResponseStatusCode(int code) {

        for(DmccResponseStatusCode c : DmccResponseStatusCode.values()) {
            if(c.getValue() == code) {
                mResponseStatusCode = c;
                return;
            }
        }

        mResponseStatusCode = DmccResponseStatusCode.INVALID_STATUS_CODE;
    }

    final void setBinaryData(ByteArrayOutputStream data) { mBinaryData = data; }
}
