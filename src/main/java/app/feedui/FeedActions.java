package app.feedui;

import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;

import app.helper.FeedTypeChecker;
import app.helper.OnMediaClickHandler;

/**
 * Actions on a feed shown in a profile: open what the feed points to, or open the post's own
 * OnMedia detail page.
 */
public final class FeedActions {

    private FeedActions() {
    }

    /** Opens the feed's link: an app link in the app, a web link in the in-app browser. */
    public static void openFeedCenter(BaseSlidingFragmentActivity activity, FeedModelOnMedia feed) {
        FeedTypeChecker.openFeed(feed, activity);
    }

    /** Opens the OnMedia detail page of the post (its comments and likes). */
    public static void openPostInfo(BaseSlidingFragmentActivity activity, FeedModelOnMedia feed) {
        if (activity == null || feed == null) return;
        FeedContent content = feed.getFeedContent();
        if (content == null) return;
        String url = !TextUtils.isEmpty(content.getUrl()) ? content.getUrl() : content.getContentUrl();
        if (TextUtils.isEmpty(url)) return;
        new OnMediaClickHandler(activity).openOnMediaDetail(url, 0, 0, FeedModelOnMedia.ActionFrom.onmedia);
    }
}
