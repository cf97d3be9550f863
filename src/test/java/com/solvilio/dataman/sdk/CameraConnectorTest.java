/*
 * Tests the command side of the camera-backed DataManSystem by sending command strings and
 * checking both the replies and the results those commands produce. setUp builds a bare activity
 * with the camera permission, creates the system over the camera, collects read strings and XML
 * results into the two lists, connects and waits. send appends the byte count for commands that
 * carry data and blocks on the reply while idling the main looper. image renders ZXing codes into
 * PNGs, which IMAGE.LOAD decodes so that no preview frames are needed. JUnit makes a new instance
 * for each test, so every test gets a fresh system and empty lists, and tearDown disconnects the
 * system.
 */
package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.solvilio.dataman.sdk.exceptions.InvalidCommandException;
import com.solvilio.dataman.sdk.exceptions.InvalidParameterException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraConnectorTest {
  private DataManSystem system;
  private final List<String> readStrings = new ArrayList<>();
  private final List<String> xmlResults = new ArrayList<>();

  @Before
  public void setUp() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    system = DataManSystem.createDataManSystemOverCamera(activity, 0, 0);
    system.setOnReadStringArrivedListener((s, id, text) -> readStrings.add(text));
    system.setOnXmlResultArrivedListener((s, id, xml) -> xmlResults.add(xml));
    system.connect();
    // Every test sends commands straight away, so setUp waits until isConnected is true, idling
    // the looper meanwhile.
    await(system::isConnected);
  }

  @After
  public void tearDown() {
    system.disconnect();
  }

  @Test
  public void connectsAndAnswersTheDeviceType() {
    assertEquals(DataManDeviceClass.PhoneCamera, system.getDeviceClass());
    assertEquals("MX-Mobile", send("GET DEVICE.TYPE", null).getPayLoad());
  }

  @Test
  public void setThenGetOfASymbologyAndACodeSize() {
    // Code 128 reads OFF until it is switched on, and a CODESIZE setting reads back as its three
    // fields in the order they were set.
    assertEquals("OFF", send("GET SYMBOL.C128", null).getPayLoad());
    send("SET SYMBOL.C128 ON", null);
    assertEquals("ON", send("GET SYMBOL.C128", null).getPayLoad());
    send("SET C39.CODESIZE ON 5 20", null);
    assertEquals("ON 5 20", send("GET C39.CODESIZE", null).getPayLoad());
  }

  @Test
  public void liveImageBeforeAnyFrameSendsAPlaceholder() {
    AtomicReference<DmccResponse> reply = new AtomicReference<>();
    // This is sent before any preview frame exists, yet the reply's binary data must still decode
    // as an image, here one pixel wide.
    system.sendCommand("LIVEIMG.SEND 1 1 50", null, 5000, true, (s, response) -> reply.set(response));
    await(() -> reply.get() != null);
    byte[] jpeg = reply.get().getBinaryData();
    assertEquals(1, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
  }

  @Test
  public void unknownCommandAndBadArgumentGiveTheirErrorStatuses() {
    // An unknown command and a non-numeric value for a numeric setting come back as different
    // exception types on the response; neither is thrown.
    assertTrue(send("GET NO.SUCH-COMMAND", null).getError() instanceof InvalidCommandException);
    assertTrue(send("SET DECODER.EFFORT high", null).getError() instanceof InvalidParameterException);
    assertTrue(send("SET CAMERA.ZOOM high", null).getError() instanceof InvalidParameterException);
  }

  @Test
  public void aCodeSizeSwitchedOnSetsTheMinimumLengthAndOffDropsIt() {
    send("SET SYMBOL.C39 ON", null);
    send("SET C39.CODESIZE ON 5 20", null);
    // With CODESIZE on and a minimum of 5, the three-character code is rejected and the read
    // string is empty; after OFF the same image reads as ABC.
    send("IMAGE.LOAD", image(BarcodeFormat.CODE_39, "ABC"));
    send("SET C39.CODESIZE OFF 5 20", null);
    send("IMAGE.LOAD", image(BarcodeFormat.CODE_39, "ABC"));
    // Each IMAGE.LOAD delivers exactly one read string, empty on a no-read, so the list records
    // both outcomes in order.
    assertEquals(List.of("", "ABC"), readStrings);
  }

  @Test
  public void defaultsRestoreTheSettingsAndTheResultTypes() {
    send("SET DECODER.EFFORT 4", null);
    send("SET DATA.RESULT-TYPE 3", null);
    // CONFIG.DEFAULT brings DECODER.EFFORT back from 4 to 2.
    send("CONFIG.DEFAULT", null);
    assertEquals("2", send("GET DECODER.EFFORT", null).getPayLoad());
    // The result type is not among CONFIG.DEFAULT's settings; DEVICE.DEFAULT restores it
    assertEquals("3", send("GET DATA.RESULT-TYPE", null).getPayLoad());
    send("DEVICE.DEFAULT", null);
    assertEquals("1", send("GET DATA.RESULT-TYPE", null).getPayLoad());

    // QR is switched on again after DEVICE.DEFAULT; with result type 1, only the read string
    // listener fires.
    send("SET SYMBOL.QR ON", null);
    send("IMAGE.LOAD", image(BarcodeFormat.QR_CODE, "only the string"));
    assertEquals(List.of("only the string"), readStrings);
    assertEquals(List.of(), xmlResults);
  }

  @Test
  public void imageLoadOfAQrCodeGivesTheReadStringAndAnXmlResult() {
    send("SET SYMBOL.QR ON", null);
    send("SET DATA.RESULT-TYPE 3", null);
    // Status 0 only says the load was accepted; the decoded outcome arrives through the listeners,
    // which send has already let run.
    assertEquals(0, send("IMAGE.LOAD", image(BarcodeFormat.QR_CODE, "hello camera")).getStatusCode());
    assertEquals(List.of("hello camera"), readStrings);
    assertTrue(xmlResults.get(0).contains("<status>GOOD READ</status>"));
    assertTrue(xmlResults.get(0).contains("<symbology>QR</symbology>"));
  }

  @Test
  public void aSymbologyTurnedOffIsNotRead() {
    send("SET SYMBOL.QR ON", null);
    send("SET SYMBOL.QR OFF", null);
    send("IMAGE.LOAD", image(BarcodeFormat.QR_CODE, "hello camera"));
    // With QR switched off again, the code matches no enabled symbology, so the read string is
    // empty.
    assertEquals(List.of(""), readStrings);
  }

  @Test
  public void twoCodesAreReadWholeWithMulticodeNumCodesTwo() {
    send("SET SYMBOL.QR ON", null);
    send("SET SYMBOL.DATAMATRIX ON", null);
    send("SET DATA.RESULT-TYPE 3", null);
    send("SET MULTICODE.NUM-CODES 2", null);
    // One PNG with two 200-pixel cells side by side: QR on the left, Data Matrix on the right.
    send("IMAGE.LOAD", image(BarcodeFormat.QR_CODE, "first", BarcodeFormat.DATA_MATRIX, "second"));
    // The read string carries both codes, one per line
    assertEquals(1, readStrings.size());
    // The codes are compared as sets, because the test does not rely on their order within the
    // string.
    assertEquals(Set.of("first", "second"), Set.of(readStrings.get(0).split("\r\n")));
    // The regex takes the full_string element that closes the general element, and its base64 body
    // is then decoded as UTF-8.
    Matcher fullString = Pattern.compile("<full_string encoding=\"base64\">([^<]*)</full_string>\\s*</general>").matcher(xmlResults.get(0));
    assertTrue(fullString.find());
    String codes = new String(Base64.decode(fullString.group(1), Base64.DEFAULT), StandardCharsets.UTF_8);
    assertEquals(Set.of("first", "second"), Set.of(codes.split("\r\n")));
  }

  // Sends a command and waits for its reply; IMAGE.LOAD gets the image size and the image
  private DmccResponse send(String command, byte[] data) {
    AtomicReference<DmccResponse> reply = new AtomicReference<>();
    // A data-carrying command gets the byte length appended, so a 1234-byte PNG is sent as
    // IMAGE.LOAD 1234 followed by the data; the reply timeout is 5000 ms.
    system.sendCommand(data == null ? command : command + " " + data.length, data, 5000, false, (s, response) -> reply.set(response));
    await(() -> reply.get() != null);
    // One more idle after the reply lets callbacks posted alongside it run before the test looks
    // at the lists.
    shadowOf(Looper.getMainLooper()).idle();
    return reply.get();
  }

  private static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      // Unlike the loop in AppRunner, this one fails the test after 10 seconds.
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      LockSupport.parkNanos(5_000_000L);
    }
  }

  // A PNG with the codes side by side, each in a white 200x200 cell
  private static byte[] image(Object... formatsAndTexts) {
    // Arguments alternate format and text, so two pairs give codes = 2 and a 400x200 bitmap.
    int codes = formatsAndTexts.length / 2;
    Bitmap bitmap = Bitmap.createBitmap(200 * codes, 200, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    try {
      for (int i = 0; i < codes; i++) {
        // Each matrix is asked for at 160x160 and placed 20 pixels in from its cell's corner,
        // which centres it in the 200-pixel cell.
        BitMatrix matrix = new MultiFormatWriter().encode((String) formatsAndTexts[2 * i + 1], (BarcodeFormat) formatsAndTexts[2 * i], 160, 160);
        for (int y = 0; y < matrix.getHeight(); y++) {
          for (int x = 0; x < matrix.getWidth(); x++) {
            if (matrix.get(x, y)) {
              bitmap.setPixel(200 * i + 20 + x, 20 + y, Color.BLACK);
            }
          }
        }
      }
    } catch (Exception e) {
      // An encoding failure, such as a text the format cannot hold, becomes a test failure.
      throw new AssertionError(e);
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
    return png.toByteArray();
  }
}
