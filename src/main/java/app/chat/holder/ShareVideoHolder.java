/*
 * Renders a received video message. createView looks up the thumbnail, loading overlay, play
 * button, size and duration labels and caption, and bind then picks one of two layouts by
 * hasExtraPadding. When it is false, the thumbnail and media info show, and the status decides
 * between a progress overlay and a play button and which source feeds the thumbnail. The caption
 * is then filled with emoticons and tags. When it is true, a plain share-video label with an icon
 * replaces every media view, and the bubble's bottom padding is set at the end from the caption
 * and thread.
 */
package app.chat.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.ProgressWheel;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.textview.EmoTagTextViewListChat;

import app.callbacks.CodeListener;
import app.helper.MessageHelper;
import app.helper.TimeUtils;
import app.image.ImageLoader;
import app.util3.LogHelper;

public class ShareVideoHolder extends BaseMessageRow {
  private static final String TAG = "ShareVideoHolder";
  /**
   * Set in both constructors and handed to the caption's emoticon rendering as its CodeListener.
   */
  private final CodeListener emoticonCallback;
  private RoundedImageView contentImage;
  private View loadingView;
  private TextView fileNameView;
  private ImageView attachmentImage;
  private ProgressWheel progressWheel;
  private ChatMessage2 message;
  private EmoTagTextViewListChat textView;
  private TextView sizeView;
  private TextView durationView;
  private RelativeLayout mediaInfoLayout;
  private RelativeLayout playLayout;

  public ShareVideoHolder(Context context, CodeListener codeListener, boolean hasExtraPadding) {
    this.hasExtraPadding = hasExtraPadding;
    this.setContext(context);
    this.emoticonCallback = codeListener;
  }

  @Override
  public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
    convertView = inflater.inflate(com.jalrolix.mocha35.R.layout.holder_share_video_received, parent, false);
    this.findViews(convertView);
    this.contentImage = convertView.findViewById(com.jalrolix.mocha35.R.id.message_detail_file_item_content);
    this.loadingView = convertView.findViewById(com.jalrolix.mocha35.R.id.message_detail_file_loading);
    this.fileNameView = convertView.findViewById(com.jalrolix.mocha35.R.id.message_detail_file_item_file_name);
    this.attachmentImage = convertView.findViewById(com.jalrolix.mocha35.R.id.message_detail_file_item_attachment);
    this.progressWheel = convertView.findViewById(com.jalrolix.mocha35.R.id.progress_loading);
    this.mediaInfoLayout = convertView.findViewById(com.jalrolix.mocha35.R.id.info_media);
    this.sizeView = convertView.findViewById(com.jalrolix.mocha35.R.id.txt_media_size);
    this.durationView = convertView.findViewById(com.jalrolix.mocha35.R.id.txt_media_duration);
    this.playLayout = convertView.findViewById(com.jalrolix.mocha35.R.id.layout_play_video);
    this.textView = convertView.findViewById(com.jalrolix.mocha35.R.id.message_text_content);
    convertView.setTag(this);
    this.setItemView(convertView);
  }

  @Override
  public void bind(final Object object) {
    this.message = (ChatMessage2) object;
    this.bindItem(object);
    // The caption gets this long-click handler; it reports onLike, and returning false tells
    // Android the long click was not consumed.
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        // getListener may return null, so both this handler and the play tap check it before
        // calling.
        if (getListener() != null) {
          getListener().onLike(message);
        }
        return false;
      }
    };
    // a tap on the video plays it
    this.playLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (getListener() != null) {
          getListener().onOpen(message);
        }
      }
    });
    // All three labels use level 4 from MessageHelper, applied in pixels.
    this.fileNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(this.context, 4));
    this.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(this.context, 4));
    this.durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(this.context, 4));
    if (!this.hasExtraPadding) {
      this.contentImage.setVisibility(View.VISIBLE);
      this.fileNameView.setVisibility(View.GONE);
      this.attachmentImage.setVisibility(View.GONE);
      this.mediaInfoLayout.setVisibility(View.VISIBLE);
      // The getSortOrder value is treated as bytes and shown in megabytes: 5242880 / 1024 / 1024
      // gives 5.0, formatted through the file_size_in_mb string.
      this.sizeView.setText(String.format(this.getContext().getString(com.jalrolix.mocha35.R.string.file_size_in_mb), this.message.getSortOrder() / 1024.0D / 1024.0D));
      // The getFileSize value is passed to TimeUtils.formatDuration as the duration.
      this.durationView.setText(TimeUtils.formatDuration(this.message.getFileSize()));
      LogHelper.logVerbose(TAG, "robin---message: " + this.message.getPosition() + " path: " + this.message.getStickerItemsText() + " type: " + this.message.getStatus() + " thumb: " + this.message.getAttachmentsJson());
      // Status 5 or 2 takes the outer else: play button shown over the thumbnail from
      // getAttachmentsJson. Status 6 shows the loading overlay with progress, and any other status
      // shows play and picks a thumbnail source in order.
      if (this.message.getStatus() != 5 && this.message.getStatus() != 2) {
        if (this.message.getStatus() == 6) {
          this.loadingView.setVisibility(View.VISIBLE);
          this.playLayout.setVisibility(View.GONE);
          ImageLoader mImageLoader = ImageLoader.getInstance(this.getContext());
          mImageLoader.displayVideoThumbnail(this.message.getAttachmentsJson(), this.contentImage);
          // percent to wheel degrees
          int progress = this.message.getDeliveryStatus() * 360 / 100;
          this.progressWheel.setProgress(progress);
        } else if (this.message.getStatus() == 2) {
          this.loadingView.setVisibility(View.GONE);
          this.playLayout.setVisibility(View.VISIBLE);
          ImageLoader.getInstance(this.getContext()).displayVideoThumbnail(this.message.getAttachmentsJson(), this.contentImage);
        } else {
          this.loadingView.setVisibility(View.GONE);
          this.playLayout.setVisibility(View.VISIBLE);
          // Source order: getFilePath2 as a video thumbnail, then getStickerItemsText loaded as a
          // plain image, and getAttachmentsJson only when both are empty.
          if (!TextUtils.isEmpty(this.message.getFilePath2())) {
            LogHelper.logVerbose(TAG, "display video uri");
            ImageLoader.getInstance(this.getContext()).displayVideoThumbnail(this.message.getFilePath2(), this.contentImage);
          } else if (!TextUtils.isEmpty(this.message.getStickerItemsText())) {
            LogHelper.logVerbose(TAG, "display file path");
            ImageLoader.getInstance(this.getContext()).displayImage(this.message.getStickerItemsText(), this.contentImage, true);
          } else {
            LogHelper.logVerbose(TAG, "display thumb");
            ImageLoader.getInstance(this.getContext()).displayVideoThumbnail(this.message.getAttachmentsJson(), this.contentImage);
          }
        }
      } else {
        this.loadingView.setVisibility(View.GONE);
        this.playLayout.setVisibility(View.VISIBLE);
        ImageLoader mImageLoader = ImageLoader.getInstance(this.getContext());
        mImageLoader.displayVideoThumbnail(this.message.getAttachmentsJson(), this.contentImage);
      }
      // An empty text hides the caption entirely, so a pinned message with a file name but no text
      // shows no caption.
      if (TextUtils.isEmpty(message.getText())) {
        this.textView.setVisibility(View.GONE);
      } else {
        textView.setVisibility(View.VISIBLE);

        // Pinned messages that have a file name take the else branch, which shows the file name.
        if (!message.isPinned() || TextUtils.isEmpty(message.getFileName())) {
          textView.setVisibility(View.VISIBLE);
          // With tags, setEmoticonWithTag also gets the base row's onClickTag; without tags only
          // emoticons are rendered, and both paths share the same long-click handler.
          if (message.getTags() != null && !message.getTags().isEmpty()) {
            textView.setEmoticonWithTag(context, message.getText(), message.getPosition(),
                    message, message.getTags(), onClickTag, emoticonCallback, onLongClickListener);
          } else {
            textView.setEmoticon(message.getText(), message.getPosition(), emoticonCallback, onLongClickListener, message);
          }
        } else {
          textView.setVisibility(View.VISIBLE);
          textView.setEmoticon(message.getFileName(), message.getPosition(), emoticonCallback, onLongClickListener, message);
        }
      }
    } else {
      // The row shows only the person_chat_share_video string with the ic_voice icon, and
      // thumbnail, loading, play and media info are all hidden.
      this.contentImage.setVisibility(View.GONE);
      this.attachmentImage.setVisibility(View.VISIBLE);
      this.fileNameView.setVisibility(View.VISIBLE);
      this.fileNameView.setText(this.context.getString(com.jalrolix.mocha35.R.string.person_chat_share_video));
      this.attachmentImage.setImageResource(com.jalrolix.mocha35.R.drawable.ic_voice);
      this.loadingView.setVisibility(View.GONE);
      this.playLayout.setVisibility(View.GONE);
      this.mediaInfoLayout.setVisibility(View.GONE);
    }
    // Padding is dpOne on every side only when the text is empty and the thread is not type 1 or
    // the expiry is not positive; otherwise the bottom grows to dpTen. Example: empty text in a
    // type 1 thread with expiry 30 gets dpTen.
    if (TextUtils.isEmpty(this.message.getText())
            && (this.getThread().getThreadType() != 1 || this.message.getExpiredTime() <= 0)) {
      this.receivedBorder.setPadding(dpOne, dpOne, dpOne, dpOne);
    } else {
      this.receivedBorder.setPadding(dpOne, dpOne, dpOne, dpTen);
    }
  }

  public ShareVideoHolder(Context context, CodeListener codeListener) {
    this.setContext(context);
    this.emoticonCallback = codeListener;
  }
}
