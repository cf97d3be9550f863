/*
 * Delivers read strings, tagged with a result id, from the Java listener interface to managed
 * code. Loading registers the native method with the Mono runtime and construction activates the
 * managed peer. Every callback then crosses into native code with its three arguments in order.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnReadStringArrivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnReadStringArrivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReadStringArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;ILjava/lang/String;)V:GetOnReadStringArrived_Lcom_solvilio_dataman_sdk_DataManSystem_ILjava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnReadStringArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnReadStringArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnReadStringArrivedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnReadStringArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnReadStringArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnReadStringArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onReadStringArrived (com.solvilio.dataman.sdk.DataManSystem system, int resultId, java.lang.String readString)
	{
		// The arguments keep the order given by the JNI signature in __md_methods: system, then
		// the int result id, then the string.
		n_onReadStringArrived (system, resultId, readString);
	}

	private native void n_onReadStringArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, java.lang.String p2);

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
