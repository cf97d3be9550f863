/*
 * Wraps a DataManSystem that reads barcodes through the phone camera; the constructors differ only
 * in which createDataManSystemOverCamera overload they call, adding a view port, a registration
 * key and custom data in turn.
 */
package com.solvilio.mobile.barcode.sdk;

import android.content.Context;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.DataManSystem;

@SuppressWarnings("WeakerAccess") /* this class is instantiated by the SDK. */
final class PhoneCameraReaderDevice extends ReaderDevice {

    PhoneCameraReaderDevice(Context ctx, int cameraMode, int previewOptions) {
        super();

        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, cameraMode, previewOptions));
    }

    PhoneCameraReaderDevice(Context ctx, int cameraMode, int previewOptions, ViewGroup viewPort) {
        super();

        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, cameraMode, previewOptions, viewPort));
    }

    PhoneCameraReaderDevice(Context ctx, int cameraMode, int previewOptions, ViewGroup viewPort, String registrationKey) {
        super();

        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, cameraMode, previewOptions, viewPort, registrationKey));
    }

    PhoneCameraReaderDevice(Context ctx, int cameraMode, int previewOptions, ViewGroup viewPort, String registrationKey, String customData) {
        super();

        initDMS(DataManSystem.createDataManSystemOverCamera(ctx, cameraMode, previewOptions, viewPort, registrationKey, customData));
    }

    /**
     * The camera is treated as always present, so there is no attach state to watch: availability
     * listening returns false at start and stop does nothing.
     */
    @Override
    public final Availability getAvailability() {
        return Availability.AVAILABLE;
    }

    @Override
    protected final void connectImpl() {
        // Hands the connection straight to the camera-backed DataManSystem.
        dms.connect();
    }

    @Override
    public final boolean startAvailabilityListening() {
        return false;
    }

    @Override
    public final void stopAvailabilityListening() {
    }
}
