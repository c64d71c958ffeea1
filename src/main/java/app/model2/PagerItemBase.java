/*
 * Abstract base for pager entries, holding a label and a float amount that subclasses set once
 * through the constructor.
 */
package app.model2;

public abstract class PagerItemBase {
    private final CharSequence label;
    private final float amount;
    protected PagerItemBase(final CharSequence label, final float amount) {
        this.label = label;
        this.amount = amount;
    }
    public CharSequence getLabel() {
        return label;
    }
    public float getAmount() {
        return amount;
    }
}
