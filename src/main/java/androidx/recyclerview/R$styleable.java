/*
 * Holds the attribute id array for the RecyclerView styleable, filled once when the class loads.
 */
package androidx.recyclerview;

public abstract class R$styleable
{
    public static final int[] RecyclerView;
    
    static {
        RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130903472, 2130903473, 2130903474, 2130903475, 2130903476, 2130903626, 2130903937, 2130904007, 2130904018 };
    }
}
