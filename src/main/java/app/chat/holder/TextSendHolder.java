/*
 * Builds and binds a chat row for a text message the user sent, with swipe-to-reply, link previews
 * and a timed-message countdown. createView inflates the layout and registers the holder as
 * delegate of its draggable layout, so onOffsetChanged, onThresholdReached and onSingleTap arrive
 * from that layout. bind fills the row for one ChatMessage2 and stores it in message, which those
 * callbacks and the helpers bindStatus, bindSendTimer and bindLinkPreview all read. bind picks one
 * body: a restored-message notice, a sticker image, text from the file name, or the message text
 * with optional tags and link preview. Padding values and the reply-icon travel distance are
 * computed once in the constructor and reused on every bind.
 */
package app.chat.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import app.callbacks.ChatItemListener;
import app.callbacks.CodeListener;
import app.chat.TimedMessageCountDownManager;
import app.display.DensityUtils;
import app.helper.MessageHelper;
import app.helper.TimeFormatter;
import app.image.ImageLoader;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.util3.VibratorHelper;
import com.jalrolix.mocha.database.model.ChatMessage2;
import constants.MessageEnums;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.ui.RelativeLayoutDraggable;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha.ui.roundview.RoundLinearLayout;
import com.jalrolix.mocha.ui.textview.EmoTagTextViewListChat;
import com.jalrolix.mocha35.R;

public class TextSendHolder extends BaseMessageRow implements RelativeLayoutDraggable.DragDelegate {
    private final String logTag = TextSendHolder.class.getSimpleName();
    private EmoTagTextViewListChat messageText;
    private ImageView fileImage;
    private View previewView;
    private TextView previewTitle, previewDesc, previewSite;
    private AspectImageView previewThumb;

    private final CodeListener codeListener;
    private ChatMessage2 message;
    private final ApplicationController application;
    private final int thumbWidth;
    private final int thumbHeight;
    private RelativeLayoutDraggable dragLayout;
    private RoundLinearLayout bubbleLayout;

    /**
     * Pixel paddings from the constructor; bindSendTimer gives the text a bottom padding of
     * paddingTop when a countdown shows and paddingBottom when none does.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingBottom;
    private int paddingTop;
    private AppCompatImageView replyIcon;
    private AppCompatTextView statusText;

    public TextSendHolder(Context context, CodeListener codeListener) {
        this.codeListener = codeListener;
        this.setContext(context);
        // The cast requires the application context; any other Context throws ClassCastException.
        application = (ApplicationController) context;
        thumbWidth = application.getResources().getDimensionPixelOffset(R.dimen.width_button_send_gift);
        // Link-preview thumbnails keep a 1.77 width-to-height ratio, so a width of 177 pixels
        // gives a height of round(100.0) = 100.
        thumbHeight = Math.round(thumbWidth / 1.77f);

        paddingLeft = DensityUtils.dpToPx(application, 15);
        paddingRight = DensityUtils.dpToPx(application, 15);
        paddingBottom = DensityUtils.dpToPx(application, 8);
        paddingTop = DensityUtils.dpToPx(application, 2);

        // spacingValue, taken from the reply-icon dimension, is the swipe distance at which
        // onOffsetChanged brings the reply icon fully in and vibrates; bind hides the icon by
        // shifting it left by this same amount.
        spacingValue = AppUtils.resDimenToPx(R.dimen.size_icon_reply_swipe, context.getResources());
    }

    private void bindStatus() {
        // A read count of 2 adds the note from getReadFlag below the bubble, shown only when the
        // row is selectable and the flag is non-empty; every other count hides that note. Both
        // branches use the same text colour.
        if (message.getReadCount() == 2) {
            messageText.setTextColor(ContextCompat.getColor(context, R.color.text_color_bubble_send));
            String smsNote = message.getReadFlag();
            if (isSelectable() && smsNote != null && smsNote.length() > 0) {
                smsNoticeView.setVisibility(View.VISIBLE);
                smsNoticeView.setText(message.getReadFlag());
            } else {
                smsNoticeView.setVisibility(View.GONE);
            }
        } else {
            messageText.setTextColor(ContextCompat.getColor(context, R.color.text_color_bubble_send));
            smsNoticeView.setVisibility(View.GONE);
        }
    }

    private void bindSendTimer() {
        // A positive getReadTimeSeconds marks a timed message, and the text's bottom padding
        // shrinks to paddingTop so the countdown sits close under it.
        if (message.getReadTimeSeconds() > 0) {
            countDownView.setVisibility(View.VISIBLE);
            messageText.setPadding(paddingLeft, 0, paddingRight, paddingTop);
            // Status values other than 8 show the full duration as fixed text; only status 8
            // computes the time left and registers with TimedMessageCountDownManager.
            if (message.getStatus() != 8) {
                countDownView.setText(TimeFormatter.formatSeconds(message.getReadTimeSeconds()));
            } else {
                String sendTime;
                if (message.getExpiredTime() <= 0) {
                    sendTime = TimeFormatter.formatSeconds(message.getReadTimeSeconds());
                } else {
                    // The cast to int applies to the millisecond difference before the division,
                    // so 30500 ms left shows as 30 seconds.
                    sendTime = TimeFormatter.formatSeconds((int) (message.getExpiredTime() - System.currentTimeMillis()) / 1000);
                }
                countDownView.setText(sendTime);
                TimedMessageCountDownManager.getInstance(application).register(this, message);
            }
        } else {
            messageText.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
            countDownView.setVisibility(View.GONE);
        }
    }

    private void bindLinkPreview(ChatItemListener listener) {
        // With an empty getStickerItemsText the fetch is handed to MessageHelper and the preview
        // stays hidden, because bind set it to GONE beforehand.
        if (TextUtils.isEmpty(message.getStickerItemsText())) {
            new MessageHelper().fetchLinkMetadata(message, application);
        } else {
            LogHelper.logDebug(logTag, "filepath: " + message.getStickerItemsText());
            FeedContent fc;
            // Any parse failure leaves fc null, which skips the block below and keeps the preview
            // hidden.
            try {
                Gson gson = new Gson();
                fc = gson.fromJson(message.getStickerItemsText(), FeedContent.class);

            } catch (IllegalStateException e) {
                e.printStackTrace();
                fc = null;
            } catch (Exception e) {
                e.printStackTrace();
                fc = null;
            }

            if (fc != null) {
                // The card needs an image URL; without one the whole preview is hidden, even if a
                // title or description exists.
                if (TextUtils.isEmpty(fc.getImageUrl())) {
                    previewView.setVisibility(View.GONE);
                } else {
                    previewView.setVisibility(View.VISIBLE);
                    previewThumb.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(application).displayOnMediaImageSized(previewThumb, fc.getImageUrl(), thumbWidth, thumbHeight);
                    if (!TextUtils.isEmpty(fc.getTitle())) {
                        previewTitle.setVisibility(View.VISIBLE);
                        previewTitle.setText(fc.getTitle());
                    } else {
                        previewTitle.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(fc.getDescription())) {
                        previewDesc.setVisibility(View.VISIBLE);
                        previewDesc.setText(fc.getDescription());
                    } else {
                        previewDesc.setVisibility(View.GONE);
                    }
                    // An item name equal to the text "null" is hidden just like an empty one.
                    if (!TextUtils.isEmpty(fc.getItemName()) && !fc.getItemName().equals("null")) {
                        previewSite.setVisibility(View.VISIBLE);
                        previewSite.setText(fc.getItemName());
                    } else {
                        previewSite.setVisibility(View.GONE);
                    }
                    // The URL is copied into a local, so the click listener uses the value from
                    // this bind.
                    String url = fc.getUrl();
                    previewView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null listener turns the click into a no-op.
                            if (listener != null) listener.onUpdateText(message, url);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onThresholdReached() {
        getListener().onRetry(message, getPosition());
    }

    @Override
    public void onSingleTap(View view) {
        getListener().onClearAll();
    }

    @Override
    public void onOffsetChanged(float offsetPercent) {
        // The reply icon starts shifted left by spacingValue and slides in as the swipe grows:
        // with spacingValue 48 and an offset of 20 it sits at -(48 - 20) = -28, and from an offset
        // of 48 onward it rests at 0.
        int emailViewBoundsX;
        float offset = Math.abs(offsetPercent);
        if (offset > spacingValue) {
            emailViewBoundsX = 0;
        } else {
            emailViewBoundsX = (int) (Math.abs(spacingValue - offsetPercent));
        }
        float offsetX = -emailViewBoundsX;
        replyIcon.setTranslationX(offsetX);

        // flagW gives one vibration per crossing: it is set when the swipe reaches spacingValue
        // and cleared only when the swipe falls back below it, so further movement past the line
        // does not vibrate again.
        if (!flagW && Math.abs(offsetPercent) >= spacingValue) {
            VibratorHelper.vibrate(replyIcon.getContext(), 40L);
            flagW = true;
        } else if (flagW && Math.abs(offsetPercent) < spacingValue) {
            flagW = false;
        }
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int viewType, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_text_send, parent, false);
        findViews(view);
        messageText = view.findViewById(R.id.message_text_content);
        fileImage = view.findViewById(R.id.message_detail_file_item_content);
        previewView = view.findViewById(R.id.view_preview_url);
        previewTitle = view.findViewById(R.id.tvw_title_preview_url);
        previewDesc = view.findViewById(R.id.tvw_desc_preview_url);
        previewSite = view.findViewById(R.id.tvw_site_preview_url);
        previewThumb = view.findViewById(R.id.img_thumb_preview_url);
        // The countdown's bottom padding is half of paddingBottom, about 4 dp against the 8 dp
        // used under plain text, after integer division.
        countDownView.setPadding(paddingLeft, 0, paddingRight, paddingBottom / 2);
        statusText = view.findViewById(R.id.tv_status);
        bubbleLayout = view.findViewById(R.id.message_received_border_bgr);
        dragLayout = view.findViewById(R.id.viewDrag);
        replyIcon = view.findViewById(R.id.icReply);
        // Registers this holder for the drag callbacks above; without it, swipes would not reach
        // onOffsetChanged or onThresholdReached.
        dragLayout.setDelegate(this);
        view.setTag(this);

        setItemView(view);
        dragLayout.setSlideEdge(1);
    }


    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        bindItem(message);
        // Resets the reply icon to its hidden offset, the same -spacingValue that onOffsetChanged
        // gives at zero swipe, so every bind starts with the icon out of view.
        replyIcon.setTranslationX(-spacingValue);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        previewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        previewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 3));
        previewSite.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 3));
        // Hidden on each bind; only bindLinkPreview, with parsable preview data that has an image
        // URL, shows it again.
        previewView.setVisibility(View.GONE);

        ChatItemListener listener = getListener();
        // Returns true, so the long press is consumed after the like is reported.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onLike(message);
                return true;
            }
        };

        // Reply messages take the highlight colour and every other message the plain one, so a
        // recycled bubble keeps no colour from the message it showed before.
        if (message.isReply()) {
            bubbleLayout.setBackgroundColorAndPress(
                    ContextCompat.getColor(context, R.color.background_send_text_box_hight_light),
                    ContextCompat.getColor(context, R.color.background_send_text_box_hight_light)
            );
        } else {
            bubbleLayout.setBackgroundColorAndPress(
                    ContextCompat.getColor(context, R.color.background_send_text_box),
                    ContextCompat.getColor(context, R.color.background_send_text_box)
            );
        }
        // Restored messages get a fixed notice, the muted time colour and no swipe-to-reply.
        if (message.getMessageType() == MessageEnums.MessageType.restore) {
            dragLayout.setDragMode(false);
            messageText.setNormalText(getContext2().getResources().getString(R.string.message_restored), codeListener, longClickListener);
            messageText.setTextColor(ContextCompat.getColor(context, R.color.text_message_time));
        } else {
            bindStatus();

            // A read count other than 2 on simple text, with isReplyShown true, renders getText as
            // a sticker URI in the image view instead of as text.
            if (message.getReadCount() != 2 && message.isSimpleText() && isReplyShown()) {
                messageText.setVisibility(View.GONE);
                fileImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(context).displayStickerUri(fileImage, message.getText());
            } else if (message.isPinned() && !TextUtils.isEmpty(message.getFileName())) {
                messageText.setVisibility(View.VISIBLE);
                fileImage.setVisibility(View.GONE);
                messageText.setEmoticon(message.getFileName(), message.getPosition(), codeListener, longClickListener, message);
            } else {
                messageText.setVisibility(View.VISIBLE);
                fileImage.setVisibility(View.GONE);
                // A non-empty tag list switches to the tag-aware renderer, which also takes
                // onClickTag.
                if (message.getTags() != null && !message.getTags().isEmpty()) {
                    messageText.setEmoticonWithTag(application, message.getText(), message.getPosition(), message, message.getTags(), onClickTag, codeListener, longClickListener);
                } else {
                    messageText.setEmoticon(message.getText(), message.getPosition(), codeListener, longClickListener, message);
                }

                bindLinkPreview(listener);
                // Swipe-to-reply is turned on only for thread types 0 and 1.
                dragLayout.setDragMode(getThreadType() == 1 || getThreadType() == 0);
            }
            // The edited label depends only on isEditMsg and is set for every message that is not
            // restored.
            if (message.isEditMsg()) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(application.getString(R.string.edited));
            } else {
                statusText.setVisibility(View.GONE);
            }
        }
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowDetail(message);
            }
        });

        // The countdown is bound only for thread type 0.
        if (getThreadType() == 0) {
            bindSendTimer();
        }
    }


}
