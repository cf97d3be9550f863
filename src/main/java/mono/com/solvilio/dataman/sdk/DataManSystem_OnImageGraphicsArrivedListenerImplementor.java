/*
 * Forwards image-graphics callbacks from the Java listener interface to a managed .NET
 * implementation through the Mono runtime. Loading the class registers the native method,
 * construction activates the paired managed object, and each callback goes straight to native
 * code.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnImageGraphicsArrivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnImageGraphicsArrivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each record holds the native method name, its JNI signature, the handler getter and the
		// invoker type, separated by colons and ended by a newline. The signature must match the
		// native declaration below.
		__md_methods = 
			"n_onImageGraphicsArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;ILjava/lang/String;)V:GetOnImageGraphicsArrived_Lcom_solvilio_dataman_sdk_DataManSystem_ILjava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnImageGraphicsArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageGraphicsArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnImageGraphicsArrivedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnImageGraphicsArrivedListenerImplementor ()
	{
		super ();
		// Only an exact instance of this class activates its managed peer here, with an empty
		// constructor signature and no arguments; a subclass skips this call.
		if (getClass () == DataManSystem_OnImageGraphicsArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnImageGraphicsArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onImageGraphicsArrived (com.solvilio.dataman.sdk.DataManSystem system, int resultId, java.lang.String imageGraphics)
	{
		n_onImageGraphicsArrived (system, resultId, imageGraphics);
	}

	private native void n_onImageGraphicsArrived (com.solvilio.dataman.sdk.DataManSystem p0, int p1, java.lang.String p2);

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
