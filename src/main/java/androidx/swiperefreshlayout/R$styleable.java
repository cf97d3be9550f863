/*
 * Holds a one-entry attribute id array for SwipeRefreshLayout, set on class load.
 */
package androidx.swiperefreshlayout;

public abstract class R$styleable
{
    public static final int[] SwipeRefreshLayout;
    
    static {
        SwipeRefreshLayout = new int[] { 2130904053 };
    }
}
