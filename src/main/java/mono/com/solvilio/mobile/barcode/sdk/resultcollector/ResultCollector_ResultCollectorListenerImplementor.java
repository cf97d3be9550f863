/*
 * Passes result collector events from Java to managed code through the Mono runtime, namely when a
 * complex result arrives and when a simple result is dropped. Loading the class registers both
 * native methods, and constructing exactly this class activates its managed peer. Each callback
 * forwards its single argument unchanged, and refList holds Java objects added for the managed
 * side.
 */
package mono.com.solvilio.mobile.barcode.sdk.resultcollector;


public class ResultCollector_ResultCollectorListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.resultcollector.ResultCollector.ResultCollectorListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each of the two entries ties a native method and its JNI signature to the managed
		// handler that receives it.
		__md_methods = 
			"n_onComplexResultArrived:(Lcom/solvilio/mobile/barcode/sdk/resultcollector/ComplexResult;)V:GetOnComplexResultArrived_Lcom_solvilio_mobile_barcode_sdk_resultcollector_ComplexResult_Handler:Com.Solvilio.Mobile.Barcode.Sdk.Resultcollector.ResultCollector/IResultCollectorListenerInvoker, XamarinDataManLibrary\n" +
			"n_onSimpleResultDropped:(Lcom/solvilio/mobile/barcode/sdk/resultcollector/SimpleResult;)V:GetOnSimpleResultDropped_Lcom_solvilio_mobile_barcode_sdk_resultcollector_SimpleResult_Handler:Com.Solvilio.Mobile.Barcode.Sdk.Resultcollector.ResultCollector/IResultCollectorListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.Resultcollector.ResultCollector+IResultCollectorListenerImplementor, XamarinDataManLibrary", ResultCollector_ResultCollectorListenerImplementor.class, __md_methods);
	}


	public ResultCollector_ResultCollectorListenerImplementor ()
	{
		super ();
		// Only a direct instance of this class triggers activation; subclasses skip it.
		if (getClass () == ResultCollector_ResultCollectorListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.Resultcollector.ResultCollector+IResultCollectorListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onComplexResultArrived (com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult p0)
	{
		n_onComplexResultArrived (p0);
	}

	private native void n_onComplexResultArrived (com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult p0);


	public void onSimpleResultDropped (com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult p0)
	{
		// A dropped result is still delivered to the managed side, so the handler sees every
		// result that the collector reports as dropped.
		n_onSimpleResultDropped (p0);
	}

	private native void n_onSimpleResultDropped (com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult p0);

	/**
	 * Filled lazily by monodroidAddReference and emptied by monodroidClearReferences, so that
	 * added objects stay referenced only until a clear.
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
		if (refList != null)
			refList.clear ();
	}
}
