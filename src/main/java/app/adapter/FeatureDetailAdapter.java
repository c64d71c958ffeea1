/*
 * Turns a mixed list into feature cards: getItemViewType gives each MoreHomeItem type 1,
 * onCreateViewHolder builds a FeatureDetailHolder for that type and an EmptyViewHolder for any
 * other, and onBindViewHolder hands the item at the position to whichever holder was made.
 */
package app.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.module.tab_home.holder.FeatureDetailHolder;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;
import adapter.BaseRecyclerAdapter.BaseViewHolder;

import app.promo.MoreHomeItem;

import homelistener.HomeListener;

public class FeatureDetailAdapter extends BaseRecyclerAdapter<BaseViewHolder, Object> {
    private final int viewType = 1;
    /**
     * Passed as given to every FeatureDetailHolder this adapter creates, so a null here reaches
     * the holders as null.
     */
    private final HomeListener listener;

    public FeatureDetailAdapter(Activity activity, HomeListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Any other object, null included, yields -1, which onCreateViewHolder turns into an empty
        // holder.
        if(item instanceof MoreHomeItem) {
            return viewType;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if(holder instanceof FeatureDetailHolder) {
            holder.bindItem(getItem(position), position);
        } else {
            holder.bindItem(getItem(position), position);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == this.viewType) {
            return new FeatureDetailHolder(inflater.inflate(R.layout.holder_tab_home_feature_detail, parent, false), listener);
        }
        return new EmptyViewHolder(inflater, parent);
    }
}
