/*
 * Lists CommissionItem rows as suggestions. Non-null items get view type 1 and a
 * SuggestDataDetailHolder built with the activity and the contact action listener, while null
 * items get -1 and an EmptyViewHolder. Each row is filled through the holder's bindItem with the
 * item and its position.
 */
package melrotor.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import adapter.BaseRecyclerAdapter;
import adapter.BaseRecyclerAdapter.BaseViewHolder;
import adapter.BaseRecyclerAdapter.EmptyViewHolder;

import com.jalrolix.mocha.module.melrotor.holder.SuggestDataDetailHolder;
import com.jalrolix.mocha35.R;

import app.listener.ContactActionListener;
import app.response.CommissionItem;

public class SuggestDataAdapter extends BaseRecyclerAdapter<BaseViewHolder, CommissionItem> {
    /**
     * Handed to each holder only at creation, so setListener must be called before the list first
     * lays out; holders built earlier keep the previous listener.
     */
    private ContactActionListener listener;

    public SuggestDataAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        CommissionItem item = getItem(position);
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
            return new SuggestDataDetailHolder(inflater.inflate(R.layout.holder_suggest_data_mvt_dc, parent, false), activity, this.listener);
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
