package com.jalrolix.mocha.fragment.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrolix.mocha.app.ApplicationController;

import app.base.LoginPromptFragment;

/**
 * A home tab showing a web page (a "wap" tab from the server configuration). Links stay inside
 * the tab; back inside the page is handled by goBack.
 */
public class WapHomeFragment extends LoginPromptFragment {

    private static final String ARG_URL = "wap_url";
    /** Config key of the page shown when the tab names none. */
    private static final String CONFIG_DEFAULT_URL = "home.tab.wap.url";

    private static WapHomeFragment instance;

    private WebView webView;
    /** The page's full-screen view (e.g. a video) while shown, and how to tell the page it ended. */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /** The tab whose view is currently created, or null. */
    public static WapHomeFragment getInstance() {
        return instance;
    }

    public static Bundle newArguments(String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        return args;
    }

    public static WapHomeFragment newInstance() {
        return new WapHomeFragment();
    }

    public static WapHomeFragment newInstance(String url) {
        WapHomeFragment fragment = new WapHomeFragment();
        fragment.setArguments(newArguments(url));
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (customView != null || getActivity() == null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;
                ((ViewGroup) getActivity().getWindow().getDecorView()).addView(view,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onHideCustomView() {
                dismissCustomView();
            }
        });
        instance = this;
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    private String getUrl() {
        Bundle args = getArguments();
        String url = args == null ? null : args.getString(ARG_URL);
        if (TextUtils.isEmpty(url)) {
            ApplicationController app = ApplicationController.getInstance();
            url = app == null ? null : app.getSettingsManager().getConfigValue(CONFIG_DEFAULT_URL);
        }
        return url;
    }

    @Override
    protected String getLoginCategory() {
        return "Wap";
    }

    /** Goes back inside the page; false when there is nothing to go back to. */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Closes the page's full-screen view; false when none was shown. */
    public boolean dismissCustomView() {
        if (customView == null) {
            return false;
        }
        ViewGroup parent = (ViewGroup) customView.getParent();
        if (parent != null) {
            parent.removeView(customView);
        }
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        dismissCustomView();
        if (instance == this) {
            instance = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
