/*
 * Receives taps on a FeedModelOnMedia item, each routed to its own method for media, links,
 * movies, content, video or opening, plus a raw link string. Three nested single-method interfaces
 * separately deliver loaded REST models.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedContent;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.RestAllNotifyModel;

public interface FeedCallback {
    void onPlayMedia(FeedModelOnMedia model);
    void onOpenLink(FeedModelOnMedia model);
    void onFeedLinkClick(String link);
    void onFeedOpen(FeedModelOnMedia model);
    void onOpenMovie(FeedModelOnMedia model);
    void onOpenContent(FeedModelOnMedia model);
    void onPlayVideo(FeedModelOnMedia model);

    /**
     * Delivers a loaded RestAllFeedsModel; having one method, it can be given as a lambda.
     */
    interface FeedsLoadCallback {
        void onFeedsLoaded(RestAllFeedsModel notifyModel);
    }

    /**
     * Delivers a loaded RestAllFeedContent.
     */
    interface ContentLoadCallback {
        void onContentLoaded(RestAllFeedContent content);
    }

    /**
     * Delivers a loaded RestAllNotifyModel.
     */
    interface NotifyLoadCallback {
        void onNotifyLoaded(RestAllNotifyModel model);
    }
}
