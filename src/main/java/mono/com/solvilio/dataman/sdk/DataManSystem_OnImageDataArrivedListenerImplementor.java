/*
 * Forwards raw image data callbacks, made up of a DataManSystem, an int and a byte array, from the
 * Java listener to a managed implementation. Class initialization registers the native method, and
 * construction activates the managed peer. onImageDataArrived passes its arguments straight
 * through.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnImageDataArrivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnImageDataArrivedListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// [B in the JNI signature is the byte array parameter, which the handler name spells as
		// arrayB.
		__md_methods = 
			"n_onImageDataArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;I[B)V:GetOnImageDataArrived_Lcom_solvilio_dataman_sdk_DataManSystem_IarrayBHandler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnImageDataArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageDataArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnImageDataArrivedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnImageDataArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnImageDataArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageDataArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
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


	private native void n_onImageDataArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, byte[] p2);


	/**
	 * The same array reference is handed to native code; no copy is made in Java first.
	 */
	public void onImageDataArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, byte[] p2)
	{
		n_onImageDataArrived (p0, p1, p2);
	}
}
