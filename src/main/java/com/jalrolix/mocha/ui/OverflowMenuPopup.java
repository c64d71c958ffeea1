/*
 * Shows a list menu of TextPayload entries beside an anchor view and reports the tapped entry to a
 * ViewItemListener. create inflates the layout and stores the context, anchor, items and listener,
 * sizing the popup from the screen's short side. show builds a fresh OverflowMenuAdapter and
 * ListView binding each time, then posts showAtLocation 80 ms later at the anchor's vertical
 * screen position against the right edge. A tap dismisses the popup first, then passes the row
 * view, the payload's data and its priority to the listener. The listener is read at tap time, so
 * setItemClickListener takes effect at once, while setMenuItems is only picked up by the next
 * show.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.ViewItemListener;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class OverflowMenuPopup extends PopupWindow {

    private ArrayList<TextPayload> menuItems;
    private OverflowMenuAdapter adapter = null;
    private ListView menuListView;
    private Context context;
    private View anchorView;
    private ViewItemListener itemClickListener = null;
    private Drawable backgroundDrawable;
    private View popupContentView;

    public OverflowMenuPopup(View contentView) {
        super(contentView);
    }

    private View buildContentView() {
        View contentView = getContentView();
        adapter = new OverflowMenuAdapter(context);
        adapter.setItems(menuItems);
        menuListView = contentView.findViewById(R.id.menu_listview);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the listener runs, so the listener never sees it
                // still on screen.
                dismiss();
                // The empty payload is kept only when parent is null; otherwise the adapter's item
                // at that position replaces it, and a null list entry is caught by the check
                // below.
                TextPayload payload = new TextPayload();
                if (parent != null) {
                    payload = (TextPayload) parent.getItemAtPosition(position);
                }
                if (itemClickListener != null && payload != null) {
                    itemClickListener.onViewClick(view, payload.getData(), payload.getPriority());
                }
            }
        });
        return contentView;
    }

    public static OverflowMenuPopup create(Context context, View view, ViewItemListener listener, ArrayList<TextPayload> menuItems) {
        View contentView;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_overflow_menu, null, false);
        OverflowMenuPopup popup = new OverflowMenuPopup(contentView);
        popup.context = context;
        popup.anchorView = view;
        popup.menuItems = menuItems;
        popup.itemClickListener = listener;
        // Width is half the screen's short side plus 40 px, e.g. 1080 gives 580 px; the
        // application context must be an ApplicationController or this cast throws.
        popup.setWidth(((ApplicationController) context.getApplicationContext()).getScreenShortSide() / 2 + 40);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Not focusable, so key events, including Back, keep going to the window underneath.
        popup.setFocusable(false);

        popup.setOutsideTouchable(true);
        popup.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.transparent);
        popup.setBackgroundDrawable(popup.backgroundDrawable);

        return popup;
    }

    @Override
    public void dismiss() {
        backgroundDrawable = null;
        super.dismiss();
    }

    public void setItemClickListener(ViewItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMenuItems(ArrayList<TextPayload> menuItems) {
        this.menuItems = menuItems;
    }

    public void show() {
        popupContentView = buildContentView();
        setContentView(popupContentView);
        // Set before showing, because the animation style only applies at the moment the popup is
        // shown.
        setAnimationStyle(R.style.AnimationOverFlow);
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // location[1] is the anchor's top on screen, so with TOP|RIGHT the menu's top edge
                // lines up with the anchor's top at the right edge, e.g. an anchor at y=200 puts
                // the menu at y=200.
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 0, location[1]);
            }
        }, 80);
    }

    /**
     * Binds each TextPayload to a row holding its text and an optional icon.
     */
    protected static class OverflowMenuAdapter extends BaseAdapter {
        private final Context context;
        private final LayoutInflater inflater;
        private ArrayList<TextPayload> items = new ArrayList<>();

        public OverflowMenuAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Keeps the caller's list reference, so getCount and getItem read that same list.
         */
        public void setItems(ArrayList<TextPayload> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the item's priority, or -1 for a null entry.
            TextPayload item = (TextPayload) getItem(position);
            if (item != null) {
                return item.getPriority();
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextPayload item = (TextPayload) getItem(position);

            // Only inflates a row when no recycled view is offered; recycled rows are rebound
            // below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_overflow_menu, parent, false);
            }

            TextView itemName = convertView.findViewById(R.id.item_overflow_menu_text);
            ImageView imageView = convertView.findViewById(R.id.item_overflow_menu_icon);
            itemName.setText(item.getText());
            // getEnd is used as a drawable resource id, and -1 means no icon; the icon is hidden
            // explicitly because a recycled row may still show an earlier item's icon.
            if (item.getEnd() != -1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(item.getEnd());
            } else {
                imageView.setVisibility(View.GONE);
            }

            // Each row view carries its bound item as its tag.
            convertView.setTag(item);

            return convertView;
        }
    }
}
