/*
 * Robolectric tests drive a phone-camera ReaderDevice only through its public calls and listener
 * callbacks. setUp builds a resumed activity that holds the CAMERA permission, creates the reader
 * on a FrameLayout content view and records listener events in shared fields. Most tests connect
 * first, then make an asynchronous call whose callback appends its arguments to replies, and wait
 * by idling the main looper until a new entry appears. The scanning tests render a code with ZXing
 * into a PNG, send it through the reader's DataManSystem as an IMAGE.LOAD command and wait for the
 * listener's ReadResults. tearDown disconnects after every test.
 */
package com.solvilio.mobile.barcode.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.solvilio.dataman.sdk.ConnectionState;
import com.solvilio.dataman.sdk.ResultType;
import com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult;
import com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult;
import com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResultId;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderDeviceTest {
    /**
     * Filled by onReadResultReceived in arrival order. scan removes the entry it waited for. The
     * copy-on-write list lets callbacks add entries while the test thread polls the size.
     */
    private final List<ReadResults> readResults = new CopyOnWriteArrayList<>();
    /**
     * Holds the argument array of each completion callback, in arrival order. reply() looks only
     * at entries added after it reads the size, so each request is followed by exactly one reply()
     * call to keep requests and answers in step.
     */
    private final List<Object[]> replies = new CopyOnWriteArrayList<>();
    /**
     * Counts onConnectionStateChanged calls; the tests only check that it is above zero after
     * connect.
     */
    private int stateChanges;
    private Activity activity;
    private ReaderDevice reader;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the reader gets a live
        // context and window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted on the application shadow before the reader is built, so any check of CAMERA
        // finds it held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FrameLayout container = new FrameLayout(activity);
        // The container becomes the activity's content view, so the view handed to the reader is
        // attached to a window.
        activity.setContentView(container);
        // Camera mode 0 (back camera), no preview options.
        reader = ReaderDevice.getPhoneCameraDevice(activity, 0, 0, container);
        reader.setReaderDeviceListener(new ReaderDevice.ReaderDeviceListener() {
            @Override
            public void onConnectionStateChanged(ReaderDevice device) {
                stateChanges++;
            }

            @Override
            public void onReadResultReceived(ReaderDevice device, ReadResults results) {
                readResults.add(results);
            }

            @Override
            public void onAvailabilityChanged(ReaderDevice device) {
            }
        });
    }

    @After
    public void tearDown() {
        // Runs after every test, including the ones that never connected.
        reader.disconnect();
    }

    /**
     * Polls up to 500 times, each time running pending main-looper tasks and then sleeping 10 ms,
     * so it waits roughly five seconds plus idle time. Idling the main looper lets callbacks
     * posted to it run under Robolectric. The final assert reports "timed out" when the condition
     * still fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the next listener reply and returns its arguments. */
    private Object[] reply() throws InterruptedException {
        // The size is read before waiting, so the element returned is the first reply added after
        // this point.
        int count = replies.size();
        waitFor(() -> replies.size() > count);
        return replies.get(count);
    }

    private void connect() throws InterruptedException {
        // A successful connect reports the reader itself and a null error.
        reader.connect((device, error) -> replies.add(new Object[] {device, error}));
        Object[] completed = reply();
        assertSame(reader, completed[0]);
        assertNull(completed[1]);
    }

    /**
     * Enables the symbology (the phone-camera reader starts with all off), loads a still image with
     * the code through the reader's DataManSystem and returns what the listener gets.
     */
    private ReadResults scan(Symbology symbology, BarcodeFormat format, String contents) throws Exception {
        // Every scan enables its symbology again, and this callback passes only the error. The
        // test waits for it before loading the image, so decoding does not start before the
        // setting is applied.
        reader.setSymbologyEnabled(symbology, true, (device, s, enabled, error) -> replies.add(new Object[] {error}));
        assertNull(reply()[0]);
        // Width is 300 pixels. Height is 300 for the square QR code and 120 for linear codes.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 120);
        // Adds a 20-pixel white margin on each side as a quiet zone. For example, a 300x120 matrix
        // gives a 340x160 bitmap with the code at offset (20, 20).
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth() + 40, matrix.getHeight() + 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(x + 20, y + 20, Color.BLACK);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, and Android ignores the quality argument for it, so the modules keep
        // their exact black and white values.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] data = png.toByteArray();
        // The header carries the byte count of the PNG, and the bytes go as the command's payload.
        // The response only confirms the load; a null error is required before waiting.
        reader.getDataManSystem().sendCommand("IMAGE.LOAD " + data.length, data, 5000, false, (dms, response) -> replies.add(new Object[] {response.getError()}));
        assertNull(reply()[0]);
        // The decoded code comes back through the device listener, not the command response.
        waitFor(() -> !readResults.isEmpty());
        // Removing the entry means a later scan in the same test waits for a new result.
        return readResults.remove(0);
    }

    @Test
    public void connectCompletesAndChangesTheState() throws InterruptedException {
        assertEquals(ConnectionState.Disconnected, reader.getConnectionState());
        connect();
        assertEquals(ConnectionState.Connected, reader.getConnectionState());
        // Only at least one state change is required, not an exact number.
        assertTrue(stateChanges > 0);
        assertEquals(ReaderDevice.Availability.AVAILABLE, reader.getAvailability());
    }

    @Test
    public void noContextGivesNoCameraManager() {
        // With no context, the factory yields no camera manager at all.
        assertNull(SolvilioCameraManagerFactory.getCameraManager(null));
    }

    @Test
    public void symbologyIsSwitchedAndQueried() throws InterruptedException {
        connect();
        ReaderDevice.OnSymbologyListener listener = (device, symbology, enabled, error) -> replies.add(new Object[] {symbology, enabled, error});
        // The symbology is switched off first, so the later switch to on shows a real change when
        // queried.
        reader.setSymbologyEnabled(Symbology.QR, false, listener);
        Object[] set = reply();
        assertEquals(Symbology.QR, set[0]);
        assertEquals(false, set[1]);
        assertNull(set[2]);
        reader.isSymbologyEnabled(Symbology.QR, listener);
        assertEquals(false, reply()[1]);
        reader.setSymbologyEnabled(Symbology.QR, true, listener);
        // This reply is consumed without checks to keep replies in step for the next query.
        reply();
        reader.isSymbologyEnabled(Symbology.QR, listener);
        assertEquals(true, reply()[1]);
    }

    @Test
    public void lightsAreSwitchedOnAndOff() throws InterruptedException {
        connect();
        ReaderDevice.OnLightsListener listener = (device, on, error) -> replies.add(new Object[] {on, error});
        // Sets and reads back each state, so the test ends with the lights off. A null error is
        // checked for the set call and for the query.
        for (boolean on : new boolean[] {true, false}) {
            reader.setLightsOn(on, listener);
            assertNull(reply()[1]);
            reader.isLightsOn(listener);
            Object[] state = reply();
            assertEquals(on, state[0]);
            assertNull(state[1]);
        }
    }

    @Test
    public void batteryLevelComesFromThePhonesBattery() throws InterruptedException {
        // The sticky battery broadcast is sent before connecting, with level 45 on scale 100.
        // Because the scale is 100, a raw level and a percentage are both 45, so this test does
        // not tell them apart.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        connect();
        reader.getDeviceBatteryLevel((device, level, error) -> replies.add(new Object[] {level, error}));
        Object[] battery = reply();
        assertEquals(45, battery[0]);
        assertNull(battery[1]);
    }

    @Test
    public void resetConfigRestoresTheDefaults() throws InterruptedException {
        connect();
        ReaderDevice.OnSymbologyListener listener = (device, symbology, enabled, error) -> replies.add(new Object[] {enabled});
        // QR is enabled before the reset, so a false result after the reset shows the reset took
        // effect.
        reader.setSymbologyEnabled(Symbology.QR, true, listener);
        reply();
        reader.resetConfig((device, error) -> replies.add(new Object[] {device, error}));
        Object[] reset = reply();
        assertSame(reader, reset[0]);
        assertNull(reset[1]);
        // The phone-camera reader's default has every symbology off.
        reader.isSymbologyEnabled(Symbology.QR, listener);
        assertEquals(false, reply()[0]);
    }

    @Test
    public void stillImageComesBackAsReadResults() throws Exception {
        connect();
        ReadResults results = scan(Symbology.QR, BarcodeFormat.QR_CODE, "HELLO 123");
        // The image holds one code, so exactly one result is expected.
        assertEquals(1, results.getCount());
        ReadResult result = results.getResultAt(0);
        assertTrue(result.isGoodRead());
        assertEquals("HELLO 123", result.getReadString());
        assertEquals(Symbology.QR, result.getSymbology());
        // The collection's XML and the single result's XML must be the same string.
        assertNotNull(results.getXml());
        assertEquals(results.getXml(), result.getXml());
        // Neither enableImage nor a parser is set in this test, so no image and no parsed text are
        // expected.
        assertNull(result.getImageData());
        assertNull(result.getParsedText());
    }

    @Test
    public void gs1ParserGivesParsedText() throws Exception {
        connect();
        // The parser is chosen before the scan so it applies to the result produced.
        reader.setParser(ReaderDevice.ResultParser.GS1);
        // \u00f1 is FNC1 for the Code 128 writer: a GS1-128 code.
        ReadResult result = scan(Symbology.C128, BarcodeFormat.CODE_128, "\u00f10109501101530003\u00f110AB-123").getResultAt(0);
        assertTrue(result.getIsGS1());
        String parsed = result.getParsedText();
        // AI 01 carries the fixed 14-digit GTIN and AI 10 the variable lot "AB-123". Passing the
        // parsed string as the message shows its content if the check fails.
        assertTrue(parsed, parsed.contains("09501101530003") && parsed.contains("AB-123"));
        assertNotNull(result.getParsedJSON());
    }

    @Test
    public void enableImageAddsTheImage() throws Exception {
        connect();
        // Image capture is switched on before the scan, so the result carries both raw image data
        // and the image.
        reader.enableImage(true);
        ReadResult result = scan(Symbology.QR, BarcodeFormat.QR_CODE, "IMG").getResultAt(0);
        assertEquals("IMG", result.getReadString());
        assertNotNull(result.getImageData());
        assertNotNull(result.getImage());
    }

    @Test
    public void resultWithXmlThatCannotBeParsedGivesEmptyReadResults() throws InterruptedException {
        // No connection is needed, because the ComplexResult is handed straight to the reader's
        // collector callback.
        ComplexResult complexResult = new ComplexResult();
        // The <general> element is never closed, so the XML cannot be parsed. The listener still
        // receives a ReadResults, but with a count of 0.
        complexResult.getSimpleResults().add(new SimpleResult(new SimpleResultId(ResultType.READ_XML, 1), "<result id=\"1\"><general></result>", new Date()));
        reader.onComplexResultArrived(complexResult);
        waitFor(() -> !readResults.isEmpty());
        assertEquals(0, readResults.get(0).getCount());
    }
}
