package standin;

import com.solvilio.dataman.sdk.cognamer.CogNamerDeviceType;
import com.solvilio.dataman.sdk.cognamer.packets.BootupPacket;
import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;
import com.solvilio.dataman.sdk.cognamer.packets.HelloPacket;
import com.solvilio.dataman.sdk.cognamer.records.CogNamerRecord;
import com.solvilio.dataman.sdk.cognamer.records.CredentialsRecord;
import com.solvilio.dataman.sdk.cognamer.records.DescriptionRecord;
import com.solvilio.dataman.sdk.cognamer.records.DeviceTypeRecord;
import com.solvilio.dataman.sdk.cognamer.records.FirmwareVersionRecord;
import com.solvilio.dataman.sdk.cognamer.records.HostNameRecord;
import com.solvilio.dataman.sdk.cognamer.records.IpAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.MacAddressRecord;
import com.solvilio.dataman.sdk.cognamer.records.ModelNumberRecord;
import com.solvilio.dataman.sdk.cognamer.records.NetworkSettingsRecord;
import com.solvilio.dataman.sdk.cognamer.records.SerialNumberRecord;
import com.solvilio.dataman.sdk.cognamer.records.ServicesRecord;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stands in for the CogNamer side (UDP 1069) of a network reader, on this machine only. It listens on
 * its own address 127.0.0.2 (set CogNamer.sLocalTarget to {@link #ADDRESS}), so that it and the SDK,
 * which binds the wildcard address, don't take each other's datagrams. It answers identify with HELLO
 * when its type holds the request's filter, sends BOOTUP to the SDK (127.0.0.1:1069) when it starts
 * and after restart or IP assign (then with the new address and settings), and puts each flash,
 * restart and IP assign for its MAC into {@link #events}.
 */
public class CogNamerResponder implements Closeable {
  public static final InetAddress ADDRESS = new InetSocketAddress("127.0.0.2", 0).getAddress();
  static final InetSocketAddress SDK = new InetSocketAddress("127.0.0.1", 1069);

  public final byte[] mac = {2, 0, 0, 0, 0, 1};
  /** "flash", "restart" and "ip <new address>", in the order they reached it. */
  public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
  /** The password an IP assign must carry, with user admin. */
  public volatile String password = "";

  private final int mTcpPort;
  private final int mType;
  private volatile InetAddress mIp = InetAddress.getLoopbackAddress();
  private volatile NetworkSettingsRecord.NetworkSettings mSettings = new NetworkSettingsRecord.NetworkSettings();
  private final DatagramSocket mSocket = new DatagramSocket(null);

  /** tcpPort: the DMCC port of the stand-in reader, announced as the "telnet" service at 127.0.0.1. */
  public CogNamerResponder(int tcpPort) throws IOException {
    this(tcpPort, CogNamerDeviceType.DATAMAN);
  }

  public CogNamerResponder(int tcpPort, int deviceType) throws IOException {
    mTcpPort = tcpPort;
    mType = deviceType;
    mSocket.setReuseAddress(true);
    mSocket.bind(new InetSocketAddress(ADDRESS, 1069));
    Thread thread = new Thread(this::receive, "CogNamerResponder");
    thread.setDaemon(true);
    thread.start();
    send(new BootupPacket(), SDK);
  }

  private void receive() {
    byte[] buffer = new byte[1024];
    try {
      while (true) {
        DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
        mSocket.receive(datagram);
        CogNamerPacket packet = CogNamerPacket.fromBytes(datagram.getData(), datagram.getLength());
        if (packet != null)
          answer(packet, datagram.getSocketAddress());
      }
    } catch (IOException closed) {
    }
  }

  private void answer(CogNamerPacket packet, SocketAddress from) throws IOException {
    Map<Integer, CogNamerRecord> records = new HashMap<>();
    for (CogNamerRecord record : packet.getRecords())
      records.put(record.getType(), record);

    if (packet.getCommand() == CogNamerPacket.IDENTIFY) {
      DeviceTypeRecord filter = (DeviceTypeRecord) records.get(32);
      if (filter == null || (mType & filter.getDeviceType()) == filter.getDeviceType())
        send(new HelloPacket(), from);
      return;
    }
    MacAddressRecord target = (MacAddressRecord) records.get(33);
    if (target == null || !Arrays.equals(target.getMacAddress(), mac))
      return;

    if (packet.getCommand() == CogNamerPacket.FLASH) {
      events.add("flash");
    } else if (packet.getCommand() == CogNamerPacket.RESTART) {
      events.add("restart");
      send(new BootupPacket(), SDK);
    } else if (packet.getCommand() == CogNamerPacket.IP_ASSIGN) {
      CredentialsRecord credentials = (CredentialsRecord) records.getOrDefault(2, new CredentialsRecord());
      if (!"admin".equals(credentials.getUserName()) || !password.equals(credentials.getPassword()))
        return;
      mIp = ((IpAddressRecord) records.get(35)).getAddress();
      mSettings = ((NetworkSettingsRecord) records.get(36)).getNetworkSettings();
      events.add("ip " + mIp.getHostAddress());
      send(new BootupPacket(), SDK);
    }
  }

  private void send(CogNamerPacket packet, SocketAddress to) throws IOException {
    packet.getRecords().addAll(Arrays.asList(new DeviceTypeRecord(mType), new MacAddressRecord(mac),
        new HostNameRecord("standin"), new IpAddressRecord(mIp), new NetworkSettingsRecord(mSettings),
        new ModelNumberRecord("SR-100"), new SerialNumberRecord("SN0001"), new FirmwareVersionRecord("1.0.0"),
        new DescriptionRecord("stand-in network reader"), new ServicesRecord(Map.of("telnet", (long) mTcpPort))));
    byte[] buffer = packet.createPacketBuffer();
    mSocket.send(new DatagramPacket(buffer, buffer.length, to));
  }

  @Override
  public void close() {
    mSocket.close();
  }
}
