/*
 * Shows a list of text rows, each with an optional icon, from a list of TextPayload items in a
 * RecyclerView. Every row uses one layout and one holder type, IconViewHolder, whose bind() fills
 * the text and decides whether the icon shows. The click listener is stored on the adapter and
 * handed to each holder when it is created, and onBindViewHolder() gives each holder its position
 * and item before binding. A null list counts as empty.
 */
package app.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ContactRecyclerAdapter;

import app.chat.threads.ClickableViewHolder;
import listener.ItemClickListener;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ContactRecyclerAdapter.class.getSimpleName();
    /**
     * The inflater comes from the application context via the system service, not from the parent
     * view's context.
     */
    private final LayoutInflater inflater = (LayoutInflater) ApplicationController.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private final ArrayList<TextPayload> items;
    private ItemClickListener clickListener;

    public MenuAdapter(ArrayList<TextPayload> items) {
        this.items = items;
    }

    public Object getItem(int i) {
        // Returns null when the list is null or the index is at or past its end.
        return items != null && items.size() > i ? items.get(i) : null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        // Ids are the plain positions, so they change when items move.
        return i;
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        // Same as setClickListener().
        setClickListener(clickListener);
    }

    public void setClickListener(ItemClickListener clickListener) {
        // The listener reaches a holder only in onCreateViewHolder(), so it must be set before
        // holders are created; holders created earlier keep the listener they had.
        this.clickListener = clickListener;
    }

    /**
     * Both casts hold because onCreateViewHolder() only ever creates IconViewHolder; click setup
     * receives the position and item before the views are filled.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LogHelper.logDebug(TAG, "onBindViewHolder: " + position);
        ((ClickableViewHolder) holder).setupClickListeners(position, getItem(position));
        ((IconViewHolder) holder).bind(getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogHelper.logDebug(TAG, "onCreateViewHolder");
        final View view = inflater.inflate(R.layout.holder_bottom_sheet_menu, parent, false);
        final ClickableViewHolder viewHolder = new IconViewHolder(view);
        viewHolder.setListener(clickListener);
        return viewHolder;
    }

    /**
     * Row holder that fills one text view and one optional icon from a TextPayload.
     */
    private class IconViewHolder extends ClickableViewHolder {

        private final AppCompatImageView icon;
        private final TextView text;

        private TextPayload item;

        public IconViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.bottom_sheet_holder_icon);
            text = view.findViewById(R.id.bottom_sheet_holder_text);
        }

        @Override
        public void bind(Object obj) {
            item = (TextPayload) obj;
            text.setText(item.getText());
            // A value of -1 from getEnd() means no icon and hides it; any other value is used as a
            // drawable resource id.
            if (item.getEnd() != -1) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(item.getEnd());
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }
}
