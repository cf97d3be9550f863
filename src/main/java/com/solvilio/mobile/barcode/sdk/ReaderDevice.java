package com.solvilio.mobile.barcode.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.ConnectionState;
import com.solvilio.dataman.sdk.DataManDeviceClass;
import com.solvilio.dataman.sdk.DataManSystem;
import com.solvilio.dataman.sdk.DmccResponse;
import com.solvilio.dataman.sdk.ResultType;
import com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult;
import com.solvilio.mobile.barcode.sdk.resultcollector.ResultCollector;
import com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Represents the high level reader API.
 * Clients obtain a ReaderDevice instance using one of its factory methods.
 * <p>
 * ReaderDevice API contains non static methods which are used to access the bar code reader programmatically.
 * Most ReaderDevice methods are asynchronous and take a callback to notify the client of a result.
 * A ReaderDevice may be either connected or disconnected.
 * </p>
 */
public abstract class ReaderDevice implements
        DataManSystem.OnConnectedListener,
        DataManSystem.OnDisconnectedListener,
        DataManSystem.OnConnectionErrorListener,
        ResultCollector.ResultCollectorListener {

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that constructs
     * this device. Construct the device on a thread that has a Looper, such as the main thread, or
     * the constructor throws. Read results are posted to that thread.
     */
    private Handler handler = new Handler();
    /**
     * This one thread is shared by every ResultCollector this device creates. Tasks submitted to
     * it run one at a time, in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    protected ReaderDeviceListener readerDeviceListener;

    /**
     * This listener fires at most once per connect() call. It is cleared after the first success
     * or error.
     */
    OnConnectionCompletedListener connectionCompletedListener;

    private ResultParser parserType = ResultParser.NONE;

    private ReadStringEncoding readStringEncoding = ReadStringEncoding.AUTO;

    /**
     * Set only by initDMS. Almost every public method dereferences it without a null check, so a
     * subclass must call initDMS before handing the device out.
     */
    protected DataManSystem dms;

    /**
     * This is null until the reply to GET DEVICE.TYPE arrives after a connection. It can stay null
     * if that reply carries no payload.
     */
    protected String deviceType;

    /**
     * Replaced by a new collector every time the result types change.
     */
    private ResultCollector resultCollector;

    ReaderDevice() {
    }

    /**
     * Get a {@link ReaderDevice} for the phone camera (with no preview)
     *
     * @param cameraMode     the camera mode (0 to 3, 3 uses the front camera)
     * @param previewOptions the preview options, a bit mask
     * @return The {@link ReaderDevice} Object.
     * @see ReaderDevice#getPhoneCameraDevice(Context, int, int, ViewGroup)
     */
    public static ReaderDevice getPhoneCameraDevice(Context context, int cameraMode, int previewOptions) {
        return new PhoneCameraReaderDevice(context, cameraMode, previewOptions);
    }

    /**
     * Get a {@link ReaderDevice} for the phone camera.
     *
     * @param context       Application context object.
     * @param cameraMode     the camera mode (0 to 3, 3 uses the front camera)
     * @param previewOptions the preview options, a bit mask
     * @param previewHolder  If the preview holder is not null, then preview will show on the object.
     * @return The {@link ReaderDevice} Object.
     */
    public static ReaderDevice getPhoneCameraDevice(final Context context,
                                                    final int cameraMode,
                                                    final int previewOptions,
                                                    final ViewGroup previewHolder) {
        return new PhoneCameraReaderDevice(context, cameraMode, previewOptions, previewHolder);
    }

    /**
     * Get a {@link ReaderDevice} for the phone camera with a key.
     *
     * @param context       Application context object.
     * @param cameraMode     the camera mode (0 to 3, 3 uses the front camera)
     * @param previewOptions the preview options, a bit mask
     * @param previewHolder  If the preview holder is not null, then preview will show on the object.
     * @param registrationKey The decoder registration key.
     * @return The {@link ReaderDevice} Object.
     */
    public static ReaderDevice getPhoneCameraDevice(final Context context,
                                                    final int cameraMode,
                                                    final int previewOptions,
                                                    final ViewGroup previewHolder,
                                                    final String registrationKey) {
        return new PhoneCameraReaderDevice(context, cameraMode, previewOptions, previewHolder, registrationKey);
    }

    /**
     * Get a {@link ReaderDevice} for the phone camera with a key.
     *
     * @param context       Application context object.
     * @param cameraMode     the camera mode (0 to 3, 3 uses the front camera)
     * @param previewOptions the preview options, a bit mask
     * @param previewHolder  If the preview holder is not null, then preview will show on the object.
     * @param registrationKey The decoder registration key.
     * @param customData The decoder registration custom data.
     * @return The {@link ReaderDevice} Object.
     */
    public static ReaderDevice getPhoneCameraDevice(final Context context,
                                                    final int cameraMode,
                                                    final int previewOptions,
                                                    final ViewGroup previewHolder,
                                                    final String registrationKey,
                                                    final String customData) {
        return new PhoneCameraReaderDevice(context, cameraMode, previewOptions, previewHolder, registrationKey, customData);
    }

    /**
     * Get a {@link ReaderDevice} for MX connected phone
     *
     * @param context Application context object.
     * @return The {@link ReaderDevice} Object.
     */
    public static ReaderDevice getMXDevice(Context context) {
        return new MXReaderDevice(context);
    }

    /**
     * Verify the availability of the {@link ReaderDevice}.
     *
     * @return An {@link Availability} value indicating the availability.
     */
    public abstract Availability getAvailability();

    /**
     * Start listening for available devices so that {@link ReaderDevice#getAvailability()} will provide up to date information.
     *
     * @return true if the listener started correctly.
     */
    public abstract boolean startAvailabilityListening();

    /**
     * Stop listening for available devices.
     */
    public abstract void stopAvailabilityListening();

    /**
     * Subclasses start the connection here. The outcome is reported back through onConnected or
     * onConnectionError.
     */
    protected abstract void connectImpl();

    /**
     * Verify whether the {@link ReaderDevice} is connected or not.
     *
     * @return An {@link ConnectionState} value indicating the connection state.
     */
    public ConnectionState getConnectionState() {
        return dms.getConnectionState();
    }

    /**
     * Establish the connection with the {@link ReaderDevice} and completes the provided listener.
     *
     * @param listener A {@link OnConnectionCompletedListener} to be notified upon completion of the {@link  ReaderDevice} connection procedure.
     */
    public void connect(final OnConnectionCompletedListener listener) {
        // The listener is stored before connectImpl runs, so a callback fired synchronously from
        // inside connectImpl still finds it.
        this.connectionCompletedListener = listener;
        // The state is compared before and after, so a change that happens synchronously inside
        // connectImpl is reported here. Asynchronous changes are reported by the DataManSystem
        // callbacks.
        ConnectionState initialState = getConnectionState();
        connectImpl();
        if (getConnectionState() != initialState && readerDeviceListener != null) {
            readerDeviceListener.onConnectionStateChanged(ReaderDevice.this);
        }
    }

    /**
     * Disconnect from the {@link ReaderDevice}.
     */
    public void disconnect() {
        // Only a state change that completes synchronously inside dms.disconnect() is reported
        // here. A later change arrives through onDisconnected.
        ConnectionState initialState = getConnectionState();
        dms.disconnect();
        if (getConnectionState() != initialState && readerDeviceListener != null) {
            readerDeviceListener.onConnectionStateChanged(ReaderDevice.this);
        }
    }

    /**
     * Get the bar code parser type.
     *
     * @return ResultParser.
     */
    public ResultParser getParser() {
        return parserType;
    }

    /**
     * Get the current bar code string encoding format.
     *
     * @return ReadStringEncoding
     */
    public ReadStringEncoding getReadStringEncoding() {
        return this.readStringEncoding;
    }

    /**
     * Set the bar code string encoding format.
     *
     * @param encoding ReadStringEncoding
     */
    public void setReadStringEncoding(ReadStringEncoding encoding) {
        readStringEncoding = encoding;
    }

    /**
     * Set the bar code parser type.
     *
     * @param parser ResultParser
     */
    public void setParser(ResultParser parser) {
        parserType = parser;
    }

    /**
     * Turn the trigger on for barcode scanning
     */
    public void startScanning() {
        // Sent with no response listener, so a failure of the trigger command is never reported to
        // the caller.
        dms.sendCommand("TRIGGER ON");
    }

    /**
     * Turn the trigger off for barcode scanning
     */
    public void stopScanning() {
        dms.sendCommand("TRIGGER OFF");
    }

    /**
     * Play a beep on the device
     */
    public void beep() {
        dms.sendCommand("BEEP 1 1");
    }

    /**
     * Get the commands used to query and switch the device light
     *
     */
    protected LightCommand getLightCommand() {
        return new DefaultLightCommand();
    }

    /**
     * Check is the device light on or off
     *
     * @param listener The callback listener.
     */
    public void isLightsOn(final OnLightsListener listener) {
        // The callback passes reference.get(), which is null if this device has already been
        // garbage-collected.
        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);
        // Fetched once so that the same command object builds the query and parses its reply.
        // Subclasses can supply their own by overriding getLightCommand.
        final LightCommand lightCommand = getLightCommand();
        dms.sendCommand(lightCommand.get(), new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dataManSystem, DmccResponse response) {
                if (listener != null) {
                    // The value stays null when the reply has an error, so the listener can tell
                    // "unknown" apart from "off".
                    Boolean val = null;
                    if (response.getError() == null) {
                        val = lightCommand.isOn(response);
                    }
                    listener.onLightsOnCompleted(reference.get(), val, response.getError());
                }
            }
        });
    }

    /**
     * Set the light off/on for device camera
     *
     * @param on       true for light on, false for light off
     * @param listener The callback listener.
     */
    public void setLightsOn(final boolean on, final OnLightsListener listener) {
        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);
        dms.sendCommand(getLightCommand().setAll(on),
                new DataManSystem.OnResponseReceivedListener() {
                    @Override
                    public void onResponseReceived(DataManSystem dataManSystem, DmccResponse response) {
                        if (listener != null) {
                            // This reports the requested value, not a value read back from the
                            // device. Check the error to learn whether it took effect.
                            listener.onLightsOnCompleted(reference.get(), on, response.getError());
                        }
                    }
                });
    }

    /**
     * Get the battery level of the ReaderDevice
     *
     * @param listener The callback listener.
     */
    public void getDeviceBatteryLevel(final OnDeviceBatteryLevelListener listener) {
        // Unlike the other queries, this callback passes ReaderDevice.this directly rather than a
        // weak reference.
        dms.sendCommand("GET BATTERY.CHARGE", (dataManSystem, response) -> {
            if (listener != null) {
                // A missing or non-numeric payload becomes 0. For example, "85" gives 85 and "n/a"
                // gives 0. Callers must check the error before trusting a 0.
                int val = 0;
                try {
                    if (response.getPayLoad() != null) {
                        val = Integer.valueOf(response.getPayLoad());
                    }
                } catch (Exception e) {
                    val = 0;
                }

                listener.onDeviceBatteryLevelReceived(ReaderDevice.this, val, response.getError());
            }
        });
    }

    /**
     * Check whether the symbology is enabled
     *
     * @param symbology Which symbology should we check
     * @param listener   The callback listener.
     */
    public void isSymbologyEnabled(final Symbology symbology,
                                   final OnSymbologyListener listener) {
        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);
        dms.sendCommand("GET " + symbology.getDMCC(), new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dataManSystem, DmccResponse response) {
                if (listener != null) {
                    // Only an exact, case-sensitive "ON" counts as enabled. A null payload or an
                    // error reply gives false.
                    boolean enabled = "ON".equals(response.getPayLoad());
                    listener.onSymbologyEnabled(reference.get(), symbology, enabled, response.getError());
                }
            }
        });
    }

    /**
     * Set the symbology enable.
     *
     * @param symbology Which symbology should we affect
     * @param enabled    enable/disable
     * @param listener   The callback listener.
     */
    public void setSymbologyEnabled(final Symbology symbology,
                                    final boolean enabled,
                                    final OnSymbologyListener listener) {
        StringBuilder builder = new StringBuilder();
        // For example, QR with enabled true builds "SET SYMBOL.QR ON".
        builder.append("SET ").append(symbology.getDMCC()).append(enabled ? " ON" : " OFF");
        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);
        dms.sendCommand(builder.toString(), new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dataManSystem, DmccResponse response) {
                if (listener != null) {
                    // Echoes the requested state, not a state read back from the device.
                    listener.onSymbologyEnabled(reference.get(), symbology, enabled, response.getError());
                }
            }
        });
    }

    /**
     * Reset the device configuration to default
     *
     * @param listener The callback listener.
     */
    public void resetConfig(final OnResetConfigListener listener) {
        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);
        dms.sendCommand("CONFIG.DEFAULT", new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dataManSystem, DmccResponse response) {
                if (listener != null) {
                    listener.onResetConfigCompleted(reference.get(), response.getError());
                }
            }
        });
    }

    public DataManSystem getDataManSystem() {
        return dms;
    }

    /**
     * When enabling, the collector is rebuilt only if IMAGE was absent. Disabling always rebuilds
     * it, even if IMAGE was already absent.
     */
    public void enableImage(boolean enabled) {
        ResultType resultType = ResultType.IMAGE;
        EnumSet<ResultType> resultTypes = dms.getResultTypes();
        if (enabled) {
            if (!resultTypes.contains(resultType)) {
                resultTypes.add(resultType);
                setDMSResultTypes(resultTypes);
            }
        } else {
            resultTypes.remove(resultType);
            setDMSResultTypes(resultTypes);
        }
    }

    /**
     * Same rules as enableImage, applied to IMAGE_GRAPHICS.
     */
    public void enableImageGraphics(boolean enabled) {
        ResultType resultType = ResultType.IMAGE_GRAPHICS;
        EnumSet<ResultType> resultTypes = dms.getResultTypes();
        if (enabled) {
            if (!resultTypes.contains(resultType)) {
                resultTypes.add(resultType);
                setDMSResultTypes(resultTypes);
            }
        } else {
            resultTypes.remove(resultType);
            setDMSResultTypes(resultTypes);
        }
    }

    public void setCameraPreviewContainer(ViewGroup previewContainer) {
        dms.setCameraPreviewContainer(previewContainer);
    }

    public void setCameraExposureCompensation(float compensation) {
        dms.setCameraExposureCompensation(compensation);
    }

    public float[] getCameraExposureCompensationRange() {
        return dms.getCameraExposureCompensationRange();
    }

    public DataManDeviceClass getDeviceClass() {
        return dms.getDeviceClass();
    }

    /**
     * The listeners are registered before the field is assigned. The field must be assigned before
     * setDMSResultTypes, which reads this.dms.
     */
    protected void initDMS(DataManSystem dms) {
        dms.setOnConnectedListener(this);
        dms.setOnDisconnectedListener(this);
        dms.setOnConnectionErrorListener(this);
        this.dms = dms;
        // The initial result types are READ_XML and XML_CONTENT. Setting them also creates the
        // first ResultCollector.
        setDMSResultTypes(EnumSet.of(ResultType.READ_XML, ResultType.XML_CONTENT));
    }

    /**
     * The old collector is released before its replacement is built. The same set is passed to
     * both the device and the new collector.
     */
    private void setDMSResultTypes(EnumSet<ResultType> resultTypes) {
        if (resultCollector != null) {
            resultCollector.release();
        }
        dms.setResultTypes(resultTypes);
        this.resultCollector = new ResultCollector(dms, resultTypes, executor);
        this.resultCollector.setResultCollectorListener(this);
    }

    @Override
    public void onSimpleResultDropped(SimpleResult simpleResult) {

    }

    @Override
    public void onComplexResultArrived(ComplexResult complexResult) {
        // If parsing throws, an empty ReadResults is delivered instead, so the listener still gets
        // one callback for every complex result.
        ReadResults results;
        try {
            results = ReadResults.parse(complexResult, parserType, readStringEncoding, getDeviceClass());
        } catch (Exception e) {
            results = new ReadResults();
        }
        final ReadResults readResults = results;
        // The listener is checked again inside run() because it may be cleared between posting and
        // running. Delivery happens on the handler's thread, not on the executor.
        if (readerDeviceListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (readerDeviceListener != null) {
                        readerDeviceListener.onReadResultReceived(ReaderDevice.this, readResults);
                    }
                }
            });
        }
    }

    /**
     * Set the connection event listener
     *
     * @param listener connection event listener
     */
    public void setReaderDeviceListener(ReaderDeviceListener listener) {
        this.readerDeviceListener = listener;
    }

    @Override
    public void onConnected(DataManSystem dataManSystem) {
        final WeakReference<ReaderDevice> reference = new WeakReference<>(this);

        // The connection is not reported as completed until the device type reply arrives.
        dataManSystem.sendCommand("GET DEVICE.TYPE", new DataManSystem.OnResponseReceivedListener() {
            @Override
            public void onResponseReceived(DataManSystem dataManSystem, DmccResponse response) {
                // Assigned before any listener runs, so listeners can read deviceType. Completion
                // is still reported with a null error even if this reply itself carries an error.
                ReaderDevice.this.deviceType = response.getPayLoad();

                if (ReaderDevice.this.connectionCompletedListener != null) {
                    ReaderDevice.this.connectionCompletedListener.onConnectionCompleted(reference.get(), null);
                    // Cleared so that a later reconnect or error cannot complete the same
                    // connect() call twice.
                    ReaderDevice.this.connectionCompletedListener = null;
                }

                if (readerDeviceListener != null) {
                    readerDeviceListener.onConnectionStateChanged(reference.get());
                }
            }
        });
    }

    @Override
    public void onDisconnected(DataManSystem dataManSystem) {
        if (readerDeviceListener != null) {
            readerDeviceListener.onConnectionStateChanged(this);
        }
    }

    @Override
    public void onConnectionError(DataManSystem dataManSystem, Exception error) {
        // Same one-shot rule as in onConnected: the pending connect() completes with this error
        // and is then cleared.
        if (connectionCompletedListener != null) {
            connectionCompletedListener.onConnectionCompleted(this, error);
            connectionCompletedListener = null;
        }

        if (readerDeviceListener != null) {
            readerDeviceListener.onConnectionStateChanged(this);
        }
    }

    /**
     * Receives connection state changes, read results and availability changes.
     */
    public interface ReaderDeviceListener {
        void onConnectionStateChanged(ReaderDevice reader);

        void onReadResultReceived(ReaderDevice reader, ReadResults results);

        void onAvailabilityChanged(ReaderDevice reader);
    }

    /**
     * The error is null when the connection completed.
     */
    public interface OnConnectionCompletedListener {
        void onConnectionCompleted(ReaderDevice reader, Throwable error);
    }

    public interface OnLightsListener {
        void onLightsOnCompleted(ReaderDevice reader, Boolean on, Throwable error);
    }

    public interface OnDeviceBatteryLevelListener {
        void onDeviceBatteryLevelReceived(ReaderDevice reader, int batteryLevel, Throwable error);
    }

    public interface OnSymbologyListener {
        void onSymbologyEnabled(ReaderDevice reader, Symbology symbology, Boolean enabled, Throwable error);
    }

    public interface OnResetConfigListener {
        void onResetConfigCompleted(ReaderDevice reader, Throwable error);
    }

    public enum Availability {
        AVAILABLE,
        UNAVAILABLE,
        UNKNOWN
    }

    /**
     * Builds the commands that query and switch the device light, and reads the reply.
     */
    protected interface LightCommand {
        String get();

        String set(boolean[] lightLayout);

        String setAll(boolean on);

        boolean isOn(DmccResponse response);
    }

    /**
     * Reads and switches the internal light through the LIGHT.INTERNAL-ENABLE setting.
     */
    static final class DefaultLightCommand implements LightCommand {
        public DefaultLightCommand() {
        }

        @Override
        public final String get() {
            return "GET LIGHT.INTERNAL-ENABLE";
        }

        public final String set(boolean[] enabled) {
            return null;
        }

        /**
         * For example, true builds "SET LIGHT.INTERNAL-ENABLE ON".
         */
        public final String setAll(boolean enabled) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SET LIGHT.INTERNAL-ENABLE ");
            stringBuilder.append(enabled ? "ON" : "OFF");
            return stringBuilder.toString();
        }

        @Override
        public final boolean isOn(DmccResponse dmccResponse) {
            // Only an exact, case-sensitive "ON" payload counts as on.
            return "ON".equals(dmccResponse.getPayLoad());
        }
    }

    /**
     * toString gives the display name. The description states which symbologies must be enabled for
     * the parser to work, and is empty when there is no requirement.
     */
    public enum ResultParser {
        NONE("None", ""),
        AUTO("Automatically detect and parse", ""),
        AAMVA("AAMVA", ""),
        GS1("GS1", "Requires QR, 128, Data Matrix or Databar to be enabled"),
        HIBC("HIBC", "Requires Data Matrix to be enabled"),
        ISBT128("ISBT 128", "Requires 128 and Data matrix to be enabled, No FIN remote look-up"),
        IUID("IUID", "Requires Data Matrix to be enabled"),
        SCM("Structured Carrier Message (SCM)", "Used predominantly by UPS. Requires MaxiCode to be enabled.");

        private String description;
        private String name;

        private ResultParser(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }

        /**
         * Returns the display name, so valueOf(toString()) fails for most constants. For example,
         * ISBT128 prints "ISBT 128".
         */
        public String toString() {
            return this.name;
        }
    }
}
