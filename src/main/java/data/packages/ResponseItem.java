/*
 * Wraps any value with its list index and mutable selected and expanded flags.
 */
package data.packages;

public class ResponseItem {
    public boolean selected;
    public boolean expanded;
    public Object value;
    public int index;

    public ResponseItem(Object value ,int index) {
        this.value = value;
        this.index = index;
    }
}
