package com.solvilio.dataman.sdk.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.solvilio.dataman.sdk.Logger;
import com.solvilio.dataman.sdk.cognamer.CogNamer;
import com.solvilio.dataman.sdk.cognamer.CogNamerDevice;
import com.solvilio.dataman.sdk.cognamer.CogNamerDeviceType;
import com.solvilio.dataman.sdk.cognamer.NetworkUtils;
import com.solvilio.dataman.sdk.cognamer.packets.BootupPacket;
import com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket;
import com.solvilio.dataman.sdk.cognamer.packets.HelloPacket;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;

/**
 * Ethernet discoverer for the Ethernet based Solvilio barcode readers.
 * <p>
 * It discovers Solvilio Ethernet barcode readers via the CogNamer protocol.
 */

public class EthernetDiscoverer {
    /**
     * Bit mask checked against each device's type. A device is reported only when every bit set
     * here is also set in its type, so a filter of 0 lets every device through.
     */
    int deviceFilter = CogNamerDeviceType.DATAMAN;

    /**
     * Its broadcast address receives identifier requests. The constructor leaves this null only
     * when CogNamer.sLocalTarget is set, which then receives them.
     */
    private InterfaceAddress mIa = null;
    private CogNamer mCognamer;
    Handler mHandler;
    OnDataManDeviceDetectedListener mListener;

    /**
     * The listener which fires when a Ethernet Solvilio barcode reader is detected
     */
    public interface OnDataManDeviceDetectedListener {
        void onDataManDeviceDetected(CogNamerDevice device);
    }

    /**
     * Constructor
     * @param ni    the network interface from which the Ethernet discoverer will broadcast CogNamer
     *              identifiers and on which it will listen for CogNamer announcements.
     * @param handler the handler runs on which the listener callback executes. May be null, in which
     *                case the main looper handler is used.
     * @param listener the new device listener
     */
    @SuppressWarnings("WeakerAccess")
    public EthernetDiscoverer(NetworkInterface ni, Handler handler, OnDataManDeviceDetectedListener listener) {
        if (handler != null)
            mHandler = handler;
        else
            mHandler = new Handler(Looper.getMainLooper());

        //CogNamer uses broadcast packets to send and announce discovery messages, so the relevant part
        // of a network interface is its broadcast address.
        for (InterfaceAddress ifa: ni.getInterfaceAddresses()) {
            // Addresses without a broadcast address, such as IPv6 ones, and loopback addresses
            // cannot carry CogNamer broadcasts.
            if (ifa.getBroadcast() == null || ifa.getAddress().isLoopbackAddress())
                continue;

            // There is no break, so when several addresses qualify, the last one listed wins.
            mIa = ifa;
        }

        // Construction fails here rather than yield a discoverer that could never broadcast.
        if (mIa == null && CogNamer.sLocalTarget == null)
            throw new IllegalArgumentException("No InterfaceAddress is available on the specified NetworkInterface");

        mListener = listener;
    }

    /**
     * Creates an Ethernet discoverer for the Wi-Fi interface.
     * @param ctx the Android context
     * @param handler the handler on which the listener's callback will be called. May be null
     *                to indicate that the main looper's handler should be used.
     * @param listener the new device listener
     * @return the newly minted discoverer, or null if it could not be created
     */
    @SuppressWarnings("unused")
    public static EthernetDiscoverer wifiInterfaceDiscoverer(Context ctx, Handler handler,
                                                             OnDataManDeviceDetectedListener listener) {

        WifiManager mgr = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);

        // Disabled Wi-Fi yields null rather than an exception.
        if (!mgr.isWifiEnabled())
            return null;

        //Unfortunately, with WifiManager we can only query for an IP address.
        //To find the right NetworkInterface, we'll look there.
        NetworkInterface ni;
        // Any failure yields null. This includes no interface owning the Wi-Fi address, where
        // getByInetAddress returns null and the constructor throws on it, and an interface with no
        // usable broadcast address.
        try {
            ni = NetworkInterface.getByInetAddress(NetworkUtils.intToInetAddress(mgr.getConnectionInfo().getIpAddress()));
            return new EthernetDiscoverer(ni, handler, listener);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Broadcasts a CogNamer identifier request on the interface's broadcast address.
     */
    public void sendIdentifier() {
        // Does nothing until discovery has started, since mCognamer exists only between start and
        // stop.
        if (null != mCognamer) {
            InetAddress addr = mIa != null ? mIa.getBroadcast() : CogNamer.sLocalTarget;
            mCognamer.sendIdentifier(addr, deviceFilter);
        }
    }

    /**
     * Starts discovering devices via the CogNamer protocol.
     */
    public void startDeviceDiscovery() {
        startDeviceDiscovery(true);
    }

    /**
     * Shuts down discovery via the CogNamer protocol.
     */
    public void stopDeviceDiscovery() {
        // Clearing the field lets a later start open a new CogNamer.
        if (mCognamer != null) {
            mCognamer.close();
            mCognamer = null;
        }
    }
    /**
     * HELLO packets are always reported; BOOTUP packets are reported only when binterpretBootup is
     * true.
     */
    public void startDeviceDiscovery(boolean binterpretBootup) {
        // A second start keeps the first CogNamer and the bootup setting it was started with.
        if (mCognamer != null) {
            //Discovery is already running.
            return;
        }

        try {
            mCognamer = new CogNamer((packet, from) -> {
                // Command 1 is a HELLO packet, command 3 a BOOTUP packet.
                if (packet.getCommand() == CogNamerPacket.HELLO
                    || (binterpretBootup && packet.getCommand() == CogNamerPacket.BOOTUP)) {
                    final CogNamerDevice device;
                    if (packet.getCommand() == CogNamerPacket.HELLO)
                        device = new CogNamerDevice((HelloPacket) packet);
                    else
                        device = new CogNamerDevice((BootupPacket) packet);

                    // A type holding only some of the mask bits is dropped.
                    if ((device.getDeviceType() & deviceFilter) != deviceFilter)
                        return;

                    if (mListener != null) {
                        // Delivery is posted to mHandler, so the listener runs on that handler's
                        // thread, not on the thread that received the packet.
                        mHandler.post(() -> {
                            // Read again when the runnable runs, not when the packet arrived.
                            if (mListener != null) {
                                mListener.onDataManDeviceDetected(device);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // mCognamer stays null after this failure, so start can be called again.
            throw new IllegalArgumentException(e.getMessage());
        }

        // An identifier request goes out at once, so devices already on the network reply.
        sendIdentifier();
    }

    /**
     * Factory method which creates a {@link EthernetDiscoverer} on the Wi-Fi interface.
     * @param ctx Android context
     * @return a CogNamer discoverer on the Wi-Fi interface.
     */
    @SuppressWarnings("unused")
    public static EthernetDiscoverer wifiInterfaceDiscoverer(Context ctx, OnDataManDeviceDetectedListener listener) {
        return wifiInterfaceDiscoverer(ctx, null, listener);
    }

    public int getDeviceFilter() {
        return deviceFilter;
    }

    public void setDeviceFilter(int deviceFilter) {
        this.deviceFilter = deviceFilter;
    }

    /**
     * Works only while discovery is running, since mCognamer is null before start and after stop.
     */
    public void setLogger(Logger logger) {
        mCognamer.setLogger(logger);
    }
}
