/*
 * Builds the signed-in user's profile screen in code: a toolbar above a RecyclerView whose header
 * holds the avatar, name, status, an edit button and a three-slot album, and whose rows are the
 * user's own timeline posts from OnMediaApi. Timeline pages are fetched by the row id of the last
 * loaded post, and the loading and noMoreFeeds flags keep scroll-triggered fetches to one at a
 * time and stop them after an empty page. Feed interactions arrive through the FeedItemListener,
 * TagMocha.OnClickTag and ViewItemListener callbacks and are passed on to OnMediaClickHandler,
 * FeedManager or the REST client. onAttach must run before onCreateView, because it sets up the
 * app, handler and client that building the views and loading the timeline rely on.
 */
package app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.HeaderFooterAdapter;
import app.callbacks.FeedCallback;
import app.callbacks.FeedItemListener;
import app.callbacks.ViewItemListener;
import app.feed.FeedAdapter;
import app.helper.ActivityNavigator;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;
import app.helper.OnMediaClickHandler;
import app.message.FeedManager;
import app.message.ImageProfileBusiness;
import com.jalrolix.mocha.database.model.onmedia.RestAllFeedsModel;
import app.util3.LogHelper;

/**
 * The user's own profile in ProfileActivity: avatar, name and status, the profile album and the
 * user's own timeline. Editing, picking and capturing go to the host through MyProfileListener.
 */
public class MyProfileFragment extends Fragment implements FeedItemListener, TagMocha.OnClickTag, ViewItemListener {
    private static final String TAG = MyProfileFragment.class.getSimpleName();
    /**
     * Number of album thumbnails in the header; only the first three stored images are drawn.
     */
    private static final int ALBUM_SLOTS = 3;

    private ApplicationController app;
    private BaseSlidingFragmentActivity activity;
    private MyProfileListener listener;
    private FeedCallback feedCallback;
    private OnMediaClickHandler clickHandler;
    private OnMediaApi restClient;
    private FeedManager feedManager;

    private ImageView avatarView;
    private TextView nameText;
    private TextView statusText;
    private final ImageView[] albumViews = new ImageView[ALBUM_SLOTS];
    private FeedAdapter feedAdapter;
    /**
     * FeedAdapter is given this same list, so every add, clear or remove here has to be followed
     * by a notify call on the adapter.
     */
    private final ArrayList<FeedModelOnMedia> feeds = new ArrayList<>();
    /**
     * Set while a timeline request is in flight so the scroll listener does not start a second
     * one; it is cleared on both success and error.
     */
    private boolean loading;
    /**
     * Set when a page comes back empty; it stops scroll paging until notifyFeedsChanged(true)
     * resets it.
     */
    private boolean noMoreFeeds;

    public static MyProfileFragment newInstance() {
        return new MyProfileFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseSlidingFragmentActivity implementing MyProfileListener.
        this.activity = (BaseSlidingFragmentActivity) activity;
        // A host that does not implement MyProfileListener fails here with a ClassCastException;
        // FeedCallback is optional and stays null when the host lacks it.
        listener = (MyProfileListener) activity;
        if (activity instanceof FeedCallback) {
            feedCallback = (FeedCallback) activity;
        }
        app = (ApplicationController) activity.getApplication();
        clickHandler = new OnMediaClickHandler(this.activity);
        restClient = new OnMediaApi(app);
        // This manager supplies the server time offset, tag resolution and the like-action queue
        // used further down.
        feedManager = app.getInviteManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        recyclerView.setLayoutManager(layoutManager);
        feedAdapter = new FeedAdapter(app, feeds, this, this);
        feedAdapter.setActivity(activity);
        HeaderFooterAdapter headerAdapter = new HeaderFooterAdapter(feedAdapter);
        recyclerView.setAdapter(headerAdapter);
        headerAdapter.setHeaderView(buildHeader(inflater));
        // Paging fires only while scrolling down (dy > 0) and once the layout manager's last item
        // is visible, so a fast fling past the end starts at most one request.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The next page is asked for when the last row comes into view.
                if (dy > 0 && !loading && !noMoreFeeds && !feeds.isEmpty()
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    // The base64 row id of the last loaded post is the cursor for the next page;
                    // an empty string asks for the first page.
                    loadFeeds(feeds.get(feeds.size() - 1).getBase64RowId());
                }
            }
        });
        // drawProfile needs the header views that buildHeader created above; called before them it
        // would return without drawing anything.
        drawProfile();
        loadFeeds("");
        // the title bar that the profile editor has: back and title above the profile
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        View toolbar = inflater.inflate(R.layout.toolbar_setting_v5, root, false);
        ((TextView) toolbar.findViewById(R.id.txtTitleToolbar)).setText(R.string.personal_profile);
        toolbar.findViewById(R.id.icBackToolbar).setOnClickListener(v -> activity.onBackPressed());
        root.addView(toolbar);
        // A height of 0 with weight 1 gives the list all the vertical space left under the
        // toolbar.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private View buildHeader(LayoutInflater inflater) {
        LinearLayout header = new LinearLayout(inflater.getContext());
        header.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, for example density 3.0 gives 48 px of side padding.
        int margin = Math.round(16 * getResources().getDisplayMetrics().density);
        header.setPadding(margin, 0, margin, 0);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_small_size);
        avatarView = new ImageView(inflater.getContext());
        header.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        nameText = new TextView(inflater.getContext());
        header.addView(nameText);
        statusText = new TextView(inflater.getContext());
        statusText.setMinHeight(avatarSize);
        statusText.setGravity(android.view.Gravity.CENTER_VERTICAL);
        statusText.setOnClickListener(v -> listener.onEditStatusRequested());
        header.addView(statusText);
        Button editButton = new Button(inflater.getContext());
        editButton.setText(R.string.edit);
        editButton.setOnClickListener(v -> listener.onEditProfileRequested());
        header.addView(editButton);

        LinearLayout album = new LinearLayout(inflater.getContext());
        album.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < ALBUM_SLOTS; i++) {
            albumViews[i] = new ImageView(inflater.getContext());
            albumViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Width 0 with weight 1 splits the row evenly, so each of the three thumbnails takes a
            // third of the width and is avatarSize tall.
            album.addView(albumViews[i], new LinearLayout.LayoutParams(0, avatarSize, 1f));
        }
        header.addView(album);
        Button addImageButton = new Button(inflater.getContext());
        addImageButton.setText(R.string.onmedia_update_album);
        addImageButton.setOnClickListener(v -> onAddImageClick());
        header.addView(addImageButton);
        return header;
    }

    /** Album full: the host shows the album list; otherwise the picker may add what is left. */
    private void onAddImageClick() {
        ImageProfileBusiness imageBusiness = app.getAppMessageManager();
        // Free album slots; with a maximum of 6 and 4 stored images, left is 2 and the picker is
        // asked for at most 2 images.
        int left = imageBusiness.getMaxImages() - imageBusiness.getImageProfiles().size();
        if (left <= 0) {
            listener.onImageLimitReached();
        } else {
            listener.onPickImages(2, left);
        }
    }

    /** Redraws the avatar, name, status and album from the stored account and images. */
    public void drawProfile() {
        // Returns early when the fragment is not attached yet or the header has not been built,
        // since both the app and the header views are used below.
        if (app == null || nameText == null) return;
        UserInfo2 userInfo = app.getAccountManager().getUserInfo();
        if (userInfo != null) {
            app.getCallManager().setMyAvatar(avatarView, userInfo);
            nameText.setText(userInfo.getName());
            // An empty or null status shows the update_status string as a prompt instead.
            statusText.setText(TextUtils.isEmpty(userInfo.getStatus())
                    ? getString(R.string.update_status) : userInfo.getStatus());
        }
        ImageProfileBusiness imageBusiness = app.getAppMessageManager();
        ArrayList<ImageProfile> images = imageBusiness.getImageProfiles();
        for (int i = 0; i < ALBUM_SLOTS; i++) {
            if (images != null && i < images.size()) {
                albumViews[i].setVisibility(View.VISIBLE);
                imageBusiness.displayImageProfile(albumViews[i], images.get(i), true);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's share of the width, so the
                // filled thumbnails do not stretch.
                albumViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A new post reloads the timeline from its first page; an edited post is already in the
     * list, so the rows are only redrawn.
     */
    public void notifyFeedsChanged(boolean reload) {
        if (reload) {
            // Clearing noMoreFeeds lets paging resume after the reload, and the empty lastRowId
            // makes onFeedsLoaded replace the list rather than append.
            noMoreFeeds = false;
            loadFeeds("");
        } else if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    private void loadFeeds(final String lastRowId) {
        // When offline nothing is requested and loading stays unchanged, so a later scroll or
        // reload can try again.
        if (activity == null || !NetworkUtils.isConnected(activity)) return;
        loading = true;
        restClient.getUserTimeline(app.getAccountManager().getMyNumber(), lastRowId,
                response -> onFeedsLoaded(lastRowId, response),
                error -> {
                    // Resetting loading on error lets the next qualifying scroll retry the same
                    // page.
                    loading = false;
                    LogHelper.logVerbose(TAG, "getUserTimeline error");
                });
    }

    private void onFeedsLoaded(String lastRowId, RestAllFeedsModel response) {
        loading = false;
        if (response == null || response.getCode() != 200) return;
        // Stores the gap between device and server clocks: a device time of 1,000,500 ms and a
        // server time of 1,000,000 ms give a delta of 500.
        feedManager.setDeltaTime(System.currentTimeMillis() - response.getCurrentTimeServer());
        ArrayList<FeedModelOnMedia> page = response.getData();
        if (page == null || page.isEmpty()) {
            // An empty page ends paging; on a first-page reload it also leaves the rows already
            // shown in place, because the clear below is not reached.
            noMoreFeeds = true;
            return;
        }
        // A first page replaces the list, later pages are appended.
        if (TextUtils.isEmpty(lastRowId)) feeds.clear();
        // Tags in each post are resolved by FeedManager before the posts reach the adapter.
        feeds.addAll(feedManager.resolveTagsInList(page));
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserOpen(UserInfo userInfo) {
        if (userInfo != null) clickHandler.openUserProfile(userInfo);
    }

    @Override
    public void onClickDeeplink(FeedModelOnMedia feed, String url) {
        clickHandler.openLink(feed, url);
    }

    @Override
    public void onUserFollow(UserInfo userInfo) {
        // Own timeline: every post is the user's own, there is nobody to follow.
    }

    @Override
    public void onClickComment(FeedModelOnMedia feed) {
        // Opening a post's comments depends on the host implementing FeedCallback; otherwise the
        // tap does nothing.
        if (feedCallback != null) feedCallback.onFeedOpen(feed);
    }

    @Override
    public void onClickLike(FeedModelOnMedia feed) {
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }
        // The like state toggles locally first, then the LIKE or UNLIKE action is queued.
        boolean liked = feed.getIsLike() == 1;
        // For example, isLike 1 with countLike 5 becomes isLike 0 with countLike 4 and an UNLIKE
        // action; without feed content only the flag flips and no action is queued.
        feed.setIsLike(liked ? 0 : 1);
        if (feed.getFeedContent() != null) {
            feed.getFeedContent().setCountLike(feed.getFeedContent().getCountLike() + (liked ? -1 : 1));
            feedManager.addLikeAction(feed.getFeedContent().getUrl(), feed.getBase64RowId(),
                    liked ? FeedModelOnMedia.ActionLogApp.UNLIKE : FeedModelOnMedia.ActionLogApp.LIKE,
                    feed.getFeedContent());
        }
        // Every row is redrawn at once, so the new like state shows before the queued action is
        // sent.
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickMoreOption(FeedModelOnMedia feed) {
        clickHandler.showItemMenu(feed, this);
    }

    @Override
    public void onClickMediaItem(FeedModelOnMedia feed) {
        clickHandler.handleMediaItemClick(feed, feedCallback, this);
    }

    @Override
    public void onClickOpenMarket(FeedModelOnMedia feed, String tag) {
        ActivityNavigator.openMarketApp(activity, tag);
    }

    @Override
    public void onDeleteFeed(FeedModelOnMedia feed) {
        deleteFeed(feed);
    }

    @Override
    public void onLongClickStatus(FeedModelOnMedia feed) {
        if (feed != null) clickHandler.showCopyTextMenu(feed, this);
    }

    @Override
    public void onClickShare(FeedModelOnMedia feed) {
        clickHandler.showFeedDialog(feed, this);
    }

    @Override
    public void onClickFeedAction(View anchorView, FeedModelOnMedia feed) {
        clickHandler.shareTotalItem(anchorView, feed, R.string.ga_category_onmedia, 0);
    }

    @Override
    public void onImageClick(FeedModelOnMedia feed, int index) {
        clickHandler.onImageClicked(feed, index, 2);
    }

    @Override
    public void OnClickUser(String msisdn, String name) {
        // A UserInfo holding only the number and name is built from the tag so openUserProfile can
        // be reused.
        UserInfo user = new UserInfo();
        user.setMsisdn(msisdn);
        user.setName(name);
        clickHandler.openUserProfile(user);
    }

    /** Menu picks from showItemMenu / showCopyTextMenu: 100 delete, 102 copy link, 226 copy text. */
    @Override
    public void onViewClick(View view, Object data, int actionId) {
        if (!(data instanceof FeedModelOnMedia)) return;
        FeedModelOnMedia feed = (FeedModelOnMedia) data;
        switch (actionId) {
            case 100:
                deleteFeed(feed);
                break;
            case 102:
                MoneyFormatter.copyToClipboard(activity, feed.getFeedContent().getLink());
                activity.showToastOnUi(R.string.copy_to_clipboard);
                break;
            case 226:
                MoneyFormatter.copyToClipboard(activity, FeedManager.replaceTagNames(feed.getUserStatus(), feed.getListTag()));
                activity.showToastOnUi(R.string.copy_to_clipboard);
                break;
            default:
                break;
        }
    }

    /** Removes the post from the list and sends the DELETE action for it. */
    private void deleteFeed(FeedModelOnMedia feed) {
        if (feed == null || feed.getFeedContent() == null) return;
        if (!NetworkUtils.isConnected(activity)) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }
        // The post leaves the list before the server answers; remove drops the first element equal
        // to feed. If the request fails, only a toast is shown and the row is not put back.
        feeds.remove(feed);
        feedAdapter.notifyDataSetChanged();
        restClient.postActionLog(feed.getFeedContent().getUrl(), "", feed.getFeedContent(),
                FeedModelOnMedia.ActionLogApp.DELETE, "", feed.getBase64RowId(), "", null,
                response -> LogHelper.logVerbose(TAG, "delete feed: " + response),
                error -> activity.showToastOnUi(R.string.e601_error_but_undefined));
    }

    /** What the profile screen asks of its host. */
    public interface MyProfileListener {
        /**
         * type is passed through unchanged from onAddImageClick, which sends 2; maxImages is the
         * number of free album slots, always at least 1 when this is called.
         */
        void onPickImages(int type, int maxImages);

        void onImageLimitReached();

        void onEditProfileRequested();

        void onEditStatusRequested();
    }
}
