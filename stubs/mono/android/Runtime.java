// Stand-in for the Xamarin.Android runtime's mono.android.Runtime (the host program that loads
// this app): registration binds a wrapper's native methods to managed code, which does not run
// here, so it does nothing.
package mono.android;

public class Runtime
{
	public static void register (String managedType, Class<?> javaType, String methods)
	{
	}
}
