/*
 * Mutable holder for a label, an untyped payload, an int status, an enabled flag and a list of
 * names, with no logic beyond getters and setters. Fields start as null, 0 and false. setNames
 * stores the given list itself and getNames returns that same list, so callers share one list.
 */
package app.xmpp;

import java.util.ArrayList;

public class PacketInfo {

    private String label;
    private Object payload;
    private int status;
    private boolean enabled;
    private ArrayList<String> names;

    public int getStatus() {
        return status;
    }

    public Object getPayload() {
        return payload;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNames(ArrayList<String> names) {
        this.names = names;
    }
}
