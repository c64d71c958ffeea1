/*
 * Shows a list of official accounts in a RecyclerView, using one of two row kinds chosen by each
 * account's official type. An account whose type is -2 becomes a divider row, which is never bound
 * and never wired for clicks. Every other account becomes a suggestion row that is bound to the
 * account and, when an item listener is set, wired for clicks. The -2 check appears in both
 * getItemViewType and onBindViewHolder, so the two must stay in agreement or a holder is cast to
 * the wrong class.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.threads.ClickableViewHolder;
import app.contact.ui.SuggestHolder;
import listener.ItemClickListener;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final Context context;
    private ArrayList<OfficialAccount> items;
    private ItemClickListener listener;

    public ContactAdapter(Context context, ArrayList<OfficialAccount> listAdapter) {

        this.context = context;
        this.items = listAdapter;
        this.inflater = LayoutInflater.from(context);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so a row's id changes whenever rows shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).getOfficialType() == -2) return 1;
        return 0;
    }

    /**
     * Replaces the list reference only; the RecyclerView is not notified here, and a null list
     * reads as zero rows.
     */
    public void setItems(ArrayList<OfficialAccount> items) {
        this.items = items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items.get(position).getOfficialType() == -2) {
            ClickableViewHolder clickableViewHolder = (ClickableViewHolder) holder;
            clickableViewHolder.bind(getItem(position));
            return;
        }
        SuggestHolder viewHolder = (SuggestHolder) holder;
        // setupClickListeners runs only if a listener is set at bind time. The holder's own
        // listener was given only if one existed when the holder was created.
        if (listener != null) {
            viewHolder.setupClickListeners(position, getItem(position));
        }
        viewHolder.bind(getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 1 comes from getItemViewType for official type -2. Its holder's bind is empty, so
        // the divider layout shows exactly as inflated.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.holder_fake_divider, parent, false);
            viewHolder = new ClickableViewHolder(v) {
                @Override
                public void bind(Object object) {

                }
            };
            return viewHolder;
        }
        View v = inflater.inflate(R.layout.holder_official, parent, false);
        viewHolder = new SuggestHolder(v, context, null, true);
        if (listener != null) {
            ((ClickableViewHolder) viewHolder).setListener(listener);
        }
        return viewHolder;
    }


}
