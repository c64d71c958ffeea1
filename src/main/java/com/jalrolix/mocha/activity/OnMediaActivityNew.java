/*
 * Hosts one of several feed, comment, write and notification screens in a single fragment
 * container, chosen by the integer "type_fragment" extra read in onCreate. showFragmentByType maps
 * the values 8, 9, 10, 13, 14 and 15 to a fragment, and any other value only logs. As the
 * FeedCallback for its fragments it opens links, videos and content. It also gives them ways to
 * open new instances of itself (types 9 and 15), the image picker and an edit view. Results come
 * back through onActivityResult: picked images go to the registered MediaPickListener, and write
 * results update FeedManager. onBackPressed lets a visible write or discovery fragment handle back
 * first.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.message.FeedManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.onmedia.comment.DiscoveryFragment;
import app.onmedia.comment.NotificationFragment;
import app.onmedia.comment.FeedCommentFragment;
import app.onmedia.comment.WriteStatusFragment;
import app.onmedia.comment.OnMediaCommentFragment;

import app.util3.LogHelper;
import app.util3.AppUtils;

import app.callbacks.FeedCallback;
import app.callbacks.MediaPickListener;

import app.helper.ActivityNavigator;
import app.helper.TopActivityChecker;

public class OnMediaActivityNew extends BaseSlidingFragmentActivity implements FeedCallback {
    private static final String logTag = "OnMediaActivityNew";
    /**
     * Stays -1 only when the intent has no extras; with extras but no key, Bundle.getInt gives 0,
     * which falls into the logging branch of showFragmentByType.
     */
    private int fragmentType = -1;
    private ApplicationController application;
    /**
     * Set only by showCreateFragment (type 13); onBackPressed checks it to close an open detail
     * view before leaving.
     */
    private DiscoveryFragment mainFragment;
    /**
     * Set by showDetailFragment and showFeedDetail; updateFeedAction forwards reply actions to it
     * and does nothing while it is null.
     */
    private OnMediaCommentFragment detailFragment;
    private Bundle extras;
    /**
     * Receives the image list returned for request 1016; it stays null until a fragment registers
     * it.
     */
    private MediaPickListener filePickerListener;
    private String currentUserId;

    private FeedAction feedAction;
    private FeedManager feedManager;

    private Resources resources;

    /**
     * Picks one of three factories from the intent. If feed_type is 4 or a feed object is present,
     * the media version is used. Otherwise the content version is used when content_data exists,
     * and the URL-only version when it doesn't. For example, feed_type 2 with no feed and no
     * content gives newInstanceForUrl. Here feed_type defaults to 0.
     */
    private void showDetailFragment() {

        String data = getIntent().getStringExtra("data");
        boolean showPreviewFirst = getIntent().getBooleanExtra("show_preview", false);
        String rowId = getIntent().getStringExtra("row_id");
        int feedType = getIntent().getIntExtra("feed_type", 0);
        FeedContent feedContent = (FeedContent) getIntent().getSerializableExtra("content_data");
        String actionType = getIntent().getStringExtra("action_type");
        int feedFrom = getIntent().getIntExtra("feed_from", -1);
        boolean isBackStack = getIntent().getBooleanExtra("get_detail_url", false);
        boolean mShowMenuCopy = getIntent().getBooleanExtra("show_menu_copy", false);
        FeedModelOnMedia feed = (FeedModelOnMedia) getIntent().getSerializableExtra("feeds_data");
        if (feedType != 4 && feed == null) {
            if (feedContent == null) {
                detailFragment = OnMediaCommentFragment.newInstanceForUrl(data, showPreviewFirst, rowId, feedType, actionType,
                        isBackStack, mShowMenuCopy);
            } else
                detailFragment = OnMediaCommentFragment.newInstanceWithContent(data, showPreviewFirst, rowId, feedType, actionType,
                        feedContent, feedFrom, isBackStack, mShowMenuCopy);
        } else {
            detailFragment = OnMediaCommentFragment.newInstanceWithMedia(data, showPreviewFirst, rowId, feedType, actionType,
                    feed, feedFrom, isBackStack, mShowMenuCopy, false);
        }
        replaceFragment(detailFragment, R.id.fragment_container, false, false);
    }

    private void showVideoFragment(String videoId, boolean viewedBefore) {
        // viewedBefore comes from FeedManager.isSupportedFeed for the opened feed.
        Fragment fragmentVideo = OnMediaCommentFragment.newInstanceForData(videoId, viewedBefore);
        replaceFragment(fragmentVideo, R.id.fragment_container, false, false);
    }

    private void showCreateFragment() {
        // The create screen hides the toolbar, and setLoadingVisible(true) shows the system UI.
        findViewById(R.id.tool_bar).setVisibility(View.GONE);
        setLoadingVisible(true);
        mainFragment = DiscoveryFragment.newInstance();
        replaceFragment(mainFragment, R.id.fragment_container, false, false);
    }

    private void showFeedFragment() {
        Fragment fragment = NotificationFragment.newInstance();
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    private void showSubCommentFragment() {
        String data = getIntent().getStringExtra("data");
        String urlSubComment = getIntent().getStringExtra("url_sub_comment");
        String rowId = getIntent().getStringExtra("row_id");
        Fragment fragment = FeedCommentFragment.newInstanceForSubComments(data, urlSubComment, rowId);
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    /**
     * Types 9 and 15 build comment screens, 10 builds a write screen, 13 the discovery screen and
     * 14 the notification list; 8 builds a feed detail from the feeds_data extra.
     */
    private void showFragmentByType() {
        if (fragmentType == 8) {
            showFeedDetail((FeedModelOnMedia) getIntent().getSerializableExtra("feeds_data"), false, false);
        } else if (fragmentType == 9) {
            // trang comment
            showDetailFragment();
        } else if (fragmentType == 10) {
            // For type 10 the edit flag wins, then a non-empty image list, and otherwise a content
            // write screen; row_id is passed as the third argument.
            boolean edit = extras.getBoolean("edit_feed", false);
            String action = extras.getString("row_id");
            String data = getIntent().getStringExtra("data");
            ArrayList<String> listImage = getIntent().getStringArrayListExtra("list_image");
            if (edit)
                showFeedActionFragment();
            else if (listImage != null && !listImage.isEmpty())
                showImageListFragment(listImage);
            else
                showContentFragment(data, edit, action);

        } else if (fragmentType == 13) {
            // trang tao moi
            showCreateFragment();
        } else if (fragmentType == 14) {
            // trang notification
            showFeedFragment();
        } else if (fragmentType == 15) {
            // trang comment
            showSubCommentFragment();
        } else
            LogHelper.logVerbose(logTag, "what the f*ck");
    }

    @Override
    public void onPlayMedia(FeedModelOnMedia entry) {

    }

    @Override
    public void onOpenLink(FeedModelOnMedia entry) {
        // Reads the link through getFeedContent(), so the entry must carry feed content.
        AppUtils.processOpenLink(application, OnMediaActivityNew.this, entry.getFeedContent().getLink());
    }

    @Override
    public void onFeedLinkClick(String link) {
        ActivityNavigator.navigateEmpty(this, link, false);
    }

    /**
     * Opens multi-select image browsing capped at 20 images, with the current selection preloaded.
     * setActivityForResult(true) is set first and cleared when onActivityResult runs; the result
     * arrives as request 1016.
     */
    public void openImagePicker(ArrayList<String> listSelected) {
        Intent intent = new Intent(getApplicationContext(),
                ImageBrowserActivity.class);
        intent.putExtra("param_action",
                "action.MULTIPLE_PICK");
        intent.putExtra("show_take_and_gallery", 0);
        intent.putExtra("max_images", 20);
        intent.putExtra("show_icon_camera", true);
        intent.putExtra("list_image_selected", listSelected);
        setActivityForResult(true);
        startActivityForResult(intent, 1016);
    }

    @Override
    public void onFeedOpen(FeedModelOnMedia feed) {
        boolean check = feedManager.isSupportedFeed(feed);
        showVideoFragment(feed.getFeedContent().getUrl(), check);
    }

    @Override
    public void onPlayVideo(FeedModelOnMedia feed) {
        AppUtils.processOpenLink(application, OnMediaActivityNew.this, feed.getFeedContent().getLink());
    }

    public void showFeedDetail(FeedModelOnMedia feedModel, boolean fromBackStateFragment, boolean isOpenComment) {
        String data = getIntent().getStringExtra("data");
        String rowId = getIntent().getStringExtra("row_id");
        // Unlike showDetailFragment, feed_type defaults to 5 here and the media factory gets true
        // as its last argument; the preview flag is always false.
        int feedType = getIntent().getIntExtra("feed_type", 5);
        String actionType = getIntent().getStringExtra("action_type");
        int feedFrom = getIntent().getIntExtra("feed_from", -1);

        boolean isBackStack = getIntent().getBooleanExtra("get_detail_url", false);
        boolean mShowMenuCopy = getIntent().getBooleanExtra("show_menu_copy", false);

        Fragment fragment = OnMediaCommentFragment.newInstanceWithMedia(data, false, rowId, feedType, actionType,
                feedModel, feedFrom, isBackStack, mShowMenuCopy, true);
        detailFragment = (OnMediaCommentFragment) fragment;
        replaceFragment(fragment, R.id.fragment_container, false, false);
    }

    public void showFeedActionFragment() {
        // Reads action_type as an int with default 0 and passes it with the feeds_data extra to
        // the write fragment.
        int action = getIntent().getIntExtra("action_type", 0);
        FeedModelOnMedia feed = (FeedModelOnMedia) getIntent().getSerializableExtra("feeds_data");
        LogHelper.logVerbose(logTag, "action: " + action);
        Fragment fragment = WriteStatusFragment.newInstanceWithMedia(action, feed);

        // The tag is the class simple name, which onBackPressed uses to find a visible write
        // fragment.
        replaceFragmentWithTag(fragment, R.id.fragment_container, false, false, WriteStatusFragment.class.getSimpleName());
    }

    public void showContentFragment(String content, boolean edit, String mess) {
        int action = getIntent().getIntExtra("action_type", 0);
        FeedContent feedContent = (FeedContent) getIntent().getSerializableExtra("content_data");
        LogHelper.logVerbose(logTag, "action: " + action);
        Fragment fragment = WriteStatusFragment.newInstanceWithContent(action, content, feedContent);

        replaceFragmentWithTag(fragment, R.id.fragment_container, false, false, WriteStatusFragment.class.getSimpleName());
    }

    public void showImageListFragment(ArrayList<String> listImage) {
        Fragment fragment = WriteStatusFragment.newInstanceWithImages(listImage);
        replaceFragmentWithTag(fragment, R.id.fragment_container, false, false, WriteStatusFragment.class.getSimpleName());
    }

    public FeedAction getFeedAction() {
        return feedAction;
    }

    /**
     * Starts a fresh instance as type 9 with preview shown first; the copy menu is enabled only
     * when FeedManager supports this feed.
     */
    public void openFeedPreview(FeedModelOnMedia feedModel, String rowId) {
        Intent intent = new Intent(application, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", 9);
        intent.putExtra("data", feedModel.getFeedContent().getUrl());
        intent.putExtra("feeds_data", feedModel);
        intent.putExtra("show_preview", true);
        intent.putExtra("row_id", rowId);
        intent.putExtra("show_menu_copy", feedManager.isSupportedFeed(feedModel));
        startIntent(intent, true);
    }

    /**
     * Starts a fresh instance as type 15; showSubCommentFragment reads these three extras back.
     */
    public void openSubCommentActivity(FeedModelOnMedia feedModel, String urlSubComment, String rowId) {
        Intent intent = new Intent(application, OnMediaActivityNew.class);
        intent.putExtra("type_fragment", 15);
        intent.putExtra("url_sub_comment", urlSubComment);
        intent.putExtra("data", feedModel.getFeedContent().getUrl());
        intent.putExtra("row_id", rowId);
        startIntent(intent, true);
    }

    public void updateFeedAction(FeedAction action) {
        if (detailFragment != null) {
            detailFragment.insertReplyAction(action);
        }
    }

    public void setupToolBar() {
        setToolBar(findViewById(R.id.tool_bar));
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.ab_detail, null);
        setCustomViewToolBar(customView);
    }

    public void setFilePickerListener(MediaPickListener listener) {
        LogHelper.logVerbose(logTag, "mThreadId setFilePickerListener " + listener.hashCode());
        filePickerListener = listener;
    }

    /**
     * true shows the system UI and false hides it; nothing else here is toggled.
     */
    public void setLoadingVisible(boolean val) {
        if (val) {
            showSystemUi();
        } else
            hideSystemUi();
    }

    public void showFeedActionEdit(FeedAction feedAction, FeedModelOnMedia feedModel, boolean replaceTop) {
        // Stored for getFeedAction so the added comment fragment can read the action being edited.
        this.feedAction = feedAction;
        // Added with addFragmentAnimated. The flags passed differ from the replaceFragment
        // calls elsewhere in this class.
        Fragment fragment = FeedCommentFragment.newInstance(feedModel, replaceTop);
        // Added on top of the current fragment with animation, not replacing it, so the screen
        // below remains in the container.
        addFragmentAnimated(fragment, R.id.fragment_container, true, true);
    }

    @Override
    public void onOpenMovie(FeedModelOnMedia feedContent) {
        if (feedContent != null && feedContent.getFeedContent() != null) {
            String mLink = feedContent.getFeedContent().getLink();
            AppUtils.processOpenLink(application, OnMediaActivityNew.this, mLink);
        }
    }

    @Override
    public void onOpenContent(FeedModelOnMedia feedContent) {
        ActivityNavigator.openFeedLink(OnMediaActivityNew.this, feedContent, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logInfo(logTag, "requestCode: " + requestCode + " resultCode: " + resultCode);
        // The result flag is cleared before any handling, even for cancelled results; only
        // RESULT_OK with non-null data is processed further.
        setActivityForResult(false);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1016:
                    // The raw list from the data extra is passed on only when both it and a
                    // registered listener exist.
                    ArrayList files = (ArrayList) data.getSerializableExtra("data");
                    if (files != null && filePickerListener != null)
                        filePickerListener.onMediaListPicked(files);
                    break;
                case 1027: {
                    boolean edit = data.getBooleanExtra("EDIT_SUCCESS", false);
                    boolean post = data.getBooleanExtra("POST_SUCCESS", false);
                    // An edit result calls updateFeedState(true, false); every other result here,
                    // with or without POST_SUCCESS, calls updateFeedState(true, true).
                    if (edit) {
                        feedManager.updateFeedState(true, false);
                    } else {
                        if (post) {
                            feedManager.updateFeedState(true, true);
                        } else {
                            feedManager.updateFeedState(true, true);
                        }
                    }

                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: a visible write fragment may refuse it via onBackPressedCheck;
        // a visible discovery fragment first closes its open detail view. If this is the last
        // activity, onInfoSaved runs instead of the normal back; otherwise normal back runs, with
        // type 9 also given the slide-out animation.
        WriteStatusFragment writeStatus = (WriteStatusFragment) getSupportFragmentManager().findFragmentByTag(WriteStatusFragment.class.getSimpleName());
        if (writeStatus != null && writeStatus.isVisible()) {
            boolean process = writeStatus.onBackPressedCheck();
            if (process)
                super.onBackPressed();
        } else if (mainFragment != null && mainFragment.isVisible()) {
            if (mainFragment.isDetailShowing()) {
                mainFragment.hideViewDetail();
            } else {
                super.onBackPressed();
            }
        } else if (TopActivityChecker.getInstance().isLastActivity(getApplication(), OnMediaActivityNew.class.getName())) {
            onInfoSaved();
        } else {
            super.onBackPressed();
            if (fragmentType == 9) {
                LogHelper.logVerbose(logTag, "onbackpress comment");
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        if (extras != null) {
            // The type comes only from the intent extras, read before the theme and layout are
            // chosen.
            fragmentType = extras.getInt("type_fragment");
        }
        if (fragmentType == 9) {
            LogHelper.logVerbose(logTag, "----------- overridePendingTransition cmt");
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        } else if (fragmentType == 13) {
            // The full-screen theme is applied before setContentView, which a theme change needs
            // in order to affect the inflated layout.
            setTheme(R.style.AppTheme_FullScreen);
        }
        application = (ApplicationController) getApplicationContext();
        currentUserId = application.getAccountManager().getCurrentUserId();

        feedManager = application.getInviteManager();
        resources = getResources();
        setContentView(R.layout.activity_detail);
        setStatusBarTheme(true);
        setupToolBar();
        // Runs after setContentView and setupToolBar so that the fragment container and toolbar
        // exist when a fragment is placed or the toolbar hidden.
        showFragmentByType();
        onEmptyEvent(logTag);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The type is also saved under "fragment"; onCreate here takes it from the intent extras.
        outState.putInt("fragment", fragmentType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
