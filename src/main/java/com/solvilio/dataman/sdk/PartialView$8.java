package com.solvilio.dataman.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.lormebex.BarcodeScanner$MWResult;

import java.util.ArrayList;

final class PartialView$8 implements Handler.Callback {

    final PartialView partialView;

    /**
     * Every message first posts task 8 and offers itself to storeFirstFrame, whatever its what
     * value. Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public final boolean handleMessage(Message msg) {

        ((Activity) partialView.cameraConnector.mContext).runOnUiThread(new AbstractSystemConnector$DisconnectTask(8,
                this));

        partialView.storeFirstFrame(msg);

        switch (msg.what) {
            case 1:
                partialView.processPreviewFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                break;
            case 3:
                // State is set again on the handler thread before foundBarcode is called.
                partialView.cameraConnector.state = 1;
                partialView.cameraConnector.foundBarcode(msg.arg1, (ArrayList<BarcodeScanner$MWResult>) msg.obj);
                break;

        }

        return false;
    }

    PartialView$8(PartialView partialView) {
        this.partialView = partialView;
    }
}
