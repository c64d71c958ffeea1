/*
 * Renders a received shared-location message as a text line with the message text above a map
 * thumbnail. createView inflates the layout and keeps both views. bind sizes and fills the text
 * and asks the shared ImageLoader to draw the thumbnail. It then routes taps on either view to the
 * listener's onShowDetail with the bound message.
 */
package app.chat.holder;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.imageview.SelectableRoundedImageView;

import app.callbacks.ChatItemListener;
import app.helper.MessageHelper;
import app.image.ImageLoader;

public class ShareLocationHolder extends BaseMessageRow {
  private final String tag = ShareLocationHolder.class.getSimpleName();
  private ChatMessage2 message;
  private TextView contentView;
  private SelectableRoundedImageView thumbnailView;

  public ShareLocationHolder(ApplicationController application, ChatItemListener chatItemListener, boolean hasExtraPadding) {
    this.hasExtraPadding = hasExtraPadding;
    this.setContext(application);
  }

  @Override
  public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
    // convertView is reassigned only locally; the inflated view is handed to the base row through
    // setItemView and tagged with this holder.
    convertView = inflater.inflate(com.jalrolix.mocha35.R.layout.holder_share_location_received, parent, false);
    this.findViews(convertView);
    this.contentView = convertView.findViewById(com.jalrolix.mocha35.R.id.message_text_content);
    this.thumbnailView = convertView.findViewById(com.jalrolix.mocha35.R.id.message_share_location_thumbnail);

    convertView.setTag(this);
    this.setItemView(convertView);
  }

  @Override
  public void bind(Object object) {
    this.message = (ChatMessage2) object;
    this.bindItem(object);
    // The text size is level 4 from MessageHelper, applied in pixels.
    this.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
    this.contentView.setText(this.message.getText());
    // displayMapThumbnail is given only the view, with no data from the message.
    ImageLoader mImageLoader = ImageLoader.getInstance(this.context);
    mImageLoader.displayMapThumbnail(this.thumbnailView);
    // a tap on the map or on its address opens the location (ChatItemListener.onShowDetail)
    this.thumbnailView.setOnClickListener(v -> getListener().onShowDetail(this.message));
    this.contentView.setOnClickListener(v -> getListener().onShowDetail(this.message));
  }

  public ShareLocationHolder(ApplicationController application, ChatItemListener chatItemListener) {
    this.setContext(application);
  }
}
