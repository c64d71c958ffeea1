/*
 * Holds one action read from a JSON item: a title and a key, plus pinned and selected flags that
 * callers change after construction. toString renders the title, key and selection for logging.
 */
package app.actions;

import org.json.JSONObject;

public class Action {

    private String title;
    private boolean pinned = false;
    private String key;
    private boolean selected;

    public Action() {
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public boolean getPinned() {
        return pinned;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "Action" +
                "title: " + title +
                " key: " + key +
                " selected: " + selected;
    }

    /**
     * A missing action_title or action_key becomes an empty string, so only instances made with
     * the no-argument constructor return null from getTitle or getKey.
     */
    public Action(JSONObject item) {
        title = item.optString("action_title", "");
        key = item.optString("action_key", "");
    }
}
