/*
 * Checks CogNamer's device commands against a CogNamerResponder on loopback. setUp points CogNamer
 * at the responder's address, starts the responder on port 2323, sends an identifier request and
 * builds the target device from the HelloPacket answer, so each test starts with a known MAC
 * address, type and name. The tests send an IP assignment, a flash and a reboot, then read what
 * the responder logged in its events queue and which packets came back.
 */
package com.solvilio.dataman.sdk.cognamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solvilio.dataman.sdk.cognamer.packets.BootupPacket;
import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;
import com.solvilio.dataman.sdk.cognamer.packets.HelloPacket;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord;

import java.net.InetAddress;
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
public class CogNamerTest {
  /**
   * Every packet the CogNamer listener receives, in order; setUp takes the first one, the
   * HelloPacket, so tests see only later packets.
   */
  private final BlockingQueue<CogNamerPacket> packets = new LinkedBlockingQueue<>();
  private CogNamerResponder responder;
  private CogNamer cogNamer;
  private CogNamerDevice device;

  @Before
  public void setUp() throws Exception {
    // Static and shared across tests, so it is set before the CogNamer is created and cleared in
    // tearDown.
    CogNamer.sLocalTarget = CogNamerResponder.ADDRESS;
    responder = new CogNamerResponder(2323);
    cogNamer = new CogNamer((packet, from) -> packets.add(packet));
    cogNamer.sendIdentifier(InetAddress.getLoopbackAddress());
    // Waits up to 2 seconds for the HelloPacket reply.
    device = new CogNamerDevice((HelloPacket) packets.poll(2, TimeUnit.SECONDS));
  }

  @After
  public void tearDown() {
    cogNamer.close();
    responder.close();
    CogNamer.sLocalTarget = null;
  }

  @Test
  public void ipAssignWithCredentialsReachesTheDevice() throws Exception {
    // The password sent below matches this one, so the assignment goes through.
    responder.password = "pw_1";
    NetworkSettingsRecord.NetworkSettings settings = new NetworkSettingsRecord.NetworkSettings();
    settings.setDhcpBased(false);

    cogNamer.sendIpAssign(device.getMacAddress(), InetAddress.getByName("127.0.0.5"), settings, "lan", "admin", "pw_1");

    assertEquals("ip 127.0.0.5", responder.events.poll(2, TimeUnit.SECONDS));
    CogNamerDevice moved = new CogNamerDevice((BootupPacket) packets.poll(2, TimeUnit.SECONDS));
    assertEquals(InetAddress.getByName("127.0.0.5"), moved.getIpAddress());
    assertFalse(moved.isDhcpEnabled());
    assertEquals("lan", moved.getDomain());
  }

  @Test
  public void restartAndFlashReachTheDevice() throws Exception {
    cogNamer.sendFlash(device.getMacAddress());
    assertEquals("flash", responder.events.poll(2, TimeUnit.SECONDS));

    cogNamer.sendReboot(device.getMacAddress(), device.getType(), device.getName());
    assertEquals("restart", responder.events.poll(2, TimeUnit.SECONDS));
    // A reboot is followed by a BootupPacket from the restarted device.
    assertEquals(BootupPacket.class, packets.poll(2, TimeUnit.SECONDS).getClass());
  }
}
