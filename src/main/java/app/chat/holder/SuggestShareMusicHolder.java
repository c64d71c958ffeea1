/*
 * Renders a suggestion to share a song as a fixed title, the song name, the singer and a cover
 * avatar. bind runs the base bindItem and then bindSuggestedMusic. That method resolves a
 * MediaModel from the message through the application's media manager and fills the views from it.
 * Name, singer and avatar are written on every bind, with empty values when data is missing, so a
 * reused row does not keep the previous song.
 */
package app.chat.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;

import app.callbacks.ChatItemListener;
import app.helper.MessageHelper;

public class SuggestShareMusicHolder extends BaseMessageRow {
  /**
   * Kept to reach the media manager that resolves the model and the call manager whose
   * setAvatarWithOption draws the cover.
   */
  private final ApplicationController application;
  private TextView titleView;
  private TextView songNameView;
  private TextView singerView;
  private ChatMessage2 message;
  private ImageView avatarImage;
  private MediaModel mediaModel;

  public SuggestShareMusicHolder(ApplicationController application, ChatItemListener chatItemListener) {
    this.application = application;
    this.setContext(application);
    this.setListener(chatItemListener);
  }

  /**
   * Needs createView to have found the views and bind to have set message first; title and song
   * name use level 5 and singer level 4, in pixels.
   */
  private void bindSuggestedMusic() {
    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
    this.songNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
    this.singerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));

    this.titleView.setText(this.context.getResources().getText(com.jalrolix.mocha35.R.string.msg_suggest_share_music));

    // When the model is null, both texts are cleared and an empty string is passed as the avatar
    // image.
    this.mediaModel = this.message.getMediaModel(this.application.getMediaManager());
    String name;
    String singer;
    String image;
    if (this.mediaModel != null) {

      name = this.mediaModel.getName();
      singer = this.mediaModel.getSinger();
      image = this.mediaModel.getImage();
      // A null or empty name is written as "" rather than skipped, so text left in a reused view
      // is cleared; the singer is handled the same way.
      if (!TextUtils.isEmpty(name)) {
        this.songNameView.setText(name);
      } else {
        this.songNameView.setText("");
      }

      if (!TextUtils.isEmpty(singer)) {
        this.singerView.setText(singer);
      } else {
        this.singerView.setText("");
      }

      this.application.getCallManager().setAvatarWithOption(this.avatarImage, image);
      return;
    } else {
      this.songNameView.setText("");
      this.singerView.setText("");
      this.application.getCallManager().setAvatarWithOption(this.avatarImage, "");

    }

  }

  @Override
  public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
    convertView = inflater.inflate(com.jalrolix.mocha35.R.layout.holder_suggest_share_music, parent, false);
    this.findViews(convertView);
    this.titleView = convertView.findViewById(com.jalrolix.mocha35.R.id.message_suggest_share_music_title);
    this.songNameView = convertView.findViewById(com.jalrolix.mocha35.R.id.message_suggest_share_music_song_name);
    this.singerView = convertView.findViewById(com.jalrolix.mocha35.R.id.message_suggest_share_music_song_singer);
    this.avatarImage = convertView.findViewById(com.jalrolix.mocha35.R.id.message_suggest_share_music_avatar);

    convertView.setTag(this);
    this.setItemView(convertView);
  }

  @Override
  public void bind(Object object) {
    this.message = (ChatMessage2) object;
    this.bindItem(object);
    this.bindSuggestedMusic();
  }
}
