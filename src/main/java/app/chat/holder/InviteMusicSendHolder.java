/*
 * Renders a sent music-invite row and drives its action buttons from the message's state and
 * status codes, including a countdown for a pending invite. bind runs bindItem, then
 * bindMessageInfo to fill in the song details and the gift button. It then runs
 * updateActionVisibility to choose among the user-action, reinvite and group-action sections, and
 * finally attaches the listeners. A pending invite in state 4 that is not yet sent writes its
 * remaining time into the message's file-size field and saves the message. It also asks the shared
 * CountDownManager to start or stop counting, and the countdown label is read back from that same
 * field.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha35.R;

import app.callbacks.ChatItemListener;
import app.chat.CountDownManager;
import app.helper.MessageHelper;
import app.helper.MoneyFormatter;
import app.helper.TimeFormatter;
import app.helper.TimeUtils;
import app.util3.LogHelper;

public class InviteMusicSendHolder extends BaseMessageRow {

    private static final String TAG = "InviteMusicSendHolder";

    private final ApplicationController applicationController;
    private ChatMessage2 message;
    private MediaModel mediaModel;

    /**
     * Countdown label. Only the state-4 branch of updateActionVisibility shows it, and
     * bindMessageInfo hides it again on every bind.
     */
    private TextView countDownView4;
    private TextView titleView;
    private TextView songNameView;
    private TextView singerView;
    private ImageButton giftButton;

    private Button cancelButton;
    private Button tryPlayButton;
    private Button reinviteButton;
    private Button reinviteViaFbButton;

    private ImageView avatarView;

    private RelativeLayout reinviteLayout;
    private RelativeLayout userActionLayout;
    private RelativeLayout groupActionLayout;



    public InviteMusicSendHolder(ApplicationController applicationController, ChatItemListener listener) {
        setContext(applicationController);
        this.applicationController = applicationController;
        setListener(listener);
    }

    /**
     * Picks which action section shows. States 5, 6 and 7 hide all three sections whatever the
     * status. Otherwise the status decides: 7 shows the user actions with cancel disabled; 2 shows
     * reinvite without try-play; 1, 3 and 8 defer to the state; any other status hides everything.
     */
    private void updateActionVisibility() {
        // This holder is registered with CountDownManager under the message position, and only
        // when that position is above 0.
        if (message.getPosition() > 0) {
            CountDownManager.getInstance(applicationController).registerHolder(this, message.getPosition());
        }

        if (message.getState() == 6) {
            userActionLayout.setVisibility(View.GONE);
            reinviteLayout.setVisibility(View.GONE);
            groupActionLayout.setVisibility(View.GONE);
        } else if (message.getState() == 5
                || message.getState() == 7) {
            groupActionLayout.setVisibility(View.GONE);
            reinviteLayout.setVisibility(View.GONE);
            userActionLayout.setVisibility(View.GONE);
        } else {
            if (message.getStatus() == 7) {
                groupActionLayout.setVisibility(View.GONE);
                reinviteLayout.setVisibility(View.GONE);
                userActionLayout.setVisibility(View.VISIBLE);
                cancelButton.setEnabled(false);
            } else if (message.getStatus() == 2) {
                reinviteLayout.setVisibility(View.VISIBLE);
                userActionLayout.setVisibility(View.GONE);
                groupActionLayout.setVisibility(View.GONE);
                tryPlayButton.setVisibility(View.GONE);
            } else if (message.getStatus() == 1
                    || message.getStatus() == 3
                    || message.getStatus() == 8) {
                groupActionLayout.setVisibility(View.GONE);
                // For statuses 1, 3 and 8: state 1 hides both sections; states 2 and 3 show
                // reinvite without try-play; state 4 is the pending case with a countdown; any
                // other state hides the user and reinvite sections.
                if (message.getState() == 1) {
                    userActionLayout.setVisibility(View.GONE);
                    reinviteLayout.setVisibility(View.GONE);
                } else if (message.getState() == 3
                        || message.getState() == 2) {
                    reinviteLayout.setVisibility(View.VISIBLE);
                    userActionLayout.setVisibility(View.GONE);
                    tryPlayButton.setVisibility(View.GONE);
                } else if (message.getState() == 4) {
                    reinviteLayout.setVisibility(View.GONE);
                    // Cancel is enabled again here because the status-7 branch disables it and the
                    // button view is reused across binds.
                    cancelButton.setEnabled(true);
                    userActionLayout.setVisibility(View.VISIBLE);
                    // For an unsent message the remaining time is recomputed from the timestamp on
                    // every bind. A sent message keeps whatever value its file-size field already
                    // holds.
                    if (!message.isSent()) {
                        // expire the invite once 119 s have passed, otherwise keep counting down
                        long expireTime = TimeUtils.getCurrentTime() - message.getTimestamp();
                        // Worked example: with 30000 elapsed since the timestamp, the else branch
                        // stores 89000 and starts the countdown. With 125000 elapsed, the message
                        // gets sequence 3 and file size 0, is updated through the message manager,
                        // and its countdown is stopped.
                        if (expireTime > 119000L) {
                            message.setSequence(3);
                            message.setFileSize(0);
                            applicationController.getMessageManager().updateMessage(message);
                            CountDownManager.getInstance(applicationController).stopCountDown(message);
                        } else {
                            // The remaining time is kept in the file-size field, which the label
                            // code below reads back.
                            message.setFileSize(119000 - (int) expireTime);
                            CountDownManager.getInstance(applicationController).startCountDown(message);
                        }
                        // The message is saved in both the expired and the counting branch, after
                        // its in-memory fields have been set.
                        ApplicationController mApp = (ApplicationController) getContext2().getApplicationContext();
                        mApp.getMessageManager().saveMessage(message);
                    }
                    // The label shows whole seconds: a file size of 89000 becomes 89 before
                    // TimeFormatter.format, and an expired invite shows 0.
                    int time = message.getFileSize();
                    countDownView4.setText(TimeFormatter.format(true, time / 1000));
                    countDownView4.setVisibility(View.VISIBLE);
                } else {
                    userActionLayout.setVisibility(View.GONE);
                    reinviteLayout.setVisibility(View.GONE);
                }
            } else {
                userActionLayout.setVisibility(View.GONE);
                reinviteLayout.setVisibility(View.GONE);
                groupActionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text sizes are applied on every bind so recycled rows follow the current setting. The
     * countdown text is hidden here, before updateActionVisibility shows it for a pending invite.
     */
    private void bindMessageInfo(ChatMessage2 message) {
        countDownView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        singerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        reinviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        tryPlayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        reinviteViaFbButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        String content = message.getReadFlag();
        titleView.setText(MoneyFormatter.format(content));
        // This also sets the field that the gift listener hands on when clicked; it is null when
        // the media manager has no model for the message.
        mediaModel = message.getMediaModel(applicationController.getMediaManager());
        // bind calls this before updateActionVisibility, so a pending invite in state 4 shows the
        // countdown view again there.
        countDownView4.setVisibility(View.GONE);
        if (mediaModel != null) {// hiển thị nội dung bài hát
            LogHelper.logDebug(TAG, "drawHolder: " + mediaModel.toString());
            String strSongName = mediaModel.getName();
            String strSinger = mediaModel.getSinger();
            String strImage = mediaModel.getImage();
            if (!TextUtils.isEmpty(strSongName)) {
                songNameView.setText(strSongName);
            } else {
                songNameView.setText("");
            }
            if (!TextUtils.isEmpty(strSinger)) {
                singerView.setText(strSinger);
            } else {
                singerView.setText("");
            }

            /**
             * show image avatar Media
             */
            applicationController.getCallManager().setAvatarWithContentOptions(avatarView, strImage);

            // A code of "0" hides the gift button. Any other code shows it only when the settings
            // manager reports enabled, the thread type is 0 and the code is non-empty, so a null
            // code also ends up hidden.
            if ("0".equals(mediaModel.getCrbtCode())) {
                giftButton.setVisibility(View.GONE);
            } else {
                if (applicationController.getSettingsManager().isEnabled()
                        && getThreadType() == 0) {
                    if (!TextUtils.isEmpty(mediaModel.getCrbtCode())) {
                        giftButton.setVisibility(View.VISIBLE);
                    } else {
                        giftButton.setVisibility(View.GONE);
                    }
                } else {
                    giftButton.setVisibility(View.GONE);
                }
            }
        } else {
            songNameView.setText("");
            singerView.setText("");
            applicationController.getCallManager().setAvatarWithContentOptions(avatarView, "");
            // Without a media model the gift button is hidden, so the gift listener cannot be
            // clicked from this branch.
            giftButton.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners are attached again on each bind and read message and mediaModel at click time.
     */
    private void setClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown for this message is stopped before the listener is told to delete
                // it.
                CountDownManager.getInstance(applicationController).stopCountDown(message);
                getListener().onDelete(message);
            }
        });

        tryPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onTryPlayMusic(message);
            }
        });

        reinviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onReinviteMusic(message);
            }
        });

        reinviteViaFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onReinviteViaFacebook(message);
            }
        });

        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is visible only when bindMessageInfo found a media model, so this
                // normally passes a non-null model.
                getListener().onGiftCrbt(message, mediaModel);
            }
        });
    }

    @Override
    public void createView(ViewGroup parent, View target, int type, LayoutInflater inflater) {
        // Views are looked up once here and reused by every later bind of this recycled row.
        View convertView = inflater.inflate(R.layout.holder_invite_music_send, parent, false);
        findViews(convertView);

        titleView = convertView.findViewById(R.id.message_share_share_music_send_title);
        songNameView = convertView.findViewById(R.id.message_share_music_send_song_name);
        singerView = convertView.findViewById(R.id.message_share_music_send_song_singer);

        countDownView4 = convertView.findViewById(R.id.count_down_time);
        cancelButton = convertView.findViewById(R.id.btn_cancel_music);
        reinviteButton = convertView.findViewById(R.id.btn_reinvite_music);
        tryPlayButton = convertView.findViewById(R.id.btn_try_play_music);
        reinviteViaFbButton = convertView.findViewById(R.id.btn_reinvite_via_fb);

        avatarView = convertView.findViewById(R.id.message_share_music_send_avatar);

        reinviteLayout = convertView.findViewById(R.id.layout_reinvite_music);
        userActionLayout = convertView.findViewById(R.id.layout_user_action_music);
        groupActionLayout = convertView.findViewById(R.id.layout_user_action_group_music);

        giftButton = convertView.findViewById(R.id.message_gift_crbt);

        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object item) {
        message = (ChatMessage2) item;
        bindItem(item);
        bindMessageInfo(message);
        updateActionVisibility();
        setClickListeners();
    }

}
