/*
 * Displays promotion detail rows of a single kind. Any non-null item is view type 2 and is built
 * as a PromotionDetailHolder with the activity and the detailData listener, while null gives type
 * 0 and an EmptyViewHolder. Each row is filled by passing the item and its position to bindItem.
 */
package melrotor.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import adapter.BaseRecyclerAdapter;
import adapter.BaseRecyclerAdapter.BaseViewHolder;
import adapter.BaseRecyclerAdapter.EmptyViewHolder;

import com.jalrolix.mocha.module.melrotor.holder.PromotionDetailHolder;
import com.jalrolix.mocha35.R;

import app.listener.ItemActionListener;

public class PromotionDetailAdapter extends BaseRecyclerAdapter<BaseViewHolder, Object> {

    /**
     * Read only inside onCreateViewHolder, so setDetailData must come before the first layout;
     * later calls do not reach holders already created.
     */
    private ItemActionListener detailData;

    public PromotionDetailAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item != null) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindItem(getItem(position), position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new PromotionDetailHolder(activity, inflater.inflate(R.layout.holder_promotion_detail_mvt, parent, false), detailData);
        }
        return new EmptyViewHolder(inflater, parent);
    }

    public void setDetailData(ItemActionListener detailData) {
        this.detailData = detailData;
    }
}
