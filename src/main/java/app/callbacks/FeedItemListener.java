/*
 * Receives user taps on a feed item. Most methods take the FeedModelOnMedia and user actions take
 * a UserInfo. Some also add a comment id, a market tag, an anchor View or an integer index.
 */
package app.callbacks;

import android.view.View;

import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;

public interface FeedItemListener {
    void onUserOpen(UserInfo userInfo);

    /**
     * Passes a commentId string alongside the feed item.
     */
    void onClickDeeplink(FeedModelOnMedia feedModelOnMedia, String commentId);

    void onUserFollow(UserInfo userInfo);

    void onClickComment(FeedModelOnMedia feedModelOnMedia);

    void onClickLike(FeedModelOnMedia feedModelOnMedia);

    void onClickMoreOption(FeedModelOnMedia feedModelOnMedia);

    void onClickMediaItem(FeedModelOnMedia feedModelOnMedia);

    void onClickOpenMarket(FeedModelOnMedia feedModelOnMedia, String tag);

    void onDeleteFeed(FeedModelOnMedia feedModelOnMedia);

    void onLongClickStatus(FeedModelOnMedia feedModelOnMedia);

    void onClickShare(FeedModelOnMedia feedModelOnMedia);

    /**
     * Also passes the View the action was raised on, as anchorView.
     */
    void onClickFeedAction(View anchorView, FeedModelOnMedia feedModelOnMedia);

    void onImageClick(FeedModelOnMedia feedModelOnMedia, int index);
}
