/*
 * Holds one mutable boolean, set in the constructor and changed through setEnabled.
 */
package app.callbacks;

public class ToggleState {
    private boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
