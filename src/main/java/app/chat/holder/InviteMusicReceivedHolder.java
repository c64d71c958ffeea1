/*
 * Renders a received music-invite row: a title, song name, singer and cover image from the
 * message's media model, plus an accept button. bind runs bindItem, then updateVisibility to hide
 * the sections this row does not use, then bindMediaInfo, then attaches the accept listener.
 * bindMediaInfo stores the resolved media model in a field. The accept listener later passes that
 * field to the chat listener, so a click always sees the model from the latest bind.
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
import app.helper.MessageHelper;
import app.helper.MoneyFormatter;
import app.util3.LogHelper;

public class InviteMusicReceivedHolder extends BaseMessageRow {
    private final static String TAG = "InviteMusicReceivedHolder";
    private final ApplicationController applicationController;
    private ChatMessage2 message;
    private MediaModel mediaModel;
    private TextView countDownView;
    private TextView titleView;
    private TextView songNameView;
    private TextView singerView;
    private ImageView avatarView;
    private ImageButton giftButton;
    private RelativeLayout reinviteLayout;
    private RelativeLayout userActionLayout;
    private RelativeLayout groupActionLayout;
    private Button acceptButton;

    public InviteMusicReceivedHolder(ApplicationController applicationController, ChatItemListener listener) {
        setContext(applicationController);
        this.applicationController = applicationController;
        setListener(listener);
    }

    /**
     * Same as the other constructor, but it also records the extra-padding flag.
     */
    public InviteMusicReceivedHolder(ApplicationController applicationController, ChatItemListener listener,
                                     boolean extraPadding) {
        setContext(applicationController);
        this.applicationController = applicationController;
        hasExtraPadding = extraPadding;
        setListener(listener);
    }

    /**
     * Four sections are always hidden here. The group action section shows only while the message
     * state is 0, so any other state leaves no action section visible.
     */
    private void updateVisibility() {
        giftButton.setVisibility(View.GONE);
        countDownView.setVisibility(View.GONE);
        reinviteLayout.setVisibility(View.GONE);
        userActionLayout.setVisibility(View.GONE);
        if (message.getState() == 0) {
            groupActionLayout.setVisibility(View.VISIBLE);
        } else {
            groupActionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the title and song name at level 5 and the singer and accept button at level 4, then
     * fills in the media details.
     */
    private void bindMediaInfo(ChatMessage2 message) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        singerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        // The title text is the message's getReadFlag value passed through MoneyFormatter.format.
        String content = message.getReadFlag();
        titleView.setText(MoneyFormatter.format(content));
        // The model is resolved through the application's media manager and may be null; in that
        // case the else branch clears the texts and the avatar.
        mediaModel = message.getMediaModel(applicationController.getMediaManager());
        if (mediaModel != null) {
            String strSongName = mediaModel.getName();
            String strSinger = mediaModel.getSinger();
            String strImage = mediaModel.getImage();
            LogHelper.logVerbose(TAG, "mediaModel: " + mediaModel);
            // Empty or null names are written as "" rather than skipped, so a reused row never
            // keeps the previous song's text.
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
        } else {
            songNameView.setText("");
            singerView.setText("");
            // An empty image string is passed so the avatar is reset when the message has no media
            // model.
            applicationController.getCallManager().setAvatarWithContentOptions(avatarView, "");
        }

    }

    /**
     * mediaModel is read at click time, so it is null if the last bind found no model.
     */
    private void setAcceptListener() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onMediaClick(message, mediaModel);
            }
        });
    }

    @Override
    public void createView(ViewGroup parent, View target, int type, LayoutInflater inflater) {
        // Views are looked up once here and reused by every later bind; the tag maps the row's
        // View back to this holder.
        View convertView = inflater.inflate(R.layout.holder_invite_music_received, parent, false);
        findViews(convertView);
        countDownView = convertView.findViewById(R.id.count_down_time);
        titleView = convertView.findViewById(R.id.message_share_share_music_send_title);
        songNameView = convertView.findViewById(R.id.message_share_music_send_song_name);
        singerView = convertView.findViewById(R.id.message_share_music_send_song_singer);
        avatarView = convertView.findViewById(R.id.message_share_music_send_avatar);
        reinviteLayout = convertView.findViewById(R.id.layout_reinvite_music);
        userActionLayout = convertView.findViewById(R.id.layout_user_action_music);
        groupActionLayout = convertView.findViewById(R.id.layout_user_action_group_music);
        acceptButton = convertView.findViewById(R.id.btn_accept_group_music);
        giftButton = convertView.findViewById(R.id.message_gift_crbt);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object item) {
        message = (ChatMessage2) item;
        bindItem(item);
        updateVisibility();
        bindMediaInfo(message);
        setAcceptListener();
    }
}
