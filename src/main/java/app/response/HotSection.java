/*
 * Holds a list of MediaItem. getItems and setItems use the same field as getPackages and
 * setPackages, and the list is stored as given, not copied.
 */
package app.response;

import java.util.ArrayList;

public class HotSection {
    private ArrayList<MediaItem> packages;

    public HotSection() {
    }

    public ArrayList<MediaItem> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<MediaItem> packages) {
        this.packages = packages;
    }

    public ArrayList<MediaItem> getItems() {
        return packages;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.packages = items;
    }
}
