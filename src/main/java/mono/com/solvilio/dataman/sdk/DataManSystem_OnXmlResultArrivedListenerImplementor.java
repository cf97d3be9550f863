/*
 * Implements the device system's XML-result listener as a Java peer of a managed object. Loading
 * the class registers it with the Mono runtime, and constructing it activates the managed
 * counterpart. Each onXmlResultArrived call is passed on unchanged to a native method that the
 * runtime binds to managed code. The reference list keeps Java objects alive for as long as the
 * managed side depends on them.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnXmlResultArrivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnXmlResultArrivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Holds one newline-terminated entry per forwarded method: the Java name, its JNI
		// signature, the managed handler getter and the invoker type that hosts that getter.
		__md_methods = 
			"n_onXmlResultArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;ILjava/lang/String;)V:GetOnXmlResultArrived_Lcom_solvilio_dataman_sdk_DataManSystem_ILjava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnXmlResultArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnXmlResultArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnXmlResultArrivedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnXmlResultArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnXmlResultArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnXmlResultArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onXmlResultArrived (com.solvilio.dataman.sdk.DataManSystem system, int resultId, java.lang.String xml)
	{
		n_onXmlResultArrived (system, resultId, xml);
	}

	private native void n_onXmlResultArrived (com.solvilio.dataman.sdk.DataManSystem system, int resultId, java.lang.String xml);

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
