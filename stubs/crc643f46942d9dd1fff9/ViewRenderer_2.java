// Stand-in for Xamarin.Forms' Android view renderer (part of the Xamarin host, not in this project):
// a plain view group with the usual constructors, so that the wrappers that extend it load.
package crc643f46942d9dd1fff9;

public class ViewRenderer_2
	extends android.widget.FrameLayout
	implements mono.android.IGCUserPeer
{
	public ViewRenderer_2 (android.content.Context p0)
	{
		super (p0);
	}

	public ViewRenderer_2 (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
	}

	public ViewRenderer_2 (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
	}

	public void monodroidAddReference (java.lang.Object obj)
	{
	}

	public void monodroidClearReferences ()
	{
	}
}
