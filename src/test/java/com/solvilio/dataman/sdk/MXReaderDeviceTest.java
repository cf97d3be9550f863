/*
 * Exercises an MX-class ReaderDevice from start to finish against an MXConnectService run by
 * Robolectric. setUp binds that service under its component, registers it with the package
 * manager, builds the reader and routes every listener callback into the fields. Each test drives
 * the reader through connect, and await idles the main looper while polling so callbacks posted
 * there run. The tests check a successful connection with a command, a scan result, the battery
 * relay, refusal, a missing service, interruption, a remote disconnect and USB availability.
 * tearDown disconnects and stops availability listening after every test.
 */
package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.solvilio.dataman.sdk.exceptions.MXConnectException;
import com.solvilio.mobile.barcode.sdk.ReadResults;
import com.solvilio.mobile.barcode.sdk.ReaderDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import standin.MXConnectService;

/** An MX reader from ReaderDevice.getMXDevice, over the stand-in MX Connect service. */
@RunWith(RobolectricTestRunner.class)
public class MXReaderDeviceTest {
  /**
   * Text the service's device is set to report in setUp; triggerOnBringsAReadResult expects it
   * back as the first result's read string.
   */
  private static final String CODE = "MX-CODE-42";
  /**
   * Every ReadResults delivered to onReadResultReceived, in arrival order.
   */
  private final List<ReadResults> results = new CopyOnWriteArrayList<>();
  /**
   * Each connect completion adds one pair of the device and its error, where a null error means
   * success.
   */
  private final List<Object[]> completions = new CopyOnWriteArrayList<>();
  /**
   * serviceDisconnectedGivesTheDisconnectedState snapshots this before its event and waits for it
   * to grow, so changes raised while connecting do not count.
   */
  private int stateChanges;
  private int availabilityChanges;
  private Application app;
  private MXConnectService service;
  private ReaderDevice reader;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // The host's part: the service stands where bindService and MXHelper's lookup find it.
    service = Robolectric.setupService(MXConnectService.class);
    service.getDevice().setCodeText(CODE);
    // Makes bindService for the service's component return this instance's binder, so the reader
    // talks to the same object the tests inspect through service.
    shadowOf(app).setComponentNameAndServiceForBindService(MXConnectService.COMPONENT, service.onBind(null));
    // Without this package-manager entry the lookup fails as if the service were absent;
    // withoutMXConnectInstalledTheConnectFailsWithTheConnectorsError removes it to get that case.
    shadowOf(app.getPackageManager()).addServiceIfNotPresent(MXConnectService.COMPONENT);
    // Nothing connects here; each test calls connect itself.
    reader = ReaderDevice.getMXDevice(app);
    reader.setReaderDeviceListener(new ReaderDevice.ReaderDeviceListener() {
      @Override
      public void onConnectionStateChanged(ReaderDevice device) {
        stateChanges++;
      }

      @Override
      public void onReadResultReceived(ReaderDevice device, ReadResults readResults) {
        results.add(readResults);
      }

      @Override
      public void onAvailabilityChanged(ReaderDevice device) {
        availabilityChanges++;
      }
    });
  }

  @After
  public void tearDown() {
    // Runs after every test, including ones that never connected or already disconnected, so
    // disconnect and stopAvailabilityListening must tolerate either state.
    reader.disconnect();
    reader.stopAvailabilityListening();
  }

  /**
   * Polls done until it is true, idling the main looper each round so callbacks posted there run,
   * and fails with "timed out" after 8 seconds.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 8000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
  }

  /** Connects and returns the error the completion listener got. */
  private Throwable connect() throws InterruptedException {
    reader.connect((device, error) -> completions.add(new Object[] {device, error}));
    await(() -> !completions.isEmpty());
    // Only the first completion is read, so a test should connect at most once per reader.
    assertSame(reader, completions.get(0)[0]);
    return (Throwable) completions.get(0)[1];
  }

  @Test
  public void connectsRegistersAnswersDmccAndUnregistersOnDisconnect() throws Exception {
    // Set before connect, because connecting is when the type is read.
    service.getDevice().setSetting("DEVICE.TYPE", "MX-1502");
    assertNull(connect());
    assertEquals(ConnectionState.Connected, reader.getConnectionState());
    assertEquals(DataManDeviceClass.MX, reader.getDeviceClass());
    // hasClient shows that the reader registered with the service; it must turn false again after
    // disconnect.
    assertTrue(service.hasClient());
    // The device type from the connect's GET DEVICE.TYPE picks the MX-1502's light command.
    Boolean[] on = new Boolean[1];
    reader.setLightsOn(true, (device, value, error) -> on[0] = error == null);
    await(() -> on[0] != null);
    // The service's setting records what the light command wrote, in the four-ON form used for the
    // MX-1502.
    assertEquals("ON ON ON ON", service.getDevice().getSetting("LIGHT.DIRECT"));

    reader.disconnect();
    // Disconnect completes later, so the state and the service's unregistering are waited for
    // together.
    await(() -> reader.getConnectionState() == ConnectionState.Disconnected && !service.hasClient());
  }

  @Test
  public void triggerOnBringsAReadResult() throws Exception {
    assertNull(connect());
    reader.startScanning();
    await(() -> !results.isEmpty());
    assertEquals(CODE, results.get(0).getResultAt(0).getReadString());
  }

  @Test
  public void relaysTheBatteryLevels() throws Exception {
    // The broadcast is sticky, so the level is already there for any receiver registered later; 45
    // on a scale of 100 is 45 percent, the "45" expected below.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
    // The reader's own charge, which the connect passes on to the service as 73.
    service.getDevice().setSetting("BATTERY.CHARGE", "73");
    assertNull(connect());
    // The reader's charge goes on to MX Connect right after connecting.
    await(() -> service.getBatteryPercentage() == 73);
    // The phone's level goes to the reader (the 30 s report, run now).
    new DataManSystem.HeartbeatTask(reader.getDataManSystem(), 1).run();
    // The phone's level arrives as the setting's text "45".
    await(() -> "45".equals(service.getDevice().getSetting("MOBILE-DEVICE.BATTERY-STATE")));
  }

  @Test
  public void serviceRefusingGivesAConnectionError() throws Exception {
    // A refusing service makes connect complete with an MXConnectException and leaves no client
    // registered.
    service.setRefusing(true);
    assertTrue(connect() instanceof MXConnectException);
    assertEquals(ConnectionState.Disconnected, reader.getConnectionState());
    assertFalse(service.hasClient());
  }

  @Test
  public void withoutMXConnectInstalledTheConnectFailsWithTheConnectorsError() throws Exception {
    shadowOf(app.getPackageManager()).removeService(MXConnectService.COMPONENT);
    Throwable error = connect();
    // The error message mentions installation, which the contains check keys on.
    assertTrue(error instanceof MXConnectException);
    assertTrue(error.getMessage().contains("installed"));
    assertEquals(ConnectionState.Disconnected, reader.getConnectionState());
  }

  @Test
  public void anInterruptedConnectFailsAndKeepsTheInterrupt() {
    // Built directly, without a reader, so connectImpl runs on the test's own thread.
    MXConnectServiceConnector connector = new MXConnectServiceConnector(app);
    // With the flag already set, connectImpl must throw MXConnectException rather than return.
    Thread.currentThread().interrupt();
    try {
      connector.connectImpl(1000);
      throw new AssertionError("no exception");
    } catch (MXConnectException expected) {
    }
    // Thread.interrupted both reads and clears the flag, so this passes only if the flag survived
    // connectImpl, and clearing it keeps the interrupt out of later tests.
    assertTrue(Thread.interrupted());
  }

  @Test
  public void serviceDisconnectedGivesTheDisconnectedState() throws Exception {
    assertNull(connect());
    int changes = stateChanges;
    // Drops the connection from the service's side.
    service.sendDisconnected();
    await(() -> reader.getConnectionState() == ConnectionState.Disconnected && stateChanges > changes);
  }

  @Test
  public void availabilityFollowsUsbAndTheMXConnectBroadcasts() throws Exception {
    // With no USB device attached the reader reports UNAVAILABLE.
    assertEquals(ReaderDevice.Availability.UNAVAILABLE, reader.getAvailability());
    UsbDevice usb = Shadow.newInstanceOf(UsbDevice.class);
    ReflectionHelpers.setField(usb, "mName", "/dev/bus/usb/001/002");
    // Adding the device with permission granted is what turns availability to AVAILABLE.
    shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
    assertEquals(ReaderDevice.Availability.AVAILABLE, reader.getAvailability());

    // Listening must start (true) for the broadcast below to reach onAvailabilityChanged, counted
    // exactly once.
    assertTrue(reader.startAvailabilityListening());
    app.sendBroadcast(new Intent("com.solvilio.mxconnect.action.MX_ATTACHED"));
    await(() -> availabilityChanges == 1);
  }
}
