package app.chat.threads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base holder for list items that inflates its own item view and binds data to it
 */
public abstract class BaseItemHolder {
    /**
     * Subclasses may shadow this with their own context field, in which case setContext and
     * getContext do not reach theirs.
     */
    protected Context context;
    private View itemView;
    private int position;
    private boolean selectable = false;
    private boolean enabled = false;
    private boolean visible = false;
    private boolean highlighted = false;
    private boolean pinned = false;
    /**
     * Never read or written here; the other flags are plain state that the holder itself never
     * acts on.
     */
    private boolean recycled = false;

    /**
     * Inflates the item view and stores it in this holder
     *
     * @param decorView      parent view group
     * @param view           existing view
     * @param itemViewType   item view type
     * @param layoutInflater inflater used for the item layout
     */
    public abstract void createView(ViewGroup decorView,
                                    View view,
                                    int itemViewType,
                                    LayoutInflater layoutInflater);

    /**
     * Apply the data object to the view held by this holder
     *
     * @param dataObject item data
     */
    public abstract void bind(Object dataObject);

    /**
     * Only sets the shared field; subclasses that keep a private context are unaffected.
     */
    protected void setContext(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Every item view is made non-focusable before it is stored, so a null view throws here and
     * nothing is kept.
     */
    protected void setItemView(View view) {
        view.setFocusable(false);
        itemView = view;
    }

    public int getPosition() {
        return position;
    }

    protected boolean isSelectable() {
        return selectable;
    }

    protected boolean isEnabled() {
        return enabled;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
