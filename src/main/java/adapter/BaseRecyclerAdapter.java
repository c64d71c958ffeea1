/*
 * Gives a generic base for RecyclerView adapters that keep a list of T and a LayoutInflater built
 * from the owning Activity. It also has static helpers that wire a RecyclerView to a layout
 * manager, an item decoration and an adapter. Each helper returns with no effect when the context,
 * the RecyclerView or the adapter is null, and it creates a custom layout manager when none is
 * passed in. It adds its decoration only when the view has none yet, so calling it again on the
 * same view does not stack spacing. The helpers differ in default orientation, in which decoration
 * they add and in what gates it.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.jalrolix.mocha.module.kg.widget.CustomGridLayoutManager;
import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.kg.widget.DividerDecoration;
import com.jalrolix.mocha.ui.GridSpaceDecoration;
import com.jalrolix.mocha35.R;
import recycler.SpaceItemDecoration;

import java.util.ArrayList;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected final LayoutInflater inflater;

    /**
     * Holds the simple name of the runtime subclass, so each concrete adapter logs under its own
     * class name.
     */
    protected final String logTag;

    protected Activity activity;
    protected ArrayList<T> items;

    public BaseRecyclerAdapter(Activity activity) {
        logTag = this.getClass().getSimpleName();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public BaseRecyclerAdapter(Activity activity, ArrayList<T> items) {
        logTag = this.getClass().getSimpleName();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // The list is kept by reference, not copied, so later changes the caller makes to it show
        // up in getItemCount and getItem.
        this.items = items;
    }

    public T getItem(int position) {
        // Returns null instead of throwing for a null list or any position outside 0 to size-1;
        // with three items, positions -1 and 3 both give null.
        if (items == null || position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    /**
     * Placeholder holder inflated from holder_empty, with no views of its own to bind.
     */
    public static class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.holder_empty, parent, false));
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the annotated view fields of the subclass from itemView, so
            // subclasses get their views bound just by calling this constructor.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Does nothing here; subclasses override it to fill the row for the item at pos.
         */
        public void bindItem(Object item, int pos) {
            //sub-class override
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(ArrayList<T> items) {
        // Same reference handling as the constructor, and no notify call is made, so the
        // RecyclerView has to be refreshed separately.
        this.items = items;
    }

    /**
     * columns sizes both the default CustomGridLayoutManager and the spacing decoration, but a
     * manager passed in keeps its own span count. Example: columns 3, a positive dimen id and no
     * decoration yet add GridSpaceDecoration with 3, that dimension in whole pixels, and
     * includeEdge.
     */
    public static void setupGridRecycler(Context context, RecyclerView recyclerView, GridLayoutManager gridLayoutManager, RecyclerView.Adapter adapter, int columns, int decorationDimenId, boolean includeEdge) {
        if (context == null || recyclerView == null || adapter == null) return;

        if (gridLayoutManager == null) {
            gridLayoutManager = new CustomGridLayoutManager(context, columns);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Any decoration already present, of any kind, blocks this one, and a decorationDimenId of
        // 0 or less means no spacing at all.
        if (recyclerView.getItemDecorationCount() <= 0 && decorationDimenId > 0) {
            recyclerView.addItemDecoration(new GridSpaceDecoration(columns, context.getResources().getDimensionPixelOffset(decorationDimenId), includeEdge));
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Horizontal by default. A positive drawable id adds a DividerDecoration drawn from that
     * resource, and 0 or less adds nothing.
     */
    public static void setupLinearRecycler(Context context, RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, RecyclerView.Adapter adapter, int decorationDrawableId) {
        if (context == null || recyclerView == null || adapter == null) return;

        if (linearLayoutManager == null) {
            linearLayoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        }

        recyclerView.setHasFixedSize(true);
        // Turning off nested scrolling and focus keeps the list from scrolling on its own inside a
        // scrolling parent or taking focus when laid out; the other linear helpers do the same
        // except the prefetch one.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (recyclerView.getItemDecorationCount() <= 0 && decorationDrawableId > 0) {
            recyclerView.addItemDecoration(new DividerDecoration(context, decorationDrawableId, true));
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Horizontal by default. includeEdge never reaches the decoration; it only decides whether the
     * default divider drawable is added.
     */
    public static void setupLinearRecyclerDefaultDivider(Context context, RecyclerView recyclerView,
                                                         LinearLayoutManager linearLayoutManager,
                                                         RecyclerView.Adapter adapter,
                                                         boolean includeEdge) {
        if (context == null || recyclerView == null || adapter == null) return;

        if (linearLayoutManager == null) {
            linearLayoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (recyclerView.getItemDecorationCount() <= 0 && includeEdge) {
            recyclerView.addItemDecoration(new DividerDecoration(context, R.drawable.divider_default, true));
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Vertical by default. When includeEdge is true it adds a SpaceItemDecoration built with the
     * value 1, not a drawable divider.
     */
    public static void setupLinearRecyclerDivider(Context context, RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, RecyclerView.Adapter adapter, boolean includeEdge) {
        if (context == null || recyclerView == null || adapter == null) return;

        if (linearLayoutManager == null) {
            linearLayoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (recyclerView.getItemDecorationCount() <= 0 && includeEdge) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(context, 1));
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * The same as setupLinearRecycler, except that the default manager lays items out vertically.
     */
    public static void setupVerticalRecycler(Context context, RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, RecyclerView.Adapter adapter, int decorationDrawableId) {
        if (context == null || recyclerView == null || adapter == null) return;

        if (linearLayoutManager == null) {
            linearLayoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (recyclerView.getItemDecorationCount() <= 0 && decorationDrawableId > 0) {
            recyclerView.addItemDecoration(new DividerDecoration(context, decorationDrawableId, true));
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Vertical default-divider variant. Unlike the horizontal one, it builds DividerDecoration
     * with the two-argument constructor.
     */
    public static void setupVerticalRecyclerDefaultDivider(Context context, RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, RecyclerView.Adapter adapter, boolean includeEdge) {
        if (context == null || recyclerView == null || adapter == null) return;

        if (linearLayoutManager == null) {
            linearLayoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (recyclerView.getItemDecorationCount() <= 0 && includeEdge) {
            recyclerView.addItemDecoration(new DividerDecoration(context, R.drawable.divider_default));
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Vertical by default. Unlike the other linear helpers, it leaves nested scrolling and
     * focusability as they were.
     */
    public static void setupRecyclerWithPrefetch(Context context, RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, RecyclerView.Adapter adapter, boolean includeEdge, int initialPrefetchItemCount) {
        if (context == null || recyclerView == null || adapter == null) return;

        if (linearLayoutManager == null) {
            linearLayoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // With a count of 5, the manager is asked to prefetch 5 items and the RecyclerView keeps 5
        // detached views in its cache; a count of 0 or less leaves both at their defaults.
        if (initialPrefetchItemCount > 0) {
            linearLayoutManager.setInitialPrefetchItemCount(initialPrefetchItemCount);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(initialPrefetchItemCount);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        }

        // Only the default divider drawable is used here, and includeEdge just switches it on or
        // off.
        if (recyclerView.getItemDecorationCount() <= 0 && includeEdge) {
            recyclerView.addItemDecoration(new DividerDecoration(context, R.drawable.divider_default, true));
        }
        recyclerView.setAdapter(adapter);
    }
}
