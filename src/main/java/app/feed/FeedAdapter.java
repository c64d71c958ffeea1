/*
 * Feeds a RecyclerView from a list of feed models by mapping each entry to an integer view type,
 * creating a holder and layout for that type, and binding the entry to it. getItemViewType reads
 * the entry's content item type, subtype and image count and checks rules in a fixed order, so the
 * first match wins. onCreateViewHolder turns that number into one of five specific layouts or the
 * default one. onBindViewHolder then gives the same entry and the two shared listeners to the
 * holder. The list is held by reference and can be swapped with setItems, which does not notify
 * the RecyclerView itself.
 */
package app.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.holder.onmedia.feeds.BannerFeedHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.FeedContentHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.FeedSuggestFriendHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaAlbumHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaSingleImageHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaFeedHolder;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.util3.LogHelper;

import app.callbacks.FeedItemListener;

import app.helper.FeedTypeChecker;

import app.onmedia.feedholder.DefaultFeedHolder;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag used by the LogHelper.d calls in onCreateViewHolder.
     */
    private static final String tag = "FeedAdapter";

    /**
     * Taken from the application's system service in the constructor and reused for every holder
     * layout this adapter inflates.
     */
    private final LayoutInflater inflater;
    private final ApplicationController application;
    /**
     * Held by reference, not copied, and may be null; getItemCount and getItem then treat the feed
     * as empty.
     */
    private ArrayList<FeedModelOnMedia> items;
    /**
     * Set on every OnMediaFeedHolder each time it is bound, so all rows share this listener and
     * the tag click listener below.
     */
    private final FeedItemListener actionListener;
    private final TagMocha.OnClickTag tagClickListener;

    @Nullable
    private BaseSlidingFragmentActivity activity;

    /**
     * The list may be null; the two listeners are only stored here and are attached to holders
     * later, during binding.
     */
    public FeedAdapter(ApplicationController application,
                       ArrayList<FeedModelOnMedia> items,
                       FeedItemListener actionListener,
                       TagMocha.OnClickTag tagClickListener) {
        this.application = application;
        this.items = items;
        this.actionListener = actionListener;
        this.tagClickListener = tagClickListener;
        inflater = (LayoutInflater) application.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null instead of throwing for a null list or a position outside 0..size-1; for
     * example, position 5 in a five-item list gives null.
     */
    public Object getItem(int position) {
        if (items == null || items.size() <= position || position < 0) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    // View types: 3 header, 4 content, 5 total, 6 single image, 7 album, 8 make friend,
    // 9 banner, 10 link, 11 video, 12 suggestion, 0 default
    @Override
    public int getItemViewType(int position) {
        // A null result, from an out-of-range position, fails the instanceof check and drops
        // straight to the default type 0 at the end.
        Object item = getItem(position);
        if (item instanceof FeedModelOnMedia) {
            FeedModelOnMedia feedModelOnMedia = (FeedModelOnMedia) getItem(position);
            // Entries without feed content cannot be classified, so they get the default type.
            if (feedModelOnMedia == null || feedModelOnMedia.getFeedContent() == null) {
                return 0;
            }
            String itemType = feedModelOnMedia.getFeedContent().getItemType();
            String itemSubType = feedModelOnMedia.getFeedContent().getItemSubType();
            boolean isHeaderItem = FeedTypeChecker.isHeaderItem(feedModelOnMedia);
            // The header check runs before every item-type rule, so a header entry gets 3 whatever
            // its item type is.
            if (isHeaderItem) {
                return 3;
            }
            // Text-like items. A social item counts here only with a link or status subtype, so a
            // social_image item moves on to the image-count rules below.
            if ("image".equals(itemType) ||
                    "news".equals(itemType) ||
                    "audio".equals(itemType) ||
                    "profile_status".equals(itemType) ||
                    ("social".equals(itemType) &&
                            ("social_link".equals(itemSubType) ||
                                    "social_status".equals(itemSubType)))) {
                return 4;
            }
            if ("total".equals(itemType)) {
                return 5;
            }
            // Avatars and covers are single images whatever their list size. A profile_album or
            // social_image counts as single only with exactly one image, for example a
            // social_image with one entry in getListImage gives 6.
            if ("profile_avatar".equals(itemType) ||
                    "profile_cover".equals(itemType) ||
                    ("profile_album".equals(itemType) && feedModelOnMedia.getFeedContent().getListImage().size() == 1) ||
                    ("social".equals(itemType) &&
                            "social_image".equals(itemSubType) &&
                            feedModelOnMedia.getFeedContent().getListImage().size() == 1)) {
                return 6;
            }
            // Same item types with two or more images become albums. One with an empty image list
            // matches neither this rule nor the one above, so it goes on to the later checks and
            // usually ends at 0.
            if (("profile_album".equals(itemType) && feedModelOnMedia.getFeedContent().getListImage().size() > 1) ||
                    ("social".equals(itemType) &&
                            "social_image".equals(itemSubType) &&
                            feedModelOnMedia.getFeedContent().getListImage().size() > 1)) {
                return 7;
            }
            if ("make_friend".equals(itemType)) {
                return 8;
            }
            if ("banner".equals(itemType)) {
                return 9;
            }
            // The remaining categories come from FeedTypeChecker and are tested in the order link,
            // video, suggestion, so an entry that matches more than one gets the earlier type.
            boolean isLinkItem = FeedTypeChecker.isLinkItem(feedModelOnMedia);
            if (isLinkItem) {
                return 10;
            }
            boolean isVideoItem = FeedTypeChecker.isVideoItem(feedModelOnMedia);
            if (isVideoItem) {
                return 11;
            }
            boolean isSuggestItem = FeedTypeChecker.isSuggestionItem(feedModelOnMedia);
            if (isSuggestItem) {
                return 12;
            }
        }
        // Reached when no rule matched, including the null-entry and non-model cases.
        return 0;
    }

    public void setActivity(@Nullable BaseSlidingFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Only replaces the reference. The caller has to notify the adapter afterwards, or the
     * RecyclerView keeps showing the old rows.
     */
    public void setItems(ArrayList<FeedModelOnMedia> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder mHolder, int mPosition) {
        // The type is recomputed from the entry now at this position, using the same rules that
        // chose the holder.
        int viewType = getItemViewType(mPosition);
        // May be null for an out-of-range position; the holder receives it as it is.
        FeedModelOnMedia item = (FeedModelOnMedia) getItem(mPosition);
        // Only OnMediaFeedHolder instances are bound. Both listeners are set again on every bind,
        // so a recycled holder always carries this adapter's current listeners.
        if (mHolder instanceof OnMediaFeedHolder) {
            OnMediaFeedHolder holder = (OnMediaFeedHolder) mHolder;
            holder.setOnClickTag(tagClickListener);
            holder.setListener(actionListener);
            // Types 3 through 12 all call bind in the same way. Type 0, or any other value, leaves
            // the holder unbound, although its listeners were already set above.
            switch (viewType) {
                case 3:
                    holder.bind(item);
                    break;
                case 4:
                    holder.bind(item);
                    break;
                case 5:
                    holder.bind(item);
                    break;
                case 6:
                    holder.bind(item);
                    break;
                case 7:
                    holder.bind(item);
                    break;
                case 8:
                    holder.bind(item);
                    break;
                case 9:
                    holder.bind(item);
                    break;
                case 10:
                    holder.bind(item);
                    break;
                case 11:
                    holder.bind(item);
                    break;
                case 12:
                    holder.bind(item);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup mViewGroup, int viewType) {
        LogHelper.d(tag, "Create view holder viewType: " + viewType);
        OnMediaFeedHolder holder;
        View mView;
        // Only types 5 to 9 have a layout of their own. Types 0, 3, 4, 10, 11 and 12 all inflate
        // the default layout with DefaultFeedHolder.
        switch (viewType) {
            case 5: {
                // Inflated with attachToRoot false so the RecyclerView attaches the view itself,
                // while the parent still supplies the layout params.
                mView = inflater.inflate(R.layout.holder_onmedia_feeds_total, mViewGroup, false);
                holder = new FeedContentHolder(mView, application);
                break;
            }
            case 6: {
                mView = inflater.inflate(R.layout.holder_onmedia_feeds_image_single, mViewGroup, false);
                holder = new OnMediaSingleImageHolder(mView, application);
                // Single-image and default holders also call findMediaViews; the album and
                // suggest-friend holders call only findViews, and the total and banner holders call
                // neither here.
                holder.findViews(mView);
                holder.findMediaViews(mView);
                break;
            }
            case 7: {
                mView = inflater.inflate(R.layout.holder_onmedia_feeds_image_album, mViewGroup, false);
                holder = new OnMediaAlbumHolder(mView, application);
                holder.findViews(mView);
                break;
            }
            case 8: {
                mView = inflater.inflate(R.layout.holder_onmedia_feeds_suggest_friend, mViewGroup, false);
                holder = new FeedSuggestFriendHolder(mView, application);
                holder.findViews(mView);
                break;
            }
            case 9: {
                mView = inflater.inflate(R.layout.holder_onmedia_feeds_banner, mViewGroup, false);
                holder = new BannerFeedHolder(mView, application);
                break;
            }
            default: {
                mView = inflater.inflate(R.layout.holder_feed_default, mViewGroup, false);
                holder = new DefaultFeedHolder(mView, application);
                holder.findViews(mView);
                holder.findMediaViews(mView);
                // Logged for every type that reaches the default branch, including the known types
                // 3, 4, 10, 11 and 12.
                LogHelper.d(tag, "unknown type: ");
                break;
            }
        }
        return holder;
    }
}
