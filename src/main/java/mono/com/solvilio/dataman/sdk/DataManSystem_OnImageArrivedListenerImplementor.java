/*
 * Hands image arrival events, made up of a DataManSystem, an int and a Bitmap, from the Java
 * listener interface to managed code. Loading the class registers the native callback, and
 * constructing it activates the managed peer. onImageArrived forwards all three arguments in
 * order.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnImageArrivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnImageArrivedListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onImageArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;ILandroid/graphics/Bitmap;)V:GetOnImageArrived_Lcom_solvilio_dataman_sdk_DataManSystem_ILandroid_graphics_Bitmap_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnImageArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnImageArrivedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnImageArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnImageArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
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


	private native void n_onImageArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, android.graphics.Bitmap p2);


	/**
	 * No checks are made here; whatever Bitmap arrives goes to native code unchanged.
	 */
	public void onImageArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, android.graphics.Bitmap p2)
	{
		n_onImageArrived (p0, p1, p2);
	}
}
