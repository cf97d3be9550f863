/*
 * Relays the connected event from the Java listener interface into managed code. The class
 * registers its native method on load and activates its managed counterpart on construction, and
 * onConnected hands its argument to that native method.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnConnectedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnConnectedListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnected:(Lcom/solvilio/dataman/sdk/DataManSystem;)V:GetOnConnected_Lcom_solvilio_dataman_sdk_DataManSystem_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnConnectedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnConnectedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnConnectedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnConnectedListenerImplementor ()
	{
		super ();
		// Because of the exact-class test, a subclass instance is not activated here as this type.
		if (getClass () == DataManSystem_OnConnectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnConnectedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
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
		if (refList != null)
			refList.clear ();
	}


	/**
	 * The runtime binds this to the managed handler listed in __md_methods; it has no Java
	 * implementation.
	 */
	private native void n_onConnected (com.solvilio.dataman.sdk.DataManSystem p0);


	public void onConnected (com.solvilio.dataman.sdk.DataManSystem p0)
	{
		n_onConnected (p0);
	}
}
