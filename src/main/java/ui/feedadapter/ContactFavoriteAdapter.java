/*
 * Feeds a RecyclerView with contacts using one view type; each row is inflated from
 * holder_contact_favorite and bound by a ContactAvatarHolder. The click listener is attached once,
 * when the holder is created. Binding passes the contact and its position so the holder can report
 * clicks. The list is the caller's object, held by reference rather than copied.
 */
package ui.feedadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;

import com.jalrolix.mocha.app.ApplicationController;
import app.chat.threads.ClickableViewHolder;
import app.contact.ui.ContactAvatarHolder;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

/**
 * Shows a list of contacts as avatars.
 */
public class ContactFavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ApplicationController appController;
    private ItemClickListener listener;
    private ArrayList<Contact> items;

    public ContactFavoriteAdapter(ApplicationController appController, ArrayList<Contact> items,
                                  ItemClickListener listener) {
        this.appController = appController;
        this.inflater = LayoutInflater.from(appController);
        this.items = items;
        this.listener = listener;
    }

    public Object getItem(int position) {
        // No bounds or null check here. RecyclerView only asks for positions below getItemCount,
        // which is 0 when items is null.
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
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = getItem(position);
        // The cast holds because onCreateViewHolder always builds a ContactAvatarHolder.
        ContactAvatarHolder mHolder = (ContactAvatarHolder) holder;
        mHolder.bind(data);
        // Click handling is set up again on every bind, so a recycled row reports its current
        // position and contact.
        mHolder.setupClickListeners(position, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_contact_favorite, parent, false);
        ClickableViewHolder holder = new ContactAvatarHolder(v, appController);
        // The listener is given to each holder once at creation, not on each bind.
        holder.setListener(listener);
        return holder;
    }
}
