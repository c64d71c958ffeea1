package app.response;

import java.util.ArrayList;

/**
 * success starts false and packages starts null until their setters run, so check both before use.
 */
public class DataPlusSection {
    private boolean success;
    private ArrayList<MediaItem> packages;

    public DataPlusSection() {
    }

    public ArrayList<MediaItem> getPackages() {
        return packages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setPackages(ArrayList<MediaItem> packages) {
        this.packages = packages;
    }

    /**
     * Whether the account already holds a data package (stored in success); the section title
     * offers "buy more" then, else "register".
     */
    public void setHasPackages(boolean hasPackages) {
        this.success = hasPackages;
    }

    public boolean isRegistered() {
        return success;
    }

    public ArrayList<MediaItem> getItems() {
        return packages;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.packages = items;
    }
}
