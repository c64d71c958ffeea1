package homemodel;

/**
 * One banner of the home tab, as sent by the server (or built locally with an image resource).
 */
public class BannerItem {
    private String id;
    private int position;
    private String link;
    private String title;
    private String imageUrl;
    private int imageResId;
    private boolean live;

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isLive() {
        return live;
    }
}
