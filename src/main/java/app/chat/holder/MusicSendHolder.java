/*
 * Displays a sent music-share message as a row in the chat list. createView inflates the layout
 * and caches the title, song name, singer, avatar and gift-button views, so it must run before
 * bind. bind stores the message, runs the base bindItem, fills the music fields and attaches the
 * gift-button click handler. The bound message and its resolved media model are kept in fields so
 * that the click handler reports whichever item the row shows when it is tapped.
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
import app.helper.MessageHelper;
import app.helper.MoneyFormatter;

public class MusicSendHolder extends BaseMessageRow{
    private TextView titleText;
    private TextView songNameText;
    private TextView singerText;
    private ImageView avatarImage;
    private ImageButton crbtButton;

    /**
     * Set on each bind. The gift-button handler reads both fields at click time, so a recycled row
     * always reports its current item.
     */
    private ChatMessage2 message;
    private MediaModel music;
    private final ApplicationController application;

    /**
     * The application serves as the context and as the source of the media, call and settings
     * managers used while binding.
     */
    public MusicSendHolder(ApplicationController application, ChatItemListener listener) {
        super();
        setContext(application);
        this.application = application;
        setListener(listener);
    }

    /**
     * The title and song name use text-size level 5 and the singer uses level 4. The title comes
     * from the message's read flag, passed through MoneyFormatter.
     */
    private void bindMusic(ChatMessage2 item) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MessageHelper.getTextSize(context, 5));
        songNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MessageHelper.getTextSize(context, 5));
        singerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MessageHelper.getTextSize(context, 4));

        // title
        String title = item.getReadFlag();
        titleText.setText(MoneyFormatter.formatText(title));

        // When the media model cannot be resolved, the else branch clears both texts, loads the
        // avatar with an empty URL and hides the gift button.
        music = item.getMediaModel(application.getMediaManager());
        if (music != null) {
            String name = music.getName();
            String singer = music.getSinger();
            String imgUrl = music.getImage();

            // Empty values are written explicitly as "" so that a recycled row does not keep the
            // previous song's text.
            if (!TextUtils.isEmpty(name)) {
                songNameText.setText(name);
            } else {
                songNameText.setText("");
            }

            if (!TextUtils.isEmpty(singer)) {
                singerText.setText(singer);
            } else {
                singerText.setText("");
            }
            application.getCallManager().setAvatarWithOption(avatarImage, imgUrl);

            // A code of "0" always hides the button. Any other code shows it only when the gift
            // setting is on, the thread type is 0 and the code is non-empty. For example, code
            // "123" with gifts enabled but thread type 1 leaves the button hidden.
            if ("0".equals(music.getCrbtCode())) {
                crbtButton.setVisibility(View.GONE);
            } else
                // gift button only in thread type 0
                if (application.getSettingsManager().isCrbtGiftEnabled()
                        && getThreadType() == 0
                        && !TextUtils.isEmpty(music.getCrbtCode())) {
                    crbtButton.setVisibility(View.VISIBLE);
                } else {
                    crbtButton.setVisibility(View.GONE);
                }
        } else {
            songNameText.setText("");
            singerText.setText("");
            application.getCallManager().setAvatarWithOption(avatarImage, "");
            crbtButton.setVisibility(View.GONE);
        }
    }

    private void setCrbtClickListener() {
        crbtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the listener's onPlayMedia with the bound message and its
                // media model.
                getListener().onPlayMedia(message, music);
            }
        });
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        // attachToRoot is false, so the parent does not receive the view here. findViews lets the
        // base class pick up its own child views.
        View view = inflater.inflate(R.layout.holder_action_music_send, parent, false);
        findViews(view);

        titleText = view.findViewById(R.id.message_share_share_music_send_title);
        songNameText = view.findViewById(R.id.message_share_music_send_song_name);
        singerText = view.findViewById(R.id.message_share_music_send_song_singer);
        avatarImage = view.findViewById(R.id.message_share_music_send_avatar);
        crbtButton = view.findViewById(R.id.message_gift_crbt);
        view.setTag(this);
        setItemView(view);
    }

    @Override
    public void bind(Object item) {
        // The message is assigned before bindMusic and the click handler run, because both read
        // it.
        message = (ChatMessage2) item;
        bindItem(item);
        bindMusic(message);
        setCrbtClickListener();
    }
}
