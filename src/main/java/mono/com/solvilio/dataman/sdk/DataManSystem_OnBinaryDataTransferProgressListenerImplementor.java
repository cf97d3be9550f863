/*
 * Forwards binary data transfer progress callbacks from the Java listener interface to a managed
 * peer. The static block registers the native callback with the runtime, and the constructor
 * activates the managed object. The public callback passes its DataManSystem, direction and two
 * integers unchanged to the native method.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnBinaryDataTransferProgressListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnBinaryDataTransferProgressListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBinaryDataTransferProgress:(Lcom/solvilio/dataman/sdk/DataManSystem;Lcom/solvilio/dataman/sdk/TransferDirection;II)V:GetOnBinaryDataTransferProgress_Lcom_solvilio_dataman_sdk_DataManSystem_Lcom_solvilio_dataman_sdk_TransferDirection_IIHandler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnBinaryDataTransferProgressListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnBinaryDataTransferProgressListenerImplementor, XamarinDataManLibrary", DataManSystem_OnBinaryDataTransferProgressListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnBinaryDataTransferProgressListenerImplementor ()
	{
		super ();
		// Activation happens only when the object is exactly this class; a subclass instance skips
		// this call here.
		if (getClass () == DataManSystem_OnBinaryDataTransferProgressListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnBinaryDataTransferProgressListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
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
	 * It has no Java body; the runtime binds it to the managed handler named in __md_methods
	 * during registration.
	 */
	private native void n_onBinaryDataTransferProgress (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.TransferDirection p1, int p2, int p3);


	public void onBinaryDataTransferProgress (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.TransferDirection p1, int p2, int p3)
	{
		n_onBinaryDataTransferProgress (p0, p1, p2, p3);
	}
}
