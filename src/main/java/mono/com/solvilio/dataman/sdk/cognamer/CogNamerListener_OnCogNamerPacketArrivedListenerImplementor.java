/*
 * Acts as a Java listener for incoming name-service packets and relays them to managed code. When
 * the class loads, it registers its single forwarded method with the Mono runtime. Construction
 * activates the managed peer when this exact class is instantiated. onCogNamerPacketArrived passes
 * both the packet and the sender's socket address to a native method bound to a managed handler.
 * monodroidAddReference and monodroidClearReferences let the runtime's garbage-collection bridge
 * pin and release Java objects on the managed side's behalf.
 */
package mono.com.solvilio.dataman.sdk.cognamer;

public class CogNamerListener_OnCogNamerPacketArrivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.cognamer.CogNamerListener.OnCogNamerPacketArrivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCogNamerPacketArrived:(Lcom/solvilio/dataman/sdk/cognamer/packets/CogNamerPacket;Ljava/net/InetSocketAddress;)V:GetOnCogNamerPacketArrived_Lcom_solvilio_dataman_sdk_cognamer_packets_CogNamerPacket_Ljava_net_InetSocketAddress_Handler:Com.Solvilio.Dataman.Sdk.Cognamer.CogNamerListener/IOnCogNamerPacketArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.Cognamer.CogNamerListener+IOnCogNamerPacketArrivedListenerImplementor, XamarinDataManLibrary", CogNamerListener_OnCogNamerPacketArrivedListenerImplementor.class, __md_methods);
	}


	public CogNamerListener_OnCogNamerPacketArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == CogNamerListener_OnCogNamerPacketArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.Cognamer.CogNamerListener+IOnCogNamerPacketArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The packet and the sending address are handed over exactly as received; nothing is filtered,
	 * checked or copied on the Java side.
	 */
	public void onCogNamerPacketArrived (com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket packet, java.net.InetSocketAddress address)
	{
		n_onCogNamerPacketArrived (packet, address);
	}

	private native void n_onCogNamerPacketArrived (com.solvilio.dataman.sdk.cognamer.packets.CogNamerPacket packet, java.net.InetSocketAddress address);

	private java.util.ArrayList refList;
	/**
	 * The list is created only on the first add, so peers that never receive a reference carry no
	 * list, and adding the same object twice keeps both entries.
	 */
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
