/*
 * Relays battery-level results from a reader device to managed code. The static block registers
 * one forwarded method with the Mono runtime. The constructor activates the managed peer only for
 * a direct instance of this class. onDeviceBatteryLevelReceived passes the device, the level and
 * any error to a native method bound to a managed handler. A list created on demand holds strong
 * references for the runtime's garbage-collection bridge.
 */
package mono.com.solvilio.mobile.barcode.sdk;

public class ReaderDevice_OnDeviceBatteryLevelListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnDeviceBatteryLevelListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDeviceBatteryLevelReceived:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;ILjava/lang/Throwable;)V:GetOnDeviceBatteryLevelReceived_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_ILjava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnDeviceBatteryLevelListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnDeviceBatteryLevelListenerImplementor, XamarinDataManLibrary", ReaderDevice_OnDeviceBatteryLevelListenerImplementor.class, __md_methods);
	}


	public ReaderDevice_OnDeviceBatteryLevelListenerImplementor ()
	{
		super ();
		if (getClass () == ReaderDevice_OnDeviceBatteryLevelListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnDeviceBatteryLevelListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onDeviceBatteryLevelReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice device, int batteryLevel, java.lang.Throwable error)
	{
		// batteryLevel is a primitive int, so it crosses over as a plain value, while the device
		// and the error cross over as object references.
		n_onDeviceBatteryLevelReceived (device, batteryLevel, error);
	}

	private native void n_onDeviceBatteryLevelReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice device, int batteryLevel, java.lang.Throwable error);

	/**
	 * While objects remain in this list, the strong references it holds keep those Java objects
	 * reachable.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
