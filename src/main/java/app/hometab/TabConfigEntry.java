package app.hometab;

/**
 * There are no setters, so label stays null and count stays 0 unless assigned outside these
 * methods.
 */
public class TabConfigEntry {
    private String label;
    private int count;

    public TabConfigEntry() {
    }

    public TabConfigEntry(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
