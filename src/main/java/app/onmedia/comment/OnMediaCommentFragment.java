/*
 * Shows one feed item together with its comment thread. The feed comes from the launch arguments,
 * from the feed manager's in-memory lists, or from a network request. onAttach wires the
 * application services. onCreate resolves the feed or starts fetching it. onCreateView builds the
 * views through initViews, which also requests the first page of comments. Comments the user sends
 * are inserted into the list at once, under a local id held in pendingComments, until the server
 * reply supplies their row id. Like, share and a small music player bar are handled here too, and
 * the flags isRequesting, isLoadingComments and isNoMoreFeed together decide when comment pages
 * may be requested.
 */
package app.onmedia.comment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.ContactBusiness;
import app.message.FeedManager;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.holder.onmedia.feeds.FeedContentHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OMFeedVideoViewHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaAlbumHolder;
import com.jalrolix.mocha.holder.onmedia.feeds.OnMediaSingleImageHolder;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha.ui.tokenautocomplete.TagFilterAdapter;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import adapter.TagCompletionAdapter;

import app.util3.AppUtils;
import app.util3.LogHelper;

import app.onmedia.feedholder.KeengFeedHolder;
import app.onmedia.feedholder.ChannelFeedHolder;
import app.onmedia.feedholder.FastNewsFeedHolder;

import app.callbacks.FeedActionListener;
import app.callbacks.FeedCallback;
import app.callbacks.FeedItemListener;
import app.callbacks.FeedStateListener;
import app.callbacks.RefreshListener;
import app.callbacks.ViewItemListener;

import app.helper.ActivityNavigator;
import app.helper.DeviceHelper;
import app.helper.EventDispatcher;
import app.helper.FeedTypeChecker;
import app.helper.KeyboardUtils;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;
import app.helper.OnMediaClickHandler;
import app.helper.PopupManager;
import app.helper.RequestQueueManager;

import app.dialog.BottomSheetMenuDialog;
import app.dialog.ResultCallback;

import app.feed.CommentAdapter;

import events.CommentPostedEvent;
import app.eventbus.EventBusProvider;

import music.MusicPlayer;

import listener.ItemClickListener;
import adapter.HeaderFooterAdapter;
import app.security.PinHasher;

/**
 * The fragment is its own listener for many sources. It registers with MusicPlayer in onAttach,
 * with EventDispatcher's feed listeners in onCreateView and its load listeners in onResume. It
 * also receives comment row callbacks from the CommentAdapter it creates, and serves as the Volley
 * error listener and feed-load callback for its own feed requests.
 */
@TargetApi(11)
public class OnMediaCommentFragment extends Fragment implements
        MusicPlayer.PlayerListener,
        ViewItemListener,
        RefreshListener,
        FeedStateListener,
        FeedActionListener,
        TagMocha.OnClickTag,
        ItemClickListener,
        SeekBar.OnSeekBarChangeListener,
        Response.ErrorListener, FeedCallback.FeedsLoadCallback {
    private static final String TAG = "OnMediaCommentFragment";
    private final ArrayList<UserInfo> mentionUsers = new ArrayList<>();
    ViewGroup parentViewGroup;
    /**
     * These three values are written by the comment list's scroll listener on each downward scroll
     * and are compared there to decide whether to page; they only hold the most recent
     * measurement.
     */
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    /** Set once the instance state has been saved, cleared again on resume */
    private boolean isInstanceSaved = false;
    /**
     * Guards showLikeList against opening the like list twice. It is cleared when the list is
     * opened and set again in onResume, when the user comes back.
     */
    private boolean canLike = true;
    /**
     * categoryRes and actionRes are fixed string resource ids set in onCreate; they are passed
     * with a label id to activity.setLocalConfig on each tracked click.
     */
    private int categoryRes;
    private int actionRes;
    /** Whether or not this fragment is waiting for a detail feed */
    private boolean isWaitingFeed = false;
    private LayoutInflater layoutInflater;
    private OnMediaActivityNew activity;
    private ApplicationController application;
    private ContactBusiness contactBusiness;
    private Resources resources;
    private FeedManager feedDataManager;
    private Handler handler;
    private SharedPreferences sharedPrefs;
    /**
     * Backing list of CommentAdapter. Index 0 holds the newest locally sent comment, server pages
     * are appended at the end, and a reply entry sits right after its parent comment (see
     * insertReplyAction and onActionToggled).
     */
    private ArrayList<FeedAction> feedActions = new ArrayList<>();
    private RecyclerView commentList;
    private TagsCompletionView commentInput;
    private ImageButton sendButton;
    private ProgressLoading commentProgress;
    /**
     * The host activity, cast in onAttach; it is handed to the click handler so media opened from
     * here can report back.
     */
    private FeedCallback feedCallback;
    private TextView titleView;
    private ImageView likeButton, mediaPlayButton;
    private View loadMoreLayout;
    private View rootView;
    private View contentNotFoundView;
    private OnMediaClickHandler clickHandler;
    private OnMediaApi feedRestApi;
    /**
     * Wraps commentAdapter so the feed's own view can be a header (only in preview mode) and the
     * loading / no-comment view a footer. With a header present, adapter position 0 is the feed
     * and the first comment is at 1.
     */
    private HeaderFooterAdapter feedAdapter;
    private CommentAdapter commentAdapter;
    private TextView noCommentView;
    /**
     * Read from the "data" argument. newInstanceForData puts a row id under that key, so in that
     * case this field holds a row id rather than a url.
     */
    private String feedUrl;
    private boolean isPlaySong;
    private TextView mediaDurationView;
    private ProgressLoading mediaLoading;
    private SeekBar mediaSeekBar;
    private TagCompletionAdapter mentionAdapter;
    /**
     * The feed whose comments are shown. For several feed types onCreate builds a stub that holds
     * only a FeedContent with the url, so content fields other than the url may be unset.
     */
    private FeedModelOnMedia feedModel;
    private UserInfo2 userAccount;
    private String currentMsisdn;
    private String currentUserName;
    /**
     * From the "row_id" argument; loadFeedByRowId and getFeedComments use it to fetch the feed
     * when it is not found locally.
     */
    private String rowId;
    /**
     * True while a getListComment request is outstanding; the scroll listener will not page while
     * it is set.
     */
    private boolean isLoadingComments = false;
    /**
     * Set when onCreate asks getFeedComments for the feed. onFeedsLoaded clears the first feed's
     * user info only when this flag is false, then resets the flag.
     */
    private boolean isFetchingDetail;

    /**
     * From the "show_preview" argument. When true the feed is rendered as the list header, new
     * comments scroll to position 1, share counts are updated locally, and the keyboard is not
     * opened automatically.
     */
    private boolean showPreview = false;
    /**
     * From "get_detail_url". Chooses getUserFeeds by url (true) or getDetailNotify by row id
     * (false) whenever the feed must be fetched.
     */
    private boolean fetchFromUrl = false;
    private int feedType;
    /**
     * Set when a page comes back empty, or when getLastCommentRowId finds only replies.
     * loadComments clears it before each request, so it always reflects the latest page.
     */
    private boolean isNoMoreFeed = false;
    /**
     * Stays -1 unless feedType is 3, when it is read from "feed_from". loadFeedBySource looks up
     * the feed for values 0 to 3; any other value leaves feedModel as it was.
     */
    private int feedSource = -1;
    private boolean showCopyMenu = true;
    /**
     * The entry for the same url in the feed manager's list, if any. Like, share and comment
     * counters are written into it as well, so the feed list shows the same numbers after
     * returning.
     */
    private FeedModelOnMedia sourceFeed;
    /**
     * True while the user drags the seek bar. updatePlaybackProgress skips updates meanwhile, so
     * player progress does not move the thumb under the finger.
     */
    private boolean isSeeking = false;
    /**
     * True while a feed fetch by url or row id is pending. loadComments returns at once while it
     * is set. The first page is therefore requested again from bindFeedList, after the fetch
     * response has cleared this flag.
     */
    private boolean isRequesting = false;
    /**
     * Handed to whichever feed holder bindFeedHolder binds. User open, media click, market,
     * deeplink, share, image and feed-action clicks do something; follow, more-option, comment,
     * like, delete and long-click are left empty here.
     */
    private final FeedItemListener feedActionListener = new FeedItemListener() {

        @Override
        public void onUserOpen(UserInfo user) {
            if (user != null)
                clickHandler.openUserProfile(user);
            // The avatar click is recorded even when user is null and no profile is opened.
            activity.setLocalConfig(categoryRes, actionRes, R.string.ga_onmedia_label_click_avatar);
        }

        @Override
        public void onUserFollow(UserInfo user) {

        }

        @Override
        public void onClickMediaItem(FeedModelOnMedia feedModel) {
            clickHandler.handleMediaItemClickWithTracking(feedModel, categoryRes, actionRes,
                    feedCallback, OnMediaCommentFragment.this);
        }

        @Override
        public void onClickOpenMarket(FeedModelOnMedia feedModel, String application) {
            ActivityNavigator.openMarketApp(activity, application);
        }

        @Override
        public void onClickDeeplink(FeedModelOnMedia feedModel, String url) {
            clickHandler.openLink(feedModel, url);
        }

        @Override
        public void onClickMoreOption(FeedModelOnMedia feedModel) {

        }

        @Override
        public void onClickComment(FeedModelOnMedia feedModel) {

        }

        @Override
        public void onClickShare(FeedModelOnMedia feedModel) {
            shareFeed(feedModel);
        }

        @Override
        public void onImageClick(FeedModelOnMedia feed, int position) {
            // Always opens the images of the feed shown by this fragment
            clickHandler.onImageClicked(feedModel, position, 2);
        }

        @Override
        public void onClickLike(FeedModelOnMedia feedModel) {

        }

        @Override
        public void onDeleteFeed(FeedModelOnMedia feedModel) {
        }

        @Override
        public void onLongClickStatus(FeedModelOnMedia feedModel) {

        }

        @Override
        public void onClickFeedAction(View v, FeedModelOnMedia feedModel) {
            clickHandler.shareTotalItem(v, feedModel, categoryRes, actionRes);
        }
    };
    private FastNewsFeedHolder newsHolder;
    private OnMediaAlbumHolder albumHolder;
    private OnMediaSingleImageHolder singleImageHolder;
    private FeedContentHolder totalViewHolder;
    private KeengFeedHolder audioHolder;
    private OMFeedVideoViewHolder videoHolder;
    private ChannelFeedHolder channelHolder;
    private boolean enableClickTag = true;
    /**
     * Maps each local comment id to the FeedAction inserted before the server answered.
     * updateCommentRowId removes the entry when a reply carrying the same id_cmt_local arrives.
     */
    private final HashMap<String, FeedAction> pendingComments = new HashMap<>();
    /**
     * replyingAction and replyPosition are set by onActionToggled and read later by
     * insertReplyAction to place a reply in feedActions.
     */
    private FeedAction replyingAction;
    private int replyPosition;
    /**
     * Posted by scheduleShowKeyboard. It sends a synthetic down/up touch at (0,0) so the input
     * takes focus the way a real tap would, then asks the input method to show with SHOW_IMPLICIT.
     * Nothing happens if the fragment is no longer attached to an activity.
     */
    private final Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            if (commentInput != null) {
                Activity activity = getActivity();
                if (activity != null) {
                    commentInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    commentInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }
    };

    /**
     * Fragments are recreated by the framework through this public no-argument constructor, so all
     * launch data travels in the arguments Bundle built by the factories below.
     */
    public OnMediaCommentFragment() {
        isNoMoreFeed = false;
    }

    /**
     * The "content_data" FeedContent is only read in onCreate for feedType 3, when
     * loadFeedBySource finds nothing. "is_play_song" is not set, so the music bar stays hidden.
     */
    public static OnMediaCommentFragment newInstanceWithContent(String url, boolean showPreview,
            String rowId, int feedType, String actionType, FeedContent feedContent,
            int feedFrom, boolean hasFeedDetail, boolean showCopyMenu) {
        OnMediaCommentFragment fragment = new OnMediaCommentFragment();
        Bundle args = new Bundle();
        args.putString("data", url);
        args.putBoolean("show_preview", showPreview);
        args.putString("row_id", rowId);
        args.putInt("feed_type", feedType);
        args.putString("action_type", actionType);
        args.putSerializable("content_data", feedContent);
        args.putInt("feed_from", feedFrom);
        args.putBoolean("get_detail_url", hasFeedDetail);
        args.putBoolean("show_menu_copy", showCopyMenu);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The "feeds_data" model is read in onCreate as a fallback in preview mode, and directly for
     * feed types 4, 7 and 8. "is_play_song" is the only factory flag that can show the music bar.
     */
    public static OnMediaCommentFragment newInstanceWithMedia(String url, boolean showPreview,
            String rowId, int feedType, String actionType, FeedModelOnMedia feedModelOnMedia,
            int feedFrom, boolean hasFeedDetail, boolean showCopyMenu, boolean isPlaySong) {
        OnMediaCommentFragment fragment = new OnMediaCommentFragment();
        Bundle args = new Bundle();
        args.putString("data", url);
        args.putBoolean("show_preview", showPreview);
        args.putString("row_id", rowId);
        args.putInt("feed_type", feedType);
        args.putString("action_type", actionType);
        args.putSerializable("feeds_data", feedModelOnMedia);
        args.putInt("feed_from", feedFrom);
        args.putBoolean("get_detail_url", hasFeedDetail);
        args.putBoolean("show_menu_copy", showCopyMenu);
        args.putBoolean("is_play_song", isPlaySong);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No feed object is passed, so onCreate must find the feed in the feed manager or fetch it by
     * url or row id.
     */
    public static OnMediaCommentFragment newInstanceForUrl(String url, boolean showPreview,
            String rowId, int feedType, String actionType, boolean hasFeedDetail,
            boolean showCopyMenu) {
        OnMediaCommentFragment fragment = new OnMediaCommentFragment();
        Bundle args = new Bundle();
        args.putString("data", url);
        args.putBoolean("show_preview", showPreview);
        args.putString("row_id", rowId);
        args.putInt("feed_type", feedType);
        args.putString("action_type", actionType);
        args.putBoolean("get_detail_url", hasFeedDetail);
        args.putBoolean("show_menu_copy", showCopyMenu);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only "data" and "show_menu_copy" are set. show_preview reads false and feed_type reads 0, so
     * onCreate reaches the final else branch and calls findByUrl with the row id. row_id reads
     * null, and loadFeedByRowId returns without a request for an empty id.
     */
    public static OnMediaCommentFragment newInstanceForData(String rowId, boolean showCopyMenu) {
        OnMediaCommentFragment fragment = new OnMediaCommentFragment();
        Bundle args = new Bundle();
        args.putString("data", rowId);
        args.putBoolean("show_menu_copy", showCopyMenu);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a bottom sheet whose items carry option ids. The copy-link item (102) is added only
     * when showCopyMenu is set; the like-list item (217) is always added. onResult routes by the
     * same ids.
     */
    private void showOptionsMenu() {
        ArrayList<TextPayload> menuItems = new ArrayList<>();
        if (showCopyMenu) {
            menuItems.add(new TextPayload(resources.getString(R.string.web_pop_copylink),
                    R.drawable.ic_bottom_copy_link, null, 102));
        }
        menuItems.add(new TextPayload(resources.getString(R.string.onmedia_title_user_likes),
                R.drawable.ic_bottom_list_like, null, 217));
        BottomSheetMenuDialog fragment = new BottomSheetMenuDialog(activity, true);
        fragment.setItems(menuItems).setListener(new ResultCallback() {
            @Override
            public void onResult(int option, Object data) {
                switch (option) {
                    case 102:
                        MoneyFormatter.copyToClipboard(application, feedUrl);
                        activity.showToastOnUi(R.string.copy_to_clipboard);
                        activity.setLocalConfig(categoryRes, actionRes, R.string.ga_onmedia_label_opt_copy);
                        break;
                    case 217: {
                        showLikeList();
                        break;
                    }
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * Used when no feed could be resolved. Making the input non-focusable and closing the keyboard
     * keeps the user from typing a comment for a missing feed.
     */
    private void showNotFound() {
        contentNotFoundView.setVisibility(View.VISIBLE);
        likeButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        commentInput.setFocusable(false);
        KeyboardUtils.hideKeyboard(commentInput, activity);
    }

    /**
     * Takes a fetched feed list and makes its first entry the screen's feed. Order matters:
     * bindFeedView creates the holder and, in preview mode, adds it as header; the adapter is then
     * attached, the holder is bound, and the first comment page is requested with an empty cursor.
     */
    private void bindFeedList(ArrayList<FeedModelOnMedia> feeds) {
        if (feeds == null || feeds.isEmpty()) {
            LogHelper.logVerbose(TAG, "ko tim thay @@");
            showNotFound();
            return;
        }

        ArrayList<FeedModelOnMedia> mediaList = feedDataManager.resolveTagsInList(feeds);
        // Only the first resolved feed is used; a null first entry leaves the screen as it was.
        if (mediaList.get(0) != null) {
            feedModel = mediaList.get(0);
            sourceFeed = feedDataManager.findByUrl(feedModel.getFeedContent().getUrl());
            bindFeedView();
            commentList.setAdapter(feedAdapter);
            bindFeedHolder();
            feedUrl = feedModel.getFeedContent().getUrl();
            loadComments(feedUrl, "");
            // Recomputed from the fetched feed, replacing the value the launch arguments gave.
            showCopyMenu = feedDataManager.isSupportedFeed(feedModel);
        }
    }

    /**
     * The page cursor is the row id of the last non-reply comment. getLastCommentRowId may set
     * isNoMoreFeed as a side effect, which is why the flag is checked after the call. Example: a
     * list [A, reply to A, B] gives B's row id; a list of replies only ends paging and hides the
     * footer.
     */
    private void loadMoreComments() {
        String base64RowId = getLastCommentRowId();
        if (!isNoMoreFeed) {
            LogHelper.logVerbose(TAG, "loaddata onLoadMore " + base64RowId);
            loadComments(feedUrl, base64RowId);
        } else {
            LogHelper.logVerbose(TAG, "loaddata onLoadMore nomorefeed");
            loadMoreLayout.setVisibility(View.GONE);
        }
    }

    private void showPreviewHint() {
    }

    /**
     * Rejects empty or whitespace-only text, e.g. "   " trims to empty and returns, and rejects
     * sending while offline. Everything after that point updates the screen before the server
     * answers.
     */
    private void sendComment() {
        String textValue = commentInput.getText().toString();
        if (textValue.length() == 0 || TextUtils.isEmpty(textValue.trim())) {
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }

        LogHelper.logVerbose(TAG, "send text: " + commentInput.getText().toString());
        // Mentions picked in the input become TagMocha entries, sent as JSON alongside rawText,
        // the plain text taken from the tagged input.
        final ArrayList<TagMocha> tags = FeedManager.buildTags(commentInput.getUserInfo());
        final String jsonTag = FeedManager.tagsToJson(tags);
        String rawText = MoneyFormatter.getRawText(commentInput.getTextTag());
        // Skip a comment identical to the last one sent by this user
        if (isDuplicateComment(rawText)) {
            activity.showToastOnUi(R.string.comment_onmedia_fail);
            return;
        }

        // The input is cleared and the comment inserted locally before the request, so the user
        // sees it at once. idCmtLocal, hashed from the account id and the current time in
        // milliseconds, links this local entry to the server reply.
        activity.hideKeyboardDelayed();
        commentInput.resetText();
        LogHelper.logVerbose(TAG, "text after getRaw: " + rawText);
        final String idCmtLocal = PinHasher.hash(application.getAccountManager().getJidNumber() + System.currentTimeMillis());
        addCommentLocally(rawText, tags, idCmtLocal);
        noCommentView.setVisibility(View.GONE);
        FeedContent feedContent = null;
        // The action fields below are set on the result of clone() rather than on feedModel's own
        // content. A clone failure, or a null feed or content, ends the send with an error toast.
        try {
            feedContent = feedModel.getFeedContent().clone();
        } catch (CloneNotSupportedException e) {
            LogHelper.logException(TAG, "CloneNotSupportedException", e);
        } catch (NullPointerException e) {
            LogHelper.logException(TAG, "NullPointerException", e);
        }

        if (feedContent == null) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }
        feedContent.setContentAction("COMMENT");
        feedContent.setIdCmtLocal(idCmtLocal);
        // Comments on a feedType 4 screen are logged with the mochavideo source; every other type
        // uses onmedia.
        final FeedModelOnMedia.ActionFrom actionFrom = feedType == 4
                ? FeedModelOnMedia.ActionFrom.mochavideo : FeedModelOnMedia.ActionFrom.onmedia;
        feedRestApi.postActionLog(feedContent.getUrl(), "", feedContent,
                FeedModelOnMedia.ActionLogApp.COMMENT, rawText, feedModel.getBase64RowId(), jsonTag, actionFrom,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogHelper.logVerbose(TAG, "actionComment: onresponse: " + s);
                commentProgress.setVisibility(View.GONE);
                try {
                    JSONObject respnse = new JSONObject(s);
                    if (respnse.has("code")) {
                        int code = respnse.getInt("code");
                        if (code == 200) {
                            String rowId = respnse.optString("base64RowID");
                            String commentId = respnse.optString("id_cmt_local");
                            if (updateCommentRowId(commentId, rowId)) {
                                LogHelper.logVerbose(TAG, "find comment success");
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                LogHelper.logInfo(TAG, "cant find comment");
                            }
                            EventBusProvider.getBus().post(new CommentPostedEvent());
                        } else {
                            activity.showToastOnUi(R.string.comment_not_success);
                        }
                    } else {
                        activity.showToastOnUi(R.string.comment_not_success);
                    }
                } catch (Exception e) {
                    LogHelper.logException(TAG, "Exception", e);
                    activity.showToastOnUi(R.string.comment_not_success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logVerbose(TAG, "Response error" + volleyError.getMessage());
                commentProgress.setVisibility(View.GONE);
                activity.showToastOnUi(R.string.comment_not_success);
            }
        });
    }

    /**
     * Sets appropriate views & values for like state
     */
    private void updateLikeState(FeedModelOnMedia feed, boolean like) {
        // The like count moves by +1 on like and -1 on unlike. Example: count 10 and like gives
        // 11. sourceFeed is set to the same computed 11 rather than to its own count plus one, so
        // both models end equal.
        int countLike = 0;
        if (like) {
            countLike = 1;
            feed.setIsLike(1);
            likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
        } else {
            feed.setIsLike(0);
            likeButton.setImageResource(R.drawable.ic_onmedia_like);
            countLike = -1;
        }
        // Update likeCount
        long likeCount = feed.getFeedContent().getCountLike();
        feed.getFeedContent().setCountLike(likeCount + countLike);
        if (sourceFeed != null) {
            sourceFeed.getFeedContent().setCountLike(likeCount + countLike);
        }
    }

    /**
     * Has no effect unless showPreview is set. count is +1 for a share and -1 to undo one: a count
     * of 1 marks the feed shared and any other value clears the mark. Example: a share count of 3
     * goes to 4 on share and back to 3 on rollback.
     */
    private void updateShareCount(FeedModelOnMedia feed, int count) {
        if (!showPreview) {
            return;
        }
        // Update shareCount
        long shareCount = feed.getFeedContent().getCountShare();
        feed.getFeedContent().setCountShare(shareCount + count);
        if (sourceFeed != null) {
            sourceFeed.getFeedContent().setCountShare(shareCount + count);
        }
        if (count == 1) {
            feed.setIsShare(1);
        } else {
            feed.setIsShare(0);
        }
    }

    /**
     * Called from onCreateView, before the view is attached. View.postDelayed queues the runnable
     * until attachment, so the tap and keyboard request run only once the input is on screen.
     */
    private void scheduleShowKeyboard() {
        if (!showPreview && commentInput != null && showKeyboardRunnable != null) {
            // Open the keyboard after a short delay
            commentInput.postDelayed(showKeyboardRunnable, 300L);
        }
    }

    /**
     * Copy-text (226) is always offered. Reply (227) is offered only when the comment has an
     * author who is not the current user and whose isUserMocha() is true. The dialog reports the
     * picked id back through onViewClick.
     */
    private void showReplyMenu(FeedAction reply) {
        ArrayList<TextPayload> popupItems = new ArrayList<>();
        popupItems.add(new TextPayload(resources.getString(R.string.onmedia_copy_text),
                -1, reply, 226));
        if (reply.getUserInfo() != null && !reply.getUserInfo().getMsisdn().equals(currentMsisdn)
                && reply.getUserInfo().isUserMocha()) {
            popupItems.add(new TextPayload(resources.getString(R.string.reply),
                    -1, reply, 227));
        }
        if (!popupItems.isEmpty()) {
            PopupManager.getInstance().showItemsDialog(activity, null, popupItems, this);
        }
    }

    /**
     * Example: a pending comment under local id "x1" receives row id "r9". The id is stored, the
     * local id is blanked, and "x1" is dropped from the map. An id that is not pending returns
     * false and changes nothing.
     */
    private boolean updateCommentRowId(String commentId, String rowId) {
        if (pendingComments.containsKey(commentId)) {
            FeedAction feedAction = pendingComments.get(commentId);
            feedAction.setBase64RowId(rowId);
            feedAction.setIdCmtLocal("");
            pendingComments.remove(commentId);
            return true;
        }
        return false;
    }

    /**
     * Keyed by the comment's local id, so a second comment with the same id replaces the first in
     * the map.
     */
    private void putPendingComment(FeedAction pendingComment) {
        pendingComments.put(pendingComment.getIdCmtLocal(), pendingComment);
    }

    /**
     * Inserts the comment at index 0 and marks it pending. When a feed with content exists, it
     * also raises the comment count by one on feedModel and sourceFeed, then scrolls to the new
     * entry after the list has laid out.
     */
    private void addCommentLocally(String rawText, final ArrayList<TagMocha> tags, String commentId) {
        String msisdn = application.getAccountManager().getJidNumber();
        final FeedAction newComment = new FeedAction(msisdn, rawText,
                System.currentTimeMillis(), System.currentTimeMillis());
        newComment.setIdCmtLocal(commentId);
        if (!tags.isEmpty()) {
            newComment.setListTag(tags);
        }
        feedActions.add(0, newComment);
        putPendingComment(newComment);

        if (feedModel != null && (feedModel.getFeedContent() != null)) {

            // Update countComment
            long countComment = feedModel.getFeedContent().getCountComment();
            feedModel.getFeedContent().setCountComment(countComment + 1);

            if (sourceFeed != null) {
                sourceFeed.getFeedContent().setCountComment(countComment + 1);
            }

            commentAdapter.notifyDataSetChanged();
            // Scroll to the newest comment
            commentList.post(new Runnable() {
                @Override
                public void run() {
                    // In preview mode the header occupies adapter position 0, so the newest
                    // comment sits at position 1.
                    if (showPreview) {
                        ((LinearLayoutManager) commentList.getLayoutManager())
                                .scrollToPositionWithOffset(1, 0);
                    } else {
                        ((LinearLayoutManager) commentList.getLayoutManager())
                                .scrollToPositionWithOffset(0, 0);
                    }
                }
            });
        }
    }

    /**
     * Compares only against feedActions[0], the newest entry. Example: if the last entry is the
     * current user's "hi", sending "hi" again is refused, while "hi!" or another user's "hi" goes
     * through.
     */
    private boolean isDuplicateComment(String rawText) {
        if (feedActions.size() < 1) {
            return false;
        }
        FeedAction lastAction = feedActions.get(0);
        String lastUserMsisdn = lastAction.getUserInfo().getMsisdn();
        return currentMsisdn.equals(lastUserMsisdn) && lastAction.getComment().equals(rawText);
    }

    /**
     * bindFeedView creates a single holder for the feed, and the first non-null one in this order
     * is bound. The user state area is hidden and tag clicks come back to OnClickUser.
     */
    private void bindFeedHolder() {
        if (feedModel != null) {
            if (newsHolder != null) {
                newsHolder.setListener(feedActionListener);
                newsHolder.bindFeed(feedModel);
                newsHolder.setHideUserState(true);
                newsHolder.setOnClickTag(this);
            } else if (audioHolder != null) {
                audioHolder.setListener(feedActionListener);
                audioHolder.bindFeed(feedModel);
                audioHolder.setHideUserState(true);
                audioHolder.setOnClickTag(this);
            } else if (videoHolder != null) {
                videoHolder.setListener(feedActionListener);
                videoHolder.bindFeed(feedModel);
                videoHolder.setHideUserState(true);
                videoHolder.setOnClickTag(this);
            } else if (totalViewHolder != null) {
                totalViewHolder.setListener(feedActionListener);
                totalViewHolder.bindFeed(feedModel);
                totalViewHolder.setHideUserState(true);
                totalViewHolder.setOnClickTag(this);
            } else if (singleImageHolder != null) {
                singleImageHolder.setListener(feedActionListener);
                singleImageHolder.bindFeed(feedModel);
                singleImageHolder.setHideUserState(true);
                singleImageHolder.setOnClickTag(this);
            } else if (albumHolder != null) {
                albumHolder.setListener(feedActionListener);
                albumHolder.bindFeed(feedModel);
                albumHolder.setHideUserState(true);
                albumHolder.setOnClickTag(this);
            } else if (channelHolder != null) {
                channelHolder.setListener(feedActionListener);
                channelHolder.bindFeed(feedModel);
                channelHolder.setHideUserState(true);
                channelHolder.setOnClickTag(this);
            }

            // The action bar like icon mirrors feedModel's like flag: a value of 1 shows the
            // pressed icon.
            if (feedModel.getIsLike() == 1) {
                likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
            } else {
                likeButton.setImageResource(R.drawable.ic_onmedia_like);
            }
        } else {
            // Without a feed there is nothing to page, so both footer views are hidden.
            noCommentView.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            likeButton.setImageResource(R.drawable.ic_onmedia_like);
        }
    }

    /**
     * Must run after onCreate has resolved feedModel. The list and its adapters are created first
     * because bindFeedView adds a header and a footer is added to feedAdapter below. The method
     * ends by requesting the first comment page.
     */
    private void initViews(LayoutInflater inflater) {

        commentList = (RecyclerView) rootView.findViewById(R.id.list_comment_onmedia);
        commentList.setLayoutManager(new LinearLayoutManager(application));
        setupCommentList();
        commentInput = (TagsCompletionView) rootView.findViewById(R.id.person_chat_detail_input_text);
        // A missing contact list is replaced by an empty one, so mention suggestions still work
        // without contacts.
        ArrayList<Contact> contacts = application.getContactManager().getContactList();
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        mentionAdapter = new TagCompletionAdapter(application, contacts, commentInput);
        commentInput.setAdapter(mentionAdapter);
        commentInput.setThreshold(0);
        // The suggestion drop-down is capped at max_height_drop_down_tag when more than two
        // suggestions show, and wraps its content otherwise. Example: five matches give the fixed
        // height, two matches wrap.
        mentionAdapter.setOnChangeItemListener(new TagFilterAdapter.OnChangeItemListener() {
            @Override
            public void onChangeItem(int i) {
                LogHelper.logVerbose(TAG, "onChangeItem: " + i);
                if (i > 2) {
                    int height = resources.getDimensionPixelOffset(R.dimen.max_height_drop_down_tag);
                    commentInput.setDropDownHeight(height);
                } else {
                    commentInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });
        sendButton = (ImageButton) rootView.findViewById(R.id.person_chat_detail_send_reeng_text);
        sendButton.setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.ab_title);
        likeButton = (ImageView) rootView.findViewById(R.id.img_like_content_ab);
        likeButton.setVisibility(View.VISIBLE);
        // The in-content like button and the overflow button are hidden; likes on this screen go
        // through the action bar icon.
        ImageView contentLikeButton = (ImageView) rootView.findViewById(R.id.img_like_content);
        contentLikeButton.setVisibility(View.GONE);
        ImageView overflowButton = (ImageView) rootView.findViewById(R.id.img_over_flow);
        overflowButton.setVisibility(View.GONE);

        commentProgress = (ProgressLoading) rootView.findViewById(R.id.progress_comment);
        // The progress view is shown until a comment page or feed response hides it.
        commentProgress.setVisibility(View.VISIBLE);

        commentInput.setHint(R.string.onmedia_hint_enter_comment);

        ImageView finishButton = (ImageView) rootView.findViewById(R.id.ab_close);
        // The footer is inflated with the container for layout params but not attached;
        // feedAdapter.addFooter adds it to the list later.
        View footerView = inflater.inflate(R.layout.item_onmedia_loading_footer, parentViewGroup, false);
        loadMoreLayout = footerView.findViewById(R.id.load_more_layout);
        noCommentView = (TextView) footerView.findViewById(R.id.layout_no_comment);
        noCommentView.setVisibility(View.GONE);

        contentNotFoundView = rootView.findViewById(R.id.ll_content_not_found);
        contentNotFoundView.setVisibility(View.GONE);
        rootView.findViewById(R.id.tvw_back_to_previous).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        RelativeLayout mediaHolder = (RelativeLayout) rootView.findViewById(R.id.layout_media);
        mediaPlayButton = (ImageView) rootView.findViewById(R.id.media_play);
        mediaDurationView = (TextView) rootView.findViewById(R.id.media_duration);
        mediaLoading = (ProgressLoading) rootView.findViewById(R.id.media_loading);
        mediaSeekBar = (SeekBar) rootView.findViewById(R.id.media_buffer);
        mediaSeekBar.setPadding(0, 0, 0, 0);
        ImageView mediaCloseButton = (ImageView) rootView.findViewById(R.id.media_close);
        TextView mediaName = (TextView) rootView.findViewById(R.id.media_name);
        CircleImageView mediaThumb = (CircleImageView) rootView.findViewById(R.id.media_thumb);
        // The music bar shows only when the launch asked to play the song, the feed has content,
        // and FeedTypeChecker classes it as music. Album items get a prefixed title, other items a
        // formatted title built from item name and singer. Repeat and shuffle are both reset to 0.
        if (feedModel != null && feedModel.getFeedContent() != null && isPlaySong) {
            if(FeedTypeChecker.isMusicFeed(feedModel)){
                mediaHolder.setVisibility(View.VISIBLE);
                application.getMediaManager().setPlayingAlbum("album".equals(feedModel.getFeedContent().getItemType()));
                if (feedModel.getFeedContent().getItemType().equals("album")) {
                    mediaName.setText(resources.getString(R.string.browser_title) + ": " + feedModel.getFeedContent().getItemName());
                } else {
                    String itemName = feedModel.getFeedContent().getItemName();
                    String singer = feedModel.getFeedContent().getSinger();
                    mediaName.setText(MoneyFormatter.fromHtml(String.format(resources.getString(R.string.media_title), itemName, singer)));
                }
                mediaName.setSelected(true);
                application.getCallManager().setAvatarWithOption(mediaThumb, feedModel.getFeedContent().getImageUrl());
                application.getMediaCache().setRepeatMode(0);
                application.getMediaCache().setShuffleMode(0);
                // Brings the play button in line with whatever state the player is already in.
                updatePlaybackState(application.getMediaCache().getPlayState());
            }else{
                mediaHolder.setVisibility(View.GONE);
            }
        }else{
            mediaHolder.setVisibility(View.GONE);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Anonymous sessions get the login dialog instead of sending.
                if (application.getAccountManager().isAnonymousLogin()) {
                    activity.showLoginDialog();
                } else {
                    sendComment();
                    activity.setLocalConfig(categoryRes,actionRes,R.string.ga_onmedia_label_comment);
                }
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (application.getAccountManager().isAnonymousLogin()) {
                    activity.showLoginDialog();
                } else {
                    if(feedModel != null){
                        toggleLike(feedModel);
                    }
                    activity.setLocalConfig(categoryRes,actionRes,R.string.ga_onmedia_label_click_like);
                }
            }
        });

        overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsMenu();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLikeList();
            }
        });

        // Runs after likeButton is found, because in non-preview mode bindFeedView sets its icon.
        // It also runs before addFooter, so a preview header is added first.
        bindFeedView();

        feedAdapter.addFooter(footerView);

        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        titleView.setText(resources.getString(R.string.onmedia_fisrt_like));
        mediaSeekBar.setOnSeekBarChangeListener(this);
        mediaPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                application.getMediaCache().toggleMusic();
            }
        });
        mediaCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                application.getMediaCache().closeMusic();
                activity.onBackPressed();
            }
        });

        // The send button is gray while the input is empty and colored once it holds any text.
        // Whitespace-only text colors it too, but sendComment still refuses it.
        sendButton.setColorFilter(ContextCompat.getColor(activity, R.color.gray));
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    sendButton.setColorFilter(ContextCompat.getColor(activity, R.color.bg_mocha));
                } else {
                    sendButton.setColorFilter(ContextCompat.getColor(activity, R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // When onCreate started a feed fetch, isRequesting makes this call return at once;
        // bindFeedList requests the first page after the fetch completes.
        loadComments(feedUrl, "");
    }

    /**
     * An empty row id sends nothing. A 200 response whose first feed has content and a url is
     * bound through bindFeedList; any other response shows the not-found view. Network errors
     * toast only for NoConnectionError, and isWaitingFeed is left unchanged on error.
     */
    private void loadFeedByRowId(String rowId) {
        if (TextUtils.isEmpty(rowId)) {
            return;
        }
        isRequesting = true;
        feedRestApi.getDetailNotify(new FeedCallback.FeedsLoadCallback() {
            @Override
            public void onFeedsLoaded(RestAllFeedsModel responseData) {
                isRequesting = false;
                isWaitingFeed = false;
                if (commentProgress != null) {
                    commentProgress.setVisibility(View.GONE);
                }

                if (responseData.getCode() == 200) {
                    if (isFeedListEmpty(responseData.getData())) {
                        showNotFound();
                    } else {
                        bindFeedList(responseData.getData());
                    }
                } else {
                    showNotFound();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof NoConnectionError) {
                    activity.showToastOnUi(R.string.no_connectivity_check_again);
                }
                if (commentProgress != null) {
                    commentProgress.setVisibility(View.GONE);
                }
                isRequesting = false;
                LogHelper.logError(TAG, volleyError);
            }
        }, rowId);
    }

    /**
     * The fragment itself is the callback and the error listener, so results arrive in
     * onFeedsLoaded and onErrorResponse below.
     */
    private void loadFeedByUrl(String url) {
        isRequesting = true;
        feedRestApi.getUserFeeds(this, this, url, true);
    }

    /**
     * Walks the list from the end back to the front and returns the row id of the first non-reply
     * comment found, i.e. the oldest loaded one. An empty list returns "" without touching
     * isNoMoreFeed, and loadComments treats "" as a request for the first page.
     */
    private String getLastCommentRowId() {
        if (feedActions == null || feedActions.isEmpty()) {
            return "";
        }
        // Find the last comment that is not a reply
        for (int i = feedActions.size() - 1; i >= 0; i--) {
            FeedAction action = feedActions.get(i);
            if (!action.isReplyCmt()) {
                return action.getBase64RowId();
            }
        }
        // Only replies in the list: nothing more to load
        isNoMoreFeed = true;
        return "";
    }

    /**
     * feedSource picks the feed manager lookup, and for source 2 the url is ignored. Each lookup
     * may return null, which onCreate then replaces with a stub built from the arguments.
     */
    private void loadFeedBySource(String url) {
        switch (feedSource) {
            case 0:
                feedModel = feedDataManager.findByUrl(url);
                break;
            case 1:
                feedModel = feedDataManager.findUrlFeed(url);
                break;
            case 2:
                feedModel = feedDataManager.getPendingMedia();
                break;
            case 3:
                LogHelper.logVerbose(TAG, "getFeedFromhashmap");
                feedModel = feedDataManager.getMediaByUrl(url);
                break;
        }
    }

    /**
     * Uses the saved contact for the author's number if there is one. Otherwise it builds a
     * contact from the author's msisdn and name, using the name for the plain, unicode and nick
     * fields. The input is reset before the author is added as a mention token.
     */
    private void showUserTag(final FeedAction feed) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = feed.getUserInfo();
                Contact contact = contactBusiness.getPhoneNumberByNumber(userInfo.getMsisdn());
                if (contact == null) {
                    contact = new Contact();
                    contact.setMsisdn(userInfo.getMsisdn());
                    contact.setName(userInfo.getName());
                    contact.setNameUnicode(userInfo.getName());
                    contact.setNickName(userInfo.getName());

                }
                commentInput.resetText();
                commentInput.setSelectedObject(contact);
                commentInput.addTag(contact);
            }
        });

    }

    private void openFeedContent(FeedModelOnMedia feed) {
        clickHandler.openEditFeed(activity, feed.getFeedContent(), "", feed.getBase64RowId(), false,
                FeedModelOnMedia.ActionFrom.onmedia);
    }

    /**
     * Clearing feedActions before creating the adapter keeps the list and adapter starting from
     * the same empty state. The adapter is attached here only when the feed is already known;
     * otherwise bindFeedList attaches it.
     */
    private void setupCommentList() {
        feedActions.clear();
        commentAdapter = new CommentAdapter(application, feedActions, this, this, this);
        feedAdapter = new HeaderFooterAdapter(commentAdapter);

        if (feedModel != null) {
            commentList.setAdapter(feedAdapter);
        }

        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are checked. Paging starts when the last visible item is
                // within three of the end and no comment load, feed fetch or end-of-list flag
                // blocks it. Example: total 20, first visible 12, visible 6 gives 18 ≥ 17, so the
                // next page loads.
                if(dy > 0){
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) commentList.getLayoutManager());
                    if (layoutManager == null) {
                        LogHelper.logInfo(TAG, "null layoutManager");
                        return;
                    }
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount - 3 && !isLoadingComments && !isRequesting && !isNoMoreFeed) {
                        LogHelper.logVerbose(TAG, "needToLoad");
                        loadMoreComments();
                    }
                }
            }
        });
    }

    /**
     * Picks a holder layout from the content's item type. Audio and video checks come before the
     * profile and social types, and an empty type uses the news layout. Social image posts use the
     * news layout with no images, the single-image layout with one, and the album layout with two
     * or more. The divider and share row are hidden. In preview mode the holder is bound and added
     * as header; otherwise only the like icon is updated.
     */
    private void bindFeedView() {
        if (feedModel != null) {
            FeedContent feedContent = feedModel.getFeedContent();
            if (feedContent != null) {
                String type = feedContent.getItemType();
                String subtype = feedContent.getItemSubType();
                View holderView = null;
                // news holder
                if (TextUtils.isEmpty(type)) {
                    holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_news, parentViewGroup, false);
                    newsHolder = new FastNewsFeedHolder(holderView, application);
                    newsHolder.findViews(holderView);
                    newsHolder.findMediaViews(holderView);
                } else {
                    if (FeedTypeChecker.isAudioContent(feedContent)) {
                        holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_audio, parentViewGroup, false);
                        audioHolder = new KeengFeedHolder(holderView, application, activity);
                        audioHolder.findViews(holderView);
                        audioHolder.findMediaViews(holderView);
                    } else if (FeedTypeChecker.isVideoFeed(feedModel)) {
                        holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_video, parentViewGroup, false);
                        videoHolder = new OMFeedVideoViewHolder(holderView, application);
                        videoHolder.findViews(holderView);
                        videoHolder.findMediaViews(holderView);
                    } else if (type.equals("profile_avatar") || type.equals("profile_cover")) {
                        holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_image_single, parentViewGroup, false);
                        singleImageHolder = new OnMediaSingleImageHolder(holderView, application);
                        singleImageHolder.findViews(holderView);
                    } else if (type.equals("profile_status") || ("social".equals(type) && "social_status".equals(subtype))) {
                        holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_news, parentViewGroup, false);
                        newsHolder = new FastNewsFeedHolder(holderView, application);
                        newsHolder.findViews(holderView);
                        newsHolder.findMediaViews(holderView);
                    } else if (type.equals("profile_album") || ("social".equals(type) && "social_image".equals(subtype))) {
                        if (feedContent.getListImage() == null || feedContent.getListImage().size() == 0) {
                            holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_news, parentViewGroup, false);
                            newsHolder = new FastNewsFeedHolder(holderView, application);
                            newsHolder.findViews(holderView);
                            newsHolder.findMediaViews(holderView);
                        } else if (feedContent.getListImage().size() == 1) {
                            holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_image_single, parentViewGroup, false);
                            singleImageHolder = new OnMediaSingleImageHolder(holderView, application);
                            singleImageHolder.findViews(holderView);
                        } else {
                            holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_image_album, parentViewGroup, false);
                            albumHolder = new OnMediaAlbumHolder(holderView, application);
                            albumHolder.findViews(holderView);
                        }
                    } else if (type.equals("total")) {
                        // The "total" holder is created without findViews, unlike the other
                        // branches.
                        holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_total, parentViewGroup, false);
                        totalViewHolder = new FeedContentHolder(holderView, application);
                    } else if (FeedTypeChecker.isChannelContent(feedContent)) {
                        holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_channel, parentViewGroup, false);
                        channelHolder = new ChannelFeedHolder(holderView, application, activity);
                        channelHolder.findViews(holderView);
                    } else {
                        holderView = layoutInflater.inflate(R.layout.holder_onmedia_feeds_news, parentViewGroup, false);
                        newsHolder = new FastNewsFeedHolder(holderView, application);
                        newsHolder.findViews(holderView);
                        newsHolder.findMediaViews(holderView);
                    }
                }
                final View dividerView = holderView.findViewById(R.id.layout_fake_divider);
                final View shareLinearLayout = holderView.findViewById(R.id.item_share_like_com);
                dividerView.setVisibility(View.GONE);
                shareLinearLayout.setVisibility(View.GONE);
                if (showPreview) {
                    bindFeedHolder();
                    feedAdapter.addHeader(holderView);
                } else {
                    if (feedModel.getIsLike() == 1) {
                        likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
                    } else {
                        likeButton.setImageResource(R.drawable.ic_onmedia_like);
                    }
                }
            }
        }
    }

    /**
     * A list counts as empty when its first entry, that entry's content, or the content's url is
     * missing, so a list with an unusable first item leads to showNotFound.
     */
    private boolean isFeedListEmpty(ArrayList<FeedModelOnMedia> feeds) {
        if (feeds == null || feeds.isEmpty() || feeds.get(0) == null ||
                feeds.get(0).getFeedContent() == null ||
                TextUtils.isEmpty(feeds.get(0).getFeedContent().getUrl())) {
            return true;
        }
        return false;
    }

    /**
     * Guard order: a pending feed fetch, a missing feed, a missing activity, and no connectivity
     * each stop the request, and the last two show the no-comment view. An empty rowId asks for
     * the first page and hides the main progress; any other value fetches the page after that row.
     */
    private void loadComments(final String url, String rowId) {
        if (isRequesting) {
            return;
        }
        if (feedModel == null) {
            commentProgress.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            noCommentView.setVisibility(View.VISIBLE);
            return;
        }
        if (activity == null){
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
            commentProgress.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            noCommentView.setVisibility(View.VISIBLE);
            return;

        }

        isLoadingComments = true;
        // Cleared before each request, so the response alone decides whether more pages remain.
        isNoMoreFeed = false;

        loadMoreLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(rowId)) {
            commentProgress.setVisibility(View.GONE);
        }
        LogHelper.logVerbose(TAG, "loadComment fragment comment: " + toString() + " | " + Integer.toHexString(System.identityHashCode(this)));
        feedRestApi.getListComment(url, "", rowId, new Response.Listener<ArrayList<FeedAction>>() {
            @Override
            public void onResponse(ArrayList<FeedAction> comments) {
                // Each page is appended to feedActions; an empty page sets isNoMoreFeed and stops
                // the scroll listener from paging. The no-comment view reflects the whole list,
                // not just this page. On error the flags are reset without a retry.
                isLoadingComments = false;
                isNoMoreFeed = comments.isEmpty();
                loadMoreLayout.setVisibility(View.GONE);
                feedActions.addAll(comments);
                noCommentView.setVisibility(feedActions.isEmpty() ? View.VISIBLE : View.GONE);
                commentAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoadingComments = false;
                loadMoreLayout.setVisibility(View.GONE);
                LogHelper.logError(TAG, volleyError);
            }
        });
    }

    private void showLikeList() {
        if (feedModel == null) {
            return;
        }
        // Avoid repeated clicks
        if (!canLike) {
            return;
        }

        // A feed with zero likes only gets a toast. Otherwise the like list opens and canLike
        // stays false until onResume, so rapid clicks open it once.
        if (feedModel.getFeedContent().getCountLike() != 0) {
            ActivityNavigator.navigateEmpty(activity, feedUrl, true);
            canLike = false;
        } else {
            activity.showToastOnUi(R.string.onmedia_fisrt_like);
        }
        activity.setLocalConfig(categoryRes, actionRes, R.string.ga_onmedia_label_click_list_like);
    }

    @Override
    public void onSongChanged(MediaModel song) {

    }

    /**
     * Example: replying under a top-level comment at 4 moves replyPosition to 5. A reply already
     * at 5 is replaced, and the new one is inserted at 5. When the toggled item was itself a reply
     * at 5, the position stays 5 and that reply is replaced. The adapter is refreshed even when
     * the guard skips the insert.
     */
    public void insertReplyAction(FeedAction reply) {
        if (reply != null && replyingAction != null && (feedActions.size() > replyPosition)) {
            if (!replyingAction.isReplyCmt()) {
                replyPosition += 1;
            }

            if (feedActions.size() > replyPosition && feedActions.get(replyPosition).isReplyCmt()) {
                feedActions.remove(replyPosition);
            }
            feedActions.add(replyPosition, reply);
        }
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFail(String type) {

    }

    @Override
    public void onBufferEvent(int percentage) {

    }

    /**
     * Receives feeds requested with this fragment as callback: getUserFeeds from loadFeedByUrl and
     * getFeedComments from onCreate. A non-200 code only hides the progress; nothing is bound.
     */
    @Override
    public void onFeedsLoaded(RestAllFeedsModel responseData) {
        isRequesting = false;
        isWaitingFeed = false;
        if (commentProgress != null) {
            commentProgress.setVisibility(View.GONE);
        }
        LogHelper.logVerbose(TAG, "get feed success: code " + responseData.getCode());
        if (responseData.getCode() == 200) {
            // When the response did not come from the getFeedComments request (isFetchingDetail
            // false), the first feed's user info is cleared before binding.
            if (responseData.getData() != null && !responseData.getData().isEmpty() && !isFetchingDetail) {
                responseData.getData().get(0).setUserInfo(null);
            }

            isFetchingDetail = false;
            bindFeedList(responseData.getData());
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onStateNone() {

    }

    /**
     * Maps the player state to the mini bar: 6 shows the play icon, 5 the pause icon, and 2 and
     * every other value show the loading spinner and reset the seek bar to 0.
     */
    public void updatePlaybackState(int state) {

        switch (state) {
            case 6:
                mediaLoading.setVisibility(View.INVISIBLE);
                mediaPlayButton.setVisibility(View.VISIBLE);
                mediaPlayButton.setImageResource(R.drawable.ic_voicemail_play);
                break;
            case 5:
                mediaLoading.setVisibility(View.INVISIBLE);
                mediaPlayButton.setVisibility(View.VISIBLE);
                mediaPlayButton.setImageResource(R.drawable.ic_voicemail_pause);
                break;
            case 2:
                mediaLoading.setVisibility(View.VISIBLE);
                mediaPlayButton.setVisibility(View.INVISIBLE);
                mediaSeekBar.setProgress(0);
                break;
            default:
                mediaLoading.setVisibility(View.VISIBLE);
                mediaPlayButton.setVisibility(View.INVISIBLE);
                mediaSeekBar.setProgress(0);
                break;
        }

    }

    /**
     * The shared feed is inserted at the head of the feed manager's main and url lists and
     * appended to its cached list, then a success toast is shown.
     */
    @Override
    public void onFeedUpdate(FeedModelOnMedia feed) {
        if (feedDataManager != null) {
            feedDataManager.getFeeds().add(0, feed);
            feedDataManager.getCachedFeeds().add(feed);
            feedDataManager.getUrlFeeds().add(0, feed);
        }
        if (activity != null){
            activity.showToastOnUi(R.string.onmedia_share_success);
        }
    }

    /**
     * LIKE is sent when the comment's like flag reads 1 at call time, UNLIKE otherwise. The row is
     * redrawn before the request so the flag shows at once. Failures only toast; the flag is not
     * rolled back here.
     */
    @Override
    public void onActionSelected(final FeedAction action, final int pos) {
        if (application.getAccountManager().isAnonymousLogin()) {
            activity.showLoginDialog();
        } else {
            final FeedModelOnMedia.ActionLogApp actionLogApp =
                    action.getIsLike() == 1 ? FeedModelOnMedia.ActionLogApp.LIKE : FeedModelOnMedia.ActionLogApp.UNLIKE;
            commentAdapter.notifyItemChanged(pos);
            FeedContent cloneFeed = null;
            try {
                cloneFeed = feedModel.getFeedContent().clone();
            } catch (CloneNotSupportedException e) {
                LogHelper.logException(TAG, "CloneNotSupportedException", e);
            }
            if(cloneFeed == null){
                activity.showToastOnUi(R.string.e601_error_but_undefined);
                return;
            }
            cloneFeed.setContentAction("COMMENT");
            final FeedModelOnMedia.ActionFrom actionFrom = feedType == 4
                    ? FeedModelOnMedia.ActionFrom.mochavideo : FeedModelOnMedia.ActionFrom.onmedia;
            feedRestApi.postActionLog(cloneFeed.getUrl(), action.getBase64RowId(), cloneFeed,
                    actionLogApp, "", action.getBase64RowId(), "", actionFrom, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    LogHelper.logVerbose(TAG, "actionLike: onresponse: " + s);
                    try {
                        JSONObject respnse = new JSONObject(s);
                        if (respnse.has("code")) {
                            int code = respnse.getInt("code");
                            if (code != 200) {
                                activity.showToastOnUi(R.string.e601_error_but_undefined);
                            }
                        } else {
                            activity.showToastOnUi(R.string.e601_error_but_undefined);
                        }
                    } catch (Exception e) {
                        LogHelper.logException(TAG, "Exception", e);
                        activity.showToastOnUi(R.string.e601_error_but_undefined);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    activity.showToastOnUi(R.string.e601_error_but_undefined);
                }
            });
        }
    }

    /**
     * enableClickTag alternates. After a profile is opened it is false, the next call only sets it
     * back to true without opening, and onResume resets it to true. Example: tap opens a profile;
     * returning resumes the fragment, so the next tap opens again.
     */
    @Override
    public void OnClickUser(String userId, String data) {
        LogHelper.logVerbose(TAG, "enableClickTag: " + enableClickTag);
        if (enableClickTag) {
            if (application.getAccountManager().isAnonymousLogin()) {
                activity.showLoginDialog();
            } else {
                enableClickTag = false;
                LogHelper.logVerbose(TAG, "msisdn: " + userId);
                UserInfo userInfo = new UserInfo();
                userInfo.setMsisdn(userId);
                userInfo.setName(data);
                userInfo.setUser_type(0);
                userInfo.setStateMocha(1);
                clickHandler.openUserProfile(userInfo);
            }

        } else {
            enableClickTag = true;
        }
    }

    /**
     * Switches the mini player icon, and dismisses the activity's progress dialog once playback
     * runs.
     */
    public void setPlayingState(boolean isPlaying) {
        if (isPlaying) {
            mediaPlayButton.setImageResource(R.drawable.ic_voicemail_pause);
            activity.dismissProgress();
        } else {
            mediaPlayButton.setImageResource(R.drawable.ic_voicemail_play);
        }
    }

    /**
     * Ignored while the user drags or when there is no media player. The duration text is updated
     * only when the player's duration is within the fixed upper bound and at least the reported
     * duration.
     */
    public void updatePlaybackProgress(int currentPosition, int duration) {
        if (mediaSeekBar == null || isSeeking || application.getMediaCache() == null
                || application.getMediaCache().getMediaPlayer() == null) {
            return;
        }
        mediaSeekBar.setProgress(currentPosition);
        long songDuration = application.getMediaCache().getMediaPlayer().getDuration();
        if (songDuration <= 9000000L && songDuration >= duration) {
            mediaDurationView.setText(AppUtils.formatMillisClock((long) duration));
        }
    }

    /**
     * Works optimistically. The action is chosen from the state before the click (liked gives
     * UNLIKE), the icon and counts flip at once, and the feed manager is handed the action to
     * send.
     */
    public void toggleLike(final FeedModelOnMedia feed) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }
        if (feed == null || feed.getFeedContent() == null) {
            LogHelper.logInfo(TAG, "null feed || feedcontent");
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }
        boolean isLiked = feed.getIsLike() == 1;

        FeedModelOnMedia.ActionLogApp actionLogApp = isLiked ? FeedModelOnMedia.ActionLogApp.UNLIKE : FeedModelOnMedia.ActionLogApp.LIKE;
        updateLikeState(feed, !isLiked);
        feedDataManager.addLikeAction(feed.getFeedContent().getUrl(), feed.getBase64RowId(), actionLogApp, feed.getFeedContent());
    }

    @Override
    public void onStatePreparing(MediaModel song) {

    }

    /**
     * Player callbacks are moved to the UI thread before any view is touched. The seek bar is set
     * first, and updatePlaybackProgress then adds the duration text unless a drag is in progress.
     */
    @Override
    public void onProgress(final int progress, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediaSeekBar.setProgress(progress);
                LogHelper.logVerbose(TAG, "update progess " + progress);
                updatePlaybackProgress(progress, duration);
                setPlayingState(application.getMediaCache().isPlaying());
            }
        });

    }

    /**
     * The fragment-level error listener for getUserFeeds and getFeedComments. It ends the fetch
     * state so comment loading is no longer blocked, and toasts only for NoConnectionError.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        isRequesting = false;
        if (commentProgress != null) {
            commentProgress.setVisibility(View.GONE);
        }
        if (volleyError instanceof NoConnectionError) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
        }
        LogHelper.logInfo(TAG, "error: " + volleyError);
    }

    @Override
    public void onRepeatChanged(int mode) {

    }

    /**
     * Opens the like list for a comment only when it has at least one like.
     */
    @Override
    public void onActionShare(FeedAction feed) {
        if (feed.getNumberLike() > 0) {
            ActivityNavigator.navigateEmpty(activity, feed.getBase64RowId(), true);
        }
    }

    /**
     * position indexes feedActions directly, and only reply entries open the copy / reply menu on
     * long press.
     */
    @Override
    public void onItemLongClick(View v, int position, Object data) {
        final FeedAction action = feedActions.get(position);
        if (action != null && action.isReplyCmt()) {
            showReplyMenu(action);
        }
    }

    @Override
    public void onUserClick(UserInfo user) {
        if (application.getAccountManager().isAnonymousLogin()) {
            activity.showLoginDialog();
        } else {
            if (user != null) {
                clickHandler.openUserProfile(user);
            }
        }
    }

    @Override
    public void onActionDetail(FeedAction feed) {
        if (feed != null) {
            showReplyMenu(feed);
        }
    }

    /**
     * Called by EventDispatcher while the fragment is resumed. If onCreate started a fetch and is
     * still waiting, the same kind of fetch is issued again on the UI thread, by url or by row id
     * as fetchFromUrl says.
     */
    @Override
    public void onDataLoaded() {
        if (isWaitingFeed) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fetchFromUrl) {
                        loadFeedByUrl(feedUrl);
                    } else {
                        loadFeedByRowId(rowId);
                    }
                    isWaitingFeed = false;
                }
            });
        }
    }

    @Override
    public void onItemClick(View v, int position, Object data) {

    }

    @Override
    public void onClose() {

    }

    /**
     * For a reply the parent comment is the entry just before it, so the editor opens for the
     * parent. The position is saved for insertReplyAction, and the keyboard is hidden on the UI
     * thread.
     */
    @Override
    public void onActionToggled(FeedAction action, int pos, final boolean open) {
        LogHelper.logVerbose(TAG, "onClickReply");
        replyingAction = action;
        replyPosition = pos;
        FeedAction replyingComment = action;
        if(replyingAction.isReplyCmt()) {
            replyingComment = feedActions.get(pos - 1);
        }
        activity.showFeedActionEdit(replyingComment, feedModel, open);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(commentInput, activity);
            }
        });
    }

    /**
     * 227 and 226 come from showReplyMenu and carry a FeedAction. 193, 192, 153 and 135 carry a
     * FeedModelOnMedia. Copying replaces tag markers in the comment with names before it reaches
     * the clipboard.
     */
    @Override
    public void onViewClick(View v, Object data, int menuID) {
        switch (menuID) {
            case 227:
                showUserTag((FeedAction) data);
                break;
            case 226: {
                FeedAction selectedAction = (FeedAction) data;
                String selectedText = FeedManager.replaceTagNames(selectedAction.getComment(), selectedAction.getListTag());
                MoneyFormatter.copyToClipboard(activity, selectedText);
                activity.showToastOnUi(R.string.copy_to_clipboard);
                activity.setLocalConfig(categoryRes, actionRes, R.string.ga_onmedia_label_opt_copy_text);
                break;
            }
            case 193: {
                FeedModelOnMedia selectedFeed = (FeedModelOnMedia) data;
                openFeedContent(selectedFeed);
                break;
            }
            case 192: {
                FeedModelOnMedia selectedFeed = (FeedModelOnMedia) data;
                shareFeed(selectedFeed);
                break;
            }
            case 153:
                FeedModelOnMedia item = (FeedModelOnMedia) data;
                FeedTypeChecker.openContentLink(item, activity);
                break;
            case 135:
                FeedModelOnMedia feed = (FeedModelOnMedia) data;
                clickHandler.playOrOpenMedia(feed, feedCallback);
                break;
            default:
                break;
        }
    }

    /**
     * The host must be an OnMediaActivityNew, because of the first cast, and must also implement
     * FeedCallback, or attaching throws. Account data is read here, so currentMsisdn is set before
     * any comment is checked or sent.
     */
    @Override
    public void onAttach(Activity opAtivity) {
        super.onAttach(opAtivity);
        LogHelper.logVerbose(TAG, "onAttach fragment comment: " + toString() + " | " + Integer.toHexString(System.identityHashCode(this)));
        activity = (OnMediaActivityNew) opAtivity;
        application = (ApplicationController) activity.getApplication();
        feedRestApi = new OnMediaApi(application);
        resources = application.getResources();
        contactBusiness = application.getContactManager();
        userAccount = application.getAccountManager().getCurrentAccount();
        feedDataManager = application.getInviteManager();
        currentMsisdn = userAccount.getMsisdn();
        currentUserName = userAccount.getName();
        handler = new Handler();
        MusicPlayer.addListener(this);
        sharedPrefs = application.getSharedPreferences("com.jalrolix.reeng.app",
                Context.MODE_PRIVATE);
        try {
            feedCallback = (FeedCallback) opAtivity;
        } catch (ClassCastException e) {
            LogHelper.logException(TAG, "ClassCastException", e);
            throw new ClassCastException(opAtivity.toString()
                    + " must implement ConnectionFeedInterface");
        }
    }

    /**
     * Resolves feedModel from the arguments. In preview mode it tries the feed manager by row id,
     * then the passed model, then a getFeedComments request unless feedType is 6. Preview types
     * other than 6 return before the fetch decision below. Missing arguments close the screen with
     * an error toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity.getToolBar() != null) {
            activity.getToolBar().setVisibility(View.GONE);
        }
        categoryRes = R.string.ga_category_onmedia;
        actionRes = R.string.ga_onmedia_action_comment;
        clickHandler = new OnMediaClickHandler(activity);
        if (getArguments() != null) {
            this.feedUrl = getArguments().getString("data");
            showPreview = getArguments().getBoolean("show_preview");
            rowId = getArguments().getString("row_id");

            feedType = getArguments().getInt("feed_type");
            String actionType = getArguments().getString("action_type");
            fetchFromUrl = getArguments().getBoolean("get_detail_url");
            // display copy url
            showCopyMenu = getArguments().getBoolean("show_menu_copy");
            isPlaySong = getArguments().getBoolean("is_play_song");
            LogHelper.logVerbose(TAG, "show preview: " + showPreview + " rowid: " + rowId
                    + " actionType: " + actionType + " needGetFromUrl: " + fetchFromUrl);
            isNoMoreFeed = false;
            if (showPreview) {
                feedModel = feedDataManager.findByRowId(rowId);
                if (feedModel != null) {
                    sourceFeed = feedDataManager.findByUrl(feedModel.getFeedContent().getUrl());
                } else {
                    feedModel = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
                    if (feedModel == null && feedType != 6) {
                        isFetchingDetail = true;
                        feedRestApi.getFeedComments(this.rowId, this, this);
                    }
                }
                if (!TextUtils.isEmpty(actionType)) {
                    showPreviewHint();
                    sharedPrefs.edit().putBoolean("PREF_HAD_NOTIFY_TAB_HOT", false).apply();
                }
                if (feedType != 6) {
                    return;
                }
            } else {
                // Non-preview feed types each pick their own source. 3 tries feed_from's lookup,
                // then the passed content; 4, 7 and 8 use the passed model. All four fall back to
                // a stub carrying only the url. 5 takes the selected media and its url, and 2, 1
                // and 0 read the manager's lists.
                if (feedType == 2) {
                    feedModel = feedDataManager.getPendingMedia();
                } else if (feedType == 1) {
                    feedModel = feedDataManager.findUrlFeed(feedUrl);
                } else if (feedType == 3) {
                    this.feedSource = getArguments().getInt("feed_from");
                    loadFeedBySource(feedUrl);
                    if (feedModel == null) {
                        feedModel = new FeedModelOnMedia();
                        FeedContent feedContent = (FeedContent) getArguments().getSerializable("content_data");
                        if (feedContent == null) {
                            feedContent = new FeedContent();
                            feedContent.setUrl(feedUrl);
                        }
                        feedModel.setFeedContent(feedContent);
                    }
                } else if (feedType == 4) {
                    feedModel = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
                    if (feedModel == null) {
                        feedModel = new FeedModelOnMedia();
                        FeedContent feedContent = new FeedContent();
                        feedContent.setUrl(feedUrl);
                        feedModel.setFeedContent(feedContent);
                    }
                } else if (feedType == 7) {
                    feedModel = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
                    if (feedModel == null) {
                        feedModel = new FeedModelOnMedia();
                        FeedContent feedContent = new FeedContent();
                        feedContent.setUrl(feedUrl);
                        feedModel.setFeedContent(feedContent);
                    }
                } else if (feedType == 5) {
                    feedModel = feedDataManager.getSelectedMedia();
                    if(feedModel != null){
                        feedUrl = feedModel.getFeedContent().getUrl();
                    }
                } else if (feedType == 8) {
                    feedModel = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
                    if (feedModel == null) {
                        feedModel = new FeedModelOnMedia();
                        FeedContent feedContent = new FeedContent();
                        feedContent.setUrl(feedUrl);
                        feedModel.setFeedContent(feedContent);
                    }
                } else {
                    feedModel = feedDataManager.findByUrl(feedUrl);
                }
            }

            // A resolved feed, or app data that is not ready yet, means no fetch now. Otherwise a
            // fetch starts and isWaitingFeed is set. Example: nothing found and data ready with
            // fetchFromUrl false leads to loadFeedByRowId(rowId).
            if (feedModel != null || !application.isDataReady()) {
                isWaitingFeed = false;
                if (feedModel != null) {
                    showCopyMenu = feedDataManager.isSupportedFeed(feedModel);
                }
            } else {
                if (fetchFromUrl) {
                    loadFeedByUrl(feedUrl);
                } else {
                    loadFeedByRowId(rowId);
                }
                isWaitingFeed = true;
            }
        } else {
            activity.onBackPressed();
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        }
    }

    /**
     * The inflater and container are stored because bindFeedView inflates holders later, when a
     * fetched feed arrives. The feed listener added here is removed in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_onmedia_comment_status, container, false);
        layoutInflater = inflater;
        parentViewGroup = container;
        EventDispatcher.getInstance().addFeedListener(this);
        initViews(inflater);
        KeyboardUtils.hideKeyboardOnTouch(commentList, activity);
        if (handler == null) {
            handler = new Handler();
        }
        activity.setLocalConfig(categoryRes, actionRes, R.string.ga_onmedia_label_click_comment);
        if (DeviceHelper.isTablet(activity)) {
            commentInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        } else {
            commentInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
        }
        scheduleShowKeyboard();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventDispatcher.getInstance().removeFeedListener(this);
        super.onDestroyView();
    }

    /**
     * Removes the player listener added in onAttach and cancels requests queued under the tag made
     * from this instance's identity hash, the same hex string logged by loadComments.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        MusicPlayer.removeListener(this);
        handler.removeCallbacksAndMessages(null);
        LogHelper.logVerbose(TAG, "onDetach fragment comment: " + toString() + " | " + Integer.toHexString(System.identityHashCode(this)));
        RequestQueueManager.getInstance(application).cancelRequests(Integer.toHexString(System.identityHashCode(this)));
    }

    /**
     * The load listener is removed here and added again in onResume, so onDataLoaded only reaches
     * a resumed fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideSoftKeyboard(activity);
        EventDispatcher.getInstance().removeLoadListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Resets the single-use flags for tag clicks, saved state and the like list each time the
     * fragment returns to the foreground, and hides the activity's toolbar again.
     */
    @Override
    public void onResume() {
        super.onResume();
        enableClickTag = true;
        LogHelper.logVerbose(TAG, "enableClickTag: " + enableClickTag);
        isInstanceSaved = false;
        canLike = true;
        // Hide parent's AB bar
        activity.getToolBar().setVisibility(View.GONE);
        EventDispatcher.getInstance().addLoadListener(this);
        LogHelper.logVerbose(TAG, "onresume");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogHelper.logVerbose(TAG, "onsaveinstancestate");
        isInstanceSaved = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    /**
     * The feed manager is notified only when the state was not saved, which skips stops caused by
     * state saving. feedModel is posted on the bus so others can pick up its changed counters.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!isInstanceSaved) {
            LogHelper.logVerbose(TAG, "onstop: notify");
            feedDataManager.updateFeedState(true, false);
        }
        if (feedModel != null) {
            EventBusProvider.getBus().post(feedModel);
        }
    }

    /**
     * Converts the thumb position and the track duration into a seek target with
     * AppUtils.computeAmount; negative results are not sent to the player.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        if (application.getMediaCache().getMediaPlayer() == null || mediaSeekBar == null) {
            return;
        }
        int duration = application.getMediaCache().getMediaPlayer().getDuration();
        int pos = AppUtils.computeAmount(seekBar.getProgress(), duration);

        if (duration >= 0 && pos >= 0) {
            application.getMediaCache().getMediaPlayer().seekTo(pos);
        }
    }

    @Override
    public void onStatePlaying(MediaModel song) {

    }

    /**
     * The share count goes up by one before the request and back down on any failure: a non-200
     * code, a missing code, a parse error or a network error. updateShareCount only acts in
     * preview mode, so elsewhere only the request and toast happen.
     */
    public void shareFeed(final FeedModelOnMedia feed) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }
        updateShareCount(feed, 1);
        final FeedModelOnMedia.ActionFrom actionFrom = feedType == 4
                ? FeedModelOnMedia.ActionFrom.mochavideo : FeedModelOnMedia.ActionFrom.onmedia;
        feedRestApi.postActionLog(feed.getFeedContent().getUrl(), "", feed.getFeedContent(),
                FeedModelOnMedia.ActionLogApp.SHARE, "", feed.getBase64RowId(), "", actionFrom,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogHelper.logVerbose(TAG, "actionShare: onresponse: " + s);
                        try {
                            JSONObject response = new JSONObject(s);
                            if (response.has("code")) {
                                int code = response.getInt("code");
                                if (code == 200) {
                                    activity.showToastOnUi(R.string.onmedia_share_success);
                                } else {
                                    updateShareCount(feed, -1);
                                    activity.showToastOnUi(R.string.e601_error_but_undefined);
                                }
                            } else {
                                updateShareCount(feed, -1);
                                activity.showToastOnUi(R.string.e601_error_but_undefined);
                            }
                        } catch (Exception e) {
                            LogHelper.logException(TAG, "Exception", e);
                            updateShareCount(feed, -1);
                            activity.showToastOnUi(R.string.e601_error_but_undefined);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                updateShareCount(feed, -1);
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }
        });
    }

    @Override
    public void onStateGetData() {

    }

    @Override
    public void onScrollChanged(boolean hasNewFeed, boolean isReduced) {

    }

    @Override
    public void onSongDataUpdated(MediaModel song) {
    }
}
