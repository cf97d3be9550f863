// Stand-in for the Xamarin.Android runtime's mono.android.TypeManager: activation creates the
// managed peer of a Java object, which does not exist here, so it does nothing.
package mono.android;

public class TypeManager
{
	public static void Activate (String typeName, String signature, Object instance, Object[] parameterList)
	{
	}
}
