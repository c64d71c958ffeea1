package app.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.module.tab_home.holder.FeatureDetailHolder;
import com.jalrolix.mocha.module.tab_home.holder.QuickContactDetailHolder;
import com.jalrolix.mocha.module.tab_home.holder.SlideBannerDetailHolder;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;
import adapter.BaseRecyclerAdapter.BaseViewHolder;

import app.util3.LogHelper;

import homelistener.HomeListener;

import homemodel.FeatureItem;
import model.HomeItem;

/**
 * Base for home tab adapters: the items of a box, its quick contacts, banners and features (the
 * forced types); subclasses add the boxes, and any other item gets an empty holder.
 */
public class BaseTabHomeAdapter extends BaseRecyclerAdapter<BaseViewHolder, Object> {
    protected HomeListener listener;
    public BaseTabHomeAdapter(Activity activity) {
        super(activity);
    }

    /**
     * -1 means no forced type, so each item's own type is used.
     */
    private int forcedViewType = -1;

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // a forced box type maps every item to that box's item type
        if(forcedViewType == 12) {
            return 13;
        }
        if(forcedViewType == 18) {
            return 19;
        }
        if(forcedViewType == 15) {
            return 16;
        }
        if(forcedViewType == 21) {
            return 22;
        }
        if(forcedViewType == 27) {
            return 28;
        }
        if(forcedViewType == 29) {
            return 30;
        }
        if(forcedViewType == 24) {
            return 25;
        }
        if(item instanceof HomeItem) {
            return ((HomeItem) item).getType();
        }
        if(item instanceof FeatureItem) {
            // FeatureItem entries always use type 4.
            return 4;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        Object item = getItem(position);
        LogHelper.logDebug(logTag, "onBindViewHolder position:" + position + ", item: " + item);
        holder.bindItem(item, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            // a quick contact, a FeatureItem of the quick-contact box
            case 4:
                return new QuickContactDetailHolder(inflater.inflate(R.layout.holder_tab_home_quick_contact_detail, parent, false), listener);
            // a box's banner, a HomeItem that wraps it
            case 11:
            case 14:
            case 17:
            case 20:
            case 23:
            case 26:
                return new SlideBannerDetailHolder(inflater.inflate(R.layout.holder_tab_home_slide_banner_detail, parent, false),
                        listener == null ? null : listener::onBannerClick);
            // a box's feature, by the forced types above
            case 13:
            case 16:
            case 19:
            case 22:
            case 25:
            case 28:
            case 30:
                return new FeatureDetailHolder(inflater.inflate(R.layout.holder_tab_home_feature_detail, parent, false), listener);
            default:
                return new EmptyViewHolder(inflater, parent);
        }
    }

    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    /**
     * Pass -1 to go back to per-item types.
     */
    public void setForcedViewType(int forcedViewType) {
        this.forcedViewType = forcedViewType;
    }
}
