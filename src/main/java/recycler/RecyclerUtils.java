/*
 * Adds header and footer views to a list whose adapter is an ExtraViewAdapter. When the list has
 * no such adapter yet, the views wait in per-list maps. A one-time layout listener hands them over
 * on the first layout after an ExtraViewAdapter is set, headers and footers each in the order they
 * were added. The set, remove, show and hide calls act only on a present adapter and never wait.
 */
package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import adapter.ExtraViewAdapter;

/**
 * Header and footer views of a list whose adapter is an {@link ExtraViewAdapter}. Views given
 * before such an adapter is set are kept and handed to it when the list next changes adapter.
 */
public final class RecyclerUtils {
    /**
     * Weak keys mean a pending entry does not by itself keep its list reachable; the views wait
     * here until handed over.
     */
    private static final Map<RecyclerView, List<View>> pendingHeaders = new WeakHashMap<>();
    private static final Map<RecyclerView, List<View>> pendingFooters = new WeakHashMap<>();

    private RecyclerUtils() {
    }

    private static ExtraViewAdapter extraAdapter(final RecyclerView recyclerView) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof ExtraViewAdapter) {
            return (ExtraViewAdapter) adapter;
        }
        return null;
    }

    /**
     * The first waiting view for a list, in either map, registers a listener; later views only
     * join the list. A header and a footer waiting on the same list therefore register two
     * listeners. Whichever fires first empties both maps, and the other then finds nothing to add.
     */
    private static void keepPending(final RecyclerView recyclerView, Map<RecyclerView, List<View>> pending, View view) {
        List<View> views = pending.get(recyclerView);
        if (views == null) {
            views = new ArrayList<>();
            pending.put(recyclerView, views);
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    ExtraViewAdapter adapter = extraAdapter(recyclerView);
                    // A layout without an ExtraViewAdapter leaves the listener in place, so it
                    // keeps waiting for a later layout.
                    if (adapter == null) {
                        return;
                    }
                    recyclerView.removeOnLayoutChangeListener(this);
                    // Both maps are emptied here, so a view is never handed over twice.
                    List<View> headers = pendingHeaders.remove(recyclerView);
                    List<View> footers = pendingFooters.remove(recyclerView);
                    if (headers != null) {
                        for (View h : headers) {
                            adapter.addHeaderView(h);
                        }
                    }
                    if (footers != null) {
                        for (View f : footers) {
                            adapter.addFooterView(f);
                        }
                    }
                }
            });
        }
        views.add(view);
    }

    public static void addHeaderView(RecyclerView recyclerView, View view) {
        ExtraViewAdapter adapter = extraAdapter(recyclerView);
        if (adapter != null) {
            adapter.addHeaderView(view);
        } else {
            keepPending(recyclerView, pendingHeaders, view);
        }
    }

    public static void addFooter(RecyclerView recyclerView, View view) {
        ExtraViewAdapter adapter = extraAdapter(recyclerView);
        if (adapter != null) {
            adapter.addFooterView(view);
        } else {
            keepPending(recyclerView, pendingFooters, view);
        }
    }

    public static void attachFooter(RecyclerView recyclerView, View view) {
        addFooter(recyclerView, view);
    }

    /**
     * Unlike addHeaderView, this does nothing when no ExtraViewAdapter is set; the view is dropped
     * rather than kept.
     */
    public static void setHeaderView(RecyclerView recyclerView, View view) {
        ExtraViewAdapter adapter = extraAdapter(recyclerView);
        if (adapter != null) {
            adapter.setHeaderView(view);
        }
    }

    /**
     * Removing is setting a null header, so it is also ignored without an ExtraViewAdapter.
     */
    public static void removeHeaderView(RecyclerView recyclerView) {
        setHeaderView(recyclerView, null);
    }

    public static void setFooterView(RecyclerView recyclerView, View view) {
        ExtraViewAdapter adapter = extraAdapter(recyclerView);
        if (adapter != null) {
            adapter.setFooterView(view);
        }
    }

    public static void removeFooterView(RecyclerView recyclerView) {
        setFooterView(recyclerView, null);
    }

    public static void showFooter(RecyclerView recyclerView, View view) {
        setFooterView(recyclerView, view);
    }

    public static void hideFooter(RecyclerView recyclerView) {
        removeFooterView(recyclerView);
    }
}
