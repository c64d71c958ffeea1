/*
 * Runs a 15-slot lucky wheel. A tap on the play button or the wheel image asks LuckyWheelManager
 * for a spin result, while a synthetic drag sets the wheel turning. The wheel is switched to slow
 * speed once its angle passes angleSlow, a target computed from the result's slot. needShowPopup,
 * noNeedShowDialog and resultItem carry one spin across the wheel's start, angle and stop
 * listeners and across saved state, so a spin interrupted by a pause is restarted on resume. The
 * screen also animates a budget counter refreshed from the manager and links to terms, help,
 * shake, gift and the games list.
 */
package game.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lukedeighton.wheelview.WheelView;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.GuideItem;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.risenumber.CountAnimationTextView;
import com.jalrolix.mocha35.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import wheel.ArrayWheelAdapter;

import app.helper.ActivityNavigator;
import app.helper.DomainConfig;
import app.helper.LuckyWheelManager;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;
import app.common.imageutil.ImageLoader;
import app.util3.LogHelper;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

public class LuckyWheelFragment extends Fragment implements android.view.View.OnClickListener {

    private static final String TAG = "LuckyWheelFragment";
    /**
     * Starts far beyond any reachable angle, so slow speed is not triggered before a real target
     * is computed. onWheelStart moves it 100 turns ahead, and setSlowDownItem or resetAngleLater
     * bring it to 4 turns ahead of a slot.
     */
    private float angleSlow = 1000000f;
    private WheelView wheelView;
    private Button playButton;
    private View parentView;
    private Handler handler;
    private Resources resources;
    /**
     * Only recorded and logged.
     */
    private int itemSelect = 0;
    private ListGamesActivity activity;
    /**
     * The last budget shown, used as the starting value of the next count animation and to choose
     * its duration.
     */
    private int lastBudget;
    private List<String> data;
    /**
     * -1 means no slot is known for the current spin; onWheelStop shows an error toast in that
     * case.
     */
    private int resultItem = -1;
    private TextView termText;
    /**
     * True from the moment a spin starts until its result is handled or it fails; onResume uses it
     * to restart an interrupted spin.
     */
    private boolean needShowPopup = false;
    /**
     * False only between a successful server reply and the wheel stop that shows the mission, so
     * other stops show nothing.
     */
    private boolean noNeedShowDialog = true;
    private View budgetHelpView;
    private ImageView wheelButton;
    private ImageView shakeButton;
    private ImageView giftButton;
    private ImageView reloadBudgetButton;
    private Animation shakeAnimation;
    private CountAnimationTextView budgetText;
    private ApplicationController application;
    private LuckyWheelManager wheelService;

    /**
     * Rounds the current angle down to whole degrees, moves to the next full turn, adds the slot
     * offset, then adds extraTurns full turns. For example, an angle of 700, index 3 and
     * extraTurns 4 give 2 turns = 720, plus (14 - 3) * 360 / 15 = 264, minus 154.5, plus 1440, for
     * a total of 2269.5. The slot term is integer arithmetic, but 360 / 15 = 24 divides evenly, so
     * no precision is lost.
     */
    private float calculateAngle(int index, int extraTurns) {
        int culativeAngle = (int) wheelView.getAngle();
        int totalRotations = (culativeAngle / 360) + 1; // Tính số vòng đã quay
        float targetAngle = totalRotations * 360 + (14 - index) * 360 / 15 - 147 - 7.5f + extraTurns * 360;
        return targetAngle;
    }

    /**
     * Spin entry point for both play views, which arrive here already disabled. Each early return
     * re-enables them. The wheel is started before the server call, so it turns while the request
     * is pending.
     */
    private void spin() {
        wheelService = LuckyWheelManager.getInstance(application);

        if (wheelService.hasActiveMission()) {
            wheelService.showExistingMissionPopup(activity);
            setButtonsEnabled(true);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(application)) {
            wheelService.showMessagePopup(activity, resources.getString(R.string.lucky_wheel_err_network));
            setButtonsEnabled(true);
            return;
        }

        needShowPopup = true;
        resultItem = -1;
        simulateWheelTouch();

        wheelService.spin(new LuckyWheelManager.SpinCallback() {
            @Override
            public void onSpinSuccess(GuideItem mission, int budget) {
                noNeedShowDialog = false;
                // A slot index below zero is clamped to slot 0 for the slow-down angle, but
                // resultItem keeps the raw value. If that value is -1, the stop shows an error
                // instead of a mission.
                resultItem = LuckyWheelManager.indexOfMission(mission.getId());
                setSlowDownItem(resultItem);

                // A drop in budget jumps straight to the new value, while a rise counts up over 3
                // seconds; for example, 50 to 80 animates, but 80 to 50 does not.
                long delay = budget < lastBudget ? 0L : 3000L;
                budgetText.setAnimationDuration(delay).countAnimation(lastBudget, budget);
                lastBudget = budget;
            }

            @Override
            public void onSpinError(int code, String message) {
                noNeedShowDialog = true;
                needShowPopup = false;

                String msg;
                // The server's own text is shown only for code 410 with a non-empty message; every
                // other failure gets the generic send-error string.
                if (code == 410 && !TextUtils.isEmpty(message)) {
                    msg = message;
                } else {
                    msg = resources.getString(R.string.request_send_error);
                }

                wheelService.showMessagePopup(activity, msg);
                setButtonsEnabled(true);
                // The running wheel's target is still 100 turns ahead. After a second it is
                // lowered to slot 0 plus 4 turns so the wheel slows and stops. Because
                // noNeedShowDialog is already true, that stop shows nothing.
                resetAngleLater();
            }

            @Override
            public void onSpinLimitReached() {
                noNeedShowDialog = true;
                needShowPopup = false;

                wheelService.showOutOfTurnPopup(activity);
                setButtonsEnabled(true);
                resetAngleLater();
            }
        });
    }

    /**
     * true loads the running cursor image, false the idle one.
     */
    private void setCursorRunning(boolean highQuality) {
        if (highQuality) {
            ImageLoader.loadResourceImage(wheelButton, R.drawable.ic_wheel_cursor_2_run);
        } else {
            ImageLoader.loadResourceImage(wheelButton, R.drawable.ic_wheel_cursor_2);
        }
    }

    /**
     * The play button and wheel image are always toggled together, so neither can start a second
     * spin while one is in progress.
     */
    private void setButtonsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        wheelButton.setEnabled(enabled);
    }

    /**
     * Keys match onSaveInstanceState. If a key is absent, Bundle returns false or 0, so resultItem
     * would read as 0 rather than -1.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        needShowPopup = savedInstanceState.getBoolean("needShowPopup");
        noNeedShowDialog = savedInstanceState.getBoolean("noNeedShowDialogWheelEnd");
        resultItem = savedInstanceState.getInt("resultFromServer");
    }

    /**
     * The reload icon spins endlessly until either callback clears it. bindViews passes false, so
     * its silent background refresh never shows a toast.
     */
    private void reloadBudget(final boolean showErrorToast) {

        Animation rotateAnim = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setFillAfter(false);
        reloadBudgetButton.startAnimation(rotateAnim);

        LuckyWheelManager service = LuckyWheelManager.getInstance(application);
        service.fetchBudget(new LuckyWheelManager.BudgetCallback() {
            @Override
            public void onBudgetSuccess(int budget) {
                // Same rule as after a spin: a lower budget is shown at once, and a higher one
                // counts up over 3 seconds.
                long animationDuration = budget < lastBudget ? 0L : 3000L;
                budgetText.setAnimationDuration(animationDuration)
                        .countAnimation(lastBudget, budget);
                lastBudget = budget;
                reloadBudgetButton.clearAnimation();
            }

            @Override
            public void onBudgetError(int errorCode, String errorMessage) {
                reloadBudgetButton.clearAnimation();
                if (showErrorToast) {
                    activity.showToastOnUi(R.string.e601_error_but_undefined);
                }
            }
        });
    }

    /**
     * Gift takes precedence over shake, and the reload icon is hidden in all three branches. The
     * shake animation is kept in a field so onDestroyView can cancel it.
     */
    private void updateShakeVisibility() {
        if (application.getSettingsManager().isGiftEnabled()) {
            shakeButton.setVisibility(View.GONE);
            reloadBudgetButton.setVisibility(View.GONE);
            giftButton.setVisibility(View.VISIBLE);
        } else if (application.getSettingsManager().isShakeEnabled()) {
            shakeButton.setVisibility(View.VISIBLE);
            giftButton.setVisibility(View.GONE);
            reloadBudgetButton.setVisibility(View.GONE);
            shakeAnimation = AnimationUtils.loadAnimation(application, R.anim.shake_lw);
            shakeButton.startAnimation(shakeAnimation);
        } else {
            giftButton.setVisibility(View.GONE);
            shakeButton.setVisibility(View.GONE);
            reloadBudgetButton.setVisibility(View.GONE);
        }
    }

    /**
     * The 15 empty labels only fix the slot count, which must stay equal to the 15 and 14 used in
     * calculateAngle.
     */
    private void initWheelItems() {
        data = new ArrayList<>(15);
        for (int i = 0; i < 15; i++) {
            data.add("");
        }

        WheelItemAdapter adapter = new WheelItemAdapter(data);
        wheelView.setAdapter(adapter);
        wheelView.setPosition(0);

    }

    public static LuckyWheelFragment newInstance() {
        return new LuckyWheelFragment();
    }

    /**
     * Posted on the fragment's handler, so it runs on the thread that created the handler in
     * onAttach.
     */
    private void resetAngleLater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                angleSlow = calculateAngle(0, 4);
            }
        }, 1000);
    }

    /**
     * Back and the accumulate icon are routed through this fragment's onClick, which opens the
     * games fragment for the latter.
     */
    private void setupActionBar(LayoutInflater inflater) {
        View toolbar = activity.getToolBar();
        View actionBarView = inflater.inflate(
                R.layout.ab_detail_one_action, null);
        activity.setCustomViewToolBar(actionBarView);
        ImageView ivMore = toolbar.findViewById(R.id.ab_more_btn);
        ImageView ivBack = toolbar.findViewById(R.id.ab_back_btn);
        EllipsisTextView tvTitle = toolbar.findViewById(R.id.ab_title);
        tvTitle.setText(resources.getString(R.string.lucky_wheel_title));
        ivMore.setImageResource(R.drawable.ic_action_accumulate);

        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    private void bindViews(View view) {
        parentView = view.findViewById(R.id.viewParent);
        wheelView = view.findViewById(R.id.wheelview);
        playButton = view.findViewById(R.id.btn_wheel);
        termText = view.findViewById(R.id.lucky_wheel_term);
        shakeButton = view.findViewById(R.id.btn_shake);
        giftButton = view.findViewById(R.id.btn_gift);
        // The wheel starts with touch disabled; only simulateWheelTouch enables it, and only
        // briefly.
        wheelView.setEnabled(false);
        wheelView.setWheelEnable(false);

        termText.setText(MoneyFormatter.formatText(resources.getString(R.string.lucky_wheel_term)));
        reloadBudgetButton = view.findViewById(R.id.img_reload_budget_value);
        budgetText = view.findViewById(R.id.tvw_budget_value);

        // Groups thousands with dots, so 1234567 is shown as 1.234.567.
        DecimalFormat decimalFormat = new DecimalFormat("###,###,###");
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
        dfs.setGroupingSeparator('.');
        decimalFormat.setDecimalFormatSymbols(dfs);
        budgetText.setDecimalFormat(decimalFormat);

        // Shows the manager's stored points immediately with a 1 ms count, clamping negatives to
        // 0, then refreshes silently from the server.
        lastBudget = LuckyWheelManager.getInstance(application).getLottPoint();
        reloadBudgetButton.clearAnimation();
        int oldValue = lastBudget > 0 ? lastBudget : 0;
        budgetText.setAnimationDuration(1).countAnimation(0, oldValue);

        budgetHelpView = view.findViewById(R.id.img_budget_help);
        wheelButton = view.findViewById(R.id.img_btn_wheel);

        setCursorRunning(false);
        reloadBudget(false);
    }

    private void setupListeners() {
        setupWheelListeners();

        playButton.setOnClickListener(this);
        termText.setOnClickListener(this);
        reloadBudgetButton.setOnClickListener(this);
        wheelButton.setOnClickListener(this);
        budgetHelpView.setOnClickListener(this);
        shakeButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
    }

    /**
     * Starting the wheel sets a target 100 turns ahead and disables touch, so the wheel keeps full
     * speed until a server reply or error lowers angleSlow.
     */
    private void setupWheelListeners() {
        wheelView.setOnWheelStartListener(new WheelView.OnWheelStartListener() {
            @Override
            public void onWheelStart() {
                setCursorRunning(true);
                angleSlow = calculateAngle(0, 100);

                wheelView.setWheelEnable(false);
                wheelView.setSlowSpeed(false);
                LogHelper.logVerbose(TAG, "setOnWheelStartListener: angleSlow" + angleSlow + "---wheelView.getAngle: " + wheelView.getAngle());
            }
        });

        wheelView.setOnWheelAngleChangeListener(new WheelView.OnWheelAngleChangeListener() {
            @Override
            public void onWheelAngleChange(float angle) {
                // Fires on every angle update past the target, so slow speed is re-applied
                // repeatedly until the wheel stops.
                if (angle >=angleSlow){
                    wheelView.setSlowSpeed(true);
                }
            }
        });

        wheelView.setOnWheelStopListener(new WheelView.OnWheelStopListener() {
            @Override
            public void onWheelStop() {
                // Flags are reset before the popup, so a later stop does not show the same mission
                // twice.
                setCursorRunning(false);
                wheelView.setSlowSpeed(false);
                if (!noNeedShowDialog) {
                    needShowPopup = false;
                    noNeedShowDialog = true;
                    if (resultItem != -1) {
                        LuckyWheelManager.getInstance(application).showCurrentMission(activity);
                    } else {
                        activity.showToastOnUi(R.string.e601_error_but_undefined);
                    }
                    setButtonsEnabled(true);
                }
                // Re-enables the play views after stops that did not go through the dialog branch.
                if (!playButton.isEnabled()) {
                    setButtonsEnabled(true);
                }
            }
        });
    }

    // Starts the wheel by feeding it a short synthetic drag gesture.
    private void simulateWheelTouch() {
        LogHelper.logVerbose(TAG, "click play wheel");
        wheelView.setEnabled(true);
        wheelView.setWheelEnable(true);
        // The drag is posted 50 ms later and dispatched all at once: down, a move in place, and
        // two steps down-right of 1% of each screen side each, then up. Touch is disabled again
        // right after.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // On a 1080 x 1920 screen, this starts at (720, 640), steps by (10, 19) and
                // releases at (740, 678).
                int startX = application.getScreenShortSide() * 2 / 3;
                int startY = application.getScreenLongSide() / 3;
                int stepX = application.getScreenShortSide() / 100;
                int stepY = application.getScreenLongSide() / 100;

                MotionEvent touch1 = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, startX, startY, 1.0f, 1.0f, 0, 1.0f, 1.0f,
                        9, 0);
                wheelView.dispatchTouchEvent(touch1);

                MotionEvent touch2 = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, startX, startY, 1.0f, 1.0f, 0, 1.0f, 1.0f,
                        9, 0);
                wheelView.dispatchTouchEvent(touch2);

                MotionEvent touch3 = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, startX + stepX, startY + stepY, 1.0f, 1.0f, 0, 1.0f, 1.0f,
                        9, 0);
                wheelView.dispatchTouchEvent(touch3);

                MotionEvent touch4 = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, startX + stepX * 2, startY + stepY * 2, 1.0f, 1.0f, 0, 1.0f, 1.0f,
                        9, 0);
                wheelView.dispatchTouchEvent(touch4);

                MotionEvent touch5 = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, startX + stepX * 2, startY + stepY * 2, 1.0f, 1.0f, 0, 1.0f, 1.0f,
                        9, 0);
                wheelView.dispatchTouchEvent(touch5);


                wheelView.setEnabled(false);
                wheelView.setWheelEnable(false);
            }
        }, 50);

    }

    /**
     * A negative index is logged and replaced by slot 0, so a target angle is always set.
     */
    public void setSlowDownItem(int item) {
        if (item < 0) {
            application.logException("setAngleSlowDown error: " + item, false);
            item = 0;
        }
        itemSelect = item;
        angleSlow = calculateAngle(item, 4);
        LogHelper.logVerbose(TAG, "setAngleSlowDown----itemSelect: " + itemSelect + "----angleSlow" + angleSlow);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State is also restored in onCreateView from the same bundle, so both reads give the same
        // values.
        restoreState(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ListGamesActivity) activity;
        application = (ApplicationController) this.activity.getApplicationContext();
        resources = application.getResources();
        // Created on the thread running onAttach, which is the UI thread for fragment callbacks,
        // so posted view work runs there.
        handler = new Handler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_reload_budget_value:
                reloadBudget(true);
                break;
            // Both play views disable the buttons before spin, and spin or a wheel-stop listener
            // enables them again.
            case R.id.btn_wheel:
                setButtonsEnabled(false);
                spin();
                break;
            case R.id.img_btn_wheel:
                setButtonsEnabled(false);
                spin();
                break;
            case R.id.lucky_wheel_term:
                DomainConfig.getInstance(activity);
                DomainConfig.openLinkDefault(application, activity, resources.getString(R.string.lucky_wheel_term_url));
                break;
            case R.id.img_budget_help:
                DomainConfig.getInstance(activity);
                DomainConfig.openLinkDefault(application, activity, resources.getString(R.string.lucky_wheel_budget_help));
                break;
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
            case R.id.ab_more_btn:
                activity.openGamesFragment();
                break;

            case R.id.btn_shake:
                ActivityNavigator.openShakeGame(activity);
                break;

            case R.id.btn_gift:
                ActivityNavigator.openGift(activity);
                break;
        }
    }

    /**
     * getItemDrawable returns null for every slot, so the adapter supplies only the slot count.
     * The wheel's artwork is set separately through setWheelDrawable.
     */
    class WheelItemAdapter extends ArrayWheelAdapter<String> {
        WheelItemAdapter(List<String> data) {
            super(data);

        }

        @Override
        public Drawable getItemDrawable(int index) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // bindViews must come before initWheelItems and setupListeners, which use the views it
        // finds. The two Glide loads apply the wheel and background images whenever they finish.
        View view = inflater.inflate(R.layout.fragment_lucky_wheel, container, false);
        restoreState(savedInstanceState);
        setupActionBar(inflater);
        bindViews(view);
        initWheelItems();
        updateShakeVisibility();
        setupListeners();

        Glide.with(application).load(R.drawable.bg_lucky_wheel).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> glideAnimation) {
                wheelView.setWheelDrawable(resource);
            }
        });

        Glide.with(application).load(R.drawable.ic_bg_vqmm).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> glideAnimation) {
                parentView.setBackground(resource);
            }
        });

        // Records when this screen was last opened, in milliseconds since the epoch.
        application.getPreferences().edit().putLong("PREF_LUCKEY_WHEEL_LAST_TIME_CLICK", System.currentTimeMillis()).apply();

        return view;
    }

    @Override
    public void onDestroyView() {

        // Stops the endless reload rotation and the shake animation together with the views.
        shakeButton.clearAnimation();
        reloadBudgetButton.clearAnimation();
        if (shakeAnimation != null)
            shakeAnimation.cancel();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A rotating wheel is reset to position 0 before being stopped; if a spin was in progress,
        // needShowPopup stays true and onResume restarts it.
        if (wheelView.isRotating()) {
            wheelView.setPosition(0);
        }
        wheelView.setWheelStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.logVerbose(TAG, "onResume: itemSelect" + itemSelect);
        // The restart waits 150 ms so the 50 ms synthetic drag has started the wheel before the
        // known result's target is re-applied or slow speed is cleared.
        if (needShowPopup) {
            simulateWheelTouch();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resultItem != -1)
                        setSlowDownItem(resultItem);
                    else
                        wheelView.setSlowSpeed(false);
                }
            }, 150);

        } else {
            setCursorRunning(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the three flags that describe an in-progress spin, under the keys restoreState
        // reads.
        outState.putBoolean("needShowPopup", needShowPopup);
        outState.putBoolean("noNeedShowDialogWheelEnd", noNeedShowDialog);
        outState.putInt("resultFromServer", resultItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
