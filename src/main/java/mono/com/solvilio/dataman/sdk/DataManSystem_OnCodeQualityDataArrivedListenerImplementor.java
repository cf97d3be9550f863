/*
 * Delivers code quality data, received as a String alongside the DataManSystem, from the Java
 * listener to a managed implementation. Registration ties the native method to a managed handler
 * when the class loads, and the constructor creates the managed peer for direct instances.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnCodeQualityDataArrivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnCodeQualityDataArrivedListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCodeQualityDataArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;Ljava/lang/String;)V:GetOnCodeQualityDataArrived_Lcom_solvilio_dataman_sdk_DataManSystem_Ljava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnCodeQualityDataArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnCodeQualityDataArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnCodeQualityDataArrivedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnCodeQualityDataArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnCodeQualityDataArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnCodeQualityDataArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Holds strong Java references added through monodroidAddReference, keeping those objects
	 * reachable for as long as this peer is. It stays null until the first add.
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
		// Empties the list but keeps it allocated; a null list means nothing was ever added, so
		// there is nothing to clear.
		if (refList != null)
			refList.clear ();
	}


	private native void n_onCodeQualityDataArrived (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.String p1);


	public void onCodeQualityDataArrived (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.String p1)
	{
		n_onCodeQualityDataArrived (p0, p1);
	}
}
