/*
 * Shows one item of the shared discovery list over the grid: a thumbnail first, then the item's
 * video when it has one. Next and previous buttons move through the list, and playback advances on
 * its own when a video ends. The list comes from the invite manager. setDiscoveryFragment triggers
 * the display, so setItemView and setCurrentPosition are expected first. Each move calls
 * DiscoveryFragment.updateCurrentItem so the grid can swap which cell is hidden. A Handler delays
 * hiding the thumbnail after the video is prepared; hideDetail, onDestroyView and the no-video
 * case clear that pending step.
 */
package app.onmedia.comment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.ContentDiscovery;
import com.jalrolix.mocha.ui.TextureVideoView;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.image.ImageLoader;
import app.util3.LogHelper;

/**
 * Detail pane of the discovery grid: plays the video of the tapped cell over the grid, moves to
 * the next or previous item, and hands the grid the cell to hide while it is shown.
 */
public class DetailFragment extends Fragment {

    private static final String TAG = "DetailFragment";

    private ApplicationController application;
    private DiscoveryFragment discoveryFragment;
    /**
     * Bound to the looper of the thread that creates the fragment; its only messages are the
     * delayed reveals posted in onVideoPrepared.
     */
    private final Handler handler = new Handler();

    private View rootView;
    private View itemView;
    private AspectImageView thumbImage;
    private TextureVideoView videoView;
    private View progressLoading;
    private TextView titleView;

    /**
     * -1 until setCurrentPosition runs; showItem and moveTo ignore any position outside the list.
     */
    private int currentPosition = -1;
    private int imageWidth;
    private int imageHeight;

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public void setDiscoveryFragment(DiscoveryFragment discoveryFragment) {
        this.discoveryFragment = discoveryFragment;
        // Called before onCreateView, this shows nothing, because showItem returns while rootView
        // is null.
        showItem();
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        application = (ApplicationController) requireActivity().getApplication();
        rootView = inflater.inflate(R.layout.activity_discovery, container, false);
        thumbImage = rootView.findViewById(R.id.img_thumb_content_discovery);
        videoView = rootView.findViewById(R.id.texturevideo);
        videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        progressLoading = rootView.findViewById(R.id.view_progress_loading_video);
        titleView = rootView.findViewById(R.id.tvRead);
        rootView.findViewById(R.id.view_next).setOnClickListener(v -> moveTo(currentPosition + 1));
        rootView.findViewById(R.id.view_previous).setOnClickListener(v -> moveTo(currentPosition - 1));
        videoView.setListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onError() {
                progressLoading.setVisibility(View.GONE);
            }

            @Override
            public void onVideoPrepared() {
                // The thumbnail covers the video until its first frame has likely been drawn.
                handler.postDelayed(() -> {
                    progressLoading.setVisibility(View.GONE);
                    thumbImage.setVisibility(View.GONE);
                }, 500);
            }

            @Override
            public void onVideoEnd() {
                // At the last item, moveTo ignores the out-of-range index, so playback simply
                // stops there.
                moveTo(currentPosition + 1);
            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoPaused() {
            }
        });
        // Thumbnail width is capped at 600 and the height keeps the screen's long/short ratio. For
        // example, a 1080x1920 screen gives 600 and round(600*1920/1080) = 1067. Math.max keeps a
        // zero short side from dividing by zero.
        imageWidth = Math.min(application.getScreenShortSide(), 600);
        imageHeight = Math.round(imageWidth * (float) application.getScreenLongSide()
                / Math.max(application.getScreenShortSide(), 1));
        // Hidden until showItem finds a valid item.
        rootView.setVisibility(View.GONE);
        return rootView;
    }

    private ArrayList<ContentDiscovery> getItems() {
        return application.getInviteManager().getDiscoveryList();
    }

    /**
     * Goes to another item of the list; the grid shows the old cell again and hides the new one.
     */
    private void moveTo(int position) {
        // Also ignores moves before onCreateView, when application is still null and getItems
        // would fail.
        if (application == null || position < 0 || position >= getItems().size()) {
            return;
        }
        currentPosition = position;
        if (discoveryFragment != null) {
            discoveryFragment.updateCurrentItem(position);
        }
        showItem();
    }

    private void showItem() {
        if (rootView == null || currentPosition < 0 || currentPosition >= getItems().size()) {
            return;
        }
        ContentDiscovery discovery = getItems().get(currentPosition);
        if (discovery == null) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        titleView.setText(discovery.getTitle());
        // The thumbnail comes back for every item and stays until the new video's prepared
        // callback hides it.
        thumbImage.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(application).displayOnMediaImageSized(thumbImage, discovery.getImageUrl(), imageWidth, imageHeight);
        if (!TextUtils.isEmpty(discovery.getVideoUrl())) {
            progressLoading.setVisibility(View.VISIBLE);
            // Stopped before the new source is set, so the player is reused from a stopped state.
            videoView.stop();
            videoView.setDataSource(discovery.getVideoUrl());
            videoView.play();
            videoView.setLooping(false);
            LogHelper.logVerbose(TAG, "play video: " + discovery.getVideoUrl());
        } else {
            // Nothing to play: the previous item's video stops, and its pending reveal with it.
            handler.removeCallbacksAndMessages(null);
            videoView.stop();
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the video, hides the pane and shows the grid cell again.
     */
    public void hideDetail() {
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stop();
        }
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (itemView != null) {
            itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only paused, not released; onDestroyView releases the player.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending reveals are dropped first, so none of them touches the views after they are
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null && videoView.getMediaPlayer() != null) {
            videoView.getMediaPlayer().release();
            // Cleared after release, so getMediaPlayer no longer hands out the released player.
            videoView.setMediaPlayer(null);
        }
        super.onDestroyView();
    }
}
