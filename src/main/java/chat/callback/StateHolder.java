/*
 * Holds a mutable text and count pair; both constructors start text as the empty string, and the
 * no-argument one leaves count at zero.
 */
package chat.callback;

public class StateHolder {
    private String text;

    public String getText() {
        return text;
    }

    public int getCount() {
        return this.count;
    }

    private int count;

    public StateHolder(int count) {
        this.text = "";
        this.count = count;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public StateHolder() {
        this.text = "";
    }
}
