/*
 * Implements the device system's XML-statistics listener for a managed object. The static block
 * registers the class and its method table with the Mono runtime, and the constructor activates
 * the managed peer. onXmlStatisticsArrived then forwards the system and XML string to native code
 * bound to a managed handler. The reference list backs the runtime's garbage-collection bridge.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnXmlStatisticsArrivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnXmlStatisticsArrivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onXmlStatisticsArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;Ljava/lang/String;)V:GetOnXmlStatisticsArrived_Lcom_solvilio_dataman_sdk_DataManSystem_Ljava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnXmlStatisticsArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnXmlStatisticsArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnXmlStatisticsArrivedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnXmlStatisticsArrivedListenerImplementor ()
	{
		super ();
		// Only a direct instance of this class activates a managed peer here; a subclass is left
		// to activate its own, so no object ends up with two peers.
		if (getClass () == DataManSystem_OnXmlStatisticsArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnXmlStatisticsArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onXmlStatisticsArrived (com.solvilio.dataman.sdk.DataManSystem system, java.lang.String xml)
	{
		n_onXmlStatisticsArrived (system, xml);
	}

	/**
	 * This method has no Java body; the registration in the static block binds it, and class
	 * initialization always runs that block before any instance can call it.
	 */
	private native void n_onXmlStatisticsArrived (com.solvilio.dataman.sdk.DataManSystem system, java.lang.String xml);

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
