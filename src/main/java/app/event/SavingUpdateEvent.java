/*
 * Mutable event that carries three flags: reselected, updateNotify and updateFeature. Every setter
 * returns the same instance, so a caller can build and set the flags in one chain. setHasNotify,
 * setUpdated and setRefresh add no state of their own. setHasNotify writes updateNotify, and the
 * other two both write updateFeature.
 */
package app.event;

public class SavingUpdateEvent {
    private boolean reselected;
    private boolean updateNotify;
    private boolean updateFeature;

    public SavingUpdateEvent() {
    }

    public boolean isReselected() {
        return reselected;
    }

    public boolean isUpdateFeature() {
        return updateFeature;
    }

    public boolean isUpdateNotify() {
        return updateNotify;
    }

    /**
     * Returns this, so calls chain, e.g. new
     * SavingUpdateEvent().setReselected(true).setUpdateNotify(true) leaves updateFeature false.
     */
    public SavingUpdateEvent setReselected(boolean reselected) {
        this.reselected = reselected;
        return this;
    }

    public SavingUpdateEvent setUpdateFeature(boolean updateFeature) {
        this.updateFeature = updateFeature;
        return this;
    }

    public SavingUpdateEvent setUpdateNotify(boolean updateNotify) {
        this.updateNotify = updateNotify;
        return this;
    }

    /** A notification arrived: the badge of the tab must be refreshed. */
    public SavingUpdateEvent setHasNotify(boolean hasNotify) {
        return setUpdateNotify(hasNotify);
    }

    /** The saving data changed: the tab reloads its features. */
    public SavingUpdateEvent setUpdated(boolean updated) {
        return setUpdateFeature(updated);
    }

    /**
     * Writes the same field as setUpdated, so if both are called in a chain, the later call
     * decides updateFeature.
     */
    public SavingUpdateEvent setRefresh(boolean refresh) {
        return setUpdateFeature(refresh);
    }

    @Override
    public String toString() {
        return "TabHomeEvent{" +
                "reselected=" + reselected +
                ", updateFeature=" + updateFeature +
                ", updateNotify=" + updateNotify +
                '}';
    }
}
