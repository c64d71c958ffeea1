package homelistener;

import app.promo.MoreHomeItem;
import homemodel.FeatureItem;
import model.HomeItem;

/**
 * Clicks from the home tab boxes, handled by the home tab fragment.
 */
public interface HomeListener {
    void onSectionItemClick(HomeItem homeItem, int position);

    void onBannerClick(Object item, int position);

    void onOpenHome();

    void onMoreItemClick(MoreHomeItem menu, int position);

    void onQuickContactClick(FeatureItem item, int position);
}
