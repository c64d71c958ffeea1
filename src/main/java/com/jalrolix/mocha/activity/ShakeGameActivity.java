/*
 * Runs a shake game: accelerometer events from ShakeDetector start a shake animation, and 2 s
 * later a request is sent through the shared ShakeManager, whose success or failure callback
 * updates the screen. Success shows the result text, a share button and a popup. While the popup
 * is open, the delay is running, or a request is pending, new shakes are ignored. The share button
 * draws the content view into a bitmap and shares it to Facebook. The sensor listener is
 * registered in onResume and removed in onPause, and the ShakeManager listener is cleared in
 * onDestroy.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.LuckyWheelPopup;
import app.gamerequest.ShakeManager;
import app.shake.ShakeDetector;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.roundview.RoundLinearLayout;
import com.jalrolix.mocha35.R;

public class ShakeGameActivity extends BaseSlidingFragmentActivity implements ShakeDetector.ShakeListener,
        View.OnClickListener,
        ShakeManager.ShakeListener
{
    private static final String TAG = "ShakeGameActivity";
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeDetector shakeDetector;

    private ImageView backButton;
    private Resources resources;

    private RelativeLayout mainContent;
    private RoundLinearLayout shareFbButton;
    private ImageView shakeImage;
    private Animation shakeAnimation;
    private TextView noteText, resultText;
    /**
     * Animation duration in ms. It is reset to 100 on each shake and grows on each repeat, with
     * 3000 as the ceiling.
     */
    private long shakeDelay = 100;
    private Bitmap shareBitmap;
    /**
     * isSharing blocks repeat shares until onResume. isDelayed covers the 2 s wait.
     * isDialogShowing covers the time the result popup is open.
     */
    private boolean isSharing = false;
    private boolean isDelayed = false;
    private boolean isDialogShowing = false;

    private ApplicationController app;

    private void initViews() {
        mainContent = findViewById(R.id.shake_main_content);
        backButton = findViewById(R.id.ab_back_btn);
        shareFbButton = findViewById(R.id.shake_share_fb);
        shakeImage = findViewById(R.id.shake_image);
        noteText = findViewById(R.id.shake_text_note);
        resultText = findViewById(R.id.shake_text_result);
        noteText.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.GONE);
        shareFbButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Works only once a result has made the share button visible, and not while a share is in
     * progress. Any previous bitmap is recycled before a new one is drawn at the content's current
     * size; RGB_565 stores 2 bytes per pixel with no alpha.
     */
    private void shareToFacebook() {

        LogHelper.logDebug(TAG, "share facebook: " + isSharing);
        if (shareFbButton.getVisibility() != View.VISIBLE || isSharing) {
            return;
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
        isSharing = true;
        shareBitmap = Bitmap.createBitmap(mainContent.getWidth(), mainContent.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas mCanvas = new Canvas(shareBitmap);
        mainContent.draw(mCanvas);
        shareToFacebook(shareBitmap, resources.getString(R.string.ga_facebook_label_share_zodiac));
    }

    // Starts the shake animation and requests a result after a short delay
    private void handleShake() {
        if (!isDialogShowing && !isDelayed && !ShakeManager.getInstance(app).isRequesting()) {
            noteText.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
            shareFbButton.setVisibility(View.INVISIBLE);
            // Each shake restarts the animation at its fastest speed.
            shakeDelay = 100;
            shakeAnimation.setDuration(shakeDelay);
            shakeImage.startAnimation(shakeAnimation);
            isDelayed = true;
            // Registers again on the shared singleton, so this activity receives the result.
            ShakeManager.getInstance(app).setListener(this);
            // isDelayed is cleared right after requestShake, so from then on ShakeManager's
            // isRequesting is the guard against new shakes.
            shakeImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShakeManager.getInstance(app).requestShake();
                    isDelayed = false;
                }
            }, 2000);
        } else {
            LogHelper.logDebug(TAG, "onShake: isDelay: "
                    + isDelayed + " isDialog: " + isDialogShowing + " isRequesting: "
                    + ShakeManager.getInstance(app).isRequesting()
            );
        }
    }
    private void setupListeners() {
        backButton.setOnClickListener(this);
        shareFbButton.setOnClickListener(this);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Slows the shake on each repeat: 100, 120 and so on up to 2980, then a final step
                // to 3000, where it stays because 3000 is not below 3000.
                if (shakeDelay < 3000) {
                    shakeDelay += 20;
                }
                animation.setDuration(shakeDelay);
            }
        });
    }

    @Override
    public void onShake(int count) {
        LogHelper.logDebug(TAG, "onShake: " + count);
        handleShake();
    }

    @Override
    public void onFailure(int errorCode, String errorDesc) {
        // Shows the error and stops the animation. No flag is set, so a new shake can start once
        // no request is pending.
        showToastAlert(errorDesc);
        shakeImage.clearAnimation();
    }

    @Override
    public void onSuccess(int errorCode, String description) {
        // Blocks new shakes until the popup's OK clears this flag.
        isDialogShowing = true;
        noteText.setVisibility(View.GONE);
        resultText.setVisibility(View.VISIBLE);
        shareFbButton.setVisibility(View.VISIBLE);
        resultText.setText(description);
        shakeImage.clearAnimation();
        new LuckyWheelPopup(this, true)
                .setHeaderImageUrl(null)
                .setTitle(null)
                .setDescription(description)
                .setPositiveButton(resources.getString(R.string.non_ok), new LuckyWheelPopup.OnPositiveListener() {
                    @Override
                    public void onAction() {
                        LogHelper.logDebug(TAG, "DialogConfirm dismiss");
                        isDialogShowing = false;
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back_btn:
                onBackPressed();
                break;
            case R.id.shake_share_fb:
                shareToFacebook();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_game);
        app = (ApplicationController) getApplicationContext();
        resources = app.getResources();
        // A missing accelerometer is only logged; in that case shakes cannot be detected.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeDetector = new ShakeDetector();
        shakeDetector.setListener(this);
        if (accelerometer == null) {
            LogHelper.logError(TAG, "mAccelerometer==null");
        }
        shakeAnimation = AnimationUtils.loadAnimation(app, R.anim.shake_main);
        // Points the singleton's callbacks at this activity from the start.
        ShakeManager.getInstance(app).setListener(this);
        initViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the singleton's listener so it no longer refers to this destroyed activity.
        ShakeManager.getInstance(app).setListener(null);
        if (shakeAnimation != null) {
            shakeAnimation.cancel();
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(shakeDetector);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sensor events arrive at SENSOR_DELAY_UI rate. Resetting isSharing allows sharing again
        // after returning to this screen.
        sensorManager.registerListener(shakeDetector, accelerometer,SensorManager.SENSOR_DELAY_UI);
        isSharing = false;
    }
}
