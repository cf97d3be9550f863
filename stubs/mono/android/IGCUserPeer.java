// Stand-in for the Xamarin.Android runtime's mono.android.IGCUserPeer: the interface every
// wrapper implements so that the runtime can keep its references alive.
package mono.android;

public interface IGCUserPeer
{
	void monodroidAddReference (Object obj);
	void monodroidClearReferences ();
}
