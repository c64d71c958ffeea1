/*
 * Renders a received text bubble in the chat list. createView inflates the layout and caches its
 * views once, then bind runs for each message. bind chooses between a restored or encrypted
 * placeholder, a sticker image, pinned text, or the normal body with tags, a link preview and an
 * edit label. The row sits in a RelativeLayoutDraggable whose swipe callbacks come back through
 * onOffsetChanged, onThresholdReached and onSingleTap, sliding the reply icon in and vibrating
 * once at the threshold. Timed messages in thread type 0 get a remaining-time label and are handed
 * to TimedMessageCountDownManager.
 */
package app.chat.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.ui.RelativeLayoutDraggable;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha.ui.roundview.RoundLinearLayout;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha.ui.textview.EmoTagTextViewListChat;
import com.jalrolix.mocha35.R;

import app.util3.AppUtils;
import app.callbacks.ChatItemListener;
import app.callbacks.CodeListener;
import app.chat.TimedMessageCountDownManager;
import constants.MessageEnums;
import app.display.DensityUtils;
import app.helper.MessageHelper;
import app.helper.TimeFormatter;
import app.image.ImageLoader;
import app.util3.VibratorHelper;

public class TextReceivedHolder extends BaseMessageRow implements RelativeLayoutDraggable.DragDelegate {

    private final CodeListener codeListener;
    /**
     * The message from the latest bind. Click handlers, drag callbacks and the countdown all read
     * this field when they fire, so on a recycled row they act on the message it shows now.
     */
    private ChatMessage2 message;
    private AppCompatTextView statusText;
    private RelativeLayoutDraggable dragLayout;
    private ImageView fileImage;
    private AppCompatImageView replyIcon;
    private EmoTagTextViewListChat messageText;
    private RoundLinearLayout receivedBorder;

    private View previewUrlView;
    TextView countDownText;
    private TextView previewTitle, previewDesc, previewSite;
    private AspectImageView previewThumb;
    private LinearLayout actionChangeNumberLayout;
    private RoundTextView chatNewButton;
    private RoundTextView saveContactButton;
    private RoundTextView syncButton;
    private final ApplicationController appController;
    /**
     * Thumbnail size in pixels for the link preview image. The height is width / 1.77 rounded: a
     * 300 px width gives round(169.49) = 169 px.
     */
    private final int thumbWidth;
    private final int thumbHeight;
    /**
     * Paddings converted once from 15, 8 and 2 dp. The bottom padding switches between the 8 dp
     * and 2 dp values depending on whether the countdown label sits under the text.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingBottom;
    private int paddingBottomSmall;
    /**
     * The context must be the ApplicationController, because the cast below throws
     * ClassCastException for any other Context. Both constructors derive the same thumbnail size
     * and paddings; this one also records hasExtraPadding.
     */
    public TextReceivedHolder(Context context, CodeListener listener, boolean hasExtraPadding) {
        this.hasExtraPadding = hasExtraPadding;
        this.codeListener = listener;
        setContext(context);
        this.appController = (ApplicationController) context;

        thumbWidth= appController.getResources().getDimensionPixelOffset(R.dimen.width_button_send_gift);
        thumbHeight = Math.round(thumbWidth/ 1.77f);
        paddingLeft = DensityUtils.dpToPx(appController,15);
        paddingRight = DensityUtils.dpToPx(appController,15);
        paddingBottom = DensityUtils.dpToPx(appController,8);
        paddingBottomSmall = DensityUtils.dpToPx(appController,2);
    }

    /**
     * Same setup as the other constructor, except that it does not assign hasExtraPadding.
     */
    public TextReceivedHolder(Context context, CodeListener listener) {
        this.codeListener = listener;
        setContext(context);
        this.appController = (ApplicationController) context;

        thumbWidth= appController.getResources().getDimensionPixelOffset(R.dimen.width_button_send_gift);
        thumbHeight = Math.round(thumbWidth/ 1.77f);
        paddingLeft = DensityUtils.dpToPx(appController,15);
        paddingRight = DensityUtils.dpToPx(appController,15);
        paddingBottom = DensityUtils.dpToPx(appController,8);
        paddingBottomSmall = DensityUtils.dpToPx(appController,2);
    }

    /**
     * bind calls this only for thread type 0. A positive read time marks a timed message: the text
     * gets the small bottom padding so the label fits below it. The label shows the full read time
     * while no expiry is set; otherwise it shows the seconds left until getExpiredTime(), a
     * millisecond timestamp. For example, an expiry 30 500 ms from now shows 30 s.
     */
    private void updateCountDown(){
        if(message.getReadTimeSeconds() > 0){
            messageText.setPadding(paddingLeft,0,paddingRight,paddingBottomSmall);
            countDownText.setVisibility(View.VISIBLE);
            String titleTime;
              if (message.getExpiredTime() <= 0) {
                  titleTime = TimeFormatter.format(message.getReadTimeSeconds());
              }else{
                  int timeLeft = (int) (message.getExpiredTime() - System.currentTimeMillis()) / 1000;
                  titleTime = TimeFormatter.format(timeLeft);
              }
            countDownText.setText(titleTime);
            // Hands this holder and its message to the shared manager, which starts the countdown
            // for them.
            TimedMessageCountDownManager.getInstance(appController).startCountDown(this,message);
        }else{
            messageText.setPadding(paddingLeft,0,paddingRight,paddingBottom);
            countDownText.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the three contact buttons to onStatusChanged with saveContact, createChat or syncChat.
     * The listener is looked up and null-checked at click time, and the message field is read then
     * too, so a rebound row reports its current message.
     */
    private void setOnClickListeners() {
        saveContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null)
                    getListener().onStatusChanged(message, MessageEnums.ContactAction.saveContact);
            }
        });
        chatNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null)
                    getListener().onStatusChanged(message, MessageEnums.ContactAction.createChat);
            }
        });
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null)
                    getListener().onStatusChanged(message, MessageEnums.ContactAction.syncChat);
            }
        });
    }

    /**
     * Called when the drag passes its threshold; passes the bound message and the row's list
     * position to the listener's onRetry.
     */
    @Override
    public void onThresholdReached() {
        getListener().onRetry(message, getPosition());
    }

    /**
     * A single tap on the draggable layout asks the listener to clear all.
     */
    @Override
    public void onSingleTap(View opt)
    {
        getListener().onClearAll();
    }


    /**
     * Builds the link preview. With no stored preview JSON, it only asks MessageHelper to fetch
     * link metadata for the message and leaves the preview hidden, as bind set it. Otherwise the
     * JSON is parsed into FeedContent; a parse error is printed and the preview stays hidden.
     */
    private void bindFeedContent(final ChatItemListener listener) {
        //preview link share
        if (TextUtils.isEmpty(message.getStickerItemsText())) {
            MessageHelper messageHelper = new MessageHelper();
            messageHelper.fetchLinkMetadata(message,appController);
        } else {
            FeedContent feedContent = null;
            try {
                feedContent = new Gson().fromJson(message.getStickerItemsText(), FeedContent.class);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (feedContent != null && feedContent != null) {
                //bind data feed
                if (TextUtils.isEmpty(feedContent.getImageUrl())) {
                    // The preview appears only when there is an image URL. Title, description and
                    // site are then each shown or hidden on their own.
                    previewUrlView.setVisibility(View.GONE);
                } else {
                    previewUrlView.setVisibility(View.VISIBLE);
                    previewThumb.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(appController).displayOnMediaImageSized(previewThumb, feedContent.getImageUrl(),thumbWidth,thumbHeight);
                    if (!TextUtils.isEmpty(feedContent.getTitle())) {
                        previewTitle.setVisibility(View.VISIBLE);
                        previewTitle.setText(feedContent.getTitle());
                    } else {
                        previewTitle.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(feedContent.getDescription())) {
                        previewDesc.setVisibility(View.VISIBLE);
                        previewDesc.setText(feedContent.getDescription());
                    } else {
                        previewDesc.setVisibility(View.GONE);
                    }
                    // The literal string "null" counts as no site name, the same as an empty one.
                    if (!TextUtils.isEmpty(feedContent.getItemName()) && !feedContent.getItemName().equals("null")) {
                        previewSite.setVisibility(View.VISIBLE);
                        previewSite.setText(feedContent.getItemName());
                    } else {
                        previewSite.setVisibility(View.GONE);
                    }
                    // The URL is captured here, so a tap reports this preview's link to
                    // onUpdateText.
                    final String url = feedContent.getUrl();
                    previewUrlView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (null != listener) {
                                listener.onUpdateText(message, url);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Moves the reply icon with the drag offset p. While |p| is at most spacingValue, the icon
     * sits |spacingValue − p| px left of its rest place. With spacingValue 48: p 20 gives −28, p 0
     * gives −48 (fully hidden, as bind sets it), and from |p| 48 on the icon is at rest. The
     * vibration fires once when |p| reaches spacingValue. replyVibrated resets only after |p|
     * drops below it again, so holding the drag at the threshold does not buzz repeatedly.
     */
    @Override
    public void onOffsetChanged(float p)
    {
        int Px = 0;
        if(Math.abs(p) > spacingValue) {
            Px = 0;
        } else {
            Px = (int)Math.abs(spacingValue - p);
        }
        replyIcon.setTranslationX(-Px);
        if(!replyVibrated && Math.abs(p) >= spacingValue)
        {
            VibratorHelper.vibrate(replyIcon.getContext(),40L);
            replyVibrated = true;
        } else if(replyVibrated && Math.abs(p) < spacingValue)
        {
            replyVibrated = false;
        }
    }
    /**
     * Inflates the layout once and caches its views; bind only fills them. The holder is set as
     * the drag delegate and as the view's tag, so a recycled view leads back to this holder.
     */
    @Override
    public void createView(ViewGroup parent, View mConvertView, int mType, LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.holder_text_received, parent, false);
        findViews(convertView);
        messageText = convertView.findViewById(R.id.message_text_content);
        fileImage = convertView.findViewById(R.id.message_detail_file_item_content);
        previewUrlView = convertView.findViewById(R.id.view_preview_url);
        previewTitle = convertView.findViewById(R.id.tvw_title_preview_url);
        previewDesc = convertView.findViewById(R.id.tvw_desc_preview_url);
        previewSite = convertView.findViewById(R.id.tvw_site_preview_url);
        previewThumb = convertView.findViewById(R.id.img_thumb_preview_url);
        actionChangeNumberLayout = convertView.findViewById(R.id.llActionChangeNumber);
        chatNewButton = convertView.findViewById(R.id.btnChatNew);
        saveContactButton = convertView.findViewById(R.id.btnSaveContact);
        syncButton= convertView.findViewById(R.id.btnSync);
        countDownText = convertView.findViewById(R.id.count_down_time);
        // The countdown label gets half the normal bottom padding.
        countDownText.setPadding(paddingLeft,0,paddingRight,paddingBottom/2);
        statusText = convertView.findViewById(R.id.tv_status);
        receivedBorder = convertView.findViewById(R.id.message_received_border_bgr);
        replyIcon = convertView.findViewById(R.id.icReply);
        dragLayout =  ((RelativeLayoutDraggable) convertView.findViewById(R.id.viewDrag));
        dragLayout.setDelegate(this);
        convertView.setTag(this);
        setItemView(convertView);
        dragLayout.setSlideEdge(1);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // the swipe that arms a reply, and how far the reply icon is hidden off to the left (as the sent rows have it)
        spacingValue = AppUtils.resDimenToPx(R.dimen.size_icon_reply_swipe, context.getResources());
    }

    /**
     * Rows are recycled, so every bind resets what the previous message may have changed. The
     * reply icon is pushed back out of sight, text sizes are reapplied from MessageHelper, and the
     * preview is hidden until bindFeedContent shows it again.
     */
    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        replyIcon.setTranslationX(-spacingValue);
        bindItem(data);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        previewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        previewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 3));
        previewSite.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 3));
        previewUrlView.setVisibility(View.GONE);
        final ChatItemListener listener = getListener();
        // A long press reports the message to onLike and returns false, so the long click is
        // reported as not consumed.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onLike(message);
                }
                return false;
            }
        };

        // Reply messages take the highlight colour and every other message the plain one, so a
        // recycled row keeps no colour from the message it showed before.
        if(message.isReply()){
            receivedBorder.setBackgroundColorAndPress(ContextCompat.getColor(context,R.color.bg_search_box_highlight),ContextCompat.getColor(context,R.color.bg_search_box_highlight));
        }else{
            receivedBorder.setBackgroundColorAndPress(ContextCompat.getColor(context,R.color.bg_search_box),ContextCompat.getColor(context,R.color.bg_search_box));
        }
        // Restored messages show a fixed placeholder in the time colour, with swipe-to-reply
        // turned off.
        if (message.getMessageType() == MessageEnums.MessageType.restore) {
            dragLayout.setDragMode(false);
            messageText.setNormalText(getContext().getResources().getString(R.string.message_restored), codeListener,longClickListener);
            messageText.setTextColor(ContextCompat.getColor(context, R.color.text_message_time));
        } else {
            //kiem tra doan chat ma hoa
            if(("encrypt".equals(message.getQuoteText())) ) {
                // A quote text of exactly "encrypt" gets the same treatment as a restored message,
                // with the encrypted-message placeholder instead.
                dragLayout.setDragMode(false);
                messageText.setNormalText(getContext().getResources().getString(R.string.encrypt_message),codeListener,longClickListener);
                messageText.setTextColor(ContextCompat.getColor(context, R.color.text_message_time));
            } else {
                // Swipe-to-reply stays on only for thread types 0 and 1.
                dragLayout.setDragMode(getThreadType() == 1||getThreadType() == 0);
                messageText.setTextColor(ContextCompat.getColor(context, R.color.text_color_bubble_received));
                // When read count is not 2, the message is simple text and the reply area is
                // shown, the text is treated as a sticker URI and drawn as an image in place of
                // the bubble text.
                if (message.getReadCount() != 2 && message.isSimpleText() && isReplyShown()) {
                    messageText.setVisibility(View.GONE);
                    fileImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(context).displayStickerUri(fileImage, message.getText());
                } else if (message.isPinned() && !TextUtils.isEmpty(message.getFileName())) {
                    messageText.setVisibility(View.VISIBLE);
                    fileImage.setVisibility(View.GONE);
                    messageText.setEmoticon(message.getFileName(), message.getPosition(), codeListener,longClickListener, message);
                } else {
                    messageText.setVisibility(View.VISIBLE);
                    fileImage.setVisibility(View.GONE);
                    // Shows the translation when translation is switched on. Tagged messages go
                    // through the tag-aware renderer, so onClickTag handles taps on the tags.
                    String body = message.isShowTranslate() ? message.getTextTranslated() : message.getText();
                    if(message.getTags() != null && !message.getTags().isEmpty()){
                        messageText.setEmoticonWithTag(appController,body,message.getPosition(),message,message.getTags(),onClickTag,codeListener,longClickListener);
                    }else {
                        messageText.setEmoticon(body, message.getPosition(), codeListener,longClickListener, message);
                    }
                    // Only this branch builds a link preview.
                    bindFeedContent(listener);
                }
                if(message.isEditMsg()){
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(appController.getString(R.string.edited));
                }else {
                    statusText.setVisibility(View.GONE);
                }
                if(hasExtraPadding){
                    messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onShowDetail(message);
                            }
                        }
                    });
                }
                // A tap toggles the translation when a translated text exists; otherwise it opens
                // the detail.
                messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && message.getTextTranslated() != null) {
                            listener.onTranslate(message);   // between the text and its translation
                        } else if (listener != null) {
                            listener.onShowDetail(message);
                        }
                    }
                });
                // Only text messages carrying attachment JSON get the contact-button listeners.
                if(message.getMessageType() == MessageEnums.MessageType.text
                        && !TextUtils.isEmpty(message.getAttachmentsJson())){
                    actionChangeNumberLayout.setVisibility(View.GONE);
                    setOnClickListeners();
                }else {
                    actionChangeNumberLayout.setVisibility(View.GONE);
                }
                // The countdown label is updated only for thread type 0.
                if(getThreadType() == 0){
                    updateCountDown();
                }
            }
        }
    }
}
