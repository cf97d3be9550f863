package standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stands in for a network barcode reader's DMCC port (TCP), on 127.0.0.1 only: one client at a
 * time, which logs in ("Login succeeded") and then talks DMCC with a {@link DmccDevice}.
 * Port 0 picks a free port; {@link #getPort()} tells which.
 * Run alone: java standin.NetworkReader [port [code text]]
 */
public class NetworkReader implements Closeable {
  private final ServerSocket server;
  private final DmccDevice device;
  private volatile Socket client;

  public NetworkReader(int port, String codeText) throws IOException {
    server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
    device = new DmccDevice(codeText, this::write);
    Thread thread = new Thread(this::serve, "NetworkReader");
    thread.setDaemon(true);
    thread.start();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  public DmccDevice getDevice() {
    return device;
  }

  public String getDeviceName() {
    return device.getSetting("DEVICE.NAME");
  }

  public String getDeviceType() {
    return device.getSetting("DEVICE.TYPE");
  }

  private void serve() {
    while (!server.isClosed()) {
      try (Socket socket = server.accept()) {
        client = socket;
        device.beginLogin();
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
          device.receive(buffer, 0, n);
      } catch (IOException closed) {
      }
      client = null;
    }
  }

  private synchronized void write(byte[] bytes) {
    Socket socket = client;
    try {
      if (socket != null)
        socket.getOutputStream().write(bytes);
    } catch (IOException gone) {
    }
  }

  /** Closes the current client's link, as a reader going away does. */
  public void dropClient() throws IOException {
    Socket socket = client;
    if (socket != null)
      socket.close();
  }

  @Override
  public void close() throws IOException {
    server.close();
    dropClient();
  }

  public static void main(String[] args) throws Exception {
    NetworkReader reader = new NetworkReader(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "STANDIN-CODE");
    System.out.println("DMCC stand-in reader listening on 127.0.0.1:" + reader.getPort());
    Thread.currentThread().join();
  }
}
