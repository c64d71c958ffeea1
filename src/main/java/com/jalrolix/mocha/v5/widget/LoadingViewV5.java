/*
 * A LinearLayout that inflates include_loading_view_v5 into itself from every constructor. It
 * keeps references to the layout's progress bar, title, description, two retry texts, retry button
 * and type image, and callers hook the retry button through setOnClickRetryListener.
 */
package com.jalrolix.mocha.v5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.jalrolix.mocha35.R;

public class LoadingViewV5 extends LinearLayout{

    ProgressBar progressBar;
    TextView titleView;
    TextView descView;
    TextView retryText1View;
    TextView retryText2View;
    AppCompatImageView retryButton;
    AppCompatImageView typeImageView;
    private String categoryId = "";

    public LoadingViewV5(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingViewV5(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingViewV5(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        // In the layout editor nothing is inflated, so every child reference stays null;
        // setOnClickRetryListener checks for that.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the layout's views as children of this LinearLayout.
        inflater.inflate(R.layout.include_loading_view_v5, this, true);
        // While the view still has no parent, getRootView() returns this view, so the lookups
        // search the children just inflated into it.
        progressBar = (ProgressBar) getRootView().findViewById(R.id.empty_progress);
        titleView = (TextView) getRootView().findViewById(R.id.tvEmptyTitle);
        descView = (TextView) getRootView().findViewById(R.id.tvEmptyDesc);
        retryText1View = (TextView) getRootView().findViewById(R.id.empty_retry_text1);
        retryText2View = (TextView) getRootView().findViewById(R.id.empty_retry_text2);
        retryButton = (AppCompatImageView) getRootView().findViewById(R.id.empty_retry_button);
        typeImageView = (AppCompatImageView) getRootView().findViewById(R.id.imgType);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setOnClickRetryListener(View.OnClickListener listener) {
        if (retryButton != null)
            retryButton.setOnClickListener(listener);
    }

}
