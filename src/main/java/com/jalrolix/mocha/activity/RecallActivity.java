/*
 * Shows a call-back screen for one number: the caller's name, avatar and a suggestion line built
 * from that name, with buttons to call back or cancel. start() puts the number and a video flag
 * into the intent extras. onCreate reads them back, sets the title and calls loadCallerInfo to
 * fill the views. The call-back button starts a video or voice call, depending on the flag that
 * was captured at launch. Any RecallEvent posted on the default EventBus closes the screen.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.message.AvatarLoader;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util3.AppUtils;
import app.util3.LogHelper;

public class RecallActivity extends BaseSlidingFragmentActivity {
    private static final String TAG = "RecallActivity";

    @BindView(R.id.ab_back_btn)
    ImageView abBackBtn;
    @BindView(R.id.ab_title)
    EllipsisTextView abTitle;
    @BindView(R.id.ab_more_btn)
    ImageView abMoreBtn;
    @BindView(R.id.ivCallAvatar)
    RoundedImageView ivCallAvatar;
    @BindView(R.id.tvCallName)
    TextView tvCallName;
    @BindView(R.id.tvCallLost)
    TextView tvCallLost;
    @BindView(R.id.tvCancel)
    RoundTextView tvCancel;
    @BindView(R.id.tvCallBack)
    RoundTextView tvCallBack;
    private ApplicationController appController;
    private String jidNumber;
    private boolean callVideo;

    /**
     * Resolves the name and avatar URL in a fixed priority: a saved contact first, then a stranger
     * record, then the bare number. The bound views must already be set, so this runs only after
     * ButterKnife.bind in onCreate.
     */
    private void loadCallerInfo() {
        int avatarSize = (int) getResources().getDimension(R.dimen.avatar_small_size);
        Contact incomingContact = appController.getContactManager().findContact(jidNumber);
        AvatarLoader callManager = appController.getCallManager();
        String callerName;
        String avatarUrl = null;
        // For a saved contact the name comes from the contact. The avatar URL is built only when
        // the contact has an avatar, so otherwise it stays null.
        if (incomingContact != null) {
            callerName = incomingContact.getName();
            // load avatar
            if (incomingContact.hasAvatar()) {
                avatarUrl = callManager.getAvatarUrl(
                        incomingContact.getAvatarId(),
                        jidNumber, avatarSize);
            }
        } else {
            StrangerChatInfo strangerChatInfo =
                    appController.getStrangerManager().getStranger(jidNumber);
            if (strangerChatInfo != null) {
                // An empty stranger phone falls back to the formatted number, so the name shown is
                // never blank for a known stranger.
                if (TextUtils.isEmpty(strangerChatInfo.getPhone())) {
                    callerName = AppUtils.formatPhoneNumber(jidNumber);
                } else {
                    callerName = strangerChatInfo.getPhone();
                }
                // For this stranger type the token is used directly as the avatar URL. It is not
                // passed through getAvatarUrl like the other branches.
                if (strangerChatInfo.getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger) {
                    avatarUrl = strangerChatInfo.getToken();
                } else {
                    ChatRoom chatRoom = appController.getContactManager().findChatRoom(jidNumber);
                    // A chat room in state 1 supplies its note as the avatar id. In any other case
                    // the stranger token is used instead.
                    if (chatRoom != null && chatRoom.getState() == 1) {
                        avatarUrl = callManager.getAvatarUrl(
                                chatRoom.getNote(), jidNumber, avatarSize);
                    } else {
                        avatarUrl = callManager.getAvatarUrl(
                                strangerChatInfo.getToken(), jidNumber, avatarSize);
                    }
                }
            } else {
                // Unlike the stranger branch, an unknown caller shows the raw, unformatted number.
                callerName = jidNumber;
                ChatRoom chatRoom = appController.getContactManager().findChatRoom(jidNumber);
                if (chatRoom != null && chatRoom.getState() == 1) {
                    avatarUrl = callManager.getAvatarUrl(
                            chatRoom.getNote(), jidNumber, avatarSize);
                } else {
                    avatarUrl = null;
                }
            }
        }
        tvCallName.setText(callerName);
        // The suggest_call_again string must hold one format placeholder, which is filled with the
        // resolved name.
        String text = String.format(getResources().getString(R.string.suggest_call_again), callerName);
        tvCallLost.setText(text);
        // avatarUrl may be null here, for a contact without an avatar or an unknown number with no
        // active chat room.
        appController.getAppMessageManager().displayImageUrl(ivCallAvatar, avatarUrl, null);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, launch this
     * screen. The extra keys must match the ones onCreate reads.
     */
    public static void start(Context context, String jidNumber, boolean callVideo) {
        Intent intent = new Intent(context, RecallActivity.class);
        intent.putExtra("jidnumber", jidNumber);
        intent.putExtra("is_callvideo", callVideo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recall);
        // Binding must happen before loadCallerInfo and the title code below, because they write
        // to the bound fields.
        ButterKnife.bind(this);
        // The check keeps the activity from registering twice with the bus.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        appController = (ApplicationController) getApplication();

        // Expects the extras written by start(). Both the number and the video flag are read once
        // and kept for the click handler.
        Bundle bundle = getIntent().getExtras();
        jidNumber = bundle.getString("jidnumber");
        callVideo = bundle.getBoolean("is_callvideo");

        if (callVideo) {
            abTitle.setText(getResources().getString(R.string.call_video));
        } else {
            abTitle.setText(getResources().getString(R.string.call));
        }
        abMoreBtn.setVisibility(View.GONE);
        loadCallerInfo();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so a destroyed instance no longer receives
        // RecallEvent.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread whatever thread posted it, so finish()
     * runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecallEvent(RecallEvent event) {
        LogHelper.logVerbose(TAG, "onRecallEvent");
        finish();
    }

    /**
     * An empty marker event; posting one closes every RecallActivity that is currently registered.
     */
    public static class RecallEvent {

    }

    /**
     * Back and cancel both just act as a back press. Call back looks up the personal thread for
     * the number and passes it on as found to the video or voice call starter, chosen by
     * callVideo.
     */
    @OnClick({R.id.ab_back_btn, R.id.tvCallBack, R.id.tvCancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ab_back_btn:
                onBackPressed();
                break;
            case R.id.tvCancel:
                onBackPressed();
                break;
            case R.id.tvCallBack:
                ThreadModel chatModel = appController.getMessageManager().findPersonalThread(jidNumber);
                if (callVideo) {
                    appController.getReportManager().startVideoCall(this, chatModel, false);
                } else {
                    appController.getReportManager().startVoiceCall(this, chatModel);
                }

                break;
        }
    }
}
