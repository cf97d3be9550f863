package com.solvilio.dataman.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.solvilio.dataman.sdk.cognamer.CogNamer;
import com.solvilio.dataman.sdk.cognamer.CogNamerDevice;
import com.solvilio.dataman.sdk.discovery.EthernetDiscoverer;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CogNamerResponder;
import standin.NetworkReader;

/**
 * The SDK's network side, run under Robolectric: starts the stand-in network reader (reading the
 * code text given by -Dcode) and its CogNamer responder on loopback, discovers it, connects a
 * DataManSystem to the address and port discovered, sends commands, triggers a read and prints
 * the replies and results. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkExample {
  @Test
  public void run() throws Exception {
    BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    HandlerThread thread = new HandlerThread("discovery");
    thread.start();
    try (NetworkReader reader = new NetworkReader(0, System.getProperty("code", "EXAMPLE"));
         CogNamerResponder responder = new CogNamerResponder(reader.getPort())) {
      CogNamer.sLocalTarget = CogNamerResponder.ADDRESS;
      EthernetDiscoverer discoverer = new EthernetDiscoverer(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()),
          new Handler(thread.getLooper()), events::add);
      discoverer.startDeviceDiscovery();
      CogNamerDevice device = (CogNamerDevice) events.poll(5, TimeUnit.SECONDS);
      discoverer.stopDeviceDiscovery();
      System.out.println("Discovered: " + device.getName() + " at " + device.getIpAddress().getHostAddress() + ":" + device.getPort());

      DataManSystem system = DataManSystem.createDataManSystemOverEthernet(device.getIpAddress(), device.getPort());
      system.setOnConnectedListener(s -> events.add("connected"));
      system.setOnReadStringArrivedListener((s, id, text) -> events.add("Read string: " + text));
      system.setOnXmlResultArrivedListener((s, id, xml) -> events.add("XML result: " + xml));
      system.connect();
      await(events, "connected");
      for (String command : new String[] {"GET DEVICE.TYPE", "SET SYMBOL.QR ON", "GET SYMBOL.QR", "SET DATA.RESULT-TYPE 3", "TRIGGER ON"}) {
        system.sendCommand(command, (s, response) -> events.add(command + " -> [" + response.getStatusCode() + "] " + response.getPayLoad()));
        await(events, command + " -> ");
      }
      await(events, "XML result: ");
      system.disconnect();
    } finally {
      thread.quit();
      CogNamer.sLocalTarget = null;
    }
  }

  // Prints the events as they come until one starts with the given text
  private static void await(BlockingQueue<Object> events, String prefix) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Object event = events.poll(5, TimeUnit.MILLISECONDS);
      if (event != null) {
        System.out.println(event);
        if (event.toString().startsWith(prefix)) {
          return;
        }
      }
    }
  }
}
