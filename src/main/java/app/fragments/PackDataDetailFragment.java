/*
 * Shows data-pack details in a WebView loaded from a signed URL, with a button for VIP users.
 * onAttach caches the host activity. onCreateView runs initViews, which replaces the toolbar
 * content and turns JavaScript off, then setupWebView, which wires back handling, progress and
 * link routing, then loadDetailPage. Offline, the page is not loaded and a fallback text is shown
 * instead. The WebView is destroyed in onDestroy.
 */
package app.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.chat.room.ReportApi;
import app.chat.room.SecurityUtils;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.NetworkUtils;
import app.helper.TimeUtils;
import app.message.UserSession;
import app.util3.AppUtils;
import app.util3.LogHelper;

import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

public class PackDataDetailFragment extends Fragment {

    private static final String TAG = "PackDataDetailFragment";

    private ApplicationController application;
    private SettingActivity settingActivity;
    private Resources resources;

    private View actionBarView;

    private WebView webView;
    private Button vipButton;
    private EllipsisTextView titleView;
    private TextView detailText;
    private ImageView backButton;
    private ImageView moreButton;
    private ProgressLoading progressBar;

    private void initViews(View view, LayoutInflater inflater) {
        // Inflated with no parent and installed as the activity toolbar's custom view, so the
        // title, back and more views are looked up in the toolbar, not in the fragment layout.
        View ab = inflater.inflate(R.layout.ab_detail, null);

        settingActivity.setCustomViewToolBar(ab);
        actionBarView = settingActivity.getToolBar();
        titleView = actionBarView.findViewById(R.id.ab_title);
        backButton = actionBarView.findViewById(R.id.ab_back_btn);
        moreButton = actionBarView.findViewById(R.id.ab_more_btn);

        detailText = view.findViewById(R.id.text_detail);
        progressBar = view.findViewById(R.id.progressbar_loading);
        webView = view.findViewById(R.id.webview);
        vipButton = view.findViewById(R.id.button_un_vip);

        moreButton.setVisibility(View.GONE);

        titleView.setText(resources.getString(R.string.setting_data_pack_info));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
    }

    private String buildDetailUrl() {
        UserSession userSession = application.getAccountManager();
        // userCode is encoded before it is concatenated, so the signature covers the encoded form.
        String userCode = SecurityUtils.encode(userSession.getUserCode());
        String timestamp = String.valueOf(TimeUtils.getCurrentTime());
        String msisdn = application.getSettingsManager().getDataPackInfo().getMsisdn();
        String pass = userSession.getPassword();
        // The signature encrypts userCode, msisdn, password and timestamp joined in that order,
        // keyed by the password, then encodes the result.
        String signature = SecurityUtils.encode(SecurityUtils.encrypt(application, userCode + msisdn + pass + timestamp, userSession.getPassword()));

        DomainConfig config = DomainConfig.getInstance(application);
        String format = config.getFileUrl(AppConstants.UrlKey.GET_PACK_DATA_INFO);
        // String.format fills placeholders by position, so the configured format must take
        // timestamp, signature and userCode in that order.
        String url = String.format(format, timestamp, signature, userCode);

        // Appended with "&", so the configured format must already contain a query string.
        url += "&cmd=" + SecurityUtils.encode(msisdn);

        LogHelper.logDebug(TAG, "getUrlSubscriptionDetail: " + url);

        return url;
    }

    private void onBackClick(View v) {
        settingActivity.onBackPressed();
    }

    private boolean onWebKey(View v, int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up while history exists, but navigation
        // happens only on up, so one press moves back one page. Without history, false lets the
        // activity handle back.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                webView.goBack();
            }
            return true;
        }
        return false;
    }

    private void onVipClick(View v) {
        if (NetworkUtils.isNetworkAvailable(application)) {
            // Both the confirm message and the msisdn come from the stored data-pack info, and the
            // call is made only when the network is available.
            ReportApi.confirmSendFakemo(application, settingActivity,
                    application.getSettingsManager().getDataPackInfo().getConfirmMessage(),
                    application.getSettingsManager().getDataPackInfo().getMsisdn(),
                    "chi_tiet_goi_cuoc", true);
        } else {
            settingActivity.showToastOnUi(R.string.error_internet_disconnect);
        }
    }

    private void setBackListener() {
        backButton.setOnClickListener(this::onBackClick);
    }

    private void setVipListener() {
        vipButton.setOnClickListener(this::onVipClick);
    }

    private void loadDetailPage() {
        if (NetworkUtils.isNetworkAvailable(application)) {
            String url = buildDetailUrl();
            LogHelper.logVerbose(TAG, "WebView.loadUrl: " + url);
            webView.loadUrl(url);

            // The VIP button is visible only when online and isVip is true; every other path hides
            // it.
            if (application.getAccountManager().isVip()) {
                vipButton.setVisibility(View.VISIBLE);
            } else {
                vipButton.setVisibility(View.GONE);
            }
        } else {
            vipButton.setVisibility(View.GONE);
            // Offline, the progress bar is hidden and the text_detail view is shown in place of
            // the page.
            progressBar.setVisibility(View.GONE);
            detailText.setVisibility(View.VISIBLE);
        }
    }

    private void setupWebView() {
        setBackListener();

        webView.setOnKeyListener(this::onWebKey);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                int progress = newProgress;
                // Progress is clamped to at least 20, so 5 displays as 20. At 95 or more the bar
                // becomes INVISIBLE, which keeps its layout space.
                if (progress < 20) {
                    progress = 20;
                }
                progressBar.setProgress(progress);

                if (progress >= 95) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogHelper.logVerbose(TAG, "onPageFinished url: " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.logVerbose(TAG, "shouldOverrideUrlLoading url: " + url);
                // Returning true stops the WebView from loading the URL itself; the decision is
                // left to AppUtils.handleOverrideUrl.
                return AppUtils.handleOverrideUrl(settingActivity, view, url);
            }
        });

        setVipListener();
    }

    public static PackDataDetailFragment newInstance() {
        PackDataDetailFragment f = new PackDataDetailFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        settingActivity = (SettingActivity) activity;
        resources = settingActivity.getResources();
        application = (ApplicationController) settingActivity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pack_data_detail, container, false);
        initViews(rootView, inflater);
        setupWebView();
        loadDetailPage();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed in onDestroy rather than onDestroyView, then nulled so a
        // repeated call skips it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
