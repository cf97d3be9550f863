package com.solvilio.dataman.sdk.discovery;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

/**
 * Lists the USB devices and accessories attached to the phone, where an MX reader shows up.
 * Both return null only when the phone has no USB service.
 */
public class UsbDiscoverer {

    public static HashMap getDataManDevices(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return usbManager != null ? usbManager.getDeviceList() : null;
    }

    public static UsbAccessory[] getDataManAccessories(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return null;
        }
        // getAccessoryList gives null when nothing is attached.
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        return accessories != null ? accessories : new UsbAccessory[0];
    }
}
