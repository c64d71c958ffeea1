package items;

import java.util.ArrayList;
import java.util.Collections;

import app.promo.MoreHomeItem;
import homemodel.BannerItem;

/**
 * One server-defined group of the home tab: a titled box of banners and feature shortcuts. The
 * type says which kind of box shows it (banner, promo, game, video, news or shop).
 */
public class HomeSectionGroup {
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_PROMO = "promo";
    public static final String TYPE_GAME = "game";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_SHOP = "shop";

    private String id;
    private String title;
    private String link;
    private String type;
    private int position;
    private boolean hidden;
    private ArrayList<BannerItem> banners = new ArrayList<>();
    private ArrayList<MoreHomeItem> features = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public boolean isHidden() {
        return hidden;
    }

    public ArrayList<BannerItem> getBanners() {
        return banners;
    }

    public ArrayList<MoreHomeItem> getFeatures() {
        return features;
    }

    /** The slides of this group, which are its banners. */
    public ArrayList<BannerItem> getItems() {
        return banners == null ? new ArrayList<>() : banners;
    }

    /** Puts banners in their position order and features in their order; nulls go last. */
    public void sortItems() {
        if (banners != null) {
            Collections.sort(banners, (a, b) -> a == null ? (b == null ? 0 : 1)
                    : b == null ? -1 : Integer.compare(a.getPosition(), b.getPosition()));
        }
        if (features != null) {
            Collections.sort(features, (a, b) -> a == null ? (b == null ? 0 : 1)
                    : b == null ? -1 : Integer.compare(a.getOrder(), b.getOrder()));
        }
    }

    public boolean isBannerGroup() {
        return TYPE_BANNER.equals(type);
    }

    public boolean isPromoGroup() {
        return TYPE_PROMO.equals(type);
    }

    public boolean isGameGroup() {
        return TYPE_GAME.equals(type);
    }

    public boolean isVideoGroup() {
        return TYPE_VIDEO.equals(type);
    }

    public boolean isNewsGroup() {
        return TYPE_NEWS.equals(type);
    }

    public boolean isShopGroup() {
        return TYPE_SHOP.equals(type);
    }
}
