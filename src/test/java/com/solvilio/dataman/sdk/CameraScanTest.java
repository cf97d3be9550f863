/*
 * Exercises live scanning over the camera by pushing NV21 buffers through the shadow camera's
 * preview callback, then checking which results arrive and whether the preview keeps running.
 * setUp registers a back camera and grants the permission; connect then builds a FrameLayout
 * container, creates the system with the given preview options inside it, hooks up the two result
 * lists, connects, and enables QR with result type 3. triggerOn starts a scan and gives the
 * partial view's texture view a SurfaceTexture so the camera opens. frame builds a buffer at the
 * camera's current resolution, with a QR code only when a text is given. send fails the test on
 * any error reply, idleFor advances the looper's clock, and await polls against real time.
 */
package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lormebex.cameramanager.AutoFitTextureView;
import com.lormebex.cameramanager.CameraManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class CameraScanTest {
  private DataManSystem system;
  private CameraConnector connector;
  private final List<String> readStrings = new ArrayList<>();
  private final List<String> xmlResults = new ArrayList<>();

  private Activity activity;

  @Before
  public void setUp() {
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    back.orientation = 90;
    // The back camera must be registered before any system tries to open one.
    ShadowCamera.addCameraInfo(0, back);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // Preview option 256 shows the close button
    connect(256);
  }

  private void connect(int previewOptions) {
    // A fresh container is set as the activity's content each time, so the preview views have a
    // parent in a live window.
    FrameLayout container = new FrameLayout(activity);
    activity.setContentView(container);
    // Passing the container makes the scanner show inside it; the full-screen test removes it
    // again.
    system = DataManSystem.createDataManSystemOverCamera(activity, 0, previewOptions, container);
    // mConnector is reached directly from the same package, which gives access to the camera
    // manager and the preview views.
    connector = (CameraConnector) system.mConnector;
    system.setOnReadStringArrivedListener((s, id, text) -> readStrings.add(text));
    system.setOnXmlResultArrivedListener((s, id, xml) -> xmlResults.add(xml));
    system.connect();
    await(system::isConnected);
    // QR is the only symbology enabled, and it is the one frame draws.
    send("SET SYMBOL.QR ON");
    send("SET DATA.RESULT-TYPE 3");
  }

  @After
  public void tearDown() {
    system.disconnect();
  }

  @Test
  public void aCodeInAPreviewFrameIsReadAndTheScannerCloses() {
    List<Bitmap> images = new ArrayList<>();
    system.setOnImageArrivedListener((s, id, image) -> images.add(image));
    // The result type goes from 3 to 11 here, so the image listener fires as well.
    send("SET DATA.RESULT-TYPE 11");
    Camera camera = triggerOn();
    frame(camera, "live code");
    await(() -> images.size() == 1);
    assertEquals(List.of("live code"), readStrings);
    assertTrue(xmlResults.get(0).contains("<status>GOOD READ</status>"));
    // The image is the frame turned upright and cut to the preview's field of view, which takes
    // the camera's real resolution; IMAGE.SIZE 1 halves it
    assertEquals(connector.solvilioCameraManager.getCurrentResolution().y / 2, images.get(0).getWidth());
    // The preview is checked only after another 50 ms of looper time, giving the scanner time to
    // close after posting the result.
    idleFor(50);
    assertFalse(shadowOf(camera).isPreviewing());
  }

  @Test
  public void aFrameWithoutACodeReadsNothingUntilTheTimeoutGivesABadRead() {
    send("SET DECODER.MAX-SCAN-TIMEOUT 1");
    Camera camera = triggerOn();
    frame(camera, null);
    LockSupport.parkNanos(300_000_000L);
    // Nothing is read after 500 ms of looper time, and the bad read is expected only after a
    // further 600 ms, past the timeout set above.
    idleFor(500);
    assertEquals(List.of(), readStrings);
    idleFor(600);
    await(() -> readStrings.size() == 1);
    assertEquals("", readStrings.get(0));
    assertTrue(xmlResults.get(0).contains("<status>BAD READ</status>"));
    assertFalse(shadowOf(camera).isPreviewing());
  }

  @Test
  public void triggerOffStopsTheScan() {
    Camera camera = triggerOn();
    // TRIGGER OFF ends the scan with an empty read string and stops the preview.
    send("TRIGGER OFF");
    await(() -> readStrings.size() == 1);
    assertFalse(shadowOf(camera).isPreviewing());
    // A frame with a code that arrives after the stop must not produce a second read.
    frame(camera, "too late");
    idleFor(50);
    assertEquals(List.of(""), readStrings);
  }

  @Test
  public void theCloseButtonCancelsTheScan() {
    Camera camera = triggerOn();
    // Clicking the close button ends the scan as a read with an empty string.
    connector.partialView.closeButton.performClick();
    await(() -> readStrings.size() == 1);
    assertEquals("", readStrings.get(0));
    assertFalse(shadowOf(camera).isPreviewing());
  }

  @Test
  public void zoomAndTorchCommandsChangeTheCameraParameters() {
    Camera camera = triggerOn();
    Camera.Parameters parameters = camera.getParameters();
    // Zoom support, its ratio list and a torch flash mode are declared on the camera before the
    // commands are sent.
    parameters.set("zoom-supported", "true");
    parameters.set("zoom-ratios", "100,150,200,300,400");
    parameters.set("flash-mode-values", "off,torch");
    camera.setParameters(parameters);
    send("SET CAMERA.ZOOM 2");
    send("SET LIGHT.INTERNAL-ENABLE ON");
    idleFor(10);
    // The expected zoom index 3 points to the ratio 300 in the list declared above.
    assertEquals(3, camera.getParameters().getZoom());
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
  }

  @Test
  public void withTriggerTypeFiveTheScannerGoesOnAfterARead() {
    // With TRIGGER.TYPE 5 the preview survives a good read, so a second frame gives a second read.
    send("SET TRIGGER.TYPE 5");
    Camera camera = triggerOn();
    frame(camera, "first");
    await(() -> readStrings.size() == 1);
    idleFor(50);
    assertTrue(shadowOf(camera).isPreviewing());
    frame(camera, "second");
    await(() -> readStrings.size() == 2);
    assertEquals(List.of("first", "second"), readStrings);
  }

  @Test
  public void withoutAContainerTheScannerOpensFullScreenInADialog() {
    // With no container, TRIGGER ON shows the scanner in a dialog that the connector keeps in
    // fullScreenScanner.
    system.setCameraPreviewContainer(null);
    Camera camera = triggerOn();
    assertTrue(connector.fullScreenScanner.isShowing());
    frame(camera, "full screen");
    await(() -> readStrings.size() == 1);
    assertEquals("full screen", readStrings.get(0));
    idleFor(50);
    // After the read the dialog closes and the connector clears its reference to it.
    assertEquals(null, connector.fullScreenScanner);
  }

  @Test
  public void aVolumeKeyStartsDecodingInThePartialView() {
    // The system from setUp is disconnected first, and a new activity and system are built with
    // touch mode on.
    system.disconnect();
    // A phone's window is in touch mode, where a view takes the focus only when asked
    ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Preview options 4 and 8: hardware and soft trigger, so decoding waits for a trigger
    connect(4 + 8);
    Camera camera = triggerOn();
    // dispatchKeyEvent returning true shows that the volume key was consumed as the hardware
    // trigger.
    assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    frame(camera, "hardware trigger");
    await(() -> readStrings.size() == 1);
    assertEquals("hardware trigger", readStrings.get(0));
  }

  @Test
  public void imageGraphicsAtRotation180HoldTheCodesPolygon() {
    List<String> graphics = new ArrayList<>();
    system.setOnImageGraphicsArrivedListener((s, id, svg) -> graphics.add(svg));
    send("SET DATA.RESULT-TYPE 17");
    Camera camera = triggerOn();
    // The rotation is set after the camera opens and before the frame arrives, so the graphics are
    // produced for a display turned 180 degrees.
    shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
    frame(camera, "upside down");
    await(() -> graphics.size() == 1);
    // The ROI's polygon and the code's
    assertEquals(2, graphics.get(0).split("<polygon").length - 1);
    assertTrue(graphics.get(0).contains("upside down"));
  }

  @Test
  public void disconnectReleasesTheCamera() {
    Camera camera = triggerOn();
    system.disconnect();
    // The release can come after disconnect returns, so the test waits for it.
    await(() -> shadowOf(camera).isReleased());
  }

  // TRIGGER ON; the camera opens once the preview surface is available, as Android's renderer reports it
  private Camera triggerOn() {
    send("TRIGGER ON");
    // The first 200 ms idle lets the partial view be laid out before its texture view is used.
    idleFor(200);
    AutoFitTextureView surface = connector.partialView.surfaceView;
    SurfaceTexture texture = new SurfaceTexture(0);
    surface.setSurfaceTexture(texture);
    // Nothing supplies a texture here, so the listener is called by hand with the view's size.
    surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, surface.getWidth(), surface.getHeight());
    idleFor(200);
    // camera is a field of the CameraManager class, reached through a cast of the connector's
    // camera manager.
    Camera camera = ((CameraManager) connector.solvilioCameraManager).camera;
    assertTrue(shadowOf(camera).isPreviewing());
    return camera;
  }

  // A grey frame of the preview size; with a text, its QR code sits in the middle
  private void frame(Camera camera, String text) {
    Point size = connector.solvilioCameraManager.getCurrentResolution();
    // For a 640x480 resolution this is 640 × 480 × 3 / 2 = 460800 bytes.
    byte[] frame = new byte[size.x * size.y * 3 / 2];
    // Filling the buffer with 255 makes the luminance plane white, which is the background for the
    // code.
    Arrays.fill(frame, (byte) 255);
    if (text != null) {
      try {
        // The code is requested as a square half the frame's height on each side, for example
        // 240x240 for 480 rows.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size.y / 2, size.y / 2);
        for (int y = 0; y < matrix.getHeight(); y++) {
          for (int x = 0; x < matrix.getWidth(); x++) {
            if (matrix.get(x, y)) {
              // Dark modules go only into the luminance plane, at row × width + column. The code
              // starts a quarter of the height down and is centred across, so at size.y / 2 rows
              // it ends three quarters down.
              frame[(size.y / 4 + y) * size.x + (size.x - matrix.getWidth()) / 2 + x] = 0;
            }
          }
        }
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }
    shadowOf(camera).invokePreviewCallback(frame);
    // One millisecond of looper time lets work posted by the callback run.
    idleFor(1);
  }

  private void send(String command) {
    AtomicReference<DmccResponse> reply = new AtomicReference<>();
    system.sendCommand(command, null, 5000, false, (s, response) -> reply.set(response));
    await(() -> reply.get() != null);
    // The command string is the failure message, so a failure names the command that got the
    // error.
    assertEquals(command, null, reply.get().getError());
  }

  private static void idleFor(long millis) {
    // This moves the paused main looper's clock forward and runs whatever falls due, with no real
    // waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    // Real time is measured here, 5 ms per pass, for results that need more than one idle pass;
    // the test fails after 10 seconds.
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      LockSupport.parkNanos(5_000_000L);
    }
  }
}
