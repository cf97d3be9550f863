/*
 * Receives the result of a lights-on request from a reader device and hands it to managed code.
 * The class registers itself and its method table with the Mono runtime when it loads. Its
 * constructor activates the managed peer. onLightsOnCompleted forwards the device, the lights
 * state and any error to a native method bound to a managed handler. The reference list supports
 * the runtime's garbage-collection bridge.
 */
package mono.com.solvilio.mobile.barcode.sdk;

public class ReaderDevice_OnLightsListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnLightsListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onLightsOnCompleted:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Ljava/lang/Boolean;Ljava/lang/Throwable;)V:GetOnLightsOnCompleted_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Ljava_lang_Boolean_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnLightsListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnLightsListenerImplementor, XamarinDataManLibrary", ReaderDevice_OnLightsListenerImplementor.class, __md_methods);
	}


	public ReaderDevice_OnLightsListenerImplementor ()
	{
		super ();
		if (getClass () == ReaderDevice_OnLightsListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnLightsListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onLightsOnCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice device, java.lang.Boolean lightsOn, java.lang.Throwable error)
	{
		// lightsOn is a boxed Boolean, so it can be null as well as true or false; the value
		// reaches managed code unchanged.
		n_onLightsOnCompleted (device, lightsOn, error);
	}

	/**
	 * The runtime supplies the body of this method by binding it through the table in
	 * __md_methods.
	 */
	private native void n_onLightsOnCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice device, java.lang.Boolean lightsOn, java.lang.Throwable error);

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
