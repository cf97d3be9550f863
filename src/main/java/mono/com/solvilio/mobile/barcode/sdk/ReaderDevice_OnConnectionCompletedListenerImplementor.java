/*
 * Listens for the completion of a reader device connection on behalf of a managed object. Loading
 * the class registers it with the Mono runtime, and constructing it activates the managed peer.
 * onConnectionCompleted forwards the device and a Throwable describing the outcome to a native
 * method that the runtime binds to a managed handler. The reference list keeps Java objects
 * reachable while managed code needs them.
 */
package mono.com.solvilio.mobile.barcode.sdk;

public class ReaderDevice_OnConnectionCompletedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnConnectionCompletedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnectionCompleted:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Ljava/lang/Throwable;)V:GetOnConnectionCompleted_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnConnectionCompletedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnConnectionCompletedListenerImplementor, XamarinDataManLibrary", ReaderDevice_OnConnectionCompletedListenerImplementor.class, __md_methods);
	}


	public ReaderDevice_OnConnectionCompletedListenerImplementor ()
	{
		super ();
		// Activation passes an empty argument array, so the managed peer is built without
		// constructor arguments.
		if (getClass () == ReaderDevice_OnConnectionCompletedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnConnectionCompletedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onConnectionCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice device, java.lang.Throwable error)
	{
		// Both arguments, the Throwable included, reach managed code unchanged; this method adds
		// no handling of its own.
		n_onConnectionCompleted (device, error);
	}

	private native void n_onConnectionCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice device, java.lang.Throwable error);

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
