package app.hometab;

/**
 * There are no setters, so label stays null and count stays 0 unless assigned outside these
 * methods.
 */
public class TabConfigEntry {
    private String label;
    private int count;
    /** The home tab type the entry places (8 is a wap tab, told apart by idWap). */
    private int type = -1;
    private String idWap;

    public TabConfigEntry() {
    }

    public TabConfigEntry(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public TabConfigEntry(String label, int count, int type, String idWap) {
        this(label, count);
        this.type = type;
        this.idWap = idWap;
    }

    public int getType() {
        return type;
    }

    public String getIdWap() {
        return idWap;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
