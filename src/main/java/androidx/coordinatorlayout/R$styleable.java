/*
 * Holds two attribute id arrays, one for CoordinatorLayout and one for CoordinatorLayout_Layout,
 * both filled in a static initializer when the class loads.
 */
package androidx.coordinatorlayout;

public abstract class R$styleable
{
    public static final int[] CoordinatorLayout;
    public static final int[] CoordinatorLayout_Layout;
    
    static {
        CoordinatorLayout = new int[] { 2130903606, 2130904033 };
        CoordinatorLayout_Layout = new int[] { 16842931, 2130903627, 2130903628, 2130903629, 2130903678, 2130903688, 2130903689 };
    }
}
