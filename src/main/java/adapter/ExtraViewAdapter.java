/*
 * Places header views first, then the wrapped adapter's items, then footer views, so positions 0
 * to headers-1 are headers. An observer registered in the constructor relays every change of the
 * wrapped adapter, while adding or setting an extra view redraws the whole list. Extra rows get
 * view types counted up from two fixed negative bases, and onCreateViewHolder maps those types
 * back to the view in the header or footer list. All other view types, ids, holders and bindings
 * go to the wrapped adapter, with the header count taken off the position. Span handling for grid
 * layouts is installed in onAttachedToRecyclerView and applied per holder for staggered grids.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps another adapter and shows extra views around its items: header views before them and
 * footer views after them. Positions and changes of the wrapped adapter are shifted by the
 * header count. Header and footer rows span the whole width in grid layouts.
 */
public class ExtraViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header view types are this base plus the header index, so the third header has type
     * Integer.MIN_VALUE + 2; footer types start 1000 higher. The wrapped adapter's own types must
     * lie outside these ranges to reach it.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE + 1000;

    /**
     * List order is display order; addHeaderView and addFooterView skip a view that is already
     * present.
     */
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter wrappedAdapter;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // With 2 headers, a change at wrapped positions 3 to 4 is reported at outer positions
            // 5 to 6.
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Each moved item is reported on its own, with both ends shifted by the header count.
            int headerCount = getHeaderCount();
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + headerCount + i, toPosition + headerCount + i);
            }
        }
    };

    @SuppressWarnings("rawtypes")
    public ExtraViewAdapter(RecyclerView.Adapter adapter) {
        wrappedAdapter = adapter;
        // Registering here means the wrapped adapter's notifications reach this adapter from
        // construction on.
        wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @SuppressWarnings("rawtypes")
    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public void addHeaderView(View view) {
        // Null and already added views are ignored; an added view forces a full redraw since every
        // later position shifts.
        if (view != null && !headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        if (view != null && !footers.contains(view)) {
            footers.add(view);
            notifyDataSetChanged();
        }
    }

    /** Makes the view the only header; null removes the headers. */
    public void setHeaderView(View view) {
        headers.clear();
        if (view != null) {
            headers.add(view);
        }
        notifyDataSetChanged();
    }

    /** Makes the view the only footer; null removes the footers. */
    public void setFooterView(View view) {
        footers.clear();
        if (view != null) {
            footers.add(view);
        }
        notifyDataSetChanged();
    }

    public boolean isHeaderPosition(int position) {
        return position < headers.size();
    }

    public boolean isFooterPosition(int position) {
        return position >= headers.size() + wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return headers.size() + wrappedAdapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER_BASE + position;
        }
        if (isFooterPosition(position)) {
            // Footers are numbered from 0 after the headers and items: with 2 headers, 5 items and
            // one footer, position 7 gives TYPE_FOOTER_BASE + 0.
            return TYPE_FOOTER_BASE + position - headers.size() - wrappedAdapter.getItemCount();
        }
        return wrappedAdapter.getItemViewType(position - headers.size());
    }

    @Override
    public long getItemId(int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return RecyclerView.NO_ID;
        }
        return wrappedAdapter.getItemId(position - headers.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The type is checked against the current list sizes, so it maps back to headers.get(type
        // - base) only while that header still exists.
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
            return new ExtraViewHolder(wrap(parent, headers.get(viewType - TYPE_HEADER_BASE)));
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footers.size()) {
            return new ExtraViewHolder(wrap(parent, footers.get(viewType - TYPE_FOOTER_BASE)));
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Extra rows carry no data to bind; in a staggered grid their layout params are marked
        // full span, and the wrapped adapter is never called for them.
        if (holder instanceof ExtraViewHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            return;
        }
        wrappedAdapter.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            // The current lookup is saved before it is replaced, so wrapped items keep their span
            // sizes with positions shifted past the headers; if there is none, each item spans 1.
            // This is installed only if the layout manager is set before the adapter is attached.
            final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderPosition(position) || isFooterPosition(position)) {
                        return grid.getSpanCount();
                    }
                    return inner == null ? 1 : inner.getSpanSize(position - headers.size());
                }
            });
        }
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    /** The extra view goes into a fresh frame, so it can be shown again after a rebind. */
    private static View wrap(ViewGroup parent, View view) {
        // A view can have only one parent, so the extra view is detached from the frame an earlier
        // holder put it in before it goes into a new one.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout frame = new FrameLayout(parent.getContext());
        // Staggered layouts need their own layout params so that onBindViewHolder can set full
        // span on them.
        boolean staggered = parent instanceof RecyclerView
                && ((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager;
        frame.setLayoutParams(staggered
                ? new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(view);
        return frame;
    }

    public static class ExtraViewHolder extends RecyclerView.ViewHolder {
        public ExtraViewHolder(View itemView) {
            super(itemView);
        }
    }
}
