package events;

/**
 * Posted on the event bus once the server has accepted a comment on a feed, so that lists showing
 * comment counts can refresh.
 */
public class CommentPostedEvent {

    private final long postedAt;

    public CommentPostedEvent() {
        this.postedAt = System.currentTimeMillis();
    }

    public long getPostedAt() {
        return postedAt;
    }
}
