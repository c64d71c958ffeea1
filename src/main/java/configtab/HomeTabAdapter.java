/*
 * Shows FeedItem tabs in a RecyclerView and reorders the given list object in place as rows are
 * dragged. DragCallback calls onItemMove, which shifts the entry, notifies the view and reports
 * the move to the TabActionListener. A drag starts the moment the handle is pressed, through
 * dragListener.onStartDrag. Each holder keeps its bound item, so it can redraw its switch and pin
 * button after the listener accepts a toggle. A label is the item's own name, or otherwise a
 * string chosen by its home tab type.
 */
package configtab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.fragment.setting.ConfigTabHomeFragment;
import com.jalrolix.mocha35.R;

import java.util.Collections;
import java.util.List;

import app.helper.ShortcutHelper;
import app.hometab.FeedItem;
import drag.DragCallback;
import listener.ItemClickListener;

/**
 * The home tabs on the tab settings screen: a drag handle, the tab's name, a button that pins the
 * tab to the launcher (shown where pinned shortcuts exist) and a switch that shows or hides it
 * (state 1 shown). Moves and toggles go to the TabActionListener, drags start on the handle.
 */
public class HomeTabAdapter extends RecyclerView.Adapter<HomeTabAdapter.TabViewHolder> implements DragCallback.DragAdapter {
    /**
     * Not copied: the swaps in onItemMove change this very list. getItemCount reads null as zero
     * rows.
     */
    private final List<FeedItem> tabs;
    private final Context context;
    /**
     * Receives the holder when its drag handle is pressed down.
     */
    private final ItemClickListener dragListener;
    /**
     * May be null; every call on it checks first.
     */
    private final ConfigTabHomeFragment.TabActionListener actionListener;

    public HomeTabAdapter(List<FeedItem> tabs, Context context, ItemClickListener dragListener,
                          ConfigTabHomeFragment.TabActionListener actionListener) {
        this.tabs = tabs;
        this.context = context;
        this.dragListener = dragListener;
        this.actionListener = actionListener;
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_config_tab, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        holder.bind(tabs.get(position));
    }

    @Override
    public int getItemCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // An out-of-range position returns false, with the list untouched and nothing notified.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= tabs.size() || toPosition >= tabs.size()) {
            return false;
        }
        // one step at a time keeps the order of the rows in between
        if (fromPosition < toPosition) {
            // Moving 1 to 3 in [A,B,C,D] swaps (1,2) and then (2,3): [A,C,B,D] becomes [A,C,D,B].
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(tabs, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(tabs, i, i - 1);
            }
        }
        // Notified after the list has changed, so the row order matches the data.
        notifyItemMoved(fromPosition, toPosition);
        if (actionListener != null) {
            actionListener.onItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    private String getTabName(FeedItem item) {
        // The item's own name comes before its type's string.
        if (!TextUtils.isEmpty(item.getName())) {
            return item.getName();
        }
        if (item.getHomeTab() == null) {
            // With no name and no type, the label is empty.
            return "";
        }
        switch (item.getHomeTab()) {
            case tab_video:
                return context.getString(R.string.tab_video);
            case tab_music:
                return context.getString(R.string.tab_music);
            case tab_movie:
                return context.getString(R.string.tab_movie);
            case tab_news:
                return context.getString(R.string.tab_news);
            case tab_stranger:
                return context.getString(R.string.tab_stranger);
            case tab_tiins:
                return context.getString(R.string.tab_tiin);
            case tab_hot:
                return context.getString(R.string.tab_onmedia);
            case tab_security:
                return context.getString(R.string.tab_security);
            case tab_selfcare:
                return context.getString(R.string.sc_tab_name);
            default:
                // A type without its own string shows its enum constant name.
                return item.getHomeTab().name();
        }
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivDrag;
        private final TextView tvName;
        private final ImageView ivShortcut;
        private final ImageView ivToggle;
        private FeedItem item;

        @SuppressLint("ClickableViewAccessibility")
        TabViewHolder(@NonNull View itemView) {
            super(itemView);
            ivDrag = itemView.findViewById(R.id.ivConfigTabDrag);
            tvName = itemView.findViewById(R.id.tvConfigTabName);
            ivShortcut = itemView.findViewById(R.id.ivConfigTabShortcut);
            ivToggle = itemView.findViewById(R.id.ivConfigTabToggle);
            // Starts the drag on the press itself, without a long press. Returning false leaves
            // the event to the view's other handlers.
            ivDrag.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragListener != null) {
                    dragListener.onStartDrag(TabViewHolder.this);
                }
                return false;
            });
            ivToggle.setOnClickListener(v -> {
                // NO_POSITION means the row has no current place in the adapter, so the tap is
                // dropped.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || actionListener == null) return;
                // The listener decides whether the toggle took effect. Only then is the switch
                // redrawn from the item's state, as the listener left it.
                if (actionListener.onItemToggled(position)) {
                    refreshState();
                }
            });
            ivShortcut.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || actionListener == null) return;
                // Passes the tab at the row's current position, together with that position.
                actionListener.onShortcutRequested(tabs.get(position), position);
            });
        }

        void bind(FeedItem item) {
            // Kept so refreshState can redraw without knowing the position.
            this.item = item;
            tvName.setText(getTabName(item));
            refreshState();
        }

        /** Shows the tab's current state: its switch, and the pin button while it is not pinned. */
        public void refreshState() {
            // Before the first bind there is nothing to show.
            if (item == null) return;
            ivToggle.setImageResource(item.getState() == 1 ? R.drawable.ic_v5_toggle_on : R.drawable.ic_v5_toggle_off);
            // Pinned shortcuts need API 26 or higher and a home tab type to form the shortcut id
            // from.
            boolean canPin = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && item.getHomeTab() != null;
            boolean pinned = canPin && ShortcutHelper.isShortcutPinned(ShortcutHelper.getShortcutId(item.getHomeTab()), context);
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift when the button is hidden.
            ivShortcut.setVisibility(canPin && !pinned ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
