package app.feed.model;

import java.io.Serializable;

/**
 * Serializable video record. Only subtitle can change after construction; duration is an int whose
 * unit is set by the caller.
 */
public class VideoEntry implements Serializable {

    private final String title;
    private final int duration;
    private String subtitle;
    private final String videoId;

    public VideoEntry(String videoId, String title, int duration) {
        this.videoId = videoId;
        this.title = title;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /** The deeplink url, as AvnoManager stores it in title. */
    public String getLink() {
        return title;
    }

    /** "state_button": 0 filled, 1 outlined, 2 disabled. */
    public int getState() {
        return duration;
    }

    /** The button label ("label"), as AvnoManager stores it in videoId. */
    public String getLabel() {
        return videoId;
    }
}
