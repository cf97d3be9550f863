package com.solvilio.dataman.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Bisnis.AstraOtoshop.MainActivity;
import com.lormebex.cameramanager.AutoFitTextureView;
import com.lormebex.cameramanager.CameraManager;
import com.solvilio.mobile.barcode.sdk.ReaderDevice;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import standin.MXConnectService;

/**
 * The host's part of a run of the app under Robolectric: launches MainActivity, grants the camera
 * permission, makes the preview surface available and feeds the camera preview frames made from
 * the image file named by -Dimage (or, with -Dmx=true, registers the MX Connect stand-in service
 * that reads -Dcode), then prints what the screen shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
  @Test
  public void run() throws Exception {
    // Boolean.getBoolean is true only when the property -Dmx is the string true, so the camera
    // path is the default.
    boolean mx = Boolean.getBoolean("mx");
    // The image file is read only when mx is false, and code defaults to the empty string when
    // -Dcode is absent.
    System.out.println("Screen: " + screen(mx, mx ? null : ImageIO.read(new File(System.getProperty("image"))), System.getProperty("code", "")));
  }

  /** Runs MainActivity on frames of the image (or an MX reader reading the code) and gives what it shows. */
  static String screen(boolean mx, BufferedImage image, String code) {
    Application app = RuntimeEnvironment.getApplication();
    // The extra must be on the intent before the activity is built, since setup runs onCreate with
    // it.
    Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_MX_DEVICE, mx);
    if (mx) {
      MXConnectService service = Robolectric.setupService(MXConnectService.class);
      service.getDevice().setCodeText(code);
      shadowOf(app).setComponentNameAndServiceForBindService(MXConnectService.COMPONENT, service.onBind(null));
      shadowOf(app.getPackageManager()).addServiceIfNotPresent(MXConnectService.COMPONENT);
    } else {
      Camera.CameraInfo back = new Camera.CameraInfo();
      back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
      back.orientation = 90;
      // Camera id 0 is registered as a back camera with orientation 90, so the camera library has
      // a camera to open.
      ShadowCamera.addCameraInfo(0, back);
      shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    // The first TextView found depth-first serves as the result display; it stays empty until the
    // app shows a read.
    TextView text = find(activity.getWindow().getDecorView(), TextView.class);
    if (!mx) {
      // The texture view may only appear after setup returns, so the main looper is idled until it
      // does.
      await(() -> find(activity.getWindow().getDecorView(), AutoFitTextureView.class) != null);
      AutoFitTextureView surface = find(activity.getWindow().getDecorView(), AutoFitTextureView.class);
      // No renderer gives the view a texture here, so one is set and its listener is called by
      // hand with the view's size, which starts the camera opening.
      SurfaceTexture texture = new SurfaceTexture(0);
      surface.setSurfaceTexture(texture);
      surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, surface.getWidth(), surface.getHeight());
      // readerDevice is a private field of MainActivity, read by reflection to reach its
      // connector.
      ReaderDevice reader = ReflectionHelpers.getField(activity, "readerDevice");
      CameraConnector connector = (CameraConnector) reader.getDataManSystem().mConnector;
      Camera camera = ((CameraManager) connector.solvilioCameraManager).camera;
      await(() -> camera != null && shadowOf(camera).isPreviewing());
      // The buffer is sized to the camera manager's current resolution, so it matches the preview
      // the callback expects.
      byte[] frame = frame(image, connector.solvilioCameraManager.getCurrentResolution());
      // At most 10 frames go in, each followed by a 300 ms pause; the loop stops early once the
      // text is non-empty or the preview has stopped.
      for (int i = 0; i < 10 && text.getText().length() == 0 && shadowOf(camera).isPreviewing(); i++) {
        shadowOf(camera).invokePreviewCallback(frame);
        // A condition that is never true makes await simply idle the looper for the full 300 ms.
        await(() -> false, 300);
      }
      if (text.getText().length() == 0) {
        // no code in the frames: stop the scan, which reports a bad read
        reader.stopScanning();
      }
    }
    // await does not fail on a timeout, so after 10 seconds without text the empty string is
    // returned.
    await(() -> text.getText().length() > 0, 10000);
    activity.finish();
    return text.getText().toString();
  }

  // The image scaled into a white preview frame, as NV21 luminance
  private static byte[] frame(BufferedImage image, Point size) {
    BufferedImage grey = new BufferedImage(size.x, size.y, BufferedImage.TYPE_BYTE_GRAY);
    Graphics2D g = grey.createGraphics();
    g.setColor(java.awt.Color.WHITE);
    g.fillRect(0, 0, size.x, size.y);
    // The image is fitted to the frame and then shrunk to 80%, leaving a white margin; for
    // example, a 100x50 image in a 640x480 frame gets min(6.4, 9.6) × 0.8 = 5.12 and is drawn at
    // 512x256, with its corner at (64, 112).
    double scale = Math.min((double) size.x / image.getWidth(), (double) size.y / image.getHeight()) * 0.8;
    int w = (int) (image.getWidth() * scale), h = (int) (image.getHeight() * scale);
    g.drawImage(image, (size.x - w) / 2, (size.y - h) / 2, w, h, null);
    g.dispose();
    // NV21 is a full-size luminance plane followed by a chroma plane of half that size, hence
    // width × height × 3 / 2 bytes.
    byte[] frame = new byte[size.x * size.y * 3 / 2];
    // 128 is the neutral chroma value, so the chroma half makes the frame colourless; the
    // luminance half is overwritten next.
    Arrays.fill(frame, (byte) 128);
    // For a TYPE_BYTE_GRAY raster, getDataElements writes one byte per pixel, row by row, from the
    // start of the array, which fills exactly the luminance plane.
    grey.getRaster().getDataElements(0, 0, size.x, size.y, frame);
    return frame;
  }

  /**
   * A depth-first search: it returns the view itself if it matches, otherwise the first match
   * among its children in order, or null.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void await(java.util.function.BooleanSupplier condition) {
    await(condition, 10000);
  }

  /**
   * Polls every 5 ms, idling the main looper each time, and returns quietly on timeout, so callers
   * must check the outcome themselves.
   */
  private static void await(java.util.function.BooleanSupplier condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      LockSupport.parkNanos(5_000_000L);
    }
  }
}
