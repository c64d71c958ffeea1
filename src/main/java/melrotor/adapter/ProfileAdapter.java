/*
 * Builds a profile screen from a heterogeneous list, mapping each item's class to a section
 * holder. AccountInfo, DataPlusSection, PromoSection and HotSection become view types 1 to 4.
 * onCreateViewHolder turns those types into HeaderProfileHolder, MoreDataHolder, UtilitiesHolder
 * and PromotionHolder, and every one of them gets the same extraData listener. Each row is then
 * filled by the holder's bindItem.
 */
package melrotor.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import adapter.BaseRecyclerAdapter;
import adapter.BaseRecyclerAdapter.BaseViewHolder;
import adapter.BaseRecyclerAdapter.EmptyViewHolder;

import com.jalrolix.mocha.module.melrotor.holder.HeaderProfileHolder;
import com.jalrolix.mocha.module.melrotor.holder.MoreDataHolder;
import com.jalrolix.mocha.module.melrotor.holder.PromotionHolder;
import com.jalrolix.mocha.module.melrotor.holder.UtilitiesHolder;
import com.jalrolix.mocha35.R;

import app.listener.ItemActionListener;
import app.response.AccountInfo;
import app.response.DataPlusSection;
import app.response.HotSection;
import app.response.PromoSection;

public class ProfileAdapter extends BaseRecyclerAdapter<BaseViewHolder, Object> {
    /**
     * Captured by each holder when it is created, so setExtraData has to be called before the
     * first layout for the sections to receive it.
     */
    private ItemActionListener extraData;

    public ProfileAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof AccountInfo) {
            return 1;
        }
        if (item instanceof DataPlusSection) {
            return 2;
        }

        if (item instanceof PromoSection) {
            return 3;
        }

        if (item instanceof HotSection) {
            return 4;
        }
        // Null or any other class falls through to type 0, which no switch case handles, so that
        // row renders as an EmptyViewHolder.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindItem(getItem(position), position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // For example, a list of [AccountInfo, PromoSection] yields types 1 and 3, giving a
        // HeaderProfileHolder row followed by a UtilitiesHolder row.
        switch (viewType) {
            case 1:return new HeaderProfileHolder(inflater.inflate(R.layout.holder_header_profile_mvt, parent, false), extraData);
            case 2:return new MoreDataHolder(activity, inflater.inflate(R.layout.holder_more_data_mvt, parent, false), extraData);
            case 3:return new UtilitiesHolder(inflater.inflate(R.layout.holder_utilities_mvt, parent, false), extraData);
            case 4:return new PromotionHolder(activity, inflater.inflate(R.layout.holder_promotion_mvt, parent, false), extraData);
        }
        return new EmptyViewHolder(inflater, parent);
    }

    public void setExtraData(ItemActionListener extraData) {
        this.extraData = extraData;
    }
}
