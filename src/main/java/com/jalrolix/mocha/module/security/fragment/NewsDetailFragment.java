/*
 * Shows one news item as HTML in a WebView. The item arrives as a NewsModel under the "DATA"
 * argument. Loading starts 300 ms after onActivityCreated. It sets the host's toolbar title when
 * the host is a SecurityActivity, loads the content, and attaches a progress client that hides the
 * progress bar near completion.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.module.security.activity.SecurityActivity;
import com.jalrolix.mocha.module.security.model.NewsModel;

import java.io.Serializable;

import app.holder.BaseFragment;

public class NewsDetailFragment extends BaseFragment {
    @BindView(com.jalrolix.mocha35.R.id.web_view)
    WebView webView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    private Unbinder unbinder;
    private NewsModel newsModel;

    public static NewsDetailFragment newInstance() {
        // Starting with an empty argument bundle makes SecurityActivity merge its intent extras
        // into it with putAll instead of replacing it.
        Bundle args = new Bundle();
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return com.jalrolix.mocha35.R.layout.fragment_security_news;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // new Handler() attaches to the calling thread's looper, which is the main thread in this
        // callback, so loadNewsContent runs there after 300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNewsContent();
            }
        }, 300);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public String getScreenName() {
        return "NewsDetailFragment";
    }

    private void loadNewsContent() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                Serializable key = bundle.getSerializable("DATA");
                // A missing bundle, a missing key or a value of another type leaves newsModel
                // null; then nothing is loaded and the title stays unchanged.
                if (key instanceof NewsModel) {
                    newsModel = (NewsModel) key;
                }
            }

            if (newsModel != null) {
                if (activity instanceof SecurityActivity) {
                    ((SecurityActivity) activity).setToolbarTitle(newsModel.getTitle());
                }
                // Both the default text encoding and the content encoding are set to UTF-8 so that
                // non-ASCII text in the content displays correctly.
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                // With a null base URL, relative links in the content have no page origin to
                // resolve against.
                webView.loadDataWithBaseURL(null, newsModel.getContent(), "text/html", "utf-8", null);
                webView.setWebChromeClient(new ProgressWebChromeClient());
            }
        } catch (Exception e) {
            // Any failure while loading is only printed, and the web view stays empty.
            e.printStackTrace();
        }
    }

    private class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Example: progress 85 keeps the bar visible, and 90 or more hides it.
            if (newProgress >= 90) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
