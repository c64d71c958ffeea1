/*
 * Plays one discovery item's video full-screen over its thumbnail, with a slide-up info panel and
 * a drag-down gesture that closes the screen. onCreate reads an index from the intent, looks the
 * item up in the list held by the shared FeedManager, and wires views and listeners. It then
 * starts playback after a short delay while TransitionImageLoader is given the thumbnail view.
 * hiddenOffset, the screen's long side, is the Y at which the info panel sits fully below the
 * screen and is also the lower bound for dragging the whole layout. isTouchingInfo is shared by
 * the two touch listeners so that a drag on the panel does not also move the layout.
 */
package com.jalrolix.mocha.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.message.FeedManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.ContentDiscovery;
import com.jalrolix.mocha.ui.TextureVideoView;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha35.R;

import app.image.ImageLoader;

import app.util3.LogHelper;

import transition.TransitionImageLoader;

/**
 * Full-screen player for one discovery item, chosen by index into the list held by FeedManager.
 * An info panel slides up from below, and the whole layout can be dragged down to close the
 * screen.
 */
public class OMDiscoveryDetailActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = "OMDiscoveryDetailActivity";
    private FeedManager discoveryData;
    private Handler handler;
    private ApplicationController application;
    private ContentDiscovery currentDiscovery;
    /**
     * Index into discoveryData.getContentDiscoveries(); it is -1 when the intent carries no index,
     * which leaves currentDiscovery null and makes onCreate finish.
     */
    private int currentIndex;
    private View viewPrevious;
    private TextureVideoView videoView;
    private View viewNext;
    private View layoutDiscoveryDetail;
    /**
     * Set together with savedPosition in onPause only if the video was playing, and consumed and
     * cleared by onResume.
     */
    private boolean wasPlayingVideo;
    /**
     * Thumbnail load size, taken from the screen in onCreate and capped at 600 px wide with the
     * screen's aspect ratio kept.
     */
    private int imageHeight;
    private int imageWidth;
    private int savedPosition;
    private AspectImageView thumbImage;
    private View progressLoading;
    /**
     * Set true by the info panel's listener on down and move, and reset only when that panel's
     * settle animation ends or is cancelled; while it is true the outer layout listener ignores
     * moves.
     */
    boolean isTouchingInfo = false;

    /**
     * Assigned in initViews before any touch handling; it is 0 until then.
     */
    private int hiddenOffset = 0;
    private View layoutInfo;
    private TextView tvRead;

    /**
     * Advances only when a later entry exists and is non-null. At the last index (for example size
     * 3 and index 2) or on a null entry it reloads the current item, so the same thumbnail and
     * video play again.
     */
    private void showNextDiscovery() {
        if (currentIndex < discoveryData.getContentDiscoveries().size() - 1) {
            currentIndex++;
            ContentDiscovery contentDiscovery = discoveryData.getContentDiscoveries().get(currentIndex);
            if (contentDiscovery != null) {
                currentDiscovery = contentDiscovery;
            }
        }

        // The thumbnail is shown again so that it covers the video surface until onVideoPrepared's
        // delayed runnable hides it.
        ImageLoader.getInstance(application).displayOnMediaImageSized(thumbImage, currentDiscovery.getImageUrl(), imageWidth, imageHeight);
        thumbImage.setVisibility(View.VISIBLE);
        playVideo(currentDiscovery.getVideoUrl());
        // Keeps the thumbnail's transition name tied to the item now on screen rather than the one
        // the screen opened with.
        thumbImage.setTransitionName(currentDiscovery.getImageUrl());
    }

    private void setupListeners() {

        // Tapping the read label parks the panel at hiddenOffset, then slides it up to translation
        // 0 over 500 ms, so it always animates in from below.
        tvRead.setOnClickListener(v -> {
            layoutInfo.setY(hiddenOffset);
            layoutInfo.animate().translationY(0).setDuration(500).start();
        });
        // Runs after setupVideoListener in onCreate and passes a second listener to setListener;
        // this one's onVideoEnd only logs.
        videoView.setListener(new TextureVideoView.MediaPlayerListener() {

            @Override
            public void onError() {

            }

            @Override
            public void onVideoPrepared() {
                LogHelper.logVerbose(TAG, "onVideoPrepared");
                // The 500 ms delay keeps the thumbnail and spinner over the video briefly after
                // preparation before both are removed.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        progressLoading.setVisibility(View.GONE);
                        thumbImage.setVisibility(View.GONE);
                    }
                }, 500);
            }

            @Override
            public void onVideoEnd() {
                LogHelper.logVerbose(TAG, "onVideoEnd");
            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoPaused() {
            }
        });
        // Drags the info panel vertically with the finger, never above Y 0, and on release settles
        // it fully open or fully hidden. Returning true consumes every event, so the panel's
        // touches never reach views beneath it.
        layoutInfo.setOnTouchListener(new View.OnTouchListener() {
            // Constants that dictate how this view behaves
            final int stateIdle = 0x00;

            final int stateDragging = 0x01;

            int dragState = stateIdle;

            // Touch offset from the view on touch down
            float downX = 0f;

            float downY = 0f;

            // Current touch position
            float rawX = 0f;

            float rawY = 0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rawX = event.getRawX();
                rawY = event.getRawY();

                final int action = event.getAction();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Start tracking the touch
                        downX = rawX - v.getX();
                        // Stores the finger's offset inside the view so the first move keeps the
                        // grab point instead of jumping the panel's top to the finger.
                        downY = rawY - v.getY();

                        dragState = stateDragging;

                        isTouchingInfo = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        isTouchingInfo = true;

                        if (dragState == stateDragging) {
                            // New top equals the finger's raw Y minus the grab offset; for
                            // example, grabbed 40 px below its top with the finger at 900, the
                            // panel's top goes to 860.
                            v.setY(rawY - downY);

                            // Keep the view from moving above the top of the screen
                            if(v.getY() < 0) {
                                v.setY(0);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Stop processing the touch
                        dragState = stateIdle;

                        // Integer threshold at one third of hiddenOffset: with 1920 that is 640,
                        // so a release at Y 640 or lower on screen hides the panel, and a release
                        // above it opens the panel to 0.
                        if(v.getY() >= hiddenOffset / 3) {
                            layoutInfo.animate().translationY(hiddenOffset).setDuration(500).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The flag is cleared only here, after the animation, so the
                                    // layout listener stays blocked for the whole settle.
                                    isTouchingInfo = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    isTouchingInfo = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                        } else {
                            layoutInfo.animate().translationY(0).setDuration(500).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    isTouchingInfo = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    isTouchingInfo = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                        }
                        break;
                }
                return true;
            }
        });
        // Drags the whole detail layout down to dismiss the screen. A drag pushing it above the
        // top instead pins it at 0 and moves the info panel with the finger, so pulling up on the
        // video reveals the panel.
        layoutDiscoveryDetail.setOnTouchListener(new View.OnTouchListener() {
            // Constants that dictate how this view behaves
            final int stateIdle = 0x00;

            final int stateDragging = 0x01;

            int dragState = stateIdle;

            // Touch offset from the view on touch down
            float downX = 0f;

            float downY = 0f;

            // Current touch position
            float rawX = 0f;

            float rawY = 0f;

            // Touch offset from the info layout on touch down
            float offsetX = 0f;
            float offsetY = 0f;

            float lastRawY = 1;

            float lastY = 1;

            final float statusBarHeight = getResources().getDimension(R.dimen.status_bar_height);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rawX = event.getRawX();
                rawY = event.getRawY();

                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Start tracking the touch
                        downX = rawX - v.getX();
                        downY = rawY - v.getY();

                        // Offset of the finger from the panel's top at touch down, used when an
                        // upward drag moves the panel instead of the layout.
                        offsetX = rawX - layoutInfo.getX();
                        offsetY = rawY - layoutInfo.getY();

                        lastRawY = rawY;
                        dragState = stateDragging;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves are skipped while the panel's own listener owns the touch, so the
                        // two views don't move together.
                        if (dragState == stateDragging && !isTouchingInfo) {
                            lastY = rawY;

                            v.setY(rawY - downY);
                            // Keep the view within the confines of the screen
                            if (v.getY() <= 0) {
                                v.setY(0);

                                // The panel follows the finger with its original grab offset while
                                // the layout stays pinned at the top.
                                layoutInfo.setY(rawY - offsetY);
                            } else if (v.getY() > hiddenOffset) {
                                v.setY(hiddenOffset);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Stop processing the touch
                        dragState = stateIdle;

                        // Release has four cases. At the top, the panel opens if its Y is under
                        // two thirds of hiddenOffset (1280 for 1920) and otherwise hides. Past
                        // hiddenOffset the layout is clamped. At a quarter or more (480 for 1920)
                        // it slides out and closes. Anything less snaps back to 0.
                        if(v.getY() <= 0) {
                            if(layoutInfo.getY() < hiddenOffset * 2 / 3) {
                                layoutInfo.animate().translationY(0).setDuration(500).start();

                            } else {
                                layoutInfo.animate().translationY(hiddenOffset).setDuration(500).start();

                            }
                            v.setY(0);
                        } else if(v.getY() > hiddenOffset) {
                            v.setY(hiddenOffset);
                        } else if (v.getY() >= hiddenOffset / 4) {
                            v.animate().translationY(hiddenOffset).setDuration(500).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Closing runs through onBackPressed on both end and cancel,
                                    // so the video is stopped and the thumbnail shown before the
                                    // screen goes.
                                    onBackPressed();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    onBackPressed();
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                        } else {
                            v.animate().translationY(0).setDuration(500).start();
                        }
                        break;
                }
                return true;
            }
        });
    }

    private void playVideo(String videoUrl) {
        // The spinner stays visible until onVideoPrepared's delayed runnable hides it.
        progressLoading.setVisibility(View.VISIBLE);
        // Any current playback is stopped before the new source is set, since this is also called
        // when moving to the next item.
        videoView.stop();
        videoView.setDataSource(videoUrl);
        videoView.play();
        videoView.setLooping(false);
        LogHelper.logVerbose(TAG, "play video: " + videoUrl);
    }

    private void initViews() {
        // Must be set before the panel is parked below at the next steps, since setY uses it.
        hiddenOffset = application.getScreenLongSide();

        layoutDiscoveryDetail = findViewById(R.id.layoutDiscoveryDetail);
        layoutInfo = findViewById(R.id.layout_info);
        tvRead = findViewById(R.id.tvRead);
        // The panel is moved off-screen before it is made visible, so it is never shown at its
        // layout position.
        layoutInfo.setY(hiddenOffset);

        layoutInfo.setVisibility(View.VISIBLE);

        thumbImage = findViewById(R.id.img_thumb_content_discovery);
        videoView = findViewById(R.id.texturevideo);
        videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        viewNext = findViewById(R.id.view_next);
        viewPrevious = findViewById(R.id.view_previous);
        progressLoading = findViewById(R.id.view_progress_loading_video);
    }

    /**
     * This listener's onVideoEnd moves on to the next item via showNextDiscovery.
     */
    private void setupVideoListener() {
        videoView.setListener(new TextureVideoView.MediaPlayerListener() {

            @Override
            public void onError() {

            }

            @Override
            public void onVideoPrepared() {
                LogHelper.logVerbose(TAG, "onVideoPrepared");
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        progressLoading.setVisibility(View.GONE);
                        thumbImage.setVisibility(View.GONE);
                    }
                }, 500);
            }

            @Override
            public void onVideoEnd() {
                LogHelper.logVerbose(TAG, "onVideoEnd");
                showNextDiscovery();
            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoPaused() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (videoView != null) {
            videoView.stop();
            // The thumbnail is made visible again so it, not the stopped video surface, is on
            // screen as the activity closes.
            thumbImage.setVisibility(View.VISIBLE);
            LogHelper.logVerbose(TAG, "GONE videoview");
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        setStatusBarTheme(true);
        application = (ApplicationController) getApplication();
        // The item list comes from the shared FeedManager instance, and the intent passes only an
        // index into it.
        discoveryData = application.getInviteManager();
        handler = new Handler();
        // The enter transition is held back, and the activity and thumbnail view are handed to
        // TransitionImageLoader at the end of onCreate.
        supportPostponeEnterTransition();
        currentIndex = getIntent().getIntExtra("index_video_discovery", -1);

        if (currentIndex >= 0) {
            // Only a non-negative index is looked up; with the -1 default the item stays null.
            currentDiscovery = discoveryData.getContentDiscoveries().get(currentIndex);
        }

        initViews();
        setupVideoListener();
        setupListeners();
        // With a 1080×1920 screen the ratio is 0.5625, so the width is capped to 600 and the
        // height becomes round(600 / 0.5625) = 1067.
        imageWidth = application.getScreenShortSide();
        imageHeight = application.getScreenLongSide();
        float ratio = (float) imageWidth / imageHeight;
        if (imageWidth > 600) {
            imageWidth = 600;
            imageHeight = Math.round(imageWidth / ratio);
        }
        // Views and listeners are already set up; with no item an error toast is shown and the
        // activity finishes before anything plays or loads.
        if (currentDiscovery == null) {
            showToastOnUi(R.string.e601_error_but_undefined);
            finish();
            return;
        }

        // Playback starts 200 ms later and rechecks for a null item or an empty video URL before
        // calling playVideo.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (currentDiscovery != null && !TextUtils.isEmpty(currentDiscovery.getVideoUrl()))
                    playVideo(currentDiscovery.getVideoUrl());
            }
        }, 200);
        TransitionImageLoader.loadAndStartTransition(this, currentDiscovery.getImageUrl(), thumbImage);
    }

    @Override
    protected void onDestroy() {
        // Releases the player and clears the view's reference so the released player is not
        // reached again through the view.
        if (videoView != null && videoView.getMediaPlayer() != null) {
            videoView.getMediaPlayer().release();
            videoView.setMediaPlayer(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView != null && videoView.isPlaying()) {
            LogHelper.logVerbose(TAG, "pause video");
            // The position is read before pausing so onResume can seek back to it.
            savedPosition = videoView.getMediaPlayer().getCurrentPosition();
            wasPlayingVideo = true;
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasPlayingVideo) {
            // Playback restarts, then seeks to the saved position; the flag is cleared so a later
            // resume without a matching pause does nothing.
            videoView.play();
            videoView.seekTo(savedPosition);
            wasPlayingVideo = false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
