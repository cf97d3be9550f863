/*
 * Adds no Java behavior on top of its GL view renderer base. The empty method table registers no
 * native callbacks. The three constructors only forward to the base and, for this exact class,
 * activate the managed peer whose constructor signature matches. A lazily created reference list
 * lets the managed side keep Java objects reachable.
 */
package solberel;

public class SKGLTouchViewRenderer
	extends crc64bb223c2be3a01e03.SKGLViewRenderer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The table is empty because no Java method is overridden here. Registration still runs so
		// that the runtime can map this class to its managed type.
		__md_methods = 
			"";
		mono.android.Runtime.register ("Telerik.XamarinForms.Map.SKGLTouchViewRenderer, Telerik.XamarinForms.Map", SKGLTouchViewRenderer.class, __md_methods);
	}


	public SKGLTouchViewRenderer (android.content.Context p0)
	{
		super (p0);
		// The check keeps a subclass from activating a managed peer under this class's type name.
		if (getClass () == SKGLTouchViewRenderer.class)
			mono.android.TypeManager.Activate ("Telerik.XamarinForms.Map.SKGLTouchViewRenderer, Telerik.XamarinForms.Map", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}


	public SKGLTouchViewRenderer (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		if (getClass () == SKGLTouchViewRenderer.class)
			mono.android.TypeManager.Activate ("Telerik.XamarinForms.Map.SKGLTouchViewRenderer, Telerik.XamarinForms.Map", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public SKGLTouchViewRenderer (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		if (getClass () == SKGLTouchViewRenderer.class)
			mono.android.TypeManager.Activate ("Telerik.XamarinForms.Map.SKGLTouchViewRenderer, Telerik.XamarinForms.Map", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}

	/**
	 * The list is created on the first add, so clearing before any add does nothing.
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
