/*
 * Routes the disconnected event from the Java listener to managed code. The static block registers
 * the native method, and the constructor activates the managed peer. The reference-list methods
 * keep or drop Java objects tied to this instance.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnDisconnectedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnDisconnectedListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// The table holds one newline-terminated entry for the single callback; the trailing empty
		// string only closes the concatenation.
		__md_methods = 
			"n_onDisconnected:(Lcom/solvilio/dataman/sdk/DataManSystem;)V:GetOnDisconnected_Lcom_solvilio_dataman_sdk_DataManSystem_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnDisconnectedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnDisconnectedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnDisconnectedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnDisconnectedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnDisconnectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnDisconnectedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so an instance that never gains a reference carries no list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}


	private native void n_onDisconnected (com.solvilio.dataman.sdk.DataManSystem p0);


	public void onDisconnected (com.solvilio.dataman.sdk.DataManSystem p0)
	{
		n_onDisconnected (p0);
	}
}
