/*
 * Lists a mix of Contact objects and plain String entries, picking the holder from each item's
 * runtime class. Contacts get view type 1 and a ContactDetailHolder, and Strings get type 2 and a
 * NonContactDetailHolder. Anything else, including null, gets -1 and an EmptyViewHolder. Both real
 * holders receive the listener held here, and each row is filled by bindItem with the raw item.
 */
package melrotor.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import adapter.BaseRecyclerAdapter;
import adapter.BaseRecyclerAdapter.BaseViewHolder;
import adapter.BaseRecyclerAdapter.EmptyViewHolder;

import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.module.melrotor.holder.ContactDetailHolder;
import com.jalrolix.mocha.module.melrotor.holder.NonContactDetailHolder;
import com.jalrolix.mocha35.R;

import app.listener.ContactActionListener;

public class InviteContactAdapter extends BaseRecyclerAdapter<BaseViewHolder, Object> {
    /**
     * Read only when a holder is created, so setListener must run before rows are first laid out;
     * holders already built keep the old value.
     */
    private ContactActionListener listener;

    public InviteContactAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof Contact) {
            return 1;
        }
        if (item instanceof String) {
            return 2;
        }
        return -1;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ContactDetailHolder(inflater.inflate(R.layout.holder_suggest_user_mvt_dc, parent, false), activity, this.listener);
        }
        if (viewType == 2) {
            return new NonContactDetailHolder(inflater.inflate(R.layout.holder_invite_non_contact_mvt_dc, parent, false), this.listener);
        }
        return new EmptyViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindItem(getItem(position), position);
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }
}
