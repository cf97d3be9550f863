/*
 * Exposes a managed view renderer to Android as a barcode-reader event listener. Loading the class
 * registers five native callbacks with the Mono runtime. Each of the three constructors passes its
 * arguments to the base renderer. For this exact class it then activates the managed peer, using
 * the managed constructor whose signature matches. Reader events (connection completion,
 * availability, connection state, read results and symbology enabling) arrive on the public
 * listener methods and go unchanged to private native methods handled in managed code.
 */
package caldetra;

public class ScannerControl
	extends crc643f46942d9dd1fff9.ViewRenderer_2
	implements
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnConnectionCompletedListener,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.ReaderDeviceListener,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnSymbologyListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Entries take the form name:JNI signature:handler:invoker, one per line. Each name and
		// signature matches one of the private native methods below, so adding a callback means
		// adding both an entry and a native method.
		__md_methods = 
			"n_onConnectionCompleted:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Ljava/lang/Throwable;)V:GetOnConnectionCompleted_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnConnectionCompletedListenerInvoker, XamarinDataManLibrary\n" +
			"n_onAvailabilityChanged:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;)V:GetOnAvailabilityChanged_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onConnectionStateChanged:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;)V:GetOnConnectionStateChanged_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onReadResultReceived:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Lcom/solvilio/mobile/barcode/sdk/ReadResults;)V:GetOnReadResultReceived_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Lcom_solvilio_mobile_barcode_sdk_ReadResults_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onSymbologyEnabled:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Lcom/solvilio/mobile/barcode/sdk/Symbology;Ljava/lang/Boolean;Ljava/lang/Throwable;)V:GetOnSymbologyEnabled_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Lcom_solvilio_mobile_barcode_sdk_Symbology_Ljava_lang_Boolean_Ljava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnSymbologyListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Solvilio.cmbSDK.XamarinForms.Android.ScannerControl, Solvilio.cmbSDK.XamarinForms", ScannerControl.class, __md_methods);
	}


	public ScannerControl (android.content.Context p0)
	{
		super (p0);
		// The second argument lists the managed parameter types, separated by colons, in the same
		// order as the object array. Here the single context maps to a managed Android Context.
		if (getClass () == ScannerControl.class)
			mono.android.TypeManager.Activate ("Solvilio.cmbSDK.XamarinForms.Android.ScannerControl, Solvilio.cmbSDK.XamarinForms", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}


	public ScannerControl (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		// Two managed types are listed, so the array carries the context and the attribute set in
		// that order.
		if (getClass () == ScannerControl.class)
			mono.android.TypeManager.Activate ("Solvilio.cmbSDK.XamarinForms.Android.ScannerControl, Solvilio.cmbSDK.XamarinForms", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public ScannerControl (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		// The int style argument is declared as a managed 32-bit integer and is boxed into the
		// array.
		if (getClass () == ScannerControl.class)
			mono.android.TypeManager.Activate ("Solvilio.cmbSDK.XamarinForms.Android.ScannerControl, Solvilio.cmbSDK.XamarinForms", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	/**
	 * The Throwable is forwarded as is. This side does not inspect it or tell a failed connection
	 * from a successful one.
	 */
	public void onConnectionCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, java.lang.Throwable p1)
	{
		n_onConnectionCompleted (p0, p1);
	}

	private native void n_onConnectionCompleted (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, java.lang.Throwable p1);


	public void onAvailabilityChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0)
	{
		n_onAvailabilityChanged (p0);
	}

	private native void n_onAvailabilityChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0);


	public void onConnectionStateChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0)
	{
		n_onConnectionStateChanged (p0);
	}

	private native void n_onConnectionStateChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0);


	public void onReadResultReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.ReadResults p1)
	{
		n_onReadResultReceived (p0, p1);
	}

	private native void n_onReadResultReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.ReadResults p1);


	/**
	 * p2 is a boxed Boolean, so it may be null as well as true or false. It is forwarded without
	 * unboxing, which avoids a NullPointerException here.
	 */
	public void onSymbologyEnabled (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.Symbology p1, java.lang.Boolean p2, java.lang.Throwable p3)
	{
		n_onSymbologyEnabled (p0, p1, p2, p3);
	}

	private native void n_onSymbologyEnabled (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.Symbology p1, java.lang.Boolean p2, java.lang.Throwable p3);

	/**
	 * The list only grows through monodroidAddReference. Clearing drops the references but keeps
	 * the list allocated.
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
