/*
 * Checks that CogNamerPacket.fromBytes rebuilds the same subclass with the same records, in order,
 * from the bytes createPacketBuffer made. It also checks that fromBytes returns null for datagrams
 * that are foreign or too short.
 */
package com.solvilio.dataman.sdk.cognamer.packets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvilio.dataman.sdk.cognamer.records.CogNamerRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CogNamerPacketTest {
  @Test
  public void bytesParseBackToTheSameRecords() throws Exception {
    NetworkSettingsRecord.NetworkSettings settings = new NetworkSettingsRecord.NetworkSettings();
    CogNamerPacket sent = new IpAssignPacket(new byte[] {2, 0, 0, 0, 0, 1}, InetAddress.getByName("127.0.0.5"),
        settings, "lan", "admin", "pw_1");
    byte[] bytes = sent.createPacketBuffer();
    // Trailing bytes after the terminator are not records.
    byte[] padded = Arrays.copyOf(bytes, bytes.length + 3);
    // A nonzero byte, so the padding cannot pass for zero fill; parsing must still stop at the
    // terminator.
    padded[bytes.length] = 33;

    // Passes the padded length so the trailing bytes fall within the parsed range.
    CogNamerPacket parsed = CogNamerPacket.fromBytes(padded, padded.length);

    assertEquals(IpAssignPacket.class, parsed.getClass());
    assertEquals(sent.getRecords().size(), parsed.getRecords().size());
    for (int i = 0; i < sent.getRecords().size(); i++) {
      CogNamerRecord expected = sent.getRecords().get(i);
      assertEquals(expected.getClass(), parsed.getRecords().get(i).getClass());
      assertArrayEquals(expected.getData(), parsed.getRecords().get(i).getData());
    }
  }

  @Test
  public void foreignOrShortDatagramGivesNoPacket() {
    byte[] foreign = "M-SEARCH * HTTP/1.1\r\n".getBytes(StandardCharsets.US_ASCII);
    assertNull(CogNamerPacket.fromBytes(foreign, foreign.length));
    // Only the first byte of {1, 1} counts, since the length given is 1.
    assertNull(CogNamerPacket.fromBytes(new byte[] {1, 1}, 1));
    // Two bytes are still too short to form a packet.
    assertNull(CogNamerPacket.fromBytes(new byte[] {1, 5}, 2));
  }
}
