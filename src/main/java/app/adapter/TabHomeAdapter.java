/*
 * Builds the rows of the home tab from HomeItems, each row's view type being the item's own type.
 * onCreateViewHolder maps type 2 to the banner box, 3 to the feature box, 4 to the quick-contact
 * box and 5 through 10 to one shared content-box holder, logging and falling back to an empty
 * holder for any other type. Every box holder gets the activity and the listener when it is
 * created, so setListener has to be called before the list first lays out its rows.
 */
package app.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.module.tab_home.holder.BoxContentHolder;
import com.jalrolix.mocha.module.tab_home.holder.FeatureHolder;
import com.jalrolix.mocha.module.tab_home.holder.QuickContactHolder;
import com.jalrolix.mocha.module.tab_home.holder.SlideBannerHolder;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;
import adapter.BaseRecyclerAdapter.BaseViewHolder;

import app.util3.LogHelper;

import homelistener.HomeListener;

import model.HomeItem;

public class TabHomeAdapter extends BaseRecyclerAdapter<BaseViewHolder, HomeItem> {
    /**
     * Read only when a holder is created; changing it later does not reach holders already built.
     */
    private HomeListener listener;
    public TabHomeAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        HomeItem item = getItem(position);
        // A null entry gets -1, which lands in the default case and becomes an empty row.
        if(item != null) {
            return item.getType();
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        HomeItem item = getItem(position);
        LogHelper.logDebug(logTag, "onBindViewHolder position:" + position + ", item: " + item);
        holder.bindItem(item, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            // banner box
            case 2:
                return new SlideBannerHolder(inflater.inflate(R.layout.holder_box_banner_tab_home, parent, false), activity, listener, false);
            // feature box
            case 3:
                return new FeatureHolder(inflater.inflate(R.layout.holder_box_feature_tab_home, parent, false), activity, listener);
            // quick contact box
            case 4:
                return new QuickContactHolder(inflater.inflate(R.layout.holder_box_contact_tab_home, parent, false), activity, listener);

            // content boxes
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // Types 5 to 10 share one layout and holder; the holder is not told the view type,
                // so it sees only the bound HomeItem and its position.
                return new BoxContentHolder(inflater.inflate(R.layout.holder_box_content_tab_home, parent, false), activity, listener);
            default:
                LogHelper.logDebug(logTag, "onCreateViewHolder other viewType: " + viewType);
                return new EmptyViewHolder(inflater, parent);
        }
    }

    public void setListener(HomeListener listener) {
        this.listener = listener;
    }
}
