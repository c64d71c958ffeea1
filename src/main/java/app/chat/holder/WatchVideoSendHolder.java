/*
 * Renders a sent watch-video message with a thumbnail, a title and an info line. bind decodes the
 * message's media JSON with Gson into a MediaModel and takes the thumbnail image from it. It shows
 * the getStickerItemsText value as the info line and formats the getReadFlag value with
 * MoneyFormatter as the title.
 */
package app.chat.holder;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;

import app.helper.MessageHelper;
import app.helper.MoneyFormatter;

public class WatchVideoSendHolder extends BaseMessageRow {
  private final ApplicationController application;
  private ImageView thumbImage;
  private TextView titleView;
  private TextView infoView;
  private ChatMessage2 message;

  public WatchVideoSendHolder(ApplicationController application) {
    this.setContext(application);
    this.application = application;
  }

  @Override
  public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
    convertView = inflater.inflate(com.jalrolix.mocha35.R.layout.holder_watch_video_send, parent, false);
    this.thumbImage = convertView.findViewById(com.jalrolix.mocha35.R.id.img_thumb_watch_video);
    this.titleView = convertView.findViewById(com.jalrolix.mocha35.R.id.tvw_title_watch_video);
    this.infoView = convertView.findViewById(com.jalrolix.mocha35.R.id.tvw_info_video);

    this.findViews(convertView);
    convertView.setTag(this);
    this.setItemView(convertView);
  }

  @Override
  public void bind(Object object) {
    this.message = (ChatMessage2) object;
    this.bindItem(object);
    // Both texts use level 5 from MessageHelper, applied in pixels.
    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
    this.infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));

    // A new Gson is made on each bind. fromJson returns null for null or empty JSON, which leaves
    // the thumbnail untouched, and malformed JSON throws JsonSyntaxException.
    Gson mGson = new Gson();
    MediaModel media = mGson.fromJson(this.message.getMediaJson(), MediaModel.class);
    if (media != null) {
      this.application.getCallManager().setAvatarWithContentOptions(this.thumbImage, media.getImage());
    }
    this.infoView.setText(this.message.getStickerItemsText());
    this.titleView.setText(MoneyFormatter.format(this.message.getReadFlag()));
  }
}
