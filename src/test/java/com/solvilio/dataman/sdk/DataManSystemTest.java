package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.solvilio.dataman.sdk.exceptions.InvalidCommandException;
import com.solvilio.dataman.sdk.exceptions.InvalidParameterException;
import com.solvilio.dataman.sdk.exceptions.LoginFailedException;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DmccDevice;
import standin.NetworkReader;

@RunWith(RobolectricTestRunner.class)
public class DataManSystemTest {
  private static final String CODE = "4711-CODE";
  /**
   * The list holds strings for events and listener output, exceptions for connection errors and,
   * in one test, a Bitmap, so order can be checked across all of them.
   */
  private final List<Object> events = new ArrayList<>();
  private NetworkReader reader;
  private DmccDevice device;
  private DataManSystem system;

  @Before
  public void setUp() throws Exception {
    reader = new NetworkReader(0, CODE);
    device = reader.getDevice();
    system = DataManSystem.createDataManSystemOverEthernet(InetAddress.getLoopbackAddress(), reader.getPort());
    listen();
  }

  private void listen() {
    system.setOnConnectedListener(s -> events.add("connected"));
    system.setOnDisconnectedListener(s -> events.add("disconnected"));
    // Errors are stored as the exception object itself, so tests check their type with instanceof.
    system.setOnConnectionErrorListener((s, e) -> events.add(e));
  }

  @After
  public void tearDown() throws Exception {
    system.disconnect();
    reader.close();
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 8000;
    while (!done.getAsBoolean()) {
      // The main looper is idled on each pass so callbacks posted to it can run; after 8 seconds
      // the test fails.
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
  }

  /**
   * Lets time pass with the looper running, so a late duplicate event has a chance to appear
   * before a count is checked.
   */
  private static void settle(long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    await(() -> System.currentTimeMillis() > end);
  }

  private void connect() throws InterruptedException {
    assertTrue(system.connect());
    // connect returning true only means the attempt started; the connected event shows the session
    // is actually up.
    await(() -> events.contains("connected"));
  }

  private DmccResponse send(String command) throws InterruptedException {
    // A one-element array lets the lambda store the reply, since captured locals must be
    // effectively final.
    DmccResponse[] response = new DmccResponse[1];
    system.sendCommand(command, (s, r) -> response[0] = r);
    await(() -> response[0] != null);
    return response[0];
  }

  /** Runs a blocking call off the looper thread, which keeps dispatching the replies meanwhile. */
  private <T> T blocking(Callable<T> call) throws Exception {
    FutureTask<T> future = new FutureTask<>(call);
    new Thread(future).start();
    await(future::isDone);
    try {
      return future.get();
    } catch (ExecutionException e) {
      // The cause is rethrown as it is, so callers can catch the type sendCommandSync threw, such
      // as InvalidParameterException or TimeoutException.
      throw (Exception) e.getCause();
    }
  }

  @Test
  public void connectsOverTcpAndDisconnects() throws Exception {
    connect();
    assertTrue(system.isConnected());
    assertEquals(DataManDeviceClass.Network, system.getDeviceClass());
    // Connecting turns the DMCC header on at the device, where it reads back as 1.
    assertEquals("1", device.getSetting("COM.DMCC-HEADER"));

    system.disconnect();
    await(() -> events.contains("disconnected"));
    assertEquals(ConnectionState.Disconnected, system.getConnectionState());
  }

  @Test
  public void eachDisconnectRaisesOnDisconnectedOnceAndSoDoesADroppedLink() throws Exception {
    // The session's looper runs on its own thread, as a phone's main thread runs
    HandlerThread looper = new HandlerThread("session");
    looper.start();
    // The system is created in a task posted to that thread's handler, and create.get() blocks
    // until the task has run there.
    FutureTask<DataManSystem> create = new FutureTask<>(() -> DataManSystem.createDataManSystemOverEthernet(InetAddress.getLoopbackAddress(), reader.getPort()));
    new Handler(looper.getLooper()).post(create);
    system = create.get();
    listen();
    for (int cycle = 1; cycle <= 3; cycle++) {
      // A per-cycle copy gives the lambda an effectively final value; after cycle n, exactly n
      // connected events are expected.
      int connects = cycle;
      assertTrue(system.connect());
      await(() -> Collections.frequency(events, "connected") == connects);
      system.disconnect();
      await(() -> system.getConnectionState() == ConnectionState.Disconnected);
      // The pause after reaching Disconnected gives any duplicate disconnected event time to
      // arrive before the count is checked.
      settle(100);
      assertEquals(cycle, Collections.frequency(events, "disconnected"));
    }
    assertTrue(system.connect());
    await(() -> Collections.frequency(events, "connected") == 4);
    // dropClient closes the link from the reader's side, and this must count as the fourth
    // disconnect, again only once.
    reader.dropClient();
    await(() -> Collections.frequency(events, "disconnected") == 4);
    settle(100);
    assertEquals(4, Collections.frequency(events, "disconnected"));
  }

  @Test
  public void disconnectWithTheHeartbeatOnAndDataArrivingThrowsNothing() throws Exception {
    List<Bitmap> frames = new ArrayList<>();
    connect();
    system.enableHeartbeat(5000);
    // Live images keep data arriving while disconnect runs.
    system.enableLiveImage(ImageFormat.BITMAP, ImageSize.HALF, ImageQuality.HIGH, (s, frame) -> frames.add(frame));
    await(() -> frames.size() >= 2);
    system.disconnect();
    // Chunks still queued are handled after the disconnect has shut the heartbeat executor down
    Thread.sleep(300);
    await(() -> events.contains("disconnected"));
  }

  @Test
  public void refusedLoginFailsTheConnectAndADroppedLinkDisconnects() throws Exception {
    device.setPassword("secret");
    // connect still returns true with a wrong password; the failure arrives as a
    // LoginFailedException, and the state falls back to Disconnected.
    assertTrue(system.connect("admin", "wrong"));
    await(() -> !events.isEmpty());
    assertTrue(events.get(0) instanceof LoginFailedException);
    assertEquals(ConnectionState.Disconnected, system.getConnectionState());

    events.clear();
    assertTrue(system.connect("admin", "secret"));
    await(() -> events.contains("connected"));
    reader.dropClient();
    await(() -> events.contains("disconnected"));
    assertFalse(system.isConnected());
  }

  @Test
  public void commandGetsItsReplyOrItsErrorStatusAsException() throws Exception {
    connect();
    DmccResponse reply = send("GET DEVICE.TYPE");
    assertEquals(0, reply.getStatusCode());
    assertEquals("SR-100", reply.getPayLoad());

    // The exception carries the failed command and the status 101.
    InvalidCommandException unknown = (InvalidCommandException) send("NO.SUCH-COMMAND").getError();
    assertEquals("NO.SUCH-COMMAND", unknown.getCommand());
    assertEquals(101, unknown.getStatus());
    // An unknown setting gives InvalidParameterException, whereas an unknown command gives
    // InvalidCommandException.
    assertTrue(send("GET NO.SUCH-SETTING").getError() instanceof InvalidParameterException);
  }

  @Test
  public void sendCommandSyncReturnsTheReplyOrThrows() throws Exception {
    connect();
    assertEquals(0, blocking(() -> system.sendCommandSync("SET SYMBOL.QR ON", null, 2000, false)).getStatusCode());
    assertEquals("ON", blocking(() -> system.sendCommandSync("GET SYMBOL.QR", null, 2000, false)).getPayLoad());
    try {
      blocking(() -> system.sendCommandSync("GET NO.SUCH-SETTING", null, 2000, false));
      throw new AssertionError("no exception");
    } catch (InvalidParameterException expected) {
    }
    // With answering off the device sends no reply, so the 300 ms limit ends in a
    // TimeoutException.
    device.setAnswering(false);
    try {
      blocking(() -> system.sendCommandSync("GET DEVICE.TYPE", null, 300, false));
      throw new AssertionError("no exception");
    } catch (TimeoutException expected) {
    }
  }

  @Test
  public void everyThreadWaitingOnACommandWakesOnItsReplyOrItsError() throws Exception {
    for (boolean fails : new boolean[] {false, true}) {
      // The CommandInfo is built directly and never sent, so only its waiting is tested; each pass
      // starts two threads blocked in get.
      CommandInfo command = new CommandInfo(system, 1, "GET DEVICE.TYPE", null, 0, false, null);
      List<Thread> waiters = new ArrayList<>();
      for (int i = 0; i < 2; i++) {
        waiters.add(new Thread(() -> {
          try {
            command.get();
          } catch (InterruptedException ignored) {
          }
        }));
        waiters.get(i).start();
      }
      // Both threads must be parked in WAITING before the outcome is set, so the test really shows
      // them being woken.
      await(() -> waiters.stream().allMatch(waiter -> waiter.getState() == Thread.State.WAITING));
      if (fails) {
        // An error must wake the waiters just as a completed reply does; a waiter still alive
        // after 2 seconds fails the test.
        command.setError(new TimeoutException());
      } else {
        command.setComplete(new DmccResponse(1, 1, DmccResponseStatusCode.NO_ERROR, "SR-100", null));
      }
      for (Thread waiter : waiters) {
        waiter.join(2000);
        assertFalse(waiter.isAlive());
      }
    }
  }

  @Test
  public void batchSendsEachCommandInTurn() throws Exception {
    connect();
    List<String> batch = new ArrayList<>(List.of("SET SYMBOL.QR OFF", "SET SYMBOL.C128 ON", "BEEP 1 1"));
    system.sendBatchCommands(batch, s -> events.add("batch done"));
    // The done callback is awaited first, then the device's settings show that the batch's
    // commands were applied.
    await(() -> events.contains("batch done"));
    assertEquals("OFF", device.getSetting("SYMBOL.QR"));
    assertEquals("ON", device.getSetting("SYMBOL.C128"));
  }

  @Test
  public void triggerDeliversEachEnabledResultType() throws Exception {
    // Five result types are set before connecting, and connecting writes them to the device, where
    // they read back as 31.
    system.setResultTypes(EnumSet.of(ResultType.READ_STRING, ResultType.READ_XML, ResultType.XML_STATISTICS, ResultType.IMAGE, ResultType.IMAGE_GRAPHICS));
    system.setOnReadStringArrivedListener((s, id, text) -> events.add("read " + id + " " + text));
    system.setOnXmlResultArrivedListener((s, id, xml) -> events.add("xml " + id + " " + xml));
    system.setOnXmlStatisticsArrivedListener((s, xml) -> events.add("statistics " + xml));
    system.setOnImageDataArrivedListener((s, id, data) -> events.add("image data " + id + " " + data.length));
    system.setOnImageArrivedListener((s, id, image) -> events.add(image));
    system.setOnImageGraphicsArrivedListener((s, id, svg) -> events.add("graphics " + id + " " + svg));
    connect();
    assertEquals("31", device.getSetting("DATA.RESULT-TYPE"));

    send("TRIGGER ON");
    // Seven events: connected first, then one from each listener, in the order asserted below.
    await(() -> events.size() == 7);
    assertEquals("read 1 " + CODE, events.get(1));
    String xml = (String) events.get(2);
    assertTrue(xml.startsWith("xml 1 <?xml"));
    assertTrue(xml.contains(Base64.getEncoder().encodeToString(CODE.getBytes(StandardCharsets.UTF_8))));
    assertTrue(((String) events.get(3)).contains("<good_reads>1</good_reads>"));
    assertTrue(((String) events.get(4)).startsWith("image data 1 "));
    // The device's image decodes to a bitmap 64 pixels wide.
    assertEquals(64, ((Bitmap) events.get(5)).getWidth());
    assertTrue(((String) events.get(6)).startsWith("graphics 1 <svg"));
  }

  @Test
  public void statusEventsSplitIntoOnlineOfflineAndOthers() throws Exception {
    system.setOnSystemWentOnlineListener(s -> events.add("online"));
    system.setOnSystemWentOfflineListener(s -> events.add("offline"));
    system.setOnStatusEventArrivedListener((s, xml) -> events.add("status " + xml));
    system.setOnCodeQualityDataArrivedListener((s, text) -> events.add("quality " + text));
    system.setOnTrainingResultArrivedListener((s, text) -> events.add("training " + text));
    connect();

    // Offline and online go to their own listeners, other status events go to the general one, and
    // events keeps them in arrival order after connected.
    device.sendOnline(false);
    device.sendOnline(true);
    device.sendStatusEvent("<event><trigger>overrun</trigger></event>");
    device.sendCodeQuality("grade A");
    device.sendTrainingResult("trained");
    await(() -> events.size() == 6);
    assertEquals(List.of("connected", "offline", "online", "status <event><trigger>overrun</trigger></event>",
        "quality grade A", "training trained"), events);
  }

  @Test
  public void missedHeartbeatIsReportedAndEndsTheSession() throws Exception {
    system.setOnHeartbeatResponseMissedListener(s -> events.add("missed"));
    connect();
    // Heartbeats every 150 ms are answered for 700 ms, so none is missed.
    system.enableHeartbeat(150);
    long end = System.currentTimeMillis() + 700;
    await(() -> System.currentTimeMillis() > end);
    assertFalse(events.contains("missed"));

    device.setAnswering(false);
    await(() -> events.contains("disconnected"));
    // One missed heartbeat is reported and then the session ends, with no other event in between.
    assertEquals(List.of("connected", "missed", "disconnected"), events);
  }

  @Test
  public void liveImageDeliversFramesUntilDisabled() throws Exception {
    List<Bitmap> frames = new ArrayList<>();
    List<Integer> progress = new ArrayList<>();
    system.setOnBinaryDataTransferProgressListener((s, direction, total, done) -> {
      assertEquals(TransferDirection.Incoming, direction);
      progress.add(done);
    });
    connect();

    system.enableLiveImage(ImageFormat.BITMAP, ImageSize.HALF, ImageQuality.HIGH, (s, frame) -> frames.add(frame));
    await(() -> frames.size() >= 3);
    // LIVEIMG.MODE is 2 while live image runs, and disabling it sets the mode back to 0.
    assertEquals("2", device.getSetting("LIVEIMG.MODE"));
    system.disableLiveImage();
    await(() -> "0".equals(device.getSetting("LIVEIMG.MODE")));
    assertNotNull(frames.get(0));
    // HALF size gives frames 32 pixels wide here, against the 64-pixel image in the trigger test.
    assertEquals(32, frames.get(0).getWidth());
    // Progress starts at 0 and reaches 32 × 32 × 3 + 54 = 3126 bytes, the size of a 32x32 24-bit
    // BMP with its 54-byte headers.
    assertEquals(0, (int) progress.get(0));
    assertTrue(progress.contains(32 * 32 * 3 + 54));
  }

  @Test
  public void offProtocolBytesAreReportedAndParsingGoesOn() throws Exception {
    List<Byte> stray = new ArrayList<>();
    system.setOnOffProtocolByteReceivedListener((s, b) -> stray.add(b));
    connect();

    // Bytes sent outside any message are reported one at a time to the off-protocol listener.
    device.sendRaw("xy".getBytes(StandardCharsets.US_ASCII));
    // The next command still gets its reply, showing that parsing went on after the stray bytes.
    assertEquals("SR-100", send("GET DEVICE.TYPE").getPayLoad());
    assertArrayEquals(new Byte[] {'x', 'y'}, stray.toArray(new Byte[0]));
  }
}
