/*
 * Forwards a reader device's symbology-enabled callback from Java into managed code through the
 * Mono runtime. Loading the class registers its native method table, and building an instance of
 * exactly this class binds it to its managed peer. The callback passes its arguments straight to a
 * native method.
 */
package mono.com.solvilio.mobile.barcode.sdk;


public class ReaderDevice_OnSymbologyListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnSymbologyListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry pairs a native method name and JNI signature with the managed
		// handler that serves it; the trailing empty string only closes the concatenation.
		__md_methods = 
			"n_onSymbologyEnabled:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Lcom/solvilio/mobile/barcode/sdk/Symbology;Ljava/lang/Boolean;Ljava/lang/Throwable;)V:GetOnSymbologyEnabled_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Lcom_solvilio_mobile_barcode_sdk_Symbology_Ljava_lang_Boolean_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnSymbologyListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnSymbologyListenerImplementor, XamarinDataManLibrary", ReaderDevice_OnSymbologyListenerImplementor.class, __md_methods);
	}


	public ReaderDevice_OnSymbologyListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class is activated here; a subclass skips this call.
		if (getClass () == ReaderDevice_OnSymbologyListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnSymbologyListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onSymbologyEnabled (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.Symbology p1, java.lang.Boolean p2, java.lang.Throwable p3)
	{
		// A null Boolean or Throwable is passed on as is, with no check here.
		n_onSymbologyEnabled (p0, p1, p2, p3);
	}

	private native void n_onSymbologyEnabled (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.Symbology p1, java.lang.Boolean p2, java.lang.Throwable p3);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is made only on the first add, so a peer that never gets a reference allocates
		// nothing.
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
