/*
 * Receives device-detected events from Ethernet discovery and passes each one to managed code. The
 * static initializer registers the class with the Mono runtime along with a table that maps
 * onDataManDeviceDetected to its managed handler. The constructor activates the managed peer, and
 * the callback forwards the detected device through a native method. A lazily created list holds
 * strong references on behalf of the runtime.
 */
package mono.com.solvilio.dataman.sdk.discovery;

public class EthernetDiscoverer_OnDataManDeviceDetectedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.discovery.EthernetDiscoverer.OnDataManDeviceDetectedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDataManDeviceDetected:(Lcom/solvilio/dataman/sdk/cognamer/CogNamerDevice;)V:GetOnDataManDeviceDetected_Lcom_solvilio_dataman_sdk_cognamer_CogNamerDevice_Handler:Com.Solvilio.Dataman.Sdk.Discovery.EthernetDiscoverer/IOnDataManDeviceDetectedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		// Registers the class under its assembly-qualified managed type name and pairs that name
		// with this class and the method table above.
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.Discovery.EthernetDiscoverer+IOnDataManDeviceDetectedListenerImplementor, XamarinDataManLibrary", EthernetDiscoverer_OnDataManDeviceDetectedListenerImplementor.class, __md_methods);
	}


	public EthernetDiscoverer_OnDataManDeviceDetectedListenerImplementor ()
	{
		super ();
		if (getClass () == EthernetDiscoverer_OnDataManDeviceDetectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.Discovery.EthernetDiscoverer+IOnDataManDeviceDetectedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onDataManDeviceDetected (com.solvilio.dataman.sdk.cognamer.CogNamerDevice device)
	{
		n_onDataManDeviceDetected (device);
	}

	private native void n_onDataManDeviceDetected (com.solvilio.dataman.sdk.cognamer.CogNamerDevice device);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it allocated; if no reference was ever added, the
		// list is still null and this call does nothing.
		if (refList != null)
			refList.clear ();
	}
}
