// Stand-in for SmartTabLayout's utils PagerItems (not served by Maven Central): not the real library.
package paging;

import android.content.Context;

import java.util.ArrayList;

/** The pages of a pager, in order, with the context their pages are made in. */
public abstract class PagerItems<T extends PagerItemBase> extends ArrayList<T> {
    private final Context context;

    protected PagerItems(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
