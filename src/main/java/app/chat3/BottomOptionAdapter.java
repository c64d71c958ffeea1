/*
 * Shows a list of icon-and-label options in a RecyclerView. Every row uses the same layout and an
 * OptionViewHolder. The holder reads its icon resource and its text from a TextPayload. All
 * holders report clicks to the one ItemClickListener given to the constructor.
 */
package app.chat3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.threads.ClickableViewHolder;

import listener.ItemClickListener;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class BottomOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * May be replaced by a caller-supplied list, including null. getItemCount treats null as
     * empty.
     */
    private ArrayList<TextPayload> items = new ArrayList<>();
    private final ItemClickListener listener;

    private class OptionViewHolder extends ClickableViewHolder {
        private TextPayload option;
        private final ImageView iconView;
        private final TextView labelView;

        public OptionViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.holder_bottom_chat_option_icon);
            labelView = itemView.findViewById(R.id.holder_bottom_chat_option_label);
        }

        @Override
        public void bind(Object object) {
            this.option = (TextPayload) object;

            // The payload's getEnd value is used as a drawable resource id, so it must refer to a
            // valid image resource.
            iconView.setImageResource(option.getEnd());
            labelView.setText(option.getText());
            // Registers the click handling on the row with the bound payload, so a click reports
            // this item and not the one a recycled holder showed before.
            setupClickListeners(-1, object);
        }
    }

    public BottomOptionAdapter(ApplicationController application, ItemClickListener listener) {
        this.inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Swaps in the list as given, without notifying the adapter. The caller has to call a notify
     * method afterwards for the change to show.
     */
    public void setItems(ArrayList<TextPayload> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClickableViewHolder clickableHolder = (ClickableViewHolder) holder;
        // Every holder comes from onCreateViewHolder as an OptionViewHolder, so the cast to
        // ClickableViewHolder holds.
        clickableHolder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_bottom_chat_option, parent, false);
        OptionViewHolder viewHolder = new OptionViewHolder(view);
        // The listener is attached once when the holder is created. Binding only changes the data
        // the holder reports.
        viewHolder.setListener(listener);
        return viewHolder;
    }
}
