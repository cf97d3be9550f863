/*
 * Relays single off-protocol bytes from the Java listener to a managed handler via one registered
 * native method. Construction pairs the object with its managed peer, and the callback passes the
 * system and the byte through unchanged.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnOffProtocolByteReceivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnOffProtocolByteReceivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onOffProtocolByteReceived:(Lcom/solvilio/dataman/sdk/DataManSystem;B)V:GetOnOffProtocolByteReceived_Lcom_solvilio_dataman_sdk_DataManSystem_BHandler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnOffProtocolByteReceivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnOffProtocolByteReceivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnOffProtocolByteReceivedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnOffProtocolByteReceivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnOffProtocolByteReceivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnOffProtocolByteReceivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onOffProtocolByteReceived (com.solvilio.dataman.sdk.DataManSystem system, byte offProtocolByte)
	{
		// The byte keeps Java's signed range of -128 to 127, so a received 0xFF arrives as -1.
		n_onOffProtocolByteReceived (system, offProtocolByte);
	}

	private native void n_onOffProtocolByteReceived (com.solvilio.dataman.sdk.DataManSystem p0, byte p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated. If nothing was ever added, the list is still null
	 * and the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
