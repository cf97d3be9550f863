/*
 * Checks EthernetDiscoverer on the loopback interface against a CogNamerResponder; each device the
 * discoverer reports lands in the found queue. setUp starts the handler thread and builds the
 * discoverer, and each test creates the responder itself, so it can start before or after
 * discovery. tearDown stops discovery, closes any responder, quits the thread and clears the
 * static target.
 */
package com.solvilio.dataman.sdk.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.HandlerThread;

import com.solvilio.dataman.sdk.cognamer.CogNamer;
import com.solvilio.dataman.sdk.cognamer.CogNamerDevice;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CogNamerResponder;

@RunWith(RobolectricTestRunner.class)
public class EthernetDiscovererTest {
  /**
   * Devices the discoverer reports; a timed poll that returns null shows that nothing was
   * reported.
   */
  private final BlockingQueue<CogNamerDevice> found = new LinkedBlockingQueue<>();
  private final HandlerThread thread = new HandlerThread("discovery");
  private EthernetDiscoverer discoverer;
  private CogNamerResponder responder;

  @Before
  public void setUp() throws Exception {
    // The loopback interface has no broadcast address: the setting stands in for it.
    CogNamer.sLocalTarget = CogNamerResponder.ADDRESS;
    thread.start();
    // The handler runs on the background thread's looper, and the tests get reports without idling
    // the main looper.
    discoverer = new EthernetDiscoverer(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()),
        new Handler(thread.getLooper()), found::add);
  }

  @After
  public void tearDown() {
    discoverer.stopDeviceDiscovery();
    if (responder != null) responder.close();
    thread.quit();
    CogNamer.sLocalTarget = null;
  }

  @Test
  public void discoveryFindsTheDevice() throws Exception {
    responder = new CogNamerResponder(2323);
    discoverer.startDeviceDiscovery();

    CogNamerDevice device = found.poll(2, TimeUnit.SECONDS);
    // Name, address, port and MAC all come from the responder's answer; port 2323 is the one it
    // was given.
    assertEquals("standin", device.getName());
    assertEquals(InetAddress.getLoopbackAddress(), device.getIpAddress());
    assertEquals(2323, device.getPort());
    assertEquals("02:00:00:00:00:01", device.getMacAddressFormatted());
  }

  @Test
  public void filterDropsADeviceOfAnotherType() throws Exception {
    discoverer.startDeviceDiscovery();
    // Started after discovery, so its startup announcement is heard, but the default filter drops
    // type 0x0100 and nothing arrives in 500 ms.
    responder = new CogNamerResponder(2323, 0x0100);
    assertNull(found.poll(500, TimeUnit.MILLISECONDS));

    // Once the filter admits 0x0100, a fresh identifier request draws a new answer that is now
    // reported.
    discoverer.setDeviceFilter(0x0100);
    discoverer.sendIdentifier();
    assertEquals(0x0100, found.poll(2, TimeUnit.SECONDS).getDeviceType());
  }

  @Test
  public void bootupIsReportedOnlyWhenAsked() throws Exception {
    responder = new CogNamerResponder(2323);
    // false: BOOTUP announcements are not reported, only answers to the identifier request, so the
    // restarted responder below goes unseen.
    discoverer.startDeviceDiscovery(false);
    assertNotNull(found.poll(2, TimeUnit.SECONDS));
    restartResponder();
    assertNull(found.poll(500, TimeUnit.MILLISECONDS));

    discoverer.stopDeviceDiscovery();
    // Restarting discovery with true reports BOOTUP too, so the restarted responder shows up.
    discoverer.startDeviceDiscovery(true);
    assertNotNull(found.poll(2, TimeUnit.SECONDS));
    restartResponder();
    assertNotNull(found.poll(2, TimeUnit.SECONDS));
  }

  /** A new responder announces itself with BOOTUP only. */
  private void restartResponder() throws Exception {
    // Closed first so port 2323 is free for the new responder.
    responder.close();
    responder = new CogNamerResponder(2323);
  }
}
