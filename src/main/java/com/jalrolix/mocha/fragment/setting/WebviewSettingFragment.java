/*
 * Shows a web page inside the settings screen. newInstance stores the URL and title resource in
 * the arguments, and setupView reads them back to set the title and load the page with JavaScript
 * enabled. An empty or missing URL closes the screen instead.
 */
package com.jalrolix.mocha.fragment.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.jalrolix.mocha35.R;

public class WebviewSettingFragment extends BaseSettingFragment {
    /**
     * Filled by WebviewSettingFragment_ViewBinding.
     */
    @BindView(R.id.webView)
    WebView webView;


    public static WebviewSettingFragment newInstance(String url, int titleId) {
        Bundle args = new Bundle();

        // These keys must match the ones read in setupView.
        args.putString("url key", url);
        args.putInt("title key", titleId);
        WebviewSettingFragment fragment = new WebviewSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webview_setting_v5;
    }


    @Override
    protected void setupView(View view) {
        setTitle(getArguments().getInt("title key"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link loading inside this WebView rather than handing
                // it to another app.
                return false;
            }
        });

        if (!TextUtils.isEmpty(getArguments().getString("url key"))) {
            webView.loadUrl(getArguments().getString("url key"));
        } else {
            if (activity != null)
                activity.onBackPressed();
        }
    }

    @Override
    public String getTagName() {
        return "WebviewSettingFragment";
    }
}
