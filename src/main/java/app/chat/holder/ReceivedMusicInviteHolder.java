/*
 * Binds a received music invite row showing the invite state, song details and action buttons.
 * bind stores the message, runs the shared row binding, then checkAndUpdateStatus picks which
 * action layout to show from the message's music state. For a pending invite that has not been
 * sent, it works out the time left from the message timestamp and the media manager's clock and
 * starts or stops the countdown through CountDownManager. In that case it may also persist an
 * expired state. bindSongInfo then fills the song name, singer, avatar and ringback-gift button
 * from the message's media model. setListeners wires each button to the matching ChatItemListener
 * callback.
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

import app.chat.CountDownManager;
import app.util3.LogHelper;
import app.callbacks.ChatItemListener;
import app.helper.MessageHelper;
import app.helper.MoneyFormatter;
import app.helper.TimeFormatter;

public class ReceivedMusicInviteHolder extends BaseMessageRow {
    private final static String TAG = "ReceivedMusicInviteHolder";
    private ChatMessage2 message;
    private final ApplicationController controller;
    private Button acceptButton, reinviteButton, tryPlayButton, reinviteFbButton, acceptGroupButton;
    private RelativeLayout reinviteLayout, userActionLayout, groupActionLayout;
    private ImageView avatarView;
    private TextView countDownView, titleView, songNameView, singerView;
    private ImageButton crbtButton;
    /**
     * Kept from the last bindSongInfo call because the gift button's click handler passes it to
     * the listener.
     */
    private MediaModel mediaModel;

    public ReceivedMusicInviteHolder(ApplicationController controller, ChatItemListener listener){
        super();
        setContext(controller);
        this.controller = controller;
        setListener(listener);
    }

    public ReceivedMusicInviteHolder(ApplicationController controller, ChatItemListener listener, boolean hasExtraPadding){
        super();
        setContext(controller);
        this.controller = controller;
        this.hasExtraPadding = hasExtraPadding;
        setListener(listener);
    }

    /**
     * Re-run on every bind; the rendered state depends on the music state, and for state 4 also on
     * the current time.
     */
    private void checkAndUpdateStatus(){
        LogHelper.logDebug("------------", "checkAndUpdateStatus: " + message.getStatus() + " *** " + message.isSent());
        // Only messages with a positive position are registered with the countdown manager.
        if (message.getPosition() > 0) {
            CountDownManager.getInstance(controller).registerHolder(this, message.getPosition());
        }
        // State 1 hides all action layouts; states 2 and 3 show the reinvite layout without the
        // try-play button; state 4 shows accept with countdown; states 5 and 7 show group accept;
        // any other state hides everything.
        if (message.getMusicState() == 1) {
            reinviteLayout.setVisibility(View.GONE);
            userActionLayout.setVisibility(View.GONE);
            groupActionLayout.setVisibility(View.GONE);
        } else if (message.getMusicState() == 2 || message.getMusicState() == 3) {
            reinviteLayout.setVisibility(View.VISIBLE);
            userActionLayout.setVisibility(View.GONE);
            groupActionLayout.setVisibility(View.GONE);
            tryPlayButton.setVisibility(View.GONE);
        } else if (message.getMusicState() == 4) {
            reinviteLayout.setVisibility(View.GONE);
            groupActionLayout.setVisibility(View.GONE);
            userActionLayout.setVisibility(View.VISIBLE);
            countDownView.setVisibility(View.VISIBLE);
            // Remaining time is recomputed only for invites not marked sent; for sent ones the
            // stored file size is displayed as is.
            if(!message.isSent()) {
                // the invite expires 119 seconds after it was sent
                long diff = controller.getMediaManager().getCurrentTime() - message.getTimestamp();
                // Invites live 119,000 ms from their timestamp; a difference of 120,000 ms counts
                // as expired.
                if (diff > 119000) {
                    // Expiry is written into the message and saved before the countdown stops. The
                    // recursive call then lands in the state 2/3 branch, so the reinvite layout is
                    // drawn.
                    message.setMusicState(3);
                    message.setFileSize(0);
                    controller.getMessageManager().updateMessage(message);
                    CountDownManager.getInstance(controller).stopCountDown(message);
                    // drawn expired now: the list drops the redraw that the update asks while it lays out this row
                    checkAndUpdateStatus();
                    return;
                } else {
                    // The file size field holds the remaining milliseconds; with a difference of
                    // 30,000 ms it becomes 89,000 and the label shows 89 seconds.
                    message.setFileSize(119000 - (int) diff);
                    CountDownManager.getInstance(controller).startCountDown(message);
                }
                ((ApplicationController) getContext2().getApplicationContext()).getMessageManager().notifyMessageChanged(message);
            }
            // Milliseconds are turned into whole seconds by integer division before formatting, so
            // 89,999 ms shows as 89 seconds.
            countDownView.setText(TimeFormatter.formatDuration(true, (message.getFileSize()/1000)));
        } else if (message.getMusicState() == 5 || message.getMusicState() == 7) {
            reinviteLayout.setVisibility(View.GONE);
            userActionLayout.setVisibility(View.GONE);
            groupActionLayout.setVisibility(View.VISIBLE);
        } else {
            reinviteLayout.setVisibility(View.GONE);
            userActionLayout.setVisibility(View.GONE);
            groupActionLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Sets text sizes on every bind, then fills the title and song details; a missing media model
     * blanks the texts and avatar and hides the gift button.
     */
    private void bindSongInfo(ChatMessage2 threadMessage) {
        countDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        singerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        reinviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        tryPlayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        reinviteFbButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        acceptGroupButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        // The read flag value is passed through MoneyFormatter and used as the title text.
        String createTime = threadMessage.getReadFlag();
        titleView.setText(MoneyFormatter.format(createTime));
        mediaModel = threadMessage.getMediaModel(controller.getMediaManager());
        if (mediaModel != null) {
            String songName = mediaModel.getName();
            String singer = mediaModel.getSinger();
            String avatarUrl = mediaModel.getImage();
            LogHelper.logVerbose(TAG, "mediaModel: " + mediaModel);
            if (!TextUtils.isEmpty(songName)) {
                songNameView.setText(songName);
            } else {
                songNameView.setText("");
            }
            if (!TextUtils.isEmpty(singer)) {
                singerView.setText(singer);
            } else {
                singerView.setText("");
            }
            controller.getCallManager().setAvatarWithContentOptions(avatarView, avatarUrl);
            // A gift code of "0" always hides the button. Otherwise it is shown only when the
            // setting is enabled, the thread type is 0 and the code is non-empty.
            if("0".equals(mediaModel.getCrbtCode())) {
                crbtButton.setVisibility(View.GONE);
            } else if (controller.getSettingsManager().isCrbtEnabled()
                    && getThreadType() == 0
                    && !TextUtils.isEmpty(mediaModel.getCrbtCode())) {
                crbtButton.setVisibility(View.VISIBLE);
            } else {
                crbtButton.setVisibility(View.GONE);
            }
        } else {
            songNameView.setText("");
            singerView.setText("");
            controller.getCallManager().setAvatarWithContentOptions(avatarView, "");
            crbtButton.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners are replaced on each bind. They read the message and mediaModel fields at click
     * time, so they act on the row's current binding.
     */
    private void setListeners(){
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onAcceptMusic(message);
            }
        });
        reinviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onReinviteMusic(message);
            }
        });
        tryPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onTryPlayMusic(message);
            }
        });
        reinviteFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onReinviteViaFacebook(message);
            }
        });
        acceptGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onAcceptGroupMusic(message);
            }
        });
        crbtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onGiftCrbt(message, mediaModel);
            }
        });
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        // A new view is always inflated, and the holder is stored as its tag.
        convertView = inflater.inflate(R.layout.holder_invite_music_received, parent, false);
        findViews(convertView);
        acceptButton = convertView.findViewById(R.id.btn_accept_music);
        reinviteButton = convertView.findViewById(R.id.btn_reinvite_music);
        tryPlayButton = convertView.findViewById(R.id.btn_try_play_music);
        reinviteFbButton = convertView.findViewById(R.id.btn_reinvite_via_fb);
        countDownView = convertView.findViewById(R.id.count_down_time);
        titleView = convertView.findViewById(R.id.message_share_share_music_send_title);
        songNameView = convertView.findViewById(R.id.message_share_music_send_song_name);
        singerView = convertView.findViewById(R.id.message_share_music_send_song_singer);
        avatarView = convertView.findViewById(R.id.message_share_music_send_avatar);
        reinviteLayout = convertView.findViewById(R.id.layout_reinvite_music);
        userActionLayout = convertView.findViewById(R.id.layout_user_action_music);
        groupActionLayout = convertView.findViewById(R.id.layout_user_action_group_music);
        acceptGroupButton = convertView.findViewById(R.id.btn_accept_group_music);
        crbtButton = convertView.findViewById(R.id.message_gift_crbt);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(final Object mgs) {
        message = ((ChatMessage2) mgs);
        bindItem(mgs);
        checkAndUpdateStatus();
        bindSongInfo(message);
        setListeners();
    }
}
