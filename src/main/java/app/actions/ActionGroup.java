/*
 * Groups a list of default actions under an id and a keyword list, next to a separately assigned
 * list of current actions. Keyword lookup is an exact, case-sensitive match against the stored
 * list. Enabling or disabling the group clears the selected flag on every action in both lists.
 */
package app.actions;

import android.text.TextUtils;

import java.util.ArrayList;

public class ActionGroup {

    private String officialId;
    private ArrayList<String> keywords;
    private ArrayList<Action> defaultActions;
    private ArrayList<Action> currentActions;
    private boolean enabled = false;

    public ActionGroup() {
    }

    public ArrayList<Action> getCurrentActions() {
        return currentActions;
    }

    public ArrayList<Action> getDefaultActions() {
        return defaultActions;
    }

    public String getOfficialId() {
        return officialId;
    }

    /**
     * Returns false for a null or empty key, and whenever keywords is null, so groups built with
     * the no-argument constructor never match.
     */
    public boolean containsKeyword(String key) {
        if (TextUtils.isEmpty(key)) return false;

        if (keywords != null && !keywords.isEmpty()) {
            for (String item : keywords) {
                if (key.equals(item)) return true;
            }
        }

        return false;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean hasCurrentActions() {
        // True only after setCurrentActions with a non-empty list. resetCurrentActions leaves an
        // empty list, so this then returns false.
        return currentActions != null && !currentActions.isEmpty();
    }

    public void resetCurrentActions() {
        currentActions = new ArrayList<>();
    }

    public void setCurrentActions(ArrayList<Action> actions) {
        currentActions = actions;
    }

    /**
     * Both true and false clear every selection. A list that is still null is skipped.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if (defaultActions != null) {
            for (Action item : defaultActions) {
                item.setSelected(false);
            }
        }
        if (currentActions != null) {
            for (Action item : currentActions) {
                item.setSelected(false);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("officialId: ");
        sb.append(officialId);
        sb.append(" ");

        sb.append("keywords: ");
        if (keywords != null) {
            for (String item : keywords) {
                sb.append(item);
                sb.append("-");
            }
        }
        sb.append(" ");

        sb.append("defaultActions: ");
        if (defaultActions != null) {
            for (Action item : defaultActions) {
                sb.append(item.toString());
                sb.append("-");
            }
        }
        sb.append(" ");

        sb.append("currentActions: ");
        if (currentActions != null) {
            for (Action item : currentActions) {
                sb.append(item.toString());
                sb.append("-");
            }
        }

        return sb.toString();
    }

    /**
     * The lists are kept by reference, so later changes by the caller show through the getters.
     * currentActions stays null until setCurrentActions or resetCurrentActions runs.
     */
    public ActionGroup(String officialId, ArrayList<String> keywords, ArrayList<Action> actions) {
        this.officialId = officialId;
        this.keywords = keywords;
        defaultActions = actions;
    }
}
