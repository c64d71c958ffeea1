/*
 * Asks the user whether to hand their current account details to another app that started this
 * screen, and returns those details as a JSON string in the activity result. onCreate builds the
 * views, wires the skip and accept buttons, then reads the caller's id, icon and name from the
 * intent, or from the saved state after recreation. It then either binds the account at once or
 * shows a spinner until onDataLoaded arrives through the dispatcher listener registered in
 * onResume. Accept finishes with RESULT_OK and the JSON. Skip finishes without setting a result. A
 * wrong action or type sends the user to the home screen instead. Each exit calls showAlert with a
 * skip, success or error label.
 */
package com.jalrolix.mocha.activity;

import com.jalrolix.mocha.v5.home.HomeActivityV2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.message.AvatarLoader;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import app.helper.ActivityNavigator;
import app.helper.EventDispatcher;
import app.callbacks.RefreshListener;
import app.util3.LogHelper;

import org.json.JSONObject;

public class ShareAccountInfoActivity extends BaseSlidingFragmentActivity implements RefreshListener {
    private final String tag = ShareAccountInfoActivity.class.getSimpleName();

    private ApplicationController application;
    private Resources resources;

    private Button skipButton;
    private Button acceptButton;
    private TextView contentText;
    private CircleImageView otherAppIcon;
    private CircleImageView userAvatar;

    private ProgressLoading loadingProgress;
    private LinearLayout detailLayout, buttonLayout;
    private ImageView backButton;
    private EllipsisTextView titleText;

    private UserInfo2 account;
    private Handler handler;
    private String appName;
    private String appIcon;
    /**
     * Starts as an empty string, but handleIntent can overwrite it with null when the "app_id"
     * extra or saved key is missing, so each showAlert call replaces null with "".
     */
    private String appId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_account);
        setStatusBarTheme(true);
        application = (ApplicationController) getApplicationContext();
        resources = getResources();
        initViews();
        setListeners();
        // Must run after initViews and setListeners, because it may call showLoading or
        // bindAccountInfo, and both touch the views found there.
        handleIntent(savedInstanceState);
        onEmptyEvent(tag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listener registration and the handler share the window from onResume to onPause, so
        // onDataLoaded, which posts through the handler, is only expected while the handler
        // exists.
        EventDispatcher.getInstance().removeLoadListener(this);
        handler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventDispatcher.getInstance().addLoadListener(this);
        // Created here on the main thread, so the no-argument Handler is bound to the main looper
        // and later posts run bindAccountInfo on that thread.
        if (handler == null) handler = new Handler();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are read back in handleIntent when savedInstanceState is non-null, so
        // the caller's data survive recreation without repeating the intent check.
        outState.putString("app_id", appId);
        outState.putString("app_icon", appIcon);
        outState.putString("app_name", appName);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customActionBarView = inflater.inflate(R.layout.ab_title_center, null);
        View root = findViewById(R.id.tool_bar);
        setToolBar(root);
        setCustomViewToolBar(customActionBarView);
        skipButton = findViewById(R.id.btn_skip);
        acceptButton = findViewById(R.id.btn_accept);
        contentText = findViewById(R.id.share_account_content_txt);
        otherAppIcon = findViewById(R.id.other_app_icon);
        userAvatar = findViewById(R.id.user_mocha_avatar);
        loadingProgress = findViewById(R.id.loading_progressbar);
        detailLayout = findViewById(R.id.share_acc_detail_ll);
        buttonLayout = findViewById(R.id.share_acc_btn_ll);

        backButton = customActionBarView.findViewById(R.id.ab_back_btn);
        // The back arrow of the custom bar is hidden, which leaves skip and accept as the exits
        // shown on screen.
        backButton.setVisibility(View.GONE);
        titleText = customActionBarView.findViewById(R.id.ab_title);
        titleText.setText(getString(R.string.title_share_account));
    }

    private void setListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appId == null) {
                	appId = "";
                }
                showAlert(resources.getString(R.string.ga_category_share_account), appId, resources.getString(R.string.ga_label_skip));
                finish();
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current account at click time, not the account field cached by
                // bindAccountInfo.
                returnAccountResult(application.getAccountManager().getCurrentAccount());
            }
        });
    }

    private void handleIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A null bundle means a fresh start, so the intent is checked; a recreated activity trusts
        // the values it saved earlier.
        if (savedInstanceState == null) {
            // With no intent the method returns before binding or showing the spinner, so the
            // layout stays as inflated.
            if (intent == null) return;

            // Both the action and the MIME type must match. For example, the right action with
            // type "image/png" goes to the else branch.
            if ("com.jalrolix.mocha.SHARE_ACCOUNT".equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
                // get data of the calling app: id + icon + name
                appId = intent.getStringExtra("app_id");
                appIcon = intent.getStringExtra("app_icon");
                appName = intent.getStringExtra("app_name");
                LogHelper.logDebug(tag, "getdata other appId: " + appId + " appName: " + appName + " appIcon: " + appIcon);
            } else {
                LogHelper.logDebug(tag, "getdata other app: else----------");
                returnToHome();
                // Returning here skips the binding below, since returnToHome has already called
                // finish.
                return;
            }
        } else {
            appId = savedInstanceState.getString("app_id");
            appIcon = savedInstanceState.getString("app_icon");
            appName = savedInstanceState.getString("app_name");
        }
        // When data are not ready, the spinner hides the detail and button rows until onDataLoaded
        // calls bindAccountInfo.
        if (application.isDataReady()) {
            bindAccountInfo();
        } else {
            showLoading(true);
        }
    }

    private void returnAccountResult(UserInfo2 userInfo) {
        // With no account, the login screen opens and this activity stays open with no result set.
        if (userInfo == null) {
            ActivityNavigator.openLogin(this, false);
            return;
        }
        Intent intent = new Intent();
        JSONObject jsonObject = new JSONObject();
        try {
            // msisdn is always put; name, birthday and status are added only when non-null, and
            // the avatar URL only when non-empty.
            jsonObject.put("msisdn", userInfo.getMsisdn());
            if (userInfo.getName() != null)
                jsonObject.put("name", userInfo.getName());
            if (userInfo.getBirthdayStr() != null)
                jsonObject.put("birthdayStr", userInfo.getBirthdayStr());
            if (userInfo.getStatus() != null)
                jsonObject.put("status", userInfo.getStatus());
            // The avatar URL is built for size 400 from the last avatar change, the msisdn and the
            // avatar version.
            String stringUrl = application.getCallManager().buildAvatarUrl(userInfo.getLastChangeAvatar(), userInfo.getMsisdn(), 400, userInfo.getAvatarVersion());
            if (!TextUtils.isEmpty(stringUrl))
                jsonObject.put("avatar_url", stringUrl);
            jsonObject.put("gender", userInfo.getGender());
        } catch (Exception e) {
            LogHelper.logError(tag, e);
        }
        if (appId == null) {
            appId = "";
        }
        showAlert(resources.getString(R.string.ga_category_share_account), appId, resources.getString(R.string.ga_label_success));
        // The caller receives the account as JSON text under the "reeng_account" extra. setResult
        // must come before finish for the caller to get it.
        intent.putExtra("reeng_account", jsonObject.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows either the spinner alone or the detail and button rows, never both.
     */
    private void showLoading(boolean isLoading) {
        if (isLoading) {
            loadingProgress.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        } else {
            loadingProgress.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
        }

    }

    private void bindAccountInfo() {
        // The spinner is hidden even on the error path, before the login screen opens.
        showLoading(false);
        account = application.getAccountManager().getCurrentAccount();
        // The account must be both non-null and active. Otherwise an error label is sent and login
        // opens, while this activity is left unfinished.
        if (account != null && account.isActive()) {
            AvatarLoader avatarLoader = application.getCallManager();
            avatarLoader.setMyAvatarToView(userAvatar, account);
            avatarLoader.setMochaThreadAvatar(otherAppIcon, appIcon);
            contentText.setText(String.format(resources.getString(R.string.msg_share_account), appName));
        } else {
            showAlert(resources.getString(R.string.ga_category_share_account), appId == null ? "" : appId, resources.getString(R.string.ga_label_error));
            ActivityNavigator.openLogin(this, false);
        }
    }

    private void returnToHome() {
        if (appId == null)
            appId = "";
        showAlert(resources.getString(R.string.ga_category_share_account), appId, resources.getString(R.string.ga_label_error));
        Intent intent = new Intent(getApplicationContext(), HomeActivityV2.class);
        // NEW_TASK with CLEAR_TASK clears the current task, so the home screen becomes its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent(intent, false);
        finish();
    }

    @Override
    public void onDataLoaded() {
        // Posting through the handler makes bindAccountInfo run on the main thread, where the
        // handler was created in onResume.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindAccountInfo();
            }
        });
    }
}
