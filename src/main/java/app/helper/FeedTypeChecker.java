/*
 * Classifies feed items by comparing a FeedContent's item type and sub type with FeedContent's
 * constants, and opens an item's link. Checks on FeedModelOnMedia unwrap the item through
 * content() and reuse the FeedContent checks, so a null item or null content gives false at every
 * level. Several public methods are plain aliases of another check or of openContentLink. Opening
 * hands the chosen link to DeepLinkHandler.tryOpenLink, which routes app links inside the app and
 * web links to the in-app browser.
 */
package app.helper;

import android.text.TextUtils;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;

/**
 * What kind of content a feed item holds (by its item type and sub type), and opening its link.
 */
public class FeedTypeChecker {

    /**
     * Exact, case-sensitive match against any of the options; a null value never matches, because
     * equals is called on the option.
     */
    private static boolean is(String value, String... options) {
        for (String option : options) {
            if (option.equals(value)) return true;
        }
        return false;
    }

    /**
     * Turns a null item into null content, so every check below can begin from content() without
     * its own item check.
     */
    private static FeedContent content(FeedModelOnMedia feed) {
        return feed == null ? null : feed.getFeedContent();
    }

    // ---- content

    public static boolean isVideo(FeedContent c) {
        // Either field alone is enough: a social item with the video or published-video sub type
        // counts as video whatever its item type is.
        return c != null && (is(c.getItemType(), FeedContent.ITEM_TYPE_VIDEO)
                || is(c.getItemSubType(), FeedContent.ITEM_SUB_TYPE_SOCIAL_VIDEO,
                FeedContent.ITEM_SUB_TYPE_SOCIAL_PUBLISH_VIDEO));
    }

    public static boolean isMovie(FeedContent c) {
        return c != null && (is(c.getItemType(), FeedContent.ITEM_TYPE_FILM)
                || is(c.getItemSubType(), FeedContent.ITEM_SUB_TYPE_SOCIAL_MOVIE));
    }

    public static boolean isAudio(FeedContent c) {
        return c != null && (is(c.getItemType(), FeedContent.ITEM_TYPE_AUDIO, FeedContent.ITEM_TYPE_SONG)
                || is(c.getItemSubType(), FeedContent.ITEM_SUB_TYPE_SOCIAL_AUDIO));
    }

    public static boolean isAudioContent(FeedContent c) {
        return isAudio(c);
    }

    public static boolean isChannel(FeedContent c) {
        // Any attached channel object makes the content a channel, even without the channel sub
        // type.
        return c != null && (is(c.getItemSubType(), FeedContent.ITEM_SUB_TYPE_SOCIAL_CHANNEL) || c.getChannel() != null);
    }

    public static boolean isChannelContent(FeedContent c) {
        return isChannel(c);
    }

    /** Types the app shows with its own layouts (music, films, albums, profile and social posts). */
    public static boolean isSupportedContent(FeedContent c) {
        if (c == null) return false;
        String type = c.getItemType();
        if (is(type, FeedContent.ITEM_TYPE_SONG, FeedContent.ITEM_TYPE_FILM, FeedContent.ITEM_TYPE_ALBUM,
                FeedContent.ITEM_TYPE_PROFILE_AVATAR, FeedContent.ITEM_TYPE_PROFILE_COVER,
                FeedContent.ITEM_TYPE_PROFILE_STATUS, FeedContent.ITEM_TYPE_PROFILE_ALBUM)) {
            return true;
        }
        // Unlike isVideo, a matching sub type is not enough on its own here: the item type must
        // also be social. For example, type social with the link sub type gives false, and so does
        // a video sub type under any other item type.
        return FeedContent.ITEM_TYPE_SOCIAL.equals(type) && is(c.getItemSubType(),
                FeedContent.ITEM_SUB_TYPE_SOCIAL_STATUS, FeedContent.ITEM_SUB_TYPE_SOCIAL_IMAGE,
                FeedContent.ITEM_SUB_TYPE_SOCIAL_VIDEO, FeedContent.ITEM_SUB_TYPE_SOCIAL_MOVIE,
                FeedContent.ITEM_SUB_TYPE_SOCIAL_AUDIO, FeedContent.ITEM_SUB_TYPE_SOCIAL_CHANNEL,
                FeedContent.ITEM_SUB_TYPE_SOCIAL_PUBLISH_VIDEO);
    }

    // ---- feed items

    public static boolean isVideo(FeedModelOnMedia feed) {
        return isVideo(content(feed));
    }

    public static boolean isVideoFeed(FeedModelOnMedia feed) {
        return isVideo(content(feed));
    }

    public static boolean isVideoItem(FeedModelOnMedia feed) {
        return isVideo(content(feed));
    }

    public static boolean isMovieFeed(FeedModelOnMedia feed) {
        return isMovie(content(feed));
    }

    public static boolean isSongFeed(FeedModelOnMedia feed) {
        FeedContent c = content(feed);
        // Narrower than isAudio: only the song item type counts, not audio items or the social
        // audio sub type.
        return c != null && is(c.getItemType(), FeedContent.ITEM_TYPE_SONG);
    }

    public static boolean isMusicFeed(FeedModelOnMedia feed) {
        FeedContent c = content(feed);
        // Anything isAudio accepts, plus albums.
        return isAudio(c) || (c != null && is(c.getItemType(), FeedContent.ITEM_TYPE_ALBUM));
    }

    /** A web page: a news item or a shared link. */
    public static boolean isWebFeed(FeedModelOnMedia feed) {
        FeedContent c = content(feed);
        return c != null && (is(c.getItemType(), FeedContent.ITEM_TYPE_NEWS)
                || is(c.getItemSubType(), FeedContent.ITEM_SUB_TYPE_SOCIAL_LINK));
    }

    public static boolean isLinkItem(FeedModelOnMedia feed) {
        return isWebFeed(feed);
    }

    /** A video with its own media URL, played without opening its page. */
    public static boolean isDirectVideo(FeedModelOnMedia feed) {
        FeedContent c = content(feed);
        // isVideo returning true means c is not null, so getMediaUrl is reached only for real
        // content.
        return isVideo(c) && !TextUtils.isEmpty(c.getMediaUrl());
    }

    public static boolean isPlayableMovie(FeedModelOnMedia feed) {
        FeedContent c = content(feed);
        // Mirrors isDirectVideo for films: a film with no media URL is not treated as playable.
        return isMovie(c) && !TextUtils.isEmpty(c.getMediaUrl());
    }

    /** Video or film played inside the feed. */
    public static boolean isInlineFeed(FeedModelOnMedia feed) {
        return isDirectVideo(feed) || isPlayableMovie(feed);
    }

    /** A shared link that carries a page to show. */
    public static boolean isEmbeddedFeed(FeedModelOnMedia feed) {
        FeedContent c = content(feed);
        return c != null && is(c.getItemSubType(), FeedContent.ITEM_SUB_TYPE_SOCIAL_LINK)
                && !TextUtils.isEmpty(c.getUrl());
    }

    /** Private content, not shown to others. */
    public static boolean isRestrictedFeed(FeedModelOnMedia feed) {
        FeedContent c = content(feed);
        // Only the exact value 1 marks content private; any other value is treated as public.
        return c != null && c.getIsPrivate() == 1;
    }

    public static boolean isHeaderItem(FeedModelOnMedia feed) {
        FeedContent c = content(feed);
        return c != null && is(c.getItemType(), FeedContent.ITEM_TYPE_BANNER);
    }

    public static boolean isSuggestionItem(FeedModelOnMedia feed) {
        FeedContent c = content(feed);
        return c != null && is(c.getItemType(), FeedContent.ITEM_TYPE_SUGGEST_FRIEND);
    }

    // ---- opening

    /** Opens the feed's link: an app link in the app, a web link in the in-app browser. */
    public static void openContentLink(FeedModelOnMedia feed, BaseSlidingFragmentActivity activity) {
        FeedContent c = content(feed);
        if (c == null || activity == null) return;
        // The link field is preferred, and the URL is used only when the link is empty.
        String link = !TextUtils.isEmpty(c.getLink()) ? c.getLink() : c.getUrl();
        if (TextUtils.isEmpty(link)) return;
        // The empty check above means tryOpenLink's error toast for an empty link is never reached
        // from here; it still does nothing when the activity is finishing.
        DeepLinkHandler.getInstance().tryOpenLink(activity, link);
    }

    public static void openFeed(FeedModelOnMedia feed, BaseSlidingFragmentActivity activity) {
        openContentLink(feed, activity);
    }

    public static void handleFeedClick(FeedModelOnMedia feed, BaseSlidingFragmentActivity activity) {
        openContentLink(feed, activity);
    }
}
