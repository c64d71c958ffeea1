/*
 * Plays a feed video in a list fragment and switches to a fullscreen fragment when the
 * configuration turns landscape. onConfigurationChanged adds VideoFullscreenFragment and hides
 * system UI in landscape, and removes it in portrait. openFullscreen, onToggleFullscreen and
 * exitFullScreen force an orientation and set awaitingRotation. The sensor listener then hands
 * orientation back to the sensor once the device is physically turned to match, if auto-rotate is
 * on. The shared VideoPlaybackController is paused, resumed and released with the lifecycle, and
 * the sensor listener is enabled only while resumed.
 */
package com.jalrolix.mocha.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.widget.FrameLayout;

import app.message.FeedManager;
import app.onmedia.comment.AutoPlayListFragment;
import app.onmedia.comment.VideoFullscreenFragment;
import app.util3.LogHelper;
import app.video.VideoPlaybackController;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha35.R;

@SuppressLint("SourceLockedOrientationActivity")
public class AutoPlayVideoActivity extends BaseSlidingFragmentActivity
		implements AutoPlayListFragment.FragmentHost, VideoFullscreenFragment.FullscreenListener {

	private static final String TAG = AutoPlayVideoActivity.class.getSimpleName();

	private OrientationEventListener orientationListener;
	private ApplicationController application;
	private FeedModelOnMedia feedModel;
	private FrameLayout fragmentContainer;
	private FeedManager feedParser;

	private VideoFullscreenFragment fullVideoFragment;

	/**
	 * Set while landscape is forced; handleRotation waits for a sideways reading before releasing
	 * the lock.
	 */
	private boolean isLandscape = false;
	/**
	 * Set while portrait is forced; handleRotation waits for an upright reading.
	 */
	private boolean isPortrait = false;
	/**
	 * Gates the sensor callback; while false, orientation readings are ignored.
	 */
	private boolean awaitingRotation = false;
	/**
	 * True from onSaveInstanceState until the next onResume. Configuration changes in that window
	 * do not add or remove the fullscreen fragment.
	 */
	private boolean isSaving = false;

	// =========================
	// LIFECYCLE
	// =========================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_play);

		application = (ApplicationController) getApplicationContext();
		feedParser = application.getInviteManager();
		fragmentContainer = findViewById(R.id.fragment_container);

		loadFeedModel(savedInstanceState);
		showVideoFragment();

		// Created here but enabled only in onResume and disabled in onPause.
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (awaitingRotation) {
					handleRotation(orientation);
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared player, which onPause has already paused.
		VideoPlaybackController.getInstance(application).release();
		showSystemUi();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VideoPlaybackController.getInstance(application).pause();
		fragmentContainer.setKeepScreenOn(false);
		disableOrientationListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		VideoPlaybackController.getInstance(application).resume();
		fragmentContainer.setKeepScreenOn(true);
		isSaving = false;
		enableOrientationListener();
	}

	// =========================
	// INTENT / ARGUMENTS
	// =========================
	private void loadFeedModel(Bundle savedInstanceState) {
		// Saved state comes first, then the intent's serialized feed. Only if that is missing does
		// it look up the "data" extra through findByUrl, and the result may still be null.
		if (savedInstanceState != null) {
			feedModel = (FeedModelOnMedia) savedInstanceState.getSerializable("feeds_data");
		} else if (getIntent() != null) {
			String id = getIntent().getStringExtra("data");
			feedModel = (FeedModelOnMedia) getIntent().getSerializableExtra("feeds_data");
			if (feedModel == null) {
				feedModel = feedParser.findByUrl(id);
			}
		} else {
			feedModel = null;
		}
	}

	// =========================
	// FRAGMENT CONTROL
	// =========================
	private void showVideoFragment() {
		AutoPlayListFragment videoFragment = AutoPlayListFragment.newInstance(feedModel);
		replaceFragment(videoFragment, R.id.fragment_container, false, false);
	}

	@Override
	public boolean isFullscreenActive() {
		// Does more than check: if fullscreen is shown it is removed, portrait is forced and true
		// is returned. Otherwise it returns false and changes nothing.
		return exitFullScreen();
	}

	@Override
	public void openFullscreen() {
		isLandscape = true;
		isPortrait = false;
		awaitingRotation = true;
		// The landscape configuration change that follows is what adds the fullscreen fragment;
		// handleRotation later lifts the lock.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Removes the fragment directly instead of waiting for the portrait change. That change then
	 * finds fullVideoFragment null and only shows system UI again.
	 */
	private boolean exitFullScreen() {
		if (fullVideoFragment != null) {
			LogHelper.logDebug(TAG, "removeFullVideoFragment[]");
			removeFragment(fullVideoFragment);
			fullVideoFragment = null;
			showSystemUi();

			isPortrait = true;
			isLandscape = false;
			awaitingRotation = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return true;
		}
		return false;
	}

	// =========================
	// ORIENTATION
	// =========================
	private void handleRotation(int currentOrientation) {
		// With auto-rotate off, the forced orientation stays locked and awaitingRotation stays
		// true.
		if (isAutoRotateDisabled()) {
			return;
		}

		if (isLandscape) {
			// Example with landscape forced: a reading of 90 or 270, within 10 degrees, returns
			// orientation to the sensor. A reading of 45 keeps waiting.
			if ((currentOrientation > 80 && currentOrientation < 100)
					|| (currentOrientation > 260 && currentOrientation < 280)) {
				LogHelper.logDebug(TAG, "rotate LANDSCAPE");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				awaitingRotation = false;
				isLandscape = false;
			}
		} else if (isPortrait) {
			// Portrait matches readings within 10 degrees of 0 or 360, such as 5 or 355; a reading
			// of 20 keeps waiting.
			if ((currentOrientation >= 0 && currentOrientation < 10)
					|| (currentOrientation > 350 && currentOrientation <= 360)) {
				LogHelper.logDebug(TAG, "rotate PORTRAIT");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				awaitingRotation = false;
				isPortrait = false;
			}
		} else {
			// No forced orientation is pending, so listening stops.
			awaitingRotation = false;
		}
	}

	/**
	 * Only forces portrait. The fullscreen fragment is removed by the portrait configuration
	 * change through removeFullVideoFragment.
	 */
	@Override
	public void onToggleFullscreen() {
		isPortrait = true;
		isLandscape = false;
		awaitingRotation = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// =========================
	// SYSTEM EVENTS
	// =========================
	@Override
	public void onBackPressed() {
		LogHelper.logDebug(TAG, "onBackPressed: " + isLandscape);
		// Leaves fullscreen first whenever the fullscreen fragment is shown.
		if (exitFullScreen()) {
			LogHelper.logDebug(TAG, "onBackPressed remove fullScreen");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogHelper.logDebug(TAG, "onConfigurationChanged: " + newConfig.orientation + " - " + isSaving);

		// After state is saved, fragment transactions may not be committed, so fullscreen is left
		// as it is.
		if (isSaving) return;

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayFullVideoFragment();
		} else {
			removeFullVideoFragment();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("feeds_data", feedModel);
		// Set before super so any configuration change during saving is skipped.
		isSaving = true;
		super.onSaveInstanceState(outState);
	}

	// =========================
	// UTILITIES
	// =========================
	private void enableOrientationListener() {
		// On devices that cannot detect orientation, a forced orientation is never released.
		if (orientationListener.canDetectOrientation()) {
			LogHelper.logDebug(TAG, "RotateSensor DetectOrientation: true");
			orientationListener.enable();
		} else {
			LogHelper.logDebug(TAG, "RotateSensor DetectOrientation: false");
		}
	}

	private void disableOrientationListener() {
		orientationListener.disable();
	}

	private boolean isAutoRotateDisabled() {
		// Reads the system auto-rotate setting; a missing value counts as disabled.
		return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
	}

	private void removeFullVideoFragment() {
		LogHelper.logDebug(TAG, "removeFullVideoFragment[]");
		if (fullVideoFragment != null) {
			removeFragment(fullVideoFragment);
			fullVideoFragment = null;
		}
		showSystemUi();
	}

	private void displayFullVideoFragment() {
		LogHelper.logDebug(TAG, "displayFullVideoFragment[]");
		// The null check stops repeated landscape changes from stacking fullscreen fragments.
		if (fullVideoFragment == null) {
			fullVideoFragment = VideoFullscreenFragment.newInstance();
			addFragment(fullVideoFragment, R.id.fragment_container, "fullVideoFragment");
			hideSystemUi();
		}
	}
}
