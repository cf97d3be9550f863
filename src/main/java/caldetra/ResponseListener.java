/*
 * Passes a Java response-received callback to a managed .NET object. Loading the class registers
 * its one native method with the Mono runtime. The constructor attaches the managed peer. Each
 * onResponseReceived call then goes unchanged to n_onResponseReceived, which managed code handles.
 * refList holds Java objects that the managed side adds to keep them reachable.
 */
package caldetra;

public class ResponseListener
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnResponseReceivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry gives a native method name, its JNI signature, the managed handler getter and
		// the invoker type. The static initializer runs before any instance method, so
		// registration happens before the first call.
		__md_methods = 
			"n_onResponseReceived:(Lcom/solvilio/dataman/sdk/DataManSystem;Lcom/solvilio/dataman/sdk/DmccResponse;)V:GetOnResponseReceived_Lcom_solvilio_dataman_sdk_DataManSystem_Lcom_solvilio_dataman_sdk_DmccResponse_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnResponseReceivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Solvilio.cmbSDK.XamarinForms.Android.ResponseListener, Solvilio.cmbSDK.XamarinForms", ResponseListener.class, __md_methods);
	}


	public ResponseListener ()
	{
		super ();
		// Only an instance of exactly this class activates the peer here. A subclass skips this
		// step so that its own constructor can activate with its own managed type name.
		if (getClass () == ResponseListener.class)
			mono.android.TypeManager.Activate ("Solvilio.cmbSDK.XamarinForms.Android.ResponseListener, Solvilio.cmbSDK.XamarinForms", "", this, new java.lang.Object[] {  });
	}


	public void onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1)
	{
		n_onResponseReceived (p0, p1);
	}

	private native void n_onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1);

	/**
	 * The list is created on the first add, so clearing before any add does nothing.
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
