/*
 * Runs a barcode scanning screen. onCreate builds a vertical layout with the ScannerControl
 * preview above a result TextView, picks the reader device from the launch intent, makes itself
 * that device's listener and connects. The connection result drives the rest: on success it
 * enables the listed symbologies and starts scanning, and on failure it shows the error. Each
 * batch of read results replaces the text below the preview, and onDestroy disconnects the device.
 */
package com.Bisnis.AstraOtoshop;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvilio.mobile.barcode.sdk.ReadResult;
import com.solvilio.mobile.barcode.sdk.ReadResults;
import com.solvilio.mobile.barcode.sdk.ReaderDevice;
import com.solvilio.mobile.barcode.sdk.Symbology;

import caldetra.ScannerControl;

/**
 * The app's start: a ScannerControl holds the camera preview, a ReaderDevice reads from the phone
 * camera in it (or from an MX reader when the launch intent has EXTRA_MX_DEVICE set), scanning
 * starts once connected, and each read result is shown below the preview.
 */
public class MainActivity extends Activity
        implements ReaderDevice.OnConnectionCompletedListener, ReaderDevice.ReaderDeviceListener {
    public static final String EXTRA_MX_DEVICE = "mx_device";
    private static final String TAG = "AstraOtoshop";
    /**
     * These symbologies are enabled on the device after every successful connection, before
     * scanning starts.
     */
    private static final Symbology[] SYMBOLOGIES = {Symbology.QR, Symbology.DATAMATRIX, Symbology.C128,
            Symbology.C39, Symbology.UPC_EAN, Symbology.PDF417};

    private TextView resultView;
    private ReaderDevice readerDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ScannerControl scannerControl = new ScannerControl(this);
        resultView = new TextView(this);
        // Height 0 with weight 1 gives the preview all the height the result text does not take.
        layout.addView(scannerControl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(resultView);
        setContentView(layout);

        // An intent without the extra reads as false, so the phone camera is the default.
        if (getIntent().getBooleanExtra(EXTRA_MX_DEVICE, false)) {
            readerDevice = ReaderDevice.getMXDevice(this);
        } else {
            readerDevice = ReaderDevice.getPhoneCameraDevice(this, 0, 0, scannerControl);
        }
        // The listener is set before connect so that state and read events of the new connection
        // reach this activity.
        readerDevice.setReaderDeviceListener(this);
        readerDevice.connect(this);
    }

    @Override
    protected void onDestroy() {
        // readerDevice is set on both branches of onCreate, so it is non-null here.
        readerDevice.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionCompleted(ReaderDevice device, Throwable error) {
        // On failure scanning is not started, and the error stays in the result view.
        if (error != null) {
            resultView.setText("Connection error: " + error);
            Log.e(TAG, "Connection error", error);
        } else {
            // The phone camera starts with every symbology off
            for (Symbology symbology : SYMBOLOGIES) {
                device.setSymbologyEnabled(symbology, true, null);
            }
            device.startScanning();
        }
    }

    @Override
    public void onConnectionStateChanged(ReaderDevice device) {
        Log.i(TAG, "Connection state: " + device.getConnectionState());
    }

    @Override
    public void onReadResultReceived(ReaderDevice device, ReadResults results) {
        StringBuilder text = new StringBuilder();
        // Only good reads are kept, one line each with the text and then its symbology. For
        // example, ABC read as QR and 123 read as C128 give "ABC (QR)\n123 (C128)\n".
        for (int i = 0; i < results.getCount(); i++) {
            ReadResult result = results.getResultAt(i);
            if (result.isGoodRead()) {
                text.append(result.getReadString()).append(" (").append(result.getSymbology()).append(")\n");
            }
        }
        // Zero results, or no good ones, leave the builder empty, so this message is shown
        // instead.
        if (text.length() == 0) {
            text.append("No code read");
        }
        // Trimming drops the last newline from the display; the log below gets the untrimmed text.
        resultView.setText(text.toString().trim());
        Log.i(TAG, "Read: " + text);
    }

    @Override
    public void onAvailabilityChanged(ReaderDevice device) {
        Log.i(TAG, "Availability: " + device.getAvailability());
    }
}
