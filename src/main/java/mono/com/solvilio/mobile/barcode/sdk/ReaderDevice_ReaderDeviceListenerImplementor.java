/*
 * Relays three reader device listener events from Java to managed code through the Mono runtime:
 * availability changes, connection state changes and arriving read results. Loading the class
 * registers the three native methods. Constructing this exact class activates its managed peer.
 * Each callback hands its arguments to the matching native method, and refList keeps alive any
 * Java objects the managed side adds until they are cleared.
 */
package mono.com.solvilio.mobile.barcode.sdk;


public class ReaderDevice_ReaderDeviceListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.ReaderDeviceListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// There is one entry per listener callback, three in all, and each names its native
		// method, JNI signature and managed handler.
		__md_methods = 
			"n_onAvailabilityChanged:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;)V:GetOnAvailabilityChanged_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onConnectionStateChanged:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;)V:GetOnConnectionStateChanged_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onReadResultReceived:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Lcom/solvilio/mobile/barcode/sdk/ReadResults;)V:GetOnReadResultReceived_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Lcom_solvilio_mobile_barcode_sdk_ReadResults_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"";
		// Registration runs once, when the class loads, so the native methods below are bound
		// before any instance exists.
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IReaderDeviceListenerImplementor, XamarinDataManLibrary", ReaderDevice_ReaderDeviceListenerImplementor.class, __md_methods);
	}


	public ReaderDevice_ReaderDeviceListenerImplementor ()
	{
		super ();
		// The exact-class test means a subclass instance is not activated by this constructor.
		if (getClass () == ReaderDevice_ReaderDeviceListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IReaderDeviceListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onAvailabilityChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0)
	{
		n_onAvailabilityChanged (p0);
	}

	private native void n_onAvailabilityChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0);


	public void onConnectionStateChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0)
	{
		n_onConnectionStateChanged (p0);
	}

	private native void n_onConnectionStateChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0);


	public void onReadResultReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.ReadResults p1)
	{
		// Both arguments go to the managed handler unchanged, and the method returns only when the
		// native call does.
		n_onReadResultReceived (p0, p1);
	}

	private native void n_onReadResultReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.ReadResults p1);

	/**
	 * Objects added here stay reachable from Java while this peer is reachable; adding the same
	 * object twice stores two entries.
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
		// Clearing empties the list but keeps it allocated, and a call before any add does
		// nothing.
		if (refList != null)
			refList.clear ();
	}
}
