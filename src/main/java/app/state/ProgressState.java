/*
 * Plain mutable state for one progress item: index, count and maxCount plus active, enabled and
 * checked flags, each behind a getter and setter. Setters store values as given with no checks, so
 * count can exceed maxCount or go negative unless callers prevent it; every field starts at 0 or
 * false.
 */
package app.state;

public class ProgressState {
    private int index;
    private boolean active;
    private boolean enabled;
    private boolean checked;
    private int maxCount;
    private int count;

    public int getIndex() {
        return index;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getCount() {
        return count;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
