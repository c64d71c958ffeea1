/*
 * Renders a suggestion card for a thread: the thread's avatar, a cover image, a text and up to
 * three tappable stickers. createView collects views with findViews2 rather than the base
 * findViews, and bind goes straight to bindHeader without the base bindItem. bindHeader finds the
 * thread through the message's getGroupType and picks an avatar source. It then draws the cover
 * from getAttachmentsJson, fills the sticker slots and sets the text. Tapping a sticker hands that
 * StickerItem to the listener's onShareThread.
 */
package app.chat.holder;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;

import java.util.List;

import app.callbacks.ChatItemListener;
import app.image.ImageLoader;
import app.message.AvatarLoader;
import app.util3.LogHelper;

public class SuggestVoiceStickerHolder extends BaseMessageRow {
  private final static String TAG = "SuggestVoiceStickerHolder";
  private final ApplicationController application;
  private final Resources resources;
  private final AvatarLoader avatarLoader;
  /**
   * Pixels from avatar_small_size; getDimension returns a float and the int cast truncates, so
   * 40.5 becomes 40.
   */
  private final int avatarSize;
  private View stickerLayout1;
  private View stickerLayout2;
  private View stickerLayout3;
  private View sendStickerLayout;
  private TextView avatarTextView;
  private CircleImageView avatarView;
  private ChatMessage2 message;
  private AspectImageView coverImage;
  private EllipsisTextView contentText;
  private ImageView stickerImage1;
  private ImageView stickerImage2;
  private ImageView stickerImage3;

  public SuggestVoiceStickerHolder(ApplicationController application, ChatItemListener chatItemListener) {
    this.application = application;
    this.resources = application.getResources();
    // The application's call manager, used here only through the AvatarLoader type.
    this.avatarLoader = application.getCallManager();
    this.setContext(application);
    this.setListener(chatItemListener);
    this.avatarSize = (int) application.getResources().getDimension(com.jalrolix.mocha35.R.dimen.avatar_small_size);
  }

  private void bindHeader() {
    // When no thread is found the method changes nothing in the row, leaving avatar, cover,
    // stickers and text as they were.
    ThreadModel threadModel = application.getMessageManager().findThread(message.getGroupType());
    if (threadModel != null) {
      Contact contact;
      StrangerChatInfo strangerChatInfo;
      // Avatar source order: a non-empty getReadFlag value first, then a contact found by the
      // thread's display name, then stranger info for stranger threads, and last the
      // unknown-number avatar for the display name.
      if (!TextUtils.isEmpty(message.getReadFlag())) {
        this.avatarLoader.setAvatarWithFallback(this.avatarView, this.avatarTextView, message.getReadFlag(),
                threadModel.getDisplayName(), threadModel.getThreadName(), avatarSize);

      } else {
        contact = application.getContactManager().findContact(threadModel.getDisplayName());
        if (contact != null) {
          this.avatarLoader.setAvatarFromContact(this.avatarView, this.avatarTextView, contact, this.avatarSize);
        } else {
          strangerChatInfo = threadModel.getStrangerInfo();
          // A stranger thread without StrangerChatInfo and a non-stranger thread both fall back to
          // the unknown-number avatar.
          if (threadModel.isStranger()) {
            if (strangerChatInfo != null) {
              this.avatarLoader.setThreadMemberAvatar(this.avatarView, this.avatarTextView, strangerChatInfo, strangerChatInfo.getAvatar(), null, null, this.avatarSize);
            } else {
              this.avatarLoader.setUnknownNumberAvatar(this.avatarView, this.avatarTextView, threadModel.getDisplayName(), this.avatarSize);
            }
          } else {
            this.avatarLoader.setUnknownNumberAvatar(this.avatarView, this.avatarTextView, threadModel.getDisplayName(), this.avatarSize);
          }
        }
      }
      ImageLoader mImageLoader = ImageLoader.getInstance(application);
      mImageLoader.displayContentImage(this.coverImage, message.getAttachmentsJson());

      // parseStickerItems runs only while getStickers returns null, and the list is read again
      // after it.
      if (message.getStickers() == null) {
        message.parseStickerItems();
      }
      List<StickerItem> stickerItems = message.getStickers();
      if (stickerItems != null && !stickerItems.isEmpty()) {
        // Exactly one to three stickers fill that many slots. The sticker area is shown again here
        // so a recycled row that hid it can display stickers.
        sendStickerLayout.setVisibility(View.VISIBLE);
        if (stickerItems.size() == 1) {
          stickerLayout1.setVisibility(View.VISIBLE);
          stickerLayout2.setVisibility(View.GONE);
          stickerLayout3.setVisibility(View.GONE);
          bindSticker(stickerLayout1, stickerImage1, stickerItems.get(0));
        } else if (stickerItems.size() == 2) {
          stickerLayout1.setVisibility(View.VISIBLE);
          stickerLayout2.setVisibility(View.VISIBLE);
          stickerLayout3.setVisibility(View.GONE);
          bindSticker(stickerLayout1, stickerImage1, stickerItems.get(0));
          bindSticker(stickerLayout2, stickerImage2, stickerItems.get(1));
        } else if (stickerItems.size() == 3) {
          stickerLayout1.setVisibility(View.VISIBLE);
          stickerLayout2.setVisibility(View.VISIBLE);
          stickerLayout3.setVisibility(View.VISIBLE);
          bindSticker(stickerLayout1, stickerImage1, stickerItems.get(0));
          bindSticker(stickerLayout2, stickerImage2, stickerItems.get(1));
          bindSticker(stickerLayout3, stickerImage3, stickerItems.get(2));
        } else {
          sendStickerLayout.setVisibility(View.GONE);
          LogHelper.logInfo(TAG, "size > 3");
        }
      } else {
        // A null or empty list hides the sticker area.
        sendStickerLayout.setVisibility(View.GONE);
      }
      // getText().hashCode() needs the message text to be non-null here.
      contentText.setEmoticon(application, message.getText(), message.getText().hashCode(), message.getText());
    }

  }

  /**
   * Fills every view field bindHeader reads, so createView has to run before bind or those fields
   * are still null.
   */
  private void findViews2(View convertView) {
    this.coverImage = convertView.findViewById(com.jalrolix.mocha35.R.id.img_cover);
    this.avatarView = convertView.findViewById(com.jalrolix.mocha35.R.id.thread_avatar);
    this.avatarTextView = convertView.findViewById(com.jalrolix.mocha35.R.id.contact_avatar_text);
    this.contentText = convertView.findViewById(com.jalrolix.mocha35.R.id.tvw_content);
    this.sendStickerLayout = convertView.findViewById(com.jalrolix.mocha35.R.id.layout_send_sticker);
    this.stickerLayout1 = convertView.findViewById(com.jalrolix.mocha35.R.id.layout_sticker_1);
    this.stickerLayout2 = convertView.findViewById(com.jalrolix.mocha35.R.id.layout_sticker_2);
    this.stickerLayout3 = convertView.findViewById(com.jalrolix.mocha35.R.id.layout_sticker_3);
    this.stickerImage1 = convertView.findViewById(com.jalrolix.mocha35.R.id.img_sticker_item_1);
    this.stickerImage2 = convertView.findViewById(com.jalrolix.mocha35.R.id.img_sticker_item_2);
    this.stickerImage3 = convertView.findViewById(com.jalrolix.mocha35.R.id.img_sticker_item_3);
  }

  private void bindFooter() {

  }

  /**
   * Loads the sticker's image URL as a GIF into the slot's image and puts the click on the whole
   * slot layout. The final sticker is captured so each slot reports its own item, and the listener
   * is fetched at tap time.
   */
  private void bindSticker(View stickerLayout, ImageView stickerImage, final StickerItem sticker) {
    ImageLoader mImageLoader = ImageLoader.getInstance(this.context);
    mImageLoader.displayGifSticker(stickerImage, sticker.getImageUrl());
    stickerLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        SuggestVoiceStickerHolder.this.getListener().onShareThread(sticker);
      }
    });
  }

  @Override
  public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
    convertView = inflater.inflate(com.jalrolix.mocha35.R.layout.holder_suggest_voice_sticker, parent, false);
    this.findViews2(convertView);
    convertView.setTag(this);
    this.setItemView(convertView);
  }

  @Override
  public void bind(Object object) {
    // The message must be set before bindHeader, which reads it throughout.
    this.message = (ChatMessage2) object;
    this.bindHeader();
    this.bindFooter();
  }
}
