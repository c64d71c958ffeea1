/*
 * Typed list of pager entries that also keeps the Context it was built with, readable by
 * subclasses through getContext.
 */
package app.model2;

import android.content.Context;

import java.util.ArrayList;

public abstract class PagerItems<T extends PagerItemBase> extends ArrayList<T> {
    private final Context context;
    protected PagerItems(final Context context) {
        this.context = context;
    }
    public Context getContext() {
        return context;
    }
}
