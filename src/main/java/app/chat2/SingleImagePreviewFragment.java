/*
 * Shows a single image, either a local file or a remote link, in a one-page pager inside
 * PreviewImageActivity, with a title, a fixed counter and a fading action bar that offers only
 * back. onCreateView binds the views, then readArguments picks the image and builds the pager at
 * once on the main thread, and setListeners wires the back button and the fade listeners. Taps on
 * the image toggle the bar through barHidden.
 */
package app.chat2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.PreviewImageActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.ArrayList;

import adapter.PhotoPagerAdapter;

import app.util3.LogHelper;

public class SingleImagePreviewFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "SingleImagePreviewFragment";
    private ApplicationController appController;
    private Resources res;
    private PreviewImageActivity activity;
    /**
     * Holds exactly one entry, set by readArguments.
     */
    private ArrayList<String> imageList;
    private PhotoPagerAdapter pagerAdapter;
    private String title, filePath, linkImage;
    private boolean barHidden = false;
    private View rootView, actionBar, backButton, downloadButton, shareButton;
    private ViewPager viewPager;
    private TextView titleView, counterView;
    private Animation fadeInAnimation, fadeOutAnimation;

    /**
     * The counter always reads 1/1, since the list holds one image.
     */
    private void updateCounter() {
        String counterString = "1/1 " + getResources().getString(R.string.message_image);
        this.counterView.setText(counterString);
    }

    private void setupPager() {
        updateCounter();
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new PhotoPagerAdapter(this.appController, this.imageList);
            // Relative-path mode is on whenever a non-empty file path argument was given.
            this.pagerAdapter.setRelativePaths(!TextUtils.isEmpty(filePath));
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.setCurrentItem(0);
        } else {
            this.pagerAdapter.setImagePaths(this.imageList);
            this.pagerAdapter.notifyDataSetChanged();
            this.viewPager.setCurrentItem(0);
        }
        // Each tap toggles the action bar according to barHidden.
        this.pagerAdapter.setTapListener(new PhotoPagerAdapter.PhotoPagerTapListener() {
            @Override
            public void onTap() {
                if (SingleImagePreviewFragment.this.barHidden)
                    SingleImagePreviewFragment.this.showControls();
                else
                    SingleImagePreviewFragment.this.hideControls(true);
            }
        });
    }

    /**
     * Arguments set by newInstance take precedence; the saved-state bundle is read only when there
     * are none.
     */
    private void readArguments(Bundle bundle) {
        if (getArguments() != null) {
            title = getArguments().getString("title");
            filePath = getArguments().getString("file_path");
            linkImage = getArguments().getString("link_image");
        } else if (bundle != null) {
            title = bundle.getString("title");
            filePath = bundle.getString("file_path");
            linkImage = bundle.getString("link_image");
        }

        imageList = new ArrayList<>();
        // The local file wins only when it exists; otherwise link_image is used, even if it is
        // null, so the list always has one entry.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists())
            imageList.add(filePath);
        else
            imageList.add(linkImage);

        titleView.setText(title);
        // The pager is built right away, since there is nothing to query.
        setupPager();
    }

    public static SingleImagePreviewFragment newInstance(String title, String filePath, String linkImage) {
        SingleImagePreviewFragment previewImageFragment = new SingleImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("file_path", filePath);
        args.putString("link_image", linkImage);

        previewImageFragment.setArguments(args);
        return previewImageFragment;
    }

    /**
     * The fade-in shows the bar as it starts and the fade-out sets it GONE when it ends, since a
     * view animation alone does not change visibility.
     */
    private void setAnimationListeners() {
        this.fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                SingleImagePreviewFragment.this.actionBar.setVisibility(View.VISIBLE);
            }
        });
        this.fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                SingleImagePreviewFragment.this.actionBar.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void bindViews(View rootView) {
        this.actionBar = rootView.findViewById(R.id.ab_preview_image);
        this.titleView = rootView.findViewById(R.id.ab_preview_image_title);
        this.counterView = rootView.findViewById(R.id.ab_preview_image_counter);
        this.viewPager = rootView.findViewById(R.id.preview_image_view_pager);
        this.backButton = rootView.findViewById(R.id.ab_preview_image_back_btn);
        this.downloadButton = rootView.findViewById(R.id.ab_download_btn);
        this.shareButton = rootView.findViewById(R.id.img_ab_share);

        // Save and share are always hidden here; only back responds to clicks.
        downloadButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        this.fadeInAnimation = AnimationUtils.loadAnimation(this.appController, R.anim.fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.appController, R.anim.fade_out);

        rootView.findViewById(R.id.layout_preview_image).setBackgroundColor(ContextCompat.getColor(this.appController, R.color.black));
    }

    private void setListeners() {
        this.backButton.setOnClickListener(this);
        setAnimationListeners();
    }

    /**
     * barHidden flips before the fade so the next tap sees the new state; clearAnimation cancels a
     * fade still running. With animated false the bar is hidden at once.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideControls(boolean animated) {
        LogHelper.logVerbose(TAG, "hide");
        this.barHidden = true;
        if (animated) {
            this.actionBar.clearAnimation();
            this.actionBar.startAnimation(this.fadeOutAnimation);
            return;
        }
        this.actionBar.setVisibility(View.GONE);
    }

    public void showControls() {
        LogHelper.logVerbose(TAG, "show");
        this.barHidden = false;
        this.actionBar.clearAnimation();
        this.actionBar.startAnimation(this.fadeInAnimation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PreviewImageActivity; otherwise activity and appController stay null,
        // and onCreateView and bindViews use them.
        if (context instanceof BaseSlidingFragmentActivity) {
            this.activity = (PreviewImageActivity) context;
            this.appController = (ApplicationController) this.activity.getApplication();
            this.res = this.activity.getResources();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_preview_image_back_btn:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews runs before readArguments because readArguments writes the title view and
        // builds the pager.
        rootView = inflater.inflate(R.layout.activity_preview_image, container, false);
        activity.setStatusBarTheme(true);
        bindViews(rootView);
        readArguments(savedInstanceState);
        setListeners();
        return rootView;
    }
}
