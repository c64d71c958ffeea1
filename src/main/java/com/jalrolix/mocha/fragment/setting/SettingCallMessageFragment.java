/*
 * Settings screen for calls and messages, with switches for SMS reply, auto SMS-out, receiving
 * SMS-out and send-on-keyboard, plus a font size row and a delete-data row. onAttach fetches the
 * user session and notification settings. setupView binds the views, fills them from those
 * settings and only then attaches listeners. Keyboard-send, reply and font size are stored locally
 * at once, while the two SMS-out switches go to the server through UserInfoApi and are stored only
 * when the server confirms. Row clicks flip the matching switch, and checked-change listeners pass
 * the new state to the change methods.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.room.UserInfoApi;
import app.dialog2.ConfirmDialog;
import app.dialog2.RadioSelectDialog;
import app.helper.NetworkUtils;
import app.message.CallHistoryManager;
import app.message.NotificationSettings;
import app.message.UserSession;

import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.v5.widget.SwitchButton;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.dialog.ActionDialog;

public class SettingCallMessageFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * User session read in refreshViews to decide whether the SMS rows apply; set in onAttach.
     */
    private UserSession appPreferences;
    /**
     * Local store of every value shown here; the switches are filled from it and the change
     * methods write back to it.
     */
    private NotificationSettings settingsManager;
    private SwitchButton replySmsToggle, autoSmsOutToggle, receiveSmsOutToggle, keyboardSendToggle;
    private AppCompatTextView fontSizeLabel, fontSizeInfo;
    private ConstraintLayout replyLayout, autoSmsOutLayout, receiveSmsOutLayout, keyboardSendLayout, fontSizeLayout, deleteDataLayout;

    /**
     * When SMS is enabled, the reply row follows isSmsAllowed; when it is disabled, the auto
     * SMS-out, reply and receive rows are all hidden. No branch here makes the auto SMS-out or
     * receive rows visible, so they keep their layout visibility unless SMS is disabled.
     */
    private void refreshViews() {
        if (appPreferences.isSmsEnabled()) {
            if (app.getUserSession().isSmsAllowed()) {
                replyLayout.setVisibility(View.VISIBLE);
            } else {
                replyLayout.setVisibility(View.GONE);
            }


        } else {
            autoSmsOutLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);

            receiveSmsOutLayout.setVisibility(View.GONE);
        }
        replySmsToggle.setChecked(settingsManager.isReplySms());
        autoSmsOutToggle.setChecked(settingsManager.isAutoSmsOut());
        receiveSmsOutToggle.setChecked(settingsManager.isReceiveSmsOut());
        keyboardSendToggle.setChecked(settingsManager.isKeyboardSendSetup());
        updateFontSizeText();

        // The reply SMS and receive SMS-out rows are always hidden
        if (true) {
            replyLayout.setVisibility(View.GONE);

            receiveSmsOutLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Maps the stored size to a label: 1 gives small, 2 gives medium, and any other value,
     * including 0 or 3, gives large.
     */
    private void updateFontSizeText() {
        String text = "";

        if (settingsManager.getFontSize() == 1) {
            text = getString(R.string.setting_font_size_small);
        } else if (settingsManager.getFontSize() == 2) {
            text = getString(R.string.setting_font_size_medium);
        } else {
            text = getString(R.string.setting_font_size_large);
        }
        fontSizeInfo.setText(text);
    }

    /**
     * Looks up every row and switch before calling refreshViews, which reads all of them, so no
     * lookup may move below that call.
     */
    private void bindViews(View view) {
        deleteDataLayout = view.findViewById(R.id.setting_delete_data);
        replyLayout = view.findViewById(R.id.setting_reply_sms);
        autoSmsOutLayout = view.findViewById(R.id.setting_auto_smsout);
        receiveSmsOutLayout = view.findViewById(R.id.setting_receive_smsout);
        keyboardSendLayout = view.findViewById(R.id.setting_keyboard_send);
        fontSizeLayout = view.findViewById(R.id.setting_font_size);

        replySmsToggle = view.findViewById(R.id.setting_reply_sms_toggle);
        autoSmsOutToggle = view.findViewById(R.id.setting_auto_smsout_toggle);
        receiveSmsOutToggle = view.findViewById(R.id.setting_receive_smsout_toggle);
        keyboardSendToggle = view.findViewById(R.id.setting_keyboard_send_toggle);


        fontSizeLabel = view.findViewById(R.id.setting_font_size_label);
        fontSizeInfo = view.findViewById(R.id.tvFontSizeInfor);

        refreshViews();
    }

    /**
     * The button and state arguments are ignored; the change method reads the switch again.
     */
    private void onKeyboardSendToggled(SwitchButton button, boolean isChecked) {

        changeKeyboardSend();
    }

    private void onAutoSmsOutToggled(SwitchButton button, boolean isChecked) {

        changeAutoSmsOut();
    }

    private void onReceiveSmsOutToggled(SwitchButton button, boolean isChecked) {

        changeReceiveSmsOut();
    }

    public static SettingCallMessageFragment newInstance() {
        return new SettingCallMessageFragment();
    }

    /**
     * Sends the new auto SMS-out state to the server and stores it on success;
     * the toggle is reverted when offline or on error.
     */
    private void changeAutoSmsOut() {
        // Read before the network check so the offline path, the request and both callbacks all
        // use the same requested value. For example, switching on sends true, and an error sets
        // the switch back to false.
        final boolean isAutoSmsOut = autoSmsOutToggle.isChecked();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.showToastOnUiThread(getString(R.string.error_internet_disconnect), Toast.LENGTH_SHORT);
            autoSmsOutToggle.setChecked(!isAutoSmsOut);
            return;
        }
        activity.showProgress("", R.string.waiting);

        UserInfoApi.AutoSmsListener autoSmsListener = new UserInfoApi.AutoSmsListener() {
            @Override
            public void onError(int code) {
                activity.dismissProgress();
                activity.showToastOnUiThread(getString(R.string.e601_error_but_undefined), Toast.LENGTH_SHORT);
                autoSmsOutToggle.setChecked(!isAutoSmsOut);
            }

            @Override
            public void onSuccess() {
                activity.showToastOnUi(R.string.change_setting_success);
                activity.dismissProgress();
                // The local value changes only here, so after a failure it still holds the last
                // state the server accepted.
                settingsManager.setAutoSmsOut(isAutoSmsOut);
            }
        };
        UserInfoApi.getInstance(app).setAutoSmsOut(isAutoSmsOut, autoSmsListener);
    }

    /**
     * Keyboard send is local only: no network check, no server call and no revert.
     */
    private void changeKeyboardSend() {
        final boolean isSetKeyboardSend = keyboardSendToggle.isChecked();
        settingsManager.setKeyboardSendSetup(isSetKeyboardSend);
    }

    /**
     * Sends the new receive SMS-out state to the server and stores it on success;
     * the toggle is reverted when offline or on error.
     */
    private void changeReceiveSmsOut() {
        // Same flow as changeAutoSmsOut, but with the receive SMS-out switch, listener type and
        // stored flag.
        final boolean isReceiveSmsOut = receiveSmsOutToggle.isChecked();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.showToastOnUiThread(getString(R.string.error_internet_disconnect), Toast.LENGTH_SHORT);
            receiveSmsOutToggle.setChecked(!isReceiveSmsOut);
            return;
        }
        activity.showProgress("", R.string.waiting);
        UserInfoApi.ReceiveSmsOutListener receiveSmsListener = new UserInfoApi.ReceiveSmsOutListener() {
            @Override
            public void onError(int code) {
                activity.dismissProgress();
                activity.showToastOnUiThread(getString(R.string.e601_error_but_undefined), Toast.LENGTH_SHORT);
                receiveSmsOutToggle.setChecked(!isReceiveSmsOut);
            }

            @Override
            public void onSuccess() {
                activity.showToastOnUi(R.string.change_setting_success);
                activity.dismissProgress();
                settingsManager.setReceiveSmsOut(isReceiveSmsOut);
            }
        };
        UserInfoApi.getInstance(app).setReceiveSmsOut(isReceiveSmsOut, receiveSmsListener);
    }

    /**
     * Reply SMS is saved locally with no server call. Its switch has no checked-change listener,
     * so onClick calls this for both the row and the switch.
     */
    private void changeReplySms() {
        final boolean isReplySms = replySmsToggle.isChecked();

        settingsManager.setReplySms(isReplySms);
    }

    /**
     * Called after bindViews has set the switches from stored values, so those initial setChecked
     * calls happen before any change listener is attached. The reply switch saves through onClick,
     * and the other three switches save through checked-change listeners.
     */
    private void setListeners() {
        replyLayout.setOnClickListener(this);
        autoSmsOutLayout.setOnClickListener(this);
        receiveSmsOutLayout.setOnClickListener(this);
        keyboardSendLayout.setOnClickListener(this);
        fontSizeLayout.setOnClickListener(this);

        replySmsToggle.setOnClickListener(this);
        autoSmsOutToggle.setOnClickListener(this);
        receiveSmsOutToggle.setOnClickListener(this);
        deleteDataLayout.setOnClickListener(this);


        keyboardSendToggle.setOnCheckedChangeListener((button, isChecked) -> onKeyboardSendToggled(button, isChecked));
        autoSmsOutToggle.setOnCheckedChangeListener((button, isChecked) -> onAutoSmsOutToggled(button, isChecked));
        receiveSmsOutToggle.setOnCheckedChangeListener((button, isChecked) -> onReceiveSmsOutToggled(button, isChecked));

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_call_message_setting_v5;
    }

    @Override
    protected void setupView(View view) {
        bindViews(view);
        setTitle(R.string.setting_call_and_message);
        setListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both are read by refreshViews, which bindViews calls from setupView, so they must be set
        // before the view is bound.
        appPreferences = app.getUserSession();
        settingsManager = NotificationSettings.getInstance(app);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_delete_data:
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.delete_data), getString(R.string.msg_confirm_delete_data), 0, R.string.delete, R.string.official_action_back);
                confirmDialog.setButtonListener(new ActionDialog.ButtonListener() {
                    // Deletes every message thread returned by getAllThreads, passed as a separate
                    // list, and then clears all call history; it is handed to the app executor
                    // rather than run inline.
                    private void clearData() {
                        ArrayList<ThreadModel> list = new ArrayList<>();
                        list.addAll(app.getMessageBusiness().getAllThreads());
                        app.getMessageBusiness().deleteThreads(list);
                        CallHistoryManager.getInstance().clearAllHistory();
                    }

                    @Override
                    public void onCancel() {
                        app.getExecutor().execute(this::clearData);
                    }

                    @Override
                    public void onConfirm(int type) {

                    }
                });
                confirmDialog.show(getChildFragmentManager(), "");
                break;
            case R.id.setting_font_size:
                // The dialog takes a zero-based selection, so the stored 1-based size is shifted
                // down: a stored 2 preselects index 1.
                RadioSelectDialog radioSelectDialog = RadioSelectDialog.newInstance(4, settingsManager.getFontSize() - 1, R.string.setting_font_title_dialog);
                radioSelectDialog.setButtonListener(new ActionDialog.ButtonListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm(int type) {
                        // Converts the chosen index back to 1-based before storing; choosing index
                        // 0 stores 1, which updateFontSizeText shows as small.
                        settingsManager.setFontSize(type + 1);
                        updateFontSizeText();
                    }
                });
                radioSelectDialog.show(getChildFragmentManager(), "Dialog radio select ");
                break;
            case R.id.setting_reply_sms:
                // The row flips the switch and saves directly, since this switch has no
                // checked-change listener.
                replySmsToggle.setChecked(!replySmsToggle.isChecked());
                changeReplySms();
                break;
            case R.id.setting_reply_sms_toggle:
                changeReplySms();
                break;
            case R.id.setting_auto_smsout:
                // Only flips the switch; the server request is made by the checked-change listener
                // set in setListeners.
                autoSmsOutToggle.setChecked(!autoSmsOutToggle.isChecked());
                break;
            case R.id.setting_receive_smsout:
                receiveSmsOutToggle.setChecked(!receiveSmsOutToggle.isChecked());
                break;
            case R.id.setting_keyboard_send:
                keyboardSendToggle.setChecked(!keyboardSendToggle.isChecked());
                break;

        }
    }

    @Override
    public String getTagName() {
        return "";
    }
}
