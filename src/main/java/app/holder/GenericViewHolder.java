/*
 * Wraps a RecyclerView row and caches child views by id so that repeated lookups skip
 * findViewById. Each setter returns this for chaining and does nothing when the id does not
 * resolve to a view of the needed kind.
 */
package app.holder;

import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;

public class GenericViewHolder extends RecyclerView.ViewHolder {

    /**
     * A missed lookup stores null, which get also returns, so a missing id is searched again on
     * every call.
     */
    private final SparseArray<View> views;
    private final LinkedHashSet<Integer> visibilityIds;
    private final LinkedHashSet<Integer> clickIds;

    public View rootView;
    public GenericViewHolder(View view) {
        super(view);
        this.views = new SparseArray<>();
        this.visibilityIds = new LinkedHashSet<>();
        this.clickIds = new LinkedHashSet<>();
        this.rootView = view;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The cast is unchecked: T comes from the caller's assignment, so assigning a view of another
     * type throws ClassCastException there. The setters test instanceof before assigning.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = this.rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public GenericViewHolder setImageResource(int id, @DrawableRes int resource) {
        View child = findView(id);
        // instanceof is false for null, so an id absent from the layout is ignored.
        if (child instanceof ImageView) {
            ImageView picture = findView(id);
            picture.setImageResource(resource);
        }
        return this;
    }

    public GenericViewHolder setOnClickListener(int id, View.OnClickListener listener) {

        View view = findView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public GenericViewHolder setTextRes(int id, @StringRes int resource) {
        View child = findView(id);
        if (child instanceof TextView) {
            TextView tv = findView(id);
            tv.setText(resource);
        }

        return this;
    }

    public GenericViewHolder setHtmlText(int id , String text) {
        View child = findView(id);
        // A null text leaves the view's current text unchanged.
        if (child instanceof TextView && null != text) {
            TextView tv = findView(id);
            tv.setText(Html.fromHtml(text));
        }

        return this;
    }

    public GenericViewHolder setVisible(int id, boolean visible) {
        View child = findView(id);
        if (child != null) {
            // Hidden views use GONE, so they give up their layout space.
            child.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }
}
