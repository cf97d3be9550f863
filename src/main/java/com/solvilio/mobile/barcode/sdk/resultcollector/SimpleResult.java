/*
 * Holds one device response: its typed id, its payload and the time it arrived. The string form of
 * the payload is built on first use and cached until setData replaces the payload, and image
 * payloads are decoded to a Bitmap on every getData call.
 */
package com.solvilio.mobile.barcode.sdk.resultcollector;

import android.graphics.BitmapFactory;

import com.solvilio.dataman.sdk.ResultType;

import java.util.Date;

public class SimpleResult {
    private Date arrivedAtUtc;
    private boolean arrived;
    private SimpleResultId resultId;
    private Object data;
    private String dataString;
    public SimpleResult(ResultType type, int id) {
        super();
        this.resultId = new SimpleResultId(type, id);
    }

    public SimpleResult(SimpleResultId resultId) {
        super();
        this.resultId = resultId;
    }

    public SimpleResult(SimpleResultId resultId, Object data, Date arrivedAtUtc) {
        super();
        this.resultId = resultId;
        this.setData(data, arrivedAtUtc);
    }

    public Object getData() {
        if (ResultType.IMAGE.equals(this.resultId.getType()) && this.data != null) {
            // Image data must be a byte array, because getRawData casts to byte[]; each call
            // decodes a new Bitmap.
            return BitmapFactory.decodeByteArray(this.getRawData(), 0, this.getRawData().length);
        }
        return this.data;
    }

    public Date getArrivedAtUtc() {
        return this.arrivedAtUtc;
    }

    public byte[] getRawData() {
        return (byte[]) this.data;
    }

    public SimpleResultId getResultId() {
        return this.resultId;
    }

    public boolean isArrived() {
        return this.arrived;
    }

    public String getDataAsString() {
        String converted;
        String cached = this.dataString;
        if (cached != null) {
            return cached;
        } else {
            Object data = this.data;
            if (data != null) {
                converted = data.toString();
            } else {
                converted = "";
            }
            this.dataString = converted;
            return this.dataString;
        }
    }

    public void setData(Object data, Date timestamp) {
        this.data = data;
        // Clears the cached string so getDataAsString reflects the new payload.
        this.dataString = null;
        if (this.data != null) {
            this.arrived = true;
            this.arrivedAtUtc = timestamp;
        } else {
            this.arrived = false;
            // With null data the timestamp is the epoch, so any positive expiry threshold treats
            // the result as expired.
            this.arrivedAtUtc = new Date(0);
        }
    }

}
