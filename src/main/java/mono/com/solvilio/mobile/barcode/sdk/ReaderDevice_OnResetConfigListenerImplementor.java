/*
 * Reports the completion of a configuration reset on a reader device to managed code. Loading the
 * class registers it and its method table with the Mono runtime. Construction activates the
 * matching managed peer. onResetConfigCompleted forwards the device and a Throwable to a native
 * method bound to a managed handler. A lazily created list holds references that the runtime adds
 * and clears.
 */
package mono.com.solvilio.mobile.barcode.sdk;

public class ReaderDevice_OnResetConfigListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnResetConfigListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResetConfigCompleted:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Ljava/lang/Throwable;)V:GetOnResetConfigCompleted_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnResetConfigListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnResetConfigListenerImplementor, XamarinDataManLibrary", ReaderDevice_OnResetConfigListenerImplementor.class, __md_methods);
	}


	public ReaderDevice_OnResetConfigListenerImplementor ()
	{
		super ();
		// The exact-class check stops a subclass instance from activating this managed type
		// instead of its own.
		if (getClass () == ReaderDevice_OnResetConfigListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnResetConfigListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onResetConfigCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice device, java.lang.Throwable error)
	{
		n_onResetConfigCompleted (device, error);
	}

	private native void n_onResetConfigCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice device, java.lang.Throwable error);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Releases every reference that was added since the last clear, so those objects are no
		// longer kept reachable through this peer.
		if (refList != null)
			refList.clear ();
	}
}
