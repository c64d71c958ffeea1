/*
 * Gift promotion screen: a background strip scrolls left forever, a heart image pulses in a loop,
 * and tapping the intro image asks the shared GiftManager for a gift. After the first layout pass,
 * loadImages' posted task measures the container and scales two background bitmaps to its height.
 * It lays them out as first, second, then first again, and animates the container's left margin
 * across the first two widths, so each restart shows the same picture as the end. Gift results
 * arrive through the GiftManager listener, which closes the loading dialog and opens GiftDialog or
 * shows the error. The dialog's share action comes back to onShare.
 */
package com.jalrolix.mocha.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gamerequest.GiftManager;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.dialog.GiftDialog;

public class Gift83Activity extends BaseSlidingFragmentActivity implements View.OnClickListener, GiftDialog.GiftActionListener, GiftManager.GiftListener {

    private ImageView introImage;
    private ImageView sonTungImage;
    private ImageView heartImage;
    private TextView clickHintText;

    private ImageView backgroundImage;
    private ImageView backButton;

    private ImageView bgImage0, bgImage1, bgImage2; // 3 slot layer để nối liên tục

    private LinearLayout scrollLayout; // container layer nền

    /**
     * Sum of the two scaled background widths, added by scaleToHeight; it is the scroll distance
     * of one animation cycle.
     */
    private int scrollWidth = 0;   // tổng width background sau khi scale
    private int bgHeight = 0;      // height background sau khi scale
    /**
     * Starts as the container's measured width, grows by each layer's width in setLayerBitmap, and
     * is then applied as the container width.
     */
    private int contentWidth = 0; // tổng width nền để scroll

    private LruCache<Integer, Bitmap> bitmapCache;

    private ValueAnimator scrollAnimator;

    private ApplicationController app;

    /**
     * Endless loop: the heart grows from 0 to 1.2 over 2000 ms, then to 1.8 while fading out over
     * 1000 ms. The second phase's end starts this method again, giving a 3 second cycle.
     */
    private void animateHeart() {
        // Alpha is reset because the previous cycle ended fully transparent.
        heartImage.setAlpha(1f);
        heartImage.setScaleX(0f);
        heartImage.setScaleY(0f);

        heartImage.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(2000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animation.cancel();
                        heartImage.setScaleX(1.2f);
                        heartImage.setScaleY(1.2f);
                        // animate() returns the view's same property animator each time, so
                        // setListener replaces the previous listener rather than stacking another.
                        heartImage.animate()
                                .scaleX(1.8f)
                                .scaleY(1.8f)
                                .alpha(0f)
                                .setDuration(1000)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        animation.cancel();
                                        animateHeart();
                                    }
                                })
                                .start();
                    }
                })
                .start();
    }

    /**
     * Sizes the layer exactly to its bitmap and adds that width to contentWidth, so calls must
     * follow the reset in loadImages' posted task.
     */
    private void setLayerBitmap(ImageView layer, Bitmap bmp) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layer.getLayoutParams();
        lp.width = bmp.getWidth();
        lp.height = bmp.getHeight();
        contentWidth += bmp.getWidth();
        layer.setLayoutParams(lp);
        layer.setImageBitmap(bmp);
    }

    private void buildBitmapCache() {
        // LruCache counts each entry as 1 by default, so 2048 is an entry limit; the two
        // backgrounds never evict each other.
        bitmapCache = new LruCache<>(2048);

        Bitmap bg1 = BitmapFactory.decodeResource(getResources(), R.drawable.img_83_background_first);
        Bitmap bg2 = BitmapFactory.decodeResource(getResources(), R.drawable.img_83_background_second);

        // scale bg1 và bg2
        bitmapCache.put(R.drawable.img_83_background_first, scaleToHeight(bg1));
        // Each scaleToHeight call adds its width to scrollWidth, so after these two calls it
        // equals the first width plus the second.
        bitmapCache.put(R.drawable.img_83_background_second, scaleToHeight(bg2));
    }

    private void startScrollAnimation() {
        setLayerBitmap(bgImage0, bitmapCache.get(R.drawable.img_83_background_first));
        setLayerBitmap(bgImage1, bitmapCache.get(R.drawable.img_83_background_second));
        setLayerBitmap(bgImage2, bitmapCache.get(R.drawable.img_83_background_first));
        // update width container
        LinearLayout.LayoutParams lpScroll = (LinearLayout.LayoutParams) scrollLayout.getLayoutParams();
        // The container is widened to contentWidth so all three layers fit in one row.
        lpScroll.width = contentWidth;
        scrollLayout.setLayoutParams(lpScroll);

        // animate container
        ValueAnimator animator = ValueAnimator.ofInt(0, -scrollWidth); // scroll sang trái
        // Moving leftMargin from 0 to minus the first-plus-second width brings the third layer, a
        // copy of the first, to where the first began. The RESTART jump back to 0 therefore shows
        // the same image.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) scrollLayout.getLayoutParams();
                lp.leftMargin = value;
                scrollLayout.setLayoutParams(lp);
            }
        });
        // Dividing by 0.2 gives about 0.2 px per ms; a 5000 px scroll takes 25000 ms per cycle.
        long duration = (long) (scrollWidth / 0.2); // tốc độ ~0.2px/ms
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        scrollAnimator = animator;
        animator.start();
    }

    private void layoutHeartAndSonTung() {
        // Lấy DisplayMetrics để lấy height của màn hình
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int viewHeight = displayMetrics.heightPixels;
        int leftHeart = 20;
        int topHeart = 0;
        int heightHear = 4000,
                widthHear = 900,
                originalHeight = 26792,
                originalWidth = 506;

        // Width is 900 scaled by viewHeight/506 in integer math; viewHeight 2000 gives 1800000 /
        // 506 = 3557. The height equals the screen height.
        int heartWidth = widthHear * viewHeight / originalWidth;
        int heartHeight = viewHeight;

        RelativeLayout.LayoutParams heartLayoutParams = (RelativeLayout.LayoutParams) heartImage.getLayoutParams();
        heartLayoutParams.leftMargin = leftHeart;
        heartLayoutParams.topMargin = topHeart;
        heartLayoutParams.width = heartWidth;
        heartLayoutParams.height = heartHeight;
        heartImage.setLayoutParams(heartLayoutParams);
        // The same params object goes to both views, so both get identical margins and size, and a
        // later change to it affects both.
        sonTungImage.setLayoutParams(heartLayoutParams);

        heartImage.setVisibility(View.VISIBLE);
        sonTungImage.setVisibility(View.VISIBLE);

        // The offset is viewHeight * 4000 / 26792 minus 50; viewHeight 2000 gives 298 - 50 = 248
        // px downward.
        int textViewHeightHear = viewHeight * heightHear / originalHeight;
        heartImage.setTranslationY(textViewHeightHear - 50); // Dịch chuyển xuống dưới
        sonTungImage.setTranslationY(textViewHeightHear - 50); // Dịch chuyển xuống dưới

         // The pulse starts only after sizing, once both views are visible.
         animateHeart();
    }

    private void loadImages() {
        Glide.with(this)
                .load(R.drawable.img_83_hear)
                .into(heartImage);

        Glide.with(this)
                .load(R.drawable.img_83_son_tung_new)
                .into(sonTungImage);

        Glide.with(this)
                .load(R.drawable.img_83_background).into(backgroundImage);

        // Posted so it runs after layout, when the container's getHeight and getWidth are
        // measured. Order matters: bgHeight before scaling, contentWidth reset before the layers
        // add to it, and the cache before the scroll reads it.
        scrollLayout.post(new Runnable() {
            @Override
            public void run() {
                bgHeight = scrollLayout.getHeight() - 20;
                contentWidth = scrollLayout.getWidth();
                buildBitmapCache();
                startScrollAnimation();
                layoutHeartAndSonTung();
            }
        });
    }

    /**
     * Scales to bgHeight while keeping the aspect ratio and adds the new width to scrollWidth. A
     * 1000 x 500 source with bgHeight 1500 becomes 3000 x 1500; the false argument skips
     * filtering.
     */
    private Bitmap scaleToHeight(Bitmap src) {
        int h = bgHeight;
        int w = (int) ((float) (h * src.getWidth()) / src.getHeight());
        scrollWidth += w;
        return Bitmap.createScaledBitmap(src, w, h, false);
    }

    @Override
    public void onShare(Bitmap bitmap) {
        // A null bitmap shows a generic error toast instead of sharing through shareToFacebook.
        if (bitmap == null) {
            showToastOnUi(R.string.e601_error_but_undefined);
        }
        else {
            shareToFacebook(bitmap, getResources().getString(R.string.ga_facebook_label_share_sontung83));
        }
    }

    @Override
    public void onAccess() {
    }

    @Override
    public void onFailure(int responseCode, String message) {
        // Both GiftManager results close the loading dialog opened in onClick. Failure shows the
        // message; success opens GiftDialog with it and this screen as the action listener.
        dismissProgress();
        showToastAlert(message);
    }

    @Override
    public void onSuccess(int responseCode, String message) {
        dismissProgress();
        GiftDialog.openDialog(this, this, message);
    }

    @Override
    public void onClick(View v) {
        // A tap on the intro image shows a loading dialog, requests a gift and hides the hint
        // text; the back image closes the screen.
        if (v.getId() == R.id.ivIntro) {
            String msg = Gift83Activity.this.getResources().getString(R.string.loading);
            String title = "";
            showDialog(title, msg, true);
            GiftManager.getInstance(app).requestGift();
            clickHintText.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ivBack) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_83);

        app = (ApplicationController) getApplication();
        bgImage0 = findViewById(R.id.img_00);
        bgImage1 = findViewById(R.id.img_01);
        bgImage2 = findViewById(R.id.img_02);
        backgroundImage = findViewById(R.id.ivBackground);
        scrollLayout = findViewById(R.id.background);
        heartImage = findViewById(R.id.ivHear);
        sonTungImage = findViewById(R.id.ivSonTung);
        introImage = findViewById(R.id.ivIntro);
        backButton = findViewById(R.id.ivBack);
        clickHintText = findViewById(R.id.tvClickOnTheHeartToReceiveGifts);
        sonTungImage.setOnClickListener(this);
        introImage.setOnClickListener(this);
        backButton.setOnClickListener(this);

        loadImages();
        GiftManager giftManager = GiftManager.getInstance(app);
        // GiftManager is obtained per application; registering this screen as its listener here is
        // undone in onDestroy.
        giftManager.setListener(this);
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener keeps the shared GiftManager from calling a destroyed screen; the
        // infinite scroll animator is cancelled too.
        GiftManager.getInstance(app).setListener(null);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDestroy();
    }
}
