package app.share;

/** What a sheet offers to share: a link and the message that goes with it. */
public class ShareData {
    private final String link;
    private final String message;

    public ShareData(String link, String message) {
        this.link = link;
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }
}
