/*
 * Lists banner slides: a BannerItem, or a HomeItem whose type is 2, gets view type 1 and so a
 * SlideBannerDetailHolder on the slide banner detail layout, while any other item gets an empty
 * holder. Clicks reach each holder as a method reference to the listener's onBannerClick, or as
 * null when no listener was given.
 */
package app.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.module.tab_home.holder.SlideBannerDetailHolder;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;
import adapter.BaseRecyclerAdapter.BaseViewHolder;

import homelistener.HomeListener;

import homemodel.BannerItem;
import model.HomeItem;

public class SlideBannerDetailAdapter extends BaseRecyclerAdapter<BaseViewHolder, Object> {

    private final int viewType = 1;

    /**
     * Fixed at construction; a null listener leaves every created holder without a click callback.
     */
    private final HomeListener bannerListener;
    public SlideBannerDetailAdapter(Activity activity, HomeListener bannerListener) {
        super(activity);
        this.bannerListener = bannerListener;
    }

    private final int bannerViewType = 2;

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if(item instanceof BannerItem) {
            return viewType;
        }
        // A HomeItem of type 2 is shown as a slide just like a bare BannerItem: a HomeItem with
        // type 2 maps to 1, while one with type 5 maps to -1.
        if(item instanceof HomeItem && ((HomeItem) item).getType() == bannerViewType) {
            return viewType;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindItem(getItem(position), position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == this.viewType) {
            return new SlideBannerDetailHolder(inflater.inflate(R.layout.holder_tab_home_slide_banner_detail, parent, false), bannerListener == null ? null : bannerListener::onBannerClick);
        }
        // Builds the same holder type on the movie banner layout when the requested view type is
        // 2.
        if (viewType == bannerViewType) {
            return new SlideBannerDetailHolder(inflater.inflate(R.layout.holder_slider_banner_movie_detail, parent, false), bannerListener == null ? null : bannerListener::onBannerClick);
        }
        return new EmptyViewHolder(inflater, parent);
    }
}
