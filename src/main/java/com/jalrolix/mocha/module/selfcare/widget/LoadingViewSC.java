/*
 * Compound view that inflates the loading layout into itself and keeps references to its progress,
 * error, empty and retry children, so callers can attach click handlers to the retry button and
 * the error text. All three constructors funnel into the same binding step, so the view behaves
 * the same whether it is built in code or from XML.
 */
package com.jalrolix.mocha.module.selfcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.mocha35.R;

public class LoadingViewSC extends LinearLayout {
    private View progressBarLayout;
    private TextView loadingErrorText;
    private TextView loadingErrorSubtext;
    private TextView loadingEmpty;
    private View emptyLayout;
    private TextView btnRetry;
    private View loadingErrorLayout;
    private LinearLayout layoutMain;
    private ImageView ivIcon;

    public LoadingViewSC(Context context) {
        super(context);
        bindViews(context);
    }

    public LoadingViewSC(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);

        bindViews(context);
    }

    public LoadingViewSC(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews(context);
    }

    /**
     * In the layout editor preview nothing is inflated, so every child field stays null in that
     * mode.
     */
    private void bindViews(Context context) {
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot set to true, the layout's root becomes a child of this
            // LinearLayout rather than a separate view.
            inflater.inflate(R.layout.layout_loading_sc, this, true);
            // Constructors run before the view has a parent, so getRootView() returns this view
            // here and the lookups search only the freshly inflated children.
            progressBarLayout = getRootView().findViewById(R.id.progress_bar_layout);
            loadingErrorText = getRootView().findViewById(R.id.loadingerror);
            loadingErrorSubtext = getRootView().findViewById(R.id.loadingerror_subtext);
            loadingEmpty = getRootView().findViewById(R.id.loading_empty);
            emptyLayout = getRootView().findViewById(R.id.empty_layout);
            btnRetry = getRootView().findViewById(R.id.btn_retry);
            loadingErrorLayout = getRootView().findViewById(R.id.loading_error_layout);
            layoutMain = getRootView().findViewById(R.id.layout_main);
            ivIcon = getRootView().findViewById(com.jalrolix.mocha35.R.id.icon);
        }
    }

    /**
     * A null listener is ignored rather than clearing the one already set on the retry button.
     */
    public void setBtnRetryListener(OnClickListener mBtnRetryListener) {
        if (mBtnRetryListener != null) {
            btnRetry.setOnClickListener(mBtnRetryListener);
        }
    }

    public void setLoadingErrorListener(OnClickListener mLoadingErrorListener) {
        if (mLoadingErrorListener != null) {
            loadingErrorText.setOnClickListener(mLoadingErrorListener);
        }
    }
}
