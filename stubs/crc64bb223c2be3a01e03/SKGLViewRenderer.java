// Stand-in for SkiaSharp's Xamarin.Forms GL view renderer (part of the Xamarin host, not in this project):
// a plain view group with the usual constructors, so that the wrappers that extend it load.
package crc64bb223c2be3a01e03;

public class SKGLViewRenderer
	extends android.widget.FrameLayout
	implements mono.android.IGCUserPeer
{
	public SKGLViewRenderer (android.content.Context p0)
	{
		super (p0);
	}

	public SKGLViewRenderer (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
	}

	public SKGLViewRenderer (android.content.Context p0, android.util.AttributeSet p1, int p2)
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
