/*
 * A LinearLayout holding one shared loading layout that switches among four states: a progress
 * spinner, a no-data message, a retry button with one of two messages, and hidden. Each show
 * method sets this container's visibility and then sets every child explicitly, so the result does
 * not depend on the previous state. init skips inflation in the layout editor and leaves every
 * child null, which is why each child access is null-checked.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.helper.NetworkUtils;
import com.jalrolix.mocha35.R;

public class LoadingView extends LinearLayout {
	ProgressBar progressBar;
	TextView emptyText;
	TextView retryText1;
	TextView retryText2;
	ImageView retryButton;

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public LoadingView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Inflation uses attachToRoot true, so the included layout's views become children of this
	 * LinearLayout.
	 */
	public void init(Context context) {
		if (!isInEditMode()) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.include_loading_view, this, true);
			// During construction the view has no parent yet, so getRootView() is this layout and
			// the lookups search only the children just inflated.
			progressBar = getRootView().findViewById(
					R.id.empty_progress);
			emptyText = getRootView().findViewById(
					R.id.empty_text);
			retryText1 = getRootView().findViewById(
					R.id.empty_retry_text1);
			retryText2 = getRootView().findViewById(
					R.id.empty_retry_text2);
			retryButton = getRootView().findViewById(
					R.id.empty_retry_button);
		}
	}

	public void showEmpty() {
		setVisibility(VISIBLE);
		if (emptyText != null) {
			emptyText.setVisibility(VISIBLE);
			emptyText.setText(R.string.no_data);
		}

		if (progressBar != null) {
			progressBar.setVisibility(GONE);
		}
		if (retryText1 != null) {
			retryText1.setVisibility(GONE);
		}
		if (retryText2 != null) {
			retryText2.setVisibility(GONE);
		}
		if (retryButton != null) {
			retryButton.setVisibility(GONE);
		}
	}

	public void showRetry() {
		setVisibility(VISIBLE);
		if (retryButton != null) {
			retryButton.setVisibility(VISIBLE);
		}
		if (progressBar != null) {
			progressBar.setVisibility(GONE);
		}
		if (emptyText != null) {
			emptyText.setVisibility(GONE);
		}
		// The message depends on connectivity: retryText1 is shown when a network is available or
		// when no context exists, and retryText2 is shown when offline.
		if (getContext() != null) {
			if (NetworkUtils.isNetworkAvailable(getContext())) {
				if (retryText1 != null) {
					retryText1.setVisibility(VISIBLE);
				}
				if (retryText2 != null) {
					retryText2.setVisibility(GONE);
				}
			} else {
				if (retryText1 != null) {
					retryText1.setVisibility(GONE);
				}
				if (retryText2 != null) {
					retryText2.setVisibility(VISIBLE);
				}
			}
		} else {
			if (retryText1 != null) {
				retryText1.setVisibility(VISIBLE);
			}
			if (retryText2 != null) {
				retryText2.setVisibility(GONE);
			}
		}
	}

	public void hide() {
		setVisibility(GONE);
		if (progressBar != null) {
			progressBar.setVisibility(GONE);
		}
		if (emptyText != null) {
			emptyText.setVisibility(GONE);
		}
		if (retryText1 != null) {
			retryText1.setVisibility(GONE);
		}
		if (retryText2 != null) {
			retryText2.setVisibility(GONE);
		}
		if (retryButton != null) {
			retryButton.setVisibility(GONE);
		}
	}

	public void showLoading() {
		setVisibility(VISIBLE);
		if (progressBar != null) {
			progressBar.setVisibility(VISIBLE);
		}
		if (emptyText != null) {
			emptyText.setVisibility(GONE);
		}
		if (retryText1 != null) {
			retryText1.setVisibility(GONE);
		}
		if (retryText2 != null) {
			retryText2.setVisibility(GONE);
		}
		if (retryButton != null) {
			retryButton.setVisibility(GONE);
		}
	}

	/** Shows loading with the given drawable as the spinner (e.g. a screen's own colours). */
	public void showLoading(int progressDrawableRes) {
		if (progressBar != null) {
			// The drawable stays on the progress bar, so later plain showLoading() calls keep
			// using it.
			progressBar.setIndeterminateDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), progressDrawableRes));
		}
		showLoading();
	}

	/**
	 * Nothing happens in edit mode or when the layout lacks the retry button, because retryButton
	 * is then null.
	 */
	public void setOnClickRetryListener(OnClickListener listener) {
		if (retryButton != null) {
			retryButton.setOnClickListener(listener);
		}
	}

	/**
	 * Shows the retry state with the given error message in place of the default retry text;
	 * an empty message keeps the default text.
	 */
	public void showNoConnection(String message) {
		showRetry();
		// Only the text that is visible after showRetry is replaced. It stays replaced for later
		// showRetry calls, since nothing restores the default string.
		if (!android.text.TextUtils.isEmpty(message)) {
			if (retryText1 != null && retryText1.getVisibility() == VISIBLE) {
				retryText1.setText(message);
			}
			if (retryText2 != null && retryText2.getVisibility() == VISIBLE) {
				retryText2.setText(message);
			}
		}
	}

	/**
	 * Same as setOnClickRetryListener: the listener runs when the retry button is tapped.
	 */
	public void setLoadingErrorListener(OnClickListener listener) {
		setOnClickRetryListener(listener);
	}
}
