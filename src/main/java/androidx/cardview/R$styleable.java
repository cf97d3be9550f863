/*
 * Holds the attribute id array for the CardView styleable, filled once when the class loads.
 */
package androidx.cardview;

public abstract class R$styleable
{
    public static final int[] CardView;
    
    static {
        CardView = new int[] { 16843071, 16843072, 2130903201, 2130903202, 2130903203, 2130903205, 2130903206, 2130903207, 2130903322, 2130903323, 2130903325, 2130903326, 2130903328 };
    }
}
