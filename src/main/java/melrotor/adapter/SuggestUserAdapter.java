/*
 * Lists Contact entries with one holder type. Each non-null Contact is view type 1 and becomes a
 * ContactDetailHolder using the holder_suggest_user_mvt_dc layout, the activity and the listener.
 * A null entry becomes type -1 and an EmptyViewHolder. Binding hands the Contact and its position
 * to bindItem.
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
import com.jalrolix.mocha35.R;

import app.listener.ContactActionListener;

public class SuggestUserAdapter extends BaseRecyclerAdapter<BaseViewHolder, Contact> {
    /**
     * Passed to each ContactDetailHolder only when it is created, so setListener must precede the
     * first layout; holders already built keep the earlier listener.
     */
    private ContactActionListener listener;

    public SuggestUserAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        Contact item = getItem(position);
        if (item != null) {
            return 1;
        } else {
            return -1;
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ContactDetailHolder(inflater.inflate(R.layout.holder_suggest_user_mvt_dc, parent, false), activity, this.listener);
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
