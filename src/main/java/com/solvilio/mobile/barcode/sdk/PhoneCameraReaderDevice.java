package com.solvilio.mobile.barcode.sdk;

import android.content.Context;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.DataManSystem;

@SuppressWarnings("WeakerAccess") /* this class is instantiated by the SDK. */
final class PhoneCameraReaderDevice extends ReaderDevice {

    /**
     * The constructors differ only in the options passed to the camera DataManSystem.
     */
    PhoneCameraReaderDevice(Context ctx, int width, int height) {
        super();

        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, width, height));
    }

    PhoneCameraReaderDevice(Context ctx, int width, int height, ViewGroup viewPort) {
        super();

        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, width, height, viewPort));
    }

    PhoneCameraReaderDevice(Context ctx, int width, int height, ViewGroup viewPort, String cameraID) {
        super();

        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, width, height, viewPort, cameraID));
    }

    PhoneCameraReaderDevice(Context ctx, int width, int height, ViewGroup viewPort, String cameraID, String password) {
        super();

        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, width, height, viewPort, cameraID, password));
    }

    @Override
    public final Availability getAvailability() {
        // The phone camera is treated as always present, so there is nothing to listen for.
        return Availability.AVAILABLE;
    }

    @Override
    protected final void connectImpl() {
        dms.connect();
    }

    @Override
    public final boolean startAvailabilityListening() {
        // No availability events are ever raised, so this returns false and stop does nothing.
        return false;
    }

    @Override
    public final void stopAvailabilityListening() {
    }
}
