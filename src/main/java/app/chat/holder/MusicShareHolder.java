/*
 * Renders a shared song in a chat. bind stores the message, runs the base binding, and fills the
 * song name, singer, cover image and title text from the message's media model. It then attaches
 * the CRBT button handler. The media model found during binding is kept in a field, so the button
 * passes that same model to the listener's onPlayMedia.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha35.R;

import app.callbacks.ChatItemListener;

import app.helper.MoneyFormatter;

import app.helper.MessageHelper;

import app.util3.LogHelper;

public class MusicShareHolder extends BaseMessageRow {
    private static final String TAG = "MusicShareHolder";
    private final ApplicationController controller;
    /**
     * Refreshed on every bind, and null when the message has no media model; the CRBT handler
     * reads it at click time.
     */
    private MediaModel media;
    private ChatMessage2 msg;
    private TextView songNameText;
    private TextView msgText;
    private TextView singerSongText;
    private ImageView mediaImage;

    private ImageButton btnCRBT;

    /**
     * The listener is set at construction, not on each bind; the three-argument constructor also
     * sets hasExtraPadding from paddingLeft.
     */
    public MusicShareHolder(ApplicationController app, ChatItemListener listener) {
        super();
        setContext(app);
        controller = app;
        setListener(listener);
    }

    @Override public void bind(Object data) {
        msg = (ChatMessage2) data;
        bindItem(data);
        bindMusic(msg);
        setCrbtListener();

    }

    @Override public void createView(ViewGroup parent, View view, int holderType, LayoutInflater layoutInflater) {
        view = layoutInflater.inflate(R.layout.holder_action_music_received, parent, false);
        findViews(view);
        msgText = view.findViewById(R.id.message_share_share_music_send_title);
        songNameText = view.findViewById(R.id.message_share_music_send_song_name);
        singerSongText = view.findViewById(R.id.message_share_music_send_song_singer);
        mediaImage = view.findViewById(R.id.message_share_music_send_avatar);
        btnCRBT = view.findViewById(R.id.message_gift_crbt);
        view.setTag(this);
        setItemView(view);
    }

    private void bindMusic(ChatMessage2 msg) {
        String msgContent = msg.getText();
        msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        songNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        singerSongText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        msgText.setText(MoneyFormatter.getDisplayTitle(msgContent));
        // The model is resolved through the application's media manager. A null result clears both
        // texts, gives the avatar an empty URL and hides the CRBT button.
        MediaModel mediaModel = msg.getMediaModel(controller.getMediaManager());
        media = mediaModel;
        if (mediaModel != null) {
            String mediaName = mediaModel.getName();
            String mediaSinger = media.getSinger();
            String mediaImageURL = media.getImage();
            LogHelper.logVerbose(TAG, "mediaModel: " + mediaModel);

            // Empty names and singers are written as empty strings rather than skipped, so a
            // reused row does not keep the previous song's text.
            if (!TextUtils.isEmpty(mediaName)) {
                songNameText.setText(mediaName);
            } else {
                songNameText.setText("");
            }
            if (!TextUtils.isEmpty(mediaSinger)) {
                singerSongText.setText(mediaSinger);
            } else {
                singerSongText.setText("");
            }
            controller.getCallManager().setAvatarWithOption(mediaImage, mediaImageURL);
            // The button shows only when the CRBT code is neither "0" nor empty, the CRBT setting
            // is enabled and the thread type is 0. For example, a code of "0" hides it even with
            // the setting on.
            if ("0".equals(media.getCrbtCode())) {
                btnCRBT.setVisibility(View.GONE);
            } else {
                if (controller.getSettingsManager().isCrbtEnabled() && getThreadType() == 0 && !TextUtils.isEmpty(media.getCrbtCode())) {
                    btnCRBT.setVisibility(View.VISIBLE);
                } else {
                    btnCRBT.setVisibility(View.GONE);
                }
            }
        } else {
            songNameText.setText("");
            singerSongText.setText("");
            controller.getCallManager().setAvatarWithOption(mediaImage, "");
            btnCRBT.setVisibility(View.GONE);
        }
    }

    private void setCrbtListener() {
        // Uses getListener at click time rather than the constructor argument, so a listener set
        // later through setListener is the one called.
        btnCRBT.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getListener().onPlayMedia(msg, media);

            }
        });
    }

    public MusicShareHolder(ApplicationController app, ChatItemListener listener, boolean paddingLeft) {
        super();
        setContext(app);
        controller = app;
        this.hasExtraPadding = paddingLeft;
        setListener(listener);
    }
}
