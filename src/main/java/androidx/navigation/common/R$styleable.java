/*
 * Holds the attribute id arrays for five navigation styleables, each built once in the static
 * initializer. NavAction and Navigator both contain the same id, 16842960, so the two arrays
 * overlap in that entry.
 */
package androidx.navigation.common;

public abstract class R$styleable
{
    public static final int[] NavAction;
    public static final int[] NavArgument;
    public static final int[] NavDeepLink;
    public static final int[] NavGraphNavigator;
    public static final int[] Navigator;
    
    static {
        NavAction = new int[] { 16842960, 2130903385, 2130903441, 2130903451, 2130903622, 2130903875, 2130903876, 2130903877, 2130903878 };
        NavArgument = new int[] { 16842755, 16843245, 2130903120, 2130903822 };
        NavDeepLink = new int[] { 16844014, 2130903061, 2130903767, 2130904221 };
        NavGraphNavigator = new int[] { 2130904020 };
        Navigator = new int[] { 16842753, 16842960 };
    }
}
