/*
 * Holds an integer id, a label and an optional extra string, all set at construction. The
 * two-argument constructor leaves extra null.
 */
package app.feed.model;

import java.io.Serializable;

public class IdLabel implements Serializable {

    int id;
    String label;
    String extra;

    public IdLabel(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getExtra() {
        return extra;
    }

    public IdLabel(int id, String label, String extra) {
        this.id = id;
        this.label = label;
        this.extra = extra;
    }
}
