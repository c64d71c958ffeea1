/*
 * Hosts a WebView screen that opens one URL and wraps it in one of several display modes. The
 * modes come from intent extras or saved state: fullscreen with optional close and expand
 * controls, payment, a sponsor countdown, and a feed-linked mode with like, comment and share
 * controls. onCreate reads the arguments, binds the views, looks up a feed model for the URL,
 * configures the WebView and listeners, and applies the layout mode. It then loads the page either
 * directly or after a data-fee confirmation dialog. actionUrl keeps the opening URL, while
 * currentUrl follows the page actually shown, and feed-model actions apply only while the two
 * match. Likes and comments update the UI first and then post through OnMediaApi; a failed like is
 * rolled back.
 */
package com.jalrolix.mocha.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.message.FeedManager;

import listener.ItemClickListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.ui.SwipyRefresh.SwipyRefreshLayout;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;
import com.jalrolix.mocha.ui.tokenautocomplete.TagEvents;
import com.jalrolix.mocha35.R;

import prefs.PrefManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import adapter.BaseRecyclerAdapter;
import adapter.TagCompletionAdapter;

import app.ui.menu.MenuAdapter;

import app.util3.AppUtils;
import app.util3.LogHelper;

import app.dialog.ShareBottomDialog;
import share.ShareContentBusiness;

import app.dialog.Callback;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;

import app.callbacks.DebouncedClickListener;

import app.helper.AccumulateManager;
import app.helper.ActivityNavigator;
import app.helper.DeepLinkHandler;
import app.helper.DeviceHelper;
import app.helper.KeyboardUtils;
import app.helper.NetworkUtils;
import helper.TextHelper;
import app.helper.TimeUtils;

import app.chat.room.SecurityUtils;

import refresh.RefreshEvent;

/**
 * Its state is shared by the lifecycle methods, the two nested WebView callback classes and the
 * network listeners. Most fields are assigned in onCreate through readArguments and findViews, so
 * any method that touches a view assumes onCreate has already run.
 */
public class WebViewNewActivity extends BaseSlidingFragmentActivity {
    private final static String LOG_TAG = "WebViewNewActivity";
    private RelativeLayout contentLayout;
    private FrameLayout customViewContainer;
    private View customView;
    private View paymentLayout;
    private View closePaymentButton;
    private View toolbarLayout;
    private ImageView closeButton;
    private ImageView backButton;
    private TextView titleView;
    private View optionButton;
    private WebView webView;
    private ProgressBar loadingProgress;
    private ImageView closeTopLeftButton;
    private ImageView closeTopRightButton;
    private View topAdsLayout;
    private View topAdsCloseButton;
    private View bottomAdsLayout;
    private View bottomAdsCloseButton;
    private ImageView bottomAdImage;
    private SwipyRefreshLayout refreshLayout;
    private LinearLayout sponsorLayout;
    private TextView sponsorTimeoutView;
    private Button sponsorButton;
    /**
     * Callback that WebView hands over together with the page's custom view. onHideCustomView
     * calls it after removing the view, so the page learns the view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * In closeStyle, codes "1" to "4" pick which top close button is shown and which icon it gets.
     * In expandStyle, codes "1" to "3" show the top, left or right expand layout. Any other value,
     * including null from a missing extra, hides them, and both apply only in fullscreen.
     */
    private String closeStyle;
    private String expandStyle;
    private View expandTopLayout;
    private View expandLeftLayout;
    private View expandRightLayout;
    private View commentBoxLayout;
    private TagsCompletionView commentEdit;
    private View sendCommentButton;
    private View openCommentButton;
    private ImageView likeButton;
    private View shareButton;
    /**
     * Kept as a field so onBackPressed can call onHideCustomView directly when a custom view is on
     * screen.
     */
    private WebChromeHandler chromeHandler = null;
    private UserInfo2 currentUser;
    /**
     * Built lazily on the first open of the option menu, so its items carry whatever feedModel
     * held at that moment.
     */
    private ArrayList<TextPayload> shareOptions;
    private Timer sponsorTimer;
    protected TagCompletionAdapter commentAdapter;
    /**
     * Pending request from the page's file input, stored by onShowFileChooser. onActivityResult
     * answers it and sets it back to null under request code 123.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    private int gaCategory, gaAction, feedType;
    /**
     * Seconds left in the sponsor countdown. It defaults to 1 when the argument is missing, is
     * decremented on the timer's thread and is written back in onSaveInstanceState, so a recreated
     * screen resumes from the remaining value.
     */
    private int sponsorTimeLeft;
    /**
     * URL the screen was opened with, replaced by the feed's open link for "total" items in
     * onCreate. It stays fixed afterwards, while currentUrl moves with navigation.
     */
    private String actionUrl;
    private String currentUrl;
    private String sponsorId;
    private String title = "";
    /**
     * List of users who liked the page. After a successful like it is trimmed to at most two
     * entries; a successful unlike removes the current user from it.
     */
    private ArrayList<UserInfo> likedUsers = new ArrayList();
    /**
     * Like state used when the like goes by URL rather than through a feed model. likeCountOffset
     * is the net sum of the +1 and -1 steps; for example, a like followed by its rollback gives +1
     * - 1 = 0.
     */
    private boolean isLiked = false;
    private long likeCountOffset;
    private ShareBottomDialog optionDialog;
    /**
     * Last cleaned URL recorded by updateTrackedUrl; it starts empty, so the first call always
     * records.
     */
    private String trackedUrl = "";
    private ApplicationController app;
    private Resources resources;
    private OnMediaApi restApi;
    private final String emptyText = "";
    private final String blankText = "";
    private FeedManager feedModelManager;
    private FeedModelOnMedia feedModel;
    /**
     * Set while the SSL warning is shown, so repeated certificate errors from the same load do not
     * stack several dialogs.
     */
    private boolean sslDialogShowing = false;
    private boolean fullscreen = false;
    private boolean paymentMode = false;
    /**
     * When true, a back press with no web history asks for confirmation instead of closing at
     * once.
     */
    private boolean confirmBack;
    private boolean sponsorCompleted = false;
    private boolean sponsorMode = false;
    private int sponsorAmount;
    /**
     * titleClickable lets a title tap open the like list and is set by applyLayoutMode.
     * titleFromPage makes the page callbacks rewrite the title from each loaded URL.
     */
    private boolean titleClickable = false;
    private boolean titleFromPage = false;
    private boolean onMediaMode = false;

    /**
     * Raises the cached comment count only while the shown page is still the one the feed model
     * belongs to. After navigating away, a comment is about another URL and the model is left
     * alone.
     */
    private void incrementCommentCount() {
        FeedModelOnMedia feed;
        if (currentUrl.equals(actionUrl) && (feed = feedModel) != null) {
            FeedContent content = feed.getFeedContent();
            long count = content.getCountComment();
            content.setCountComment(count + 1);
        }
    }

    /**
     * Returns false, which means the fee dialog is shown, only when all of these hold: the account
     * is registered, getNetworkType returns 0, the stored display count is at most 3, and
     * TimeUtils.isExpired reports the stored timestamp as not expired. Domains listed as free-data
     * skip every check. showFeeDataDialog increments the count, so after four displays the count
     * reaches 4 and this method always returns true.
     */
    private boolean canLoadWithoutConfirm(String url) {
        boolean canLoad = true;
        if (isFreeDataDomain(url)) {
            return canLoad;
        }
        int countshow = PrefManager.getInstance().getValue("PREF_COUNT_SHOW_DIALOG_WEB", Integer.class, 0);
        if (app.getAccountManager().isRegistered()
                && NetworkUtils.getNetworkType(this) == 0
                && countshow <= 3) {
            long timeShow = PrefManager.getInstance().getValue("PREF_LAST_TIME_SHOW_DIALOG_WEB", Long.class, 0L);
            if (TimeUtils.isExpired(timeShow)) {
                canLoad = true;
            } else {
                canLoad = false;
            }
        }
        return canLoad;
    }

    /**
     * Switches between the countdown text while time remains and the claim button once it reaches
     * zero. It is called from the timer thread, so the work is posted to the UI thread; the
     * TimerTask here serves only as a Runnable.
     */
    private void updateSponsorViews() {
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                if (sponsorTimeLeft > 0) {
                    if (sponsorTimeoutView != null) {
                        sponsorTimeoutView.setVisibility(View.VISIBLE);
                        // Fills the timeout string with the seconds left and then the reward
                        // amount, in that argument order.
                        sponsorTimeoutView.setText(String.format(resources.getString(R.string.sponsor_timeout),
                                sponsorTimeLeft, sponsorAmount));
                    }
                    if (sponsorButton != null) {
                        sponsorButton.setVisibility(View.GONE);
                    }
                } else {
                    if (sponsorTimeoutView != null) {
                        sponsorTimeoutView.setVisibility(View.GONE);
                    }
                    if (sponsorButton != null) {
                        sponsorButton.setVisibility(View.VISIBLE);
                        // Once handleSponsorComplete succeeds, sponsorCompleted keeps the button
                        // visible but disabled, so the reward cannot be requested twice from this
                        // screen.
                        sponsorButton.setEnabled(!sponsorCompleted);
                        sponsorButton.setText(String.format(resources.getString(R.string.sponsor_button), sponsorAmount));
                    }
                }
            }
        });
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void readArguments(Bundle savedInstanceState) {
        String orientation = "0";
        if (savedInstanceState != null) {
            actionUrl = savedInstanceState.getString("data");
            feedType = savedInstanceState.getInt("feed_type", 0);
            fullscreen = savedInstanceState.getBoolean("webview_fullscreen", false);
            paymentMode = savedInstanceState.getBoolean("webview_payment", false);
            sponsorMode = savedInstanceState.getBoolean("webview_sponsor", false);
            sponsorId = savedInstanceState.getString("sponsor_id");
            sponsorTimeLeft = savedInstanceState.getInt("sponsor_time_out", 1);
            sponsorAmount = savedInstanceState.getInt("sponsor_amount", 0);
            confirmBack = savedInstanceState.getBoolean("webview_confirm_back", false);
            // The saved-state branch passes defaults to getString. The intent branch below can
            // leave orientation, title, closeStyle and expandStyle null, and the checks after the
            // branches accept that.
            orientation = savedInstanceState.getString("webview_orientation", "0");
            onMediaMode = savedInstanceState.getBoolean("webview_on_media", false);
            title = savedInstanceState.getString("webview_title", "");
            closeStyle = savedInstanceState.getString("webview_close", "");
            expandStyle = savedInstanceState.getString("webview_expand", "");
        } else {
            if (getIntent() != null) {
                actionUrl = getIntent().getStringExtra("data");
                feedType = getIntent().getIntExtra("feed_type", 0);
                fullscreen = getIntent().getBooleanExtra("webview_fullscreen", false);
                paymentMode = getIntent().getBooleanExtra("webview_payment", false);
                sponsorMode = getIntent().getBooleanExtra("webview_sponsor", false);
                sponsorId = getIntent().getStringExtra("sponsor_id");
                sponsorTimeLeft = getIntent().getIntExtra("sponsor_time_out", 1);
                sponsorAmount = getIntent().getIntExtra("sponsor_amount", 0);
                confirmBack = getIntent().getBooleanExtra("webview_confirm_back", false);
                orientation = getIntent().getStringExtra("webview_orientation");
                onMediaMode = getIntent().getBooleanExtra("webview_on_media", false);
                title = getIntent().getStringExtra("webview_title");
                closeStyle = getIntent().getStringExtra("webview_close");
                expandStyle = getIntent().getStringExtra("webview_expand");
            }
        }
        // A missing or empty orientation becomes "0", so neither orientation request below runs
        // and the activity keeps its manifest default.
        if (TextUtils.isEmpty(orientation)) {
            orientation = "0"; // 0 = default, 1 = portrait, 2 = landscape
        }
        // With no title supplied, the page callbacks take over and show a title derived from each
        // URL. applyLayoutMode turns this off again in the feed-linked mode.
        titleFromPage = TextUtils.isEmpty(title);

        // readArguments runs before setContentView in onCreate, so the orientation is requested
        // before any layout is inflated.
        if("1".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if("2".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Records the cleaned URL only in the plain feed-linked mode; fullscreen and payment pages are
     * skipped. An unchanged URL returns early; otherwise the field is overwritten.
     */
    private void updateTrackedUrl(String url) {
        if (!onMediaMode || fullscreen || paymentMode) return;

        url = TextHelper.cleanUrl(url);
        if (!TextUtils.isEmpty(trackedUrl)) {
            if (url.equals(trackedUrl)) {
                return;
            }
        }
        trackedUrl = url;
    }

    /**
     * Claims the sponsor reward for sponsorId behind a progress dialog. On success,
     * sponsorCompleted is set and the views are refreshed, which disables the button. On error,
     * only the message is shown and the button stays enabled, so the user can retry.
     */
    private void handleSponsorComplete() {
        LogHelper.logDebug(LOG_TAG, "handleSponsorComplete: ");
        showProgress(null, R.string.waiting);
        AccumulateManager accumulateManager = AccumulateManager.getInstance(app);
        accumulateManager.requestReadSponsor(sponsorId, new AccumulateManager.SponsorCallback() {
            @Override
            public void onSuccess(String message) {
                dismissProgress();
                showToastOnUiThread(message, Toast.LENGTH_LONG);
                sponsorCompleted = true;
                updateSponsorViews();
            }

            @Override
            public void onError(int code, String message) {
                dismissProgress();
                showToastOnUiThread(message, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Attaches every view listener and sets the initial like icon and title. It runs before
     * applyLayoutMode, so flags such as titleClickable are read when a click happens, not when the
     * listener is attached.
     */
    private void initListeners() {
        if (feedModel != null) {
            // Only a feed model decides the starting icon; a URL-only page keeps the layout's
            // default icon until updateLikeState runs.
            if (feedModel != null && feedModel.getIsLike() == 1) {
                likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
            } else {
                likeButton.setImageResource(R.drawable.ic_onmedia_like);
            }
        }
        // Tablets get IME_FLAG_NO_EXTRACT_UI, so the keyboard does not take over the screen with
        // its own extract editor.
        if (DeviceHelper.isTablet(this)) {
            commentEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else {
            commentEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
        }
        // A null contact list is replaced by an empty one, so the tag adapter is always built and
        // mention suggestions are simply empty.
        ArrayList<Contact> contacts = app.getContactManager().getContactList();
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        commentAdapter = new TagCompletionAdapter(app, contacts, commentEdit);
        commentEdit.setAdapter(commentAdapter);
        commentEdit.setHint(R.string.onmedia_hint_enter_comment);
        commentEdit.setThreshold(0);

        commentAdapter.setOnItemCountListener(new TagEvents.OnItemCountListener() {
            @Override
            public void onItemCountChanged(int i) {
                LogHelper.logVerbose(LOG_TAG, "onChangeItem: " + i);
                // With more than two suggestions, the drop-down is capped at the
                // max_height_drop_down_tag dimension. With 0 to 2 it wraps its content, so 3
                // matches get the capped height and 2 matches do not.
                if (i > 2) {
                    int maxHeight = resources.getDimensionPixelOffset(R.dimen.max_height_drop_down_tag);
                    commentEdit.setDropDownHeight(maxHeight);
                } else {
                    commentEdit.setDropDownHeight(TableRow.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                closeActivity();
            }
        });

        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onBackPressed();
            }
        });

        optionButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showOptionMenu();
            }
        });

        // Without a supplied title, the toolbar shows a title derived from the starting URL until
        // a page callback replaces it.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(TextHelper.getTitleFromUrl(currentUrl));
        } else {
            titleView.setText(title);
        }

        if (onMediaMode) {
            titleView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (titleClickable) {
                        openLikeList();
                    }
                }
            });
        }
        closePaymentButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showExitConfirm();
            }
        });
        bottomAdsCloseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (bottomAdsLayout != null) {
                    bottomAdsLayout.setVisibility(View.GONE);
                }
            }
        });

        topAdsCloseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (topAdsLayout != null) {
                    topAdsLayout.setVisibility(View.GONE);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshEvent event) {
                loadPageUrl();
            }
        });

        // An empty box shows the open-comment and share buttons; any text swaps them for the send
        // button. Only onTextChanged does work here.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogHelper.logVerbose(LOG_TAG, "link: " + s.toString());
                if (TextUtils.isEmpty(s.toString())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCommentButton.setVisibility(View.GONE);
                            openCommentButton.setVisibility(View.VISIBLE);
                            shareButton.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCommentButton.setVisibility(View.VISIBLE);
                            openCommentButton.setVisibility(View.GONE);
                            shareButton.setVisibility(View.GONE);
                            // The send button is made clickable again here because
                            // showFeeDataDialog disables it until the user continues.
                            sendCommentButton.setClickable(true);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendCommentButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (app.getAccountManager().isNotLoggedIn()) {
                    showLoginDialog();
                } else {
                    sendComment();
                }
            }
        });

        openCommentButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (app.getAccountManager().isNotLoggedIn()) {
                    showLoginDialog();
                } else {
                    LogHelper.logInfo(LOG_TAG, "open comment");
                    // The comment screen is reached through a deep link carrying the URL-encoded
                    // current page, so comments follow navigation inside the WebView.
                    String deepLink = "mocha://onmedia?" + "ref=" + SecurityUtils.encodeUrl(currentUrl);
                    DeepLinkHandler.getInstance().tryOpenLink(WebViewNewActivity.this, deepLink);
                }
            }
        });

        likeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                trackEvent(gaCategory, gaAction, R.string.ga_onmedia_label_click_like);
                if (app.getAccountManager().isNotLoggedIn()) {
                    showLoginDialog();
                } else {
                    // The feed-model path is used only when a model exists, the page is still the
                    // opening one and the item type is not "total". In every other case the like
                    // goes by URL, and the current isLiked value is passed as the unlike flag.
                    if (feedModel != null &&
                            currentUrl.equals(actionUrl) &&
                            !feedModel.getFeedContent().getItemType().equals("total")) {
                        likeFeedModel(feedModel);
                    } else {
                        likeByUrl(isLiked);
                    }
                }
            }
        });

        shareButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                trackEvent(gaCategory, gaAction, R.string.ga_onmedia_label_click_share);
                if (app.getAccountManager().isNotLoggedIn()) {
                    showLoginDialog();
                } else {
                    // Shares currentUrl, not actionUrl, so the page the user navigated to is what
                    // gets shared. The option menu's share item uses the same path.
                    ShareContentBusiness business = new ShareContentBusiness(WebViewNewActivity.this, currentUrl);
                    business.setSourceType(1);
                    business.showShareDialog();
                }
            }
        });

        sponsorButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                handleSponsorComplete();
            }
        });
        closeTopLeftButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                closeActivity();
            }
        });
        closeTopRightButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                closeActivity();
            }
        });
    }

    /**
     * Each item carries feedModel as its payload and the action id in the priority slot, which
     * showOptionMenu reads back with getPriority.
     */
    private void initShareOptions() {
        // action ids: 192 = share, 102 = copy link, 240 = open in browser
        shareOptions = new ArrayList<>();
        shareOptions.add(
                new TextPayload(resources.getString(R.string.share), R.drawable.ic_bottom_list_share,
                        feedModel, 192));
        shareOptions.add(
                new TextPayload(resources.getString(R.string.dialog_copy_content), R.drawable.ic_bottom_copy_link,
                        feedModel, 102));
        shareOptions.add(
                new TextPayload(resources.getString(R.string.onmedia_open_url_by_browser), R.drawable.ic_bottom_open_in_browser,
                        feedModel, 240));
    }

    /**
     * Fullscreen hides the toolbar, comment box and sponsor bar, and blocks pull-to-refresh. The
     * closeStyle and expandStyle codes then pick the extra controls. Non-fullscreen shows the
     * toolbar and splits on onMediaMode and sponsorMode. Sponsor mode takes effect only outside
     * fullscreen.
     */
    private void applyLayoutMode() {
        if (fullscreen) {
            toolbarLayout.setVisibility(View.GONE);
            commentBoxLayout.setVisibility(View.GONE);
            refreshLayout.setCanTouch(false);
            sponsorLayout.setVisibility(View.GONE);

            if ("1".equals(closeStyle)) {
                closeTopLeftButton.setVisibility(View.VISIBLE);
                closeTopRightButton.setVisibility(View.GONE);
                closeTopLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.webview_icon_close));
            } else if ("2".equals(closeStyle)) {
                closeTopLeftButton.setVisibility(View.GONE);
                closeTopRightButton.setVisibility(View.VISIBLE);
                closeTopRightButton.setImageDrawable(getResources().getDrawable(R.drawable.webview_icon_close));
            } else if ("3".equals(closeStyle)) {
                closeTopLeftButton.setVisibility(View.VISIBLE);
                closeTopRightButton.setVisibility(View.GONE);
                closeTopLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.webview_ic_close));
            } else if ("4".equals(closeStyle)) {
                closeTopLeftButton.setVisibility(View.GONE);
                closeTopRightButton.setVisibility(View.VISIBLE);
                closeTopRightButton.setImageDrawable(getResources().getDrawable(R.drawable.webview_ic_close));
            } else {
                closeTopLeftButton.setVisibility(View.GONE);
                closeTopRightButton.setVisibility(View.GONE);
            }

            // Payment pages keep the system status bar; every other fullscreen page clears
            // FLAG_FORCE_NOT_FULLSCREEN and sets FLAG_FULLSCREEN.
            if (paymentMode) {
                paymentLayout.setVisibility(View.VISIBLE);
            } else {
                paymentLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if ("1".equals(expandStyle)) {
                expandTopLayout.setVisibility(View.VISIBLE);
                expandLeftLayout.setVisibility(View.GONE);
                expandRightLayout.setVisibility(View.GONE);
            } else if ("2".equals(expandStyle)) {
                expandTopLayout.setVisibility(View.GONE);
                expandLeftLayout.setVisibility(View.VISIBLE);
                expandRightLayout.setVisibility(View.GONE);
            } else if ("3".equals(expandStyle)) {
                expandTopLayout.setVisibility(View.GONE);
                expandLeftLayout.setVisibility(View.GONE);
                expandRightLayout.setVisibility(View.VISIBLE);
            } else {
                expandTopLayout.setVisibility(View.GONE);
                expandLeftLayout.setVisibility(View.GONE);
                expandRightLayout.setVisibility(View.GONE);
            }
            // This loading dialog is dismissed in onPageFinished only when fullscreen is set,
            // which matches the only branch that shows it.
            showDialog("", resources.getString(R.string.loading), true);
        } else {
            toolbarLayout.setVisibility(View.VISIBLE);
            refreshLayout.setCanTouch(true);
            paymentLayout.setVisibility(View.GONE);
            closeTopLeftButton.setVisibility(View.GONE);
            closeTopRightButton.setVisibility(View.GONE);
            expandTopLayout.setVisibility(View.GONE);
            expandLeftLayout.setVisibility(View.GONE);
            expandRightLayout.setVisibility(View.GONE);

            // The feed-linked mode turns off page-derived titles and allows up to three lines, so
            // the supplied title stays in place. Other modes keep a one-line title that
            // setSelected lets scroll.
            if (onMediaMode) {
                titleFromPage = false;
                titleClickable = true;
                optionButton.setVisibility(View.VISIBLE);
                commentBoxLayout.setVisibility(View.VISIBLE);
                titleView.setMaxLines(3);
            } else {
                titleClickable = false;
                optionButton.setVisibility(View.GONE);
                commentBoxLayout.setVisibility(View.GONE);
                titleView.setMaxLines(1);
            }
            titleView.setSelected(true);

            // A sponsor page hides the comment box even in the feed-linked mode, and starts the
            // countdown from sponsorTimeLeft.
            if (sponsorMode) {
                sponsorLayout.setVisibility(View.VISIBLE);
                commentBoxLayout.setVisibility(View.GONE);
                startSponsorTimer();
            } else {
                sponsorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run after setContentView. Every view field used by the other methods is assigned here.
     */
    private void findViews() {
        contentLayout = findViewById(R.id.layout_content);
        customViewContainer = findViewById(R.id.layout_container);
        paymentLayout = findViewById(R.id.layout_payment);
        closePaymentButton = findViewById(R.id.button_close_payment);
        toolbarLayout = findViewById(R.id.layout_toolbar);
        closeButton = findViewById(R.id.button_close);
        backButton = findViewById(R.id.button_back);
        titleView = findViewById(R.id.tv_title);
        optionButton = findViewById(R.id.button_option);
        loadingProgress = findViewById(R.id.progress_loading);
        closeTopLeftButton = findViewById(R.id.button_close_top_left);
        closeTopRightButton = findViewById(R.id.button_close_top_right);
        expandTopLayout = findViewById(R.id.layout_expand_top);
        expandLeftLayout = findViewById(R.id.layout_expand_left);
        expandRightLayout = findViewById(R.id.layout_expand_right);
        refreshLayout = findViewById(R.id.refresh_layout);
        webView = findViewById(R.id.web_view);
        topAdsLayout = findViewById(R.id.layout_top_ads);
        // Both ad bars start hidden. Their close buttons share the id ic_close, so each is looked
        // up inside its own bar rather than from the activity root.
        topAdsLayout.setVisibility(View.GONE);
        topAdsCloseButton = topAdsLayout.findViewById(R.id.ic_close);
        bottomAdsLayout = findViewById(R.id.layout_bottom_ads);
        bottomAdsLayout.setVisibility(View.GONE);
        bottomAdsCloseButton = bottomAdsLayout.findViewById(R.id.ic_close);
        bottomAdImage = bottomAdsLayout.findViewById(R.id.img_ad);
        sponsorLayout = findViewById(R.id.layout_sponsor);
        sponsorTimeoutView = findViewById(R.id.tv_sponsor_timeout);
        sponsorButton = findViewById(R.id.button_sponsor);
        commentBoxLayout = findViewById(R.id.layout_box_comment);
        commentEdit = findViewById(R.id.edit_comment);
        sendCommentButton = findViewById(R.id.button_send_comment);
        openCommentButton = findViewById(R.id.button_open_comment);
        likeButton = findViewById(R.id.button_like_content);
        shareButton = findViewById(R.id.button_share_content);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Installs the two callback classes that drive title, back button, URL tracking and custom
        // views. It then enables JavaScript, DOM storage, zoom without on-screen controls, file
        // and content access, and first- and third-party cookies.
        webView.setWebViewClient(new WebPageClient());
        chromeHandler = new WebChromeHandler();
        webView.setWebChromeClient(chromeHandler);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Downloads are not saved by the WebView; each one is handed to onDownloadStart, which
        // forwards it to another app.
        webView.setDownloadListener(
                (url, userAgent, contentDisposition, mimetype, contentLength) ->
                        onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength));
    }

    private boolean isFreeDataDomain(String url) {
        try {
            String urlHost = SecurityUtils.getHost(url);
            LogHelper.logDebug(LOG_TAG, "isFreeDataDomain: " + urlHost);
            String domainFreeData = app.getSettingsManager().getString("domain.free.data");
            String[] domains = domainFreeData.split(";");
            for (String domain : domains) {
                if (urlHost.equals(domain)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogHelper.logException(LOG_TAG, "Exception", e);
        }
        return false;
    }

    /**
     * Opens the download URL with an ACTION_VIEW intent. If no app handles it, the exception is
     * caught and printed, and the screen stays as it is.
     */
    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            LogHelper.logDebug(LOG_TAG, "onDownloadStart" + " url: " + url +
                    "\nuserAgent: " + userAgent +
                    "\ncontentDisposition: " + contentDisposition +
                    "\nmimetype: " + mimetype +
                    "\ncontentLength: " + contentLength);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads currentUrl after normalizing it, so a pull-to-refresh reloads the page the user is on,
     * not the opening URL. After onDestroy, webView is null and the call does nothing.
     */
    private void loadPageUrl() {
        String url = AppUtils.normalizeUrl(currentUrl);
        LogHelper.logVerbose(LOG_TAG, "currentUrl: " + currentUrl);
        LogHelper.logDebug(LOG_TAG, "WebView.loadUrl: " + url);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Reports that actionUrl was opened, tagged "wapview". The response and any error are only
     * logged and change nothing on screen.
     */
    private void logWebviewOpen() {
        restApi.postClickLink(
                actionUrl,
                "wapview",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogHelper.logVerbose(LOG_TAG, "logOpenWebview response: " + s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogHelper.logException(LOG_TAG, "VolleyError", error);
                    }
                });
    }

    /**
     * Opens the like list for currentUrl and records the click.
     */
    private void openLikeList() {
        ActivityNavigator.navigateEmpty(this, currentUrl, true);
        trackEvent(gaCategory, gaAction, R.string.ga_onmedia_label_click_list_like);
    }

    /**
     * Keeps the title, back button, refresh spinner and URL tracking in step with page loads, and
     * decides which URLs the WebView loads itself.
     */
    private class WebPageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogHelper.logVerbose(LOG_TAG, "onPageStarted: " + url);

            if (titleFromPage && titleView != null) {
                titleView.setText(TextHelper.getTitleFromUrl(url));
            }

            if (backButton != null) {
                // The toolbar back button is shown only in the feed-linked mode and only when the
                // WebView has history to go back to.
                backButton.setVisibility(view != null && view.canGoBack() && onMediaMode ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogHelper.logVerbose(LOG_TAG, "onPageFinished"
                    + " currentUrl: " + currentUrl
                    + "\nactionUrl: " + actionUrl
                    + "\nurl: " + url);
            // Records currentUrl, which onProgressChanged has already set from the page once
            // progress reached 80, rather than the url argument.
            updateTrackedUrl(currentUrl);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (fullscreen) {
                dismissProgress();
            }
            if (titleFromPage && titleView != null) {
                titleView.setText(TextHelper.getTitleFromUrl(url));
            }

            if (backButton != null) {
                backButton.setVisibility(view == null || !view.canGoBack() || !onMediaMode ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // While one warning is open, further SSL errors return without a dialog and without
            // calling the handler.
            if (sslDialogShowing) {
                return;
            }
            new AlertDialog.Builder(new ContextThemeWrapper(WebViewNewActivity.this, R.style.DialogWebView))
                    .setTitle(resources.getString(R.string.warning))
                    .setCancelable(false)
                    .setMessage(resources.getString(R.string.notification_error_ssl_cert_invalid))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sslDialogShowing = false;
                            // Both buttons cancel the load; the negative button also runs the back
                            // logic, which may go back in history or close the screen.
                            handler.cancel();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sslDialogShowing = false;
                            handler.cancel();
                            onBackPressed();
                        }
                    }).show();
            sslDialogShowing = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHelper.logVerbose(LOG_TAG, "shouldOverrideUrlLoading"
                    + " currentUrl: " + currentUrl
                    + "\nurl: " + url);
            // AppUtils.handleOverrideUrl gets the first chance. Anything it does not consume loads
            // in the WebView only if it is an http or https URL. Other schemes, such as a mailto:
            // link, return true and the page stays where it is.
            if (AppUtils.handleOverrideUrl(WebViewNewActivity.this, view, url)) {
                return true;
            }

            boolean networkSchema = URLUtil.isNetworkUrl(url);
            if (!networkSchema) {
                return true;
            }

            return false;
        }
    }

    /**
     * Manages full-screen custom views such as video, maps load progress onto the progress bar and
     * currentUrl, and forwards file inputs to an image picker.
     */
    private class WebChromeHandler extends WebChromeClient {

        @Override
        public void onHideCustomView() {
            // Reverses onShowCustomView: it hides and removes the custom view, shows the normal
            // content again and notifies the stored callback. Clearing customView lets the next
            // show request be accepted.
            if (customView != null) {
                customView.setVisibility(View.GONE);

                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }

                if (customViewContainer != null) {
                    customViewContainer.setVisibility(View.GONE);
                    customViewContainer.removeView(customView);
                }

                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }

                customView = null;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar never shows below 20, so a load that reports 5 is drawn at 20.
            if (newProgress < 20) {
                newProgress = 20;
            }
            // Once progress reaches 80 and the view has a URL, currentUrl is refreshed, with the
            // URL cleaned and its uuid parameters stripped. This keeps like, comment, share and
            // the actionUrl comparisons tied to the page on screen.
            if (newProgress >= 80 && !TextUtils.isEmpty(view.getUrl())) {
                currentUrl = TextHelper.cleanUrl(view.getUrl());
                currentUrl = AppUtils.stripUuidParams(currentUrl);
            }
            if (loadingProgress != null) {
                loadingProgress.setProgress(newProgress);
                // The bar is hidden from 90 onwards and shown again when a new load reports less.
                loadingProgress.setVisibility(newProgress >= 90 ? View.INVISIBLE : View.VISIBLE);
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The orientation request is ignored; both overloads share the single-view logic
            // below.
            onShowCustomView(view, callback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Stores the page's callback and opens a chooser limited to images. Request code 123
            // is matched in onActivityResult, and returning true tells WebView the request is
            // being handled.
            try {
                fileChooserCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityIntentForResult(
                        Intent.createChooser(intent, "Image Browser"), 123, false);
                return true;
            } catch (Exception e) {
                LogHelper.logException(LOG_TAG, "Exception", e);
            }
            // On failure, false is returned without answering the callback, so WebView ends the
            // request itself.
            return false;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            // Only one custom view at a time: a second request while one is shown is refused by
            // notifying its callback straight away.
            if (customView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }
            LogHelper.logVerbose(LOG_TAG, "onShowCustomView");
            customView = view;
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            if (customViewContainer != null) {
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.addView(view);
            }
            WebViewNewActivity.this.customViewCallback = customViewCallback;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // results from the on-media chat screens
            case 21:
            case 31:
            case 39:
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        int id = intent.getIntExtra("thread_id", -1);
                        ActivityNavigator.openChatDetail(WebViewNewActivity.this, id, 1);
                        finish();
                    }
                }
                break;
            // result of the web page file chooser
            case 123:
                if (fileChooserCallback != null && intent == null) {
                    // chooser closed without a result: release the page's pending request
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }
                // A result with data passes its single URI. A result without a URI passes an empty
                // array. Either way the stored callback is cleared so the next chooser can
                // register a new one.
                if (fileChooserCallback != null && intent != null) {
                    try {
                        Uri uri = (Uri) intent.getData();
                        if (uri != null) {
                            LogHelper.logTrace(LOG_TAG, LOG_TAG + " # result.getPath()=" + uri.getPath());
                            fileChooserCallback.onReceiveValue(new Uri[]{uri});
                        } else {
                            fileChooserCallback.onReceiveValue(new Uri[]{});
                        }
                        fileChooserCallback = null;
                    } catch (Exception e) {
                        LogHelper.logException(LOG_TAG, "Exception", e);
                    }
                }
            default:
        }
    }

    @Override
    public void onBackPressed() {
        if (customViewContainer != null && customView != null) {
            LogHelper.logVerbose(LOG_TAG, "mCustomViewContainer !null");
            chromeHandler.onHideCustomView();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (confirmBack) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the keyboard, finishes, and plays the slide-out transition. The same path is used by
     * the toolbar close button and both top close buttons.
     */
    private void closeActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(WebViewNewActivity.this);
            }
        });
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Builds a fresh bottom sheet each time, with back, reload and forward controls plus the share
     * option list. Any sheet still showing is dismissed first, so only one exists at a time.
     */
    private void showOptionMenu() {
        boolean backEnabled = false;
        boolean forwardEnabled = false;
        if (webView != null) {
            backEnabled = webView.canGoBack();
            forwardEnabled = webView.canGoForward();
        }

        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
            optionDialog = null;
        }
        optionDialog = new ShareBottomDialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_option_web_view, null, false);

        View back = view.findViewById(R.id.button_back);
        View reload = view.findViewById(R.id.button_reload);
        View forward = view.findViewById(R.id.button_forward);
        RecyclerView optionsList = view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);

        if (back != null) {
            back.setEnabled(backEnabled);
            // Disabled controls are drawn at half opacity, so state is visible as well as
            // enforced.
            back.setAlpha(backEnabled ? 1f : 0.5f);
            back.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Each navigation control re-reads canGoBack and canGoForward after acting, so
                    // the sheet's buttons follow the new history position while it stays open.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        if (back != null) {
                            boolean backEnabled = webView.canGoBack();
                            back.setEnabled(backEnabled);
                            back.setAlpha(backEnabled ? 1f : 0.5f);
                        }
                        if (forward != null) {
                            boolean forwardEnabled = webView.canGoForward();
                            forward.setEnabled(forwardEnabled);
                            forward.setAlpha(forwardEnabled ? 1f : 0.5f);
                        }
                    }
                }
            });
        }

        if (reload != null) {
            reload.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (webView != null) {
                        webView.reload();
                        if (back != null) {
                            boolean backEnabled = webView.canGoBack();
                            back.setEnabled(backEnabled);
                            back.setAlpha(backEnabled ? 1f : 0.5f);
                        }
                        if (forward != null) {
                            boolean forwardEnabled = webView.canGoForward();
                            forward.setEnabled(forwardEnabled);
                            forward.setAlpha(forwardEnabled ? 1f : 0.5f);
                        }
                    }
                }
            });
        }

        if (forward != null) {
            forward.setEnabled(forwardEnabled);
            forward.setAlpha(forwardEnabled ? 1f : 0.5f);
            forward.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (webView != null && webView.canGoForward()) {
                        webView.goForward();
                        if (back != null) {
                            boolean backEnabled = webView.canGoBack();
                            back.setEnabled(backEnabled);
                            back.setAlpha(backEnabled ? 1f : 0.5f);
                        }
                        if (forward != null) {
                            boolean forwardEnabled = webView.canGoForward();
                            forward.setEnabled(forwardEnabled);
                            forward.setAlpha(forwardEnabled ? 1f : 0.5f);
                        }
                    }
                }
            });
        }

        // The option list is created once, so later menus reuse the same items and the feedModel
        // captured on the first open.
        if (shareOptions == null) {
            initShareOptions();
        }
        MenuAdapter adapter = new MenuAdapter(shareOptions);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                if (data instanceof TextPayload) {
                    int action = ((TextPayload) data).getPriority();
                    switch (action) {
                        case 192: // share
                            trackEvent(gaCategory, gaAction, R.string.ga_onmedia_label_click_share);
                            if (app.getAccountManager().isNotLoggedIn()) {
                                showLoginDialog();
                            } else {
                                ShareContentBusiness business = new ShareContentBusiness(WebViewNewActivity.this, currentUrl);
                                business.setSourceType(1);
                                business.showShareDialog();
                            }
                            break;
                        case 102: // copy link
                            TextHelper.copyToClipboard(WebViewNewActivity.this, currentUrl);
                            showToastOnUi(R.string.copy_to_clipboard);
                            trackEvent(gaCategory, gaAction, R.string.ga_onmedia_label_opt_copy);
                            break;
                        case 240: // open in browser
                            if (!TextUtils.isEmpty(currentUrl)) {
                                Uri uri = Uri.parse(currentUrl);
                                ActivityNavigator.openUri(WebViewNewActivity.this, uri);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The sheet closes after every item tap, including payloads that are not
                // TextPayload and ids the switch does not know.
                optionDialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position, Object data) {
                //do nothing
            }
        });
        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(this, optionsList, null, adapter, false);

        optionDialog.setContentView(view);
        optionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        optionDialog.show();
    }

    /**
     * Empty text and no connectivity both return before anything changes. Otherwise the tags and
     * raw text are collected and the box is cleared before the request is sent, so the typed text
     * is gone even if the post then fails.
     */
    private void sendComment() {
        String comment = commentEdit.getText().toString();
        if (comment.length() == 0) {
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }
        LogHelper.logVerbose(LOG_TAG, "send text: " + commentEdit.getText().toString());
        ArrayList<Contact> userInfos = commentEdit.getUserInfo();
        String tagsAsJson = FeedManager.tagsToJson(FeedManager.buildTags(userInfos));
        // The raw text is taken from getTextTag, which carries the tag tokens. The tags themselves
        // travel separately as JSON built from the tagged contacts.
        String finalText = TextHelper.getRawText(commentEdit.getTextTag());
        commentEdit.clearText();
        LogHelper.logVerbose(LOG_TAG, "text after getRaw: " + finalText);

        // increase count comment
        incrementCommentCount();
        // The count was raised just above before the request; no branch of the response lowers it
        // again.
        FeedContent content = null;
        String rowId = "";
        // The feed content and row id are sent only while the user is still on the opening page.
        // Otherwise the comment goes out by URL with an empty row id.
        if (feedModel != null && currentUrl.equals(actionUrl)) {
            rowId = feedModel.getBase64RowId();
            content = feedModel.getFeedContent();
        }

        restApi.postActionLog(
                currentUrl,
                "",
                content,
                FeedModelOnMedia.ActionLogApp.COMMENT,
                finalText,
                rowId,
                tagsAsJson,
                null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.logVerbose(LOG_TAG, "actionComment: onresponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("code")) {
                                int code = jsonObject.getInt("code");
                                // Success requires a JSON body whose "code" is 200. A missing
                                // code, another code or a parse failure all show the same generic
                                // error toast.
                                if (code == 200) {
                                    showToastOnUi(R.string.comment_success);
                                } else {
                                    showToastOnUi(R.string.e601_error_but_undefined);
                                }
                            } else {
                                showToastOnUi(R.string.e601_error_but_undefined);
                            }
                        } catch (Exception e) {
                            LogHelper.logError(LOG_TAG, e);
                            showToastOnUi(R.string.e601_error_but_undefined);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogHelper.logVerbose(LOG_TAG, "Response error" + error.getMessage());
                        showToastOnUi(R.string.e601_error_but_undefined);
                    }
                });
        trackEvent(gaCategory, gaAction, R.string.ga_onmedia_label_comment);
    }

    /**
     * Likes or unlikes currentUrl without a feed model. The icon and count offset change before
     * the request; when the server call fails, updateLikeState(isUnlike) restores the previous
     * state.
     */
    public void likeByUrl(boolean isUnlike) {
        if (!NetworkUtils.isConnected(this)) {
            showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }
        FeedModelOnMedia.ActionLogApp actionLogApp = isUnlike ? FeedModelOnMedia.ActionLogApp.UNLIKE :
                FeedModelOnMedia.ActionLogApp.LIKE;

        // update like view
        updateLikeState(!isUnlike);

        // Only the URL and the action type are sent; content, text, row id and tags are left
        // empty.
        restApi.postActionLog(
                currentUrl,
                "",
                null,
                actionLogApp,
                "",
                "",
                "",
                null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.logVerbose(LOG_TAG, "actionLike: onresponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("code")) {
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    // An unlike with one stored user clears the list. With two
                                    // users, only the entry whose msisdn matches the current user
                                    // is removed. Sizes 0 or above 2 are only logged.
                                    if (isUnlike) {
                                        if (likedUsers.size() == 0) {
                                            LogHelper.logVerbose(LOG_TAG, "Loi roi, size phai khac 0");
                                        } else if (likedUsers.size() == 1) {
                                            likedUsers.clear();
                                        } else if (likedUsers.size() == 2) {
                                            int position = -1;
                                            for (int i = 0; i < likedUsers.size(); i++) {
                                                if (likedUsers.get(i).getMsisdn().equals(currentUser.getMsisdn())) {
                                                    position = i;
                                                    break;
                                                }
                                            }
                                            if (position != -1) {
                                                likedUsers.remove(position);
                                            }
                                        } else {
                                            LogHelper.logVerbose(LOG_TAG, "Loi roi, size phai < 3");
                                        }
                                    } else {
                                        // A like puts the current user first and keeps at most two
                                        // entries. For example, [A, B] becomes [me, A, B] and is
                                        // then cut to [me, A].
                                        likedUsers.add(0, new UserInfo(currentUser.getMsisdn(), currentUser.getName()));
                                        if (likedUsers.size() > 2) {
                                            ArrayList<UserInfo> temp = new ArrayList<>();
                                            temp.add(0, likedUsers.get(0));
                                            temp.add(1, likedUsers.get(1));
                                            likedUsers = temp;
                                        }
                                    }
                                } else {
                                    // Every failure path passes the original isUnlike flag back,
                                    // which undoes the optimistic update made before the request.
                                    updateLikeState(isUnlike);
                                    showToastOnUi(R.string.e601_error_but_undefined);
                                }
                            } else {
                                updateLikeState(isUnlike);
                                showToastOnUi(R.string.e601_error_but_undefined);
                            }
                        } catch (Exception e) {
                            LogHelper.logError(LOG_TAG, e);
                            updateLikeState(isUnlike);
                            showToastOnUi(R.string.e601_error_but_undefined);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        updateLikeState(isUnlike);
                        showToastOnUi(R.string.e601_error_but_undefined);
                    }
                });
    }

    /**
     * Likes or unlikes through the feed model, using its isLike flag, 1 meaning liked, to choose
     * the action. The model's flag, icon and count change before the request and are reverted
     * through updateMediaLike on any failure.
     */
    public void likeFeedModel(FeedModelOnMedia feed) {
        if (!NetworkUtils.isConnected(this)) {
            showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }
        boolean isUnlike = feed.getIsLike() == 1;
        FeedModelOnMedia.ActionLogApp actionLogType = isUnlike ? FeedModelOnMedia.ActionLogApp.UNLIKE :
                FeedModelOnMedia.ActionLogApp.LIKE;
        // update
        updateMediaLike(feed, !isUnlike);
        // The request uses the feed's own URL, content and row id, not currentUrl, so the action
        // is logged against the feed item.
        restApi.postActionLog(
                feed.getFeedContent().getUrl(),
                "",
                feed.getFeedContent(),
                actionLogType,
                "",
                feed.getBase64RowId(),
                "",
                null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogHelper.logVerbose(LOG_TAG, "actionLike: onresponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("code")) {
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    if (isUnlike) {
                                        if (likedUsers.size() == 0) {
                                            LogHelper.logVerbose(LOG_TAG, "Loi roi, size phai khac 0");
                                        } else if (likedUsers.size() == 1) {
                                            likedUsers.clear();
                                        } else if (likedUsers.size() == 2) {
                                            int position = -1;
                                            for (int i = 0; i < likedUsers.size(); i++) {
                                                if (likedUsers.get(i).getMsisdn().equals(currentUser.getMsisdn())) {
                                                    position = i;
                                                    break;
                                                }
                                            }
                                            if (position != -1) {
                                                likedUsers.remove(position);
                                            }
                                        } else {
                                            LogHelper.logVerbose(LOG_TAG, "Loi roi, size phai < 3");
                                        }
                                    } else {
                                        likedUsers.add(0, new UserInfo(currentUser.getMsisdn(), currentUser.getName()));
                                        if (likedUsers.size() > 2) {
                                            ArrayList<UserInfo> temp = new ArrayList<>();
                                            temp.add(0, likedUsers.get(0));
                                            temp.add(1, likedUsers.get(1));
                                            likedUsers = temp;
                                        }
                                    }
                                } else {
                                    // A non-200 code, a missing code, a parse error or a network
                                    // error each call updateMediaLike with the opposite flag,
                                    // which undoes the earlier change.
                                    updateMediaLike(feed, isUnlike);
                                    showToastOnUi(R.string.e601_error_but_undefined);
                                }
                            } else {
                                updateMediaLike(feed, isUnlike);
                                showToastOnUi(R.string.e601_error_but_undefined);
                            }
                        } catch (Exception e) {
                            LogHelper.logError(LOG_TAG, e);
                            updateMediaLike(feed, isUnlike);
                            showToastOnUi(R.string.e601_error_but_undefined);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        updateMediaLike(feed, isUnlike);
                        showToastOnUi(R.string.e601_error_but_undefined);
                    }
                });
    }

    /**
     * Sets the model's isLike to 1 or 0, switches the icon and moves the cached like count by one.
     * For example, 10 becomes 11 on a like and goes back to 10 when the rollback runs.
     */
    private void updateMediaLike(FeedModelOnMedia feed, boolean isLike) {
        int state = isLike ? 1 : 0;
        feed.setIsLike(state);
        long offset = isLike ? +1 : -1;
        // set icon
        if (isLike) {
            likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
        } else {
            likeButton.setImageResource(R.drawable.ic_onmedia_like);
        }
        // update count like
        FeedContent feedContent = feed.getFeedContent();
        long likeCount = feedContent.getCountLike();
        feedContent.setCountLike(likeCount + offset);
    }

    /**
     * Updates isLiked, the icon and the running offset, without any feed model. The next URL-based
     * like click reads isLiked to decide between like and unlike.
     */
    private void updateLikeState(boolean isLike) {
        long offset;
        if (isLike) {
            offset = +1;
            isLiked = true;
            likeButton.setImageResource(R.drawable.ic_onmedia_like_press);
        } else {
            offset = -1;
            isLiked = false;
            likeButton.setImageResource(R.drawable.ic_onmedia_like);
        }
        likeCountOffset += offset;
    }

    /**
     * Sends an analytics event of this screen (category, action and label string resources).
     */
    private void trackEvent(int category, int action, int label) {
        // Every event in this screen passes the gaCategory and gaAction values set in onCreate, so
        // only the label resource differs between calls.
        setLocalConfig(category, action, label);
    }

    /**
     * A positive answer finishes the activity; the dialog sets no negative callback.
     */
    private void showExitConfirm() {
        DialogConfirm dialogConfirm = new DialogConfirm(this, true);
        dialogConfirm.setTitle(R.string.note_title);
        dialogConfirm.setMessageText(resources.getString(R.string.msg_exit_survey));
        dialogConfirm.setPositiveText(resources.getString(R.string.ok));
        dialogConfirm.setNegativeText(resources.getString(R.string.cancel));
        dialogConfirm.setPositiveCallback(new Callback2<Object>() {
            @Override
            public void onResult(Object object) {
                finish();
            }
        });
        dialogConfirm.show();
    }

    /**
     * Asks whether to continue before loading a page that may use paid data. Continue runs the
     * same load steps as the direct path in onCreate, while skip closes the screen.
     */
    private void showFeeDataDialog() {
        new DialogConfirm(this, false)
                .setTitleText(resources.getString(R.string.note_title))
                .setMessageText(resources.getString(R.string.notification_fee_data))
                .setNegativeText(resources.getString(R.string.skip))
                .setPositiveText(resources.getString(R.string.cont))
                .setNegativeCallback(new Callback<Object>() {
                    @Override
                    public void onResult(Object t) {
                        finish();
                    }
                })
                .setPositiveCallback(new Callback2<Object>() {
                    @Override
                    public void onResult(Object t) {
                        loadPageUrl();
                        logWebviewOpen();
                        updateTrackedUrl(actionUrl);
                        sendCommentButton.setClickable(true);
                    }
                }).show();
        // Sending comments is blocked until the user chooses continue, whose callback makes the
        // button clickable again.
        sendCommentButton.setClickable(false);

        // update data
        PrefManager prefs = PrefManager.getInstance();
        // Stores the display time and increments the display count. canLoadWithoutConfirm reads
        // both values when deciding whether to show this dialog next time.
        prefs.putValue("PREF_LAST_TIME_SHOW_DIALOG_WEB", System.currentTimeMillis());
        int countDialog = prefs.getValue("PREF_COUNT_SHOW_DIALOG_WEB", Integer.class, 0);
        prefs.putValue("PREF_COUNT_SHOW_DIALOG_WEB", countDialog + 1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //screen configuration changed
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
        setContentView(R.layout.activity_webview_new);
        setStatusBarTheme(true);
        findViews();
        app = (ApplicationController) getApplication();
        resources = getResources();
        feedModelManager = app.getFeedManager();
        currentUser = ((ApplicationController) getApplication()).getAccountManager().getCurrentUser();
        restApi = new OnMediaApi(app);
        gaCategory = R.string.ga_category_onmedia;
        gaAction = R.string.ga_onmedia_action_web;

        // An empty or missing URL is replaced with a fixed fallback address, so the lookups and
        // loads below always have a value.
        if (TextUtils.isEmpty(actionUrl)) {
            actionUrl = "http://app.example";
        }
        // feedType selects the lookup: 2 takes the manager's pending media, 1 calls findUrlFeed,
        // and any other value calls findByUrl on actionUrl.
        if (feedType == 2) {
            feedModel = feedModelManager.getPendingMedia();
        } else if (feedType == 1) {
            feedModel = feedModelManager.findUrlFeed(actionUrl);
        } else {
            feedModel = feedModelManager.findByUrl(actionUrl);
        }
        if (feedModel != null) {
            // For "total" items, the screen opens the feed's open link instead of the URL it was
            // given. The like and comment paths later exclude these items from the feed-model
            // branch.
            if (feedModel.getFeedContent().getItemType().equals("total")) {
                String link = feedModel.getFeedContent().getOpenLink();
                actionUrl = link;
            }
        }
        // Starting with both URLs equal is what enables the feed-model actions until the user
        // navigates elsewhere.
        currentUrl = actionUrl;

        setupWebView();
        initListeners();
        applyLayoutMode();

        // The direct path loads the page, reports the open, records the URL and allows sending
        // comments. The dialog path defers those same steps to its continue button.
        boolean loadDirectly = canLoadWithoutConfirm(actionUrl);
        if (loadDirectly) {
            loadPageUrl();
            logWebviewOpen();
            updateTrackedUrl(actionUrl);
            sendCommentButton.setClickable(true);
        } else {
            showFeeDataDialog();
        }

        trackEvent(gaCategory, gaAction, R.string.ga_onmedia_label_click_news);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and the field set to null, so the null checks in loadPageUrl
        // and onBackPressed skip it afterwards. The sponsor timer is cancelled so it stops posting
        // view updates.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        cancelSponsorTimer();

        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView after the activity pause, and onResume resumes it before the base
        // class. webView is not null-checked in either method.
        webView.onPause();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("data", actionUrl);
        outState.putInt("feed_type", feedType);
        outState.putBoolean("webview_fullscreen", fullscreen);
        outState.putBoolean("webview_payment", paymentMode);
        outState.putBoolean("webview_confirm_back", confirmBack);
        // The requested orientation is turned back into the string codes readArguments expects;
        // anything other than portrait or landscape is saved as "0".
        int requested = getRequestedOrientation();
        outState.putString("webview_orientation",
                requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "1"
                        : requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "2" : "0");
        outState.putBoolean("webview_on_media", onMediaMode);
        outState.putString("webview_title", title);
        outState.putString("webview_close", closeStyle);
        outState.putString("webview_expand", expandStyle);
        outState.putBoolean("webview_sponsor", sponsorMode);
        outState.putString("sponsor_id", sponsorId);
        outState.putInt("sponsor_time_out", sponsorTimeLeft);
        outState.putInt("sponsor_amount", sponsorAmount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Calls updateFeedState(true, false) on every stop, before the base class handles the
        // stop.
        feedModelManager.updateFeedState(true, false);
        super.onStop();
    }

    /**
     * Safe to call repeatedly: a null timer is skipped, and a cancelled one is set to null so
     * startSponsorTimer can create a new one.
     */
    private void cancelSponsorTimer() {
        if (sponsorTimer != null) {
            sponsorTimer.cancel();
            sponsorTimer = null;
        }
    }

    /**
     * Cancels any running timer and draws the current state first. The countdown starts only when
     * time remains, so a saved value of 0 shows the claim button straight away.
     */
    private void startSponsorTimer() {
        cancelSponsorTimer();
        updateSponsorViews();
        if (sponsorTimeLeft > 0) {
            sponsorTimer = new Timer();
            TimerTask mTimeoutTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread. For example, starting at 3 seconds, the
                    // ticks give 2, 1 and then 0, which cancels the timer and lets
                    // updateSponsorViews show the button.
                    sponsorTimeLeft--;
                    LogHelper.logDebug(LOG_TAG, "mTimeoutTimerTask run: " + sponsorTimeLeft);
                    if (sponsorTimeLeft <= 0) {
                        cancelSponsorTimer();
                    }
                    updateSponsorViews();
                }
            };
            // The first tick comes one second after scheduling and then every second, so each tick
            // stands for one elapsed second.
            sponsorTimer.schedule(mTimeoutTimerTask, 1000, 1000);
        }
    }

}
