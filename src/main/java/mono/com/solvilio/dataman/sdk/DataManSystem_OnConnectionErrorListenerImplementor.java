/*
 * Carries connection errors, as a DataManSystem plus the Exception, from the Java listener to a
 * managed handler. Class loading registers the native bridge, and construction activates the
 * managed peer with no arguments. onConnectionError forwards both values unchanged.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnConnectionErrorListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnConnectionErrorListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnectionError:(Lcom/solvilio/dataman/sdk/DataManSystem;Ljava/lang/Exception;)V:GetOnConnectionError_Lcom_solvilio_dataman_sdk_DataManSystem_Ljava_lang_Exception_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnConnectionErrorListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnConnectionErrorListenerImplementor, XamarinDataManLibrary", DataManSystem_OnConnectionErrorListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnConnectionErrorListenerImplementor ()
	{
		super ();
		// The empty constructor signature and empty argument array ask the runtime to build the
		// managed object with no parameters.
		if (getClass () == DataManSystem_OnConnectionErrorListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnConnectionErrorListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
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


	private native void n_onConnectionError (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.Exception p1);


	/**
	 * The exception is passed across as is; this method neither catches nor inspects it.
	 */
	public void onConnectionError (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.Exception p1)
	{
		n_onConnectionError (p0, p1);
	}
}
