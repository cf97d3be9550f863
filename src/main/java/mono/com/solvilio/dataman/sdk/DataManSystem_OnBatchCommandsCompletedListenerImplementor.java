/*
 * Bridges the Java listener for finished batch commands to a managed implementation run by the
 * Mono runtime. Loading the class registers its native callback, and construction activates the
 * matching managed peer. Each onBatchCommandsCompleted call then crosses into managed code through
 * the native method.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnBatchCommandsCompletedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnBatchCommandsCompletedListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives a native method name, its JNI signature, the managed
		// handler getter and the invoker type, so the runtime can bind n_onBatchCommandsCompleted.
		__md_methods = 
			"n_onBatchCommandsCompleted:(Lcom/solvilio/dataman/sdk/DataManSystem;)V:GetOnBatchCommandsCompleted_Lcom_solvilio_dataman_sdk_DataManSystem_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnBatchCommandsCompletedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		// This runs in the static initializer, so the binding exists before any instance can
		// receive a callback.
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnBatchCommandsCompletedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnBatchCommandsCompletedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnBatchCommandsCompletedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnBatchCommandsCompletedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnBatchCommandsCompletedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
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


	private native void n_onBatchCommandsCompleted (com.solvilio.dataman.sdk.DataManSystem p0);


	public void onBatchCommandsCompleted (com.solvilio.dataman.sdk.DataManSystem p0)
	{
		n_onBatchCommandsCompleted (p0);
	}
}
