/*
 * Carries training results, as strings, from the Java listener interface to a managed handler.
 * Class loading registers one native method with the Mono runtime, construction activates the
 * managed peer, and the public callback delegates to native code. The reference list serves the
 * runtime's garbage-collection bridge through IGCUserPeer.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnTrainingResultArrivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnTrainingResultArrivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The JNI signature describes a DataManSystem parameter and a String parameter with a void
		// return, matching the native method declared below.
		__md_methods = 
			"n_onTrainingResultArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;Ljava/lang/String;)V:GetOnTrainingResultArrived_Lcom_solvilio_dataman_sdk_DataManSystem_Ljava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnTrainingResultArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnTrainingResultArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnTrainingResultArrivedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnTrainingResultArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnTrainingResultArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnTrainingResultArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onTrainingResultArrived (com.solvilio.dataman.sdk.DataManSystem system, java.lang.String trainingResult)
	{
		// The string is passed on as given, including null or empty values.
		n_onTrainingResultArrived (system, trainingResult);
	}

	private native void n_onTrainingResultArrived (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.String p1);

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
