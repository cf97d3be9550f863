/*
 * Represents an MX reader attached over USB, whose connection is handled by the DataManSystem
 * created for MX devices. Availability comes from USB discovery, and one broadcast receiver,
 * registered for three MX attach, detach and reader-ready actions, reports changes to the
 * listener. The light command is only offered for the MX-1500 and MX-1502 types.
 */
package com.solvilio.mobile.barcode.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;

import com.solvilio.dataman.sdk.DataManSystem;
import com.solvilio.dataman.sdk.DmccResponse;
import com.solvilio.dataman.sdk.discovery.UsbDiscoverer;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess") /* this class is instantiated by the SDK. */
final class MXReaderDevice extends ReaderDevice {

    private Context ctx;

    MXReaderDevice(Context ctx) {
        super();
        // Keeps the application context, which outlives any activity passed in and is the context
        // the receiver is registered on.
        this.ctx = ctx.getApplicationContext();

        initDMS(DataManSystem.createDataManSystemForMXDevice(ctx));
    }

    @Override
    public final Availability getAvailability() {
        HashMap devices = UsbDiscoverer.getDataManDevices(ctx);
        UsbAccessory[] accessories = UsbDiscoverer.getDataManAccessories(ctx);

        // If either lookup fails, the state can't be judged; otherwise one device or one accessory
        // is enough, so 0 devices and 1 accessory gives AVAILABLE.
        if (devices == null || accessories == null)
            return Availability.UNKNOWN;

        if(devices.size() <= 0 && accessories.length <= 0) {
            return Availability.UNAVAILABLE;
        } else {
            return Availability.AVAILABLE;
        }
    }

    @Override
    protected final void connectImpl() {
        dms.connect();
    }

    private BroadcastReceiver attachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's action is not checked: any of the three registered broadcasts is
            // reported as an availability change.
            if (readerDeviceListener != null)
                readerDeviceListener.onAvailabilityChanged(MXReaderDevice.this);
        }
    };

    @Override
    public final boolean startAvailabilityListening() {
        try {
            // Any exception makes this return false, whatever registrations had already succeeded.
            ctx.registerReceiver(attachReceiver, new IntentFilter("com.solvilio.mxconnect.action.MX_ATTACHED"));
            ctx.registerReceiver(attachReceiver, new IntentFilter("com.solvilio.mxconnect.action.MX_DETACHED"));
            ctx.registerReceiver(attachReceiver, new IntentFilter("com.solvilio.mxconnect.status.READER_AVAILABLE"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final void stopAvailabilityListening() {
        try {
            // One unregister call removes the receiver for all three filters; the exception
            // Android throws for a receiver that was never registered is swallowed.
            ctx.unregisterReceiver(attachReceiver);
        } catch (Exception e) {
            //eat it
        }
    }

    @Override
    protected final ReaderDevice.LightCommand getLightCommand() {
        boolean lightCommandSupported = ("MX-1500".equals(deviceType) || "MX-1502".equals(deviceType));

        if (lightCommandSupported) {
            return new ReaderDevice.LightCommand() {
                @Override
                public final String setAll(boolean on) {
                    return "SET LIGHT.DIRECT " + (on ? "ON ON ON ON" : "OFF OFF OFF OFF");
                }

                @Override
                public String set(boolean[] lightLayout) {
                    // Per-light layouts are not supported here; only all-on or all-off commands
                    // are built.
                    return null;
                }

                @Override
                public String get() {
                    return "GET LIGHT.DIRECT";
                }

                @Override
                public boolean isOn(DmccResponse dmccResponse) {
                    // Counts as on only when all four lights are reported on; a mixed reply
                    // returns false.
                    return "ON ON ON ON".equals(dmccResponse.getPayLoad());
                }
            };
        } else {
            return super.getLightCommand();
        }
    }
}
