/*
 * Passes missed heartbeat response notifications from the Java listener interface to a managed
 * implementation. The runtime binds the native callback when the class initializes, and the
 * constructor creates the managed peer for direct instances. Each call to
 * onHeartbeatResponseMissed goes straight to native code with the same DataManSystem.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnHeartbeatResponseMissedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnHeartbeatResponseMissedListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onHeartbeatResponseMissed:(Lcom/solvilio/dataman/sdk/DataManSystem;)V:GetOnHeartbeatResponseMissed_Lcom_solvilio_dataman_sdk_DataManSystem_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnHeartbeatResponseMissedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		// The first argument names the managed implementor type and its assembly, which pairs it
		// with this Java class and its method table.
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnHeartbeatResponseMissedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnHeartbeatResponseMissedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnHeartbeatResponseMissedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnHeartbeatResponseMissedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnHeartbeatResponseMissedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing leaves the list empty rather than null, so later adds reuse the same list.
		if (refList != null)
			refList.clear ();
	}


	private native void n_onHeartbeatResponseMissed (com.solvilio.dataman.sdk.DataManSystem p0);


	public void onHeartbeatResponseMissed (com.solvilio.dataman.sdk.DataManSystem p0)
	{
		n_onHeartbeatResponseMissed (p0);
	}
}
