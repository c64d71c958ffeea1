/*
 * Binds a received image message into a chat row, either as a compact attachment label or as a
 * sized thumbnail with an optional caption. createView inflates the layout and caches its views,
 * then bind fills them for each message. bind sets the thumbnail box from a width-to-height ratio
 * stored on the message, loads the image at that size and chooses among a blur overlay, a progress
 * overlay or none. For thread type 0 it also shows a read-timer countdown and registers the row
 * with TimedMessageCountDownManager. The outer border's bottom padding is set last, depending on
 * caption and expiry.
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

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundRelativeLayout;
import com.jalrolix.mocha.ui.textview.EmoTagTextViewListChat;
import com.jalrolix.mocha35.R;

import app.image.ImageCache;
import app.chat.TimedMessageCountDownManager;
import app.util3.LogHelper;
import app.callbacks.CodeListener;
import app.helper.ImageLoader;
import app.helper.MessageHelper;
import app.helper.TimeFormatter;

public class ReceivedImageHolder extends BaseMessageRow {
    private final static String TAG = "ReceivedImageHolder";

    /**
     * The message from the latest bind call; the long-click listener and updateCountDown read this
     * field, not the value they were created with.
     */
    private ChatMessage2 message;
    /**
     * Stays null for rows built with the hasExtraPadding constructor, so every use below checks it
     * for null first.
     */
    private ThreadModel conversation;
    private ApplicationController app;

    private ProgressLoading progress_loading;
    private RoundRelativeLayout mLayoutLoading;
    private EmoTagTextViewListChat messageText;
    private TextView text_status;
    private TextView mTvwFileName;
    private ImageView attachmentIcon;
    private RoundedImageView imageThumbnail;
    /**
     * Shows the remaining read time of a timed message; it is filled only by updateCountDown.
     */
    TextView countDownView;
    private final CodeListener codeListener;

    /**
     * This constructor never sets app or conversation. The thumbnail branch of bind dereferences
     * app, so rows built this way must not reach that path with it null.
     */
    public ReceivedImageHolder(Context context, CodeListener codeListener, boolean hasExtraPadding) {
        super();
        this.hasExtraPadding = hasExtraPadding;
        this.codeListener = codeListener;
        setContext(context);
    }

    public ReceivedImageHolder(Context context, CodeListener codeListener, ThreadModel conversation) {
        super();
        this.conversation = conversation;
        this.codeListener = codeListener;
        setContext(context);
        // The context passed here must be an ApplicationController, or this cast throws
        // ClassCastException.
        app = (ApplicationController) context;
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        // The passed convertView is not reused; a new row is always inflated, and the holder is
        // stored as its tag so it can be fetched from the view.
        convertView = inflater.inflate(R.layout.holder_image_received, parent, false);
        findViews(convertView);

        imageThumbnail = convertView.findViewById(R.id.message_detail_file_item_content);
        mLayoutLoading = convertView.findViewById(R.id.message_detail_file_loading);
        progress_loading = convertView.findViewById(R.id.message_detail_file_loading_progress);
        text_status = convertView.findViewById(R.id.message_detail_file_loading_label);
        // file short info
        mTvwFileName = convertView.findViewById(R.id.message_detail_file_item_file_name);
        attachmentIcon = convertView.findViewById(R.id.message_detail_file_item_attachment);
        messageText = convertView.findViewById(R.id.message_text_content);
        countDownView = convertView.findViewById(R.id.count_down_time);

        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        // Returns false, so the long press is not consumed; it only reports the message to the
        // listener when one is set.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getListener() != null) {
                    getListener().onLike(message);
                }
                return false;
            }
        };
        // The shared row binding runs first; everything below sets only the image-specific views.
        bindItem(data);

        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        text_status.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        mTvwFileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        // Compact mode replaces the thumbnail, loading overlay and caption with an attachment icon
        // and a fixed image label, and skips all sizing and loading.
        if (hasExtraPadding) {
            imageThumbnail.setVisibility(View.GONE);
            attachmentIcon.setVisibility(View.VISIBLE);
            mTvwFileName.setVisibility(View.VISIBLE);
            mTvwFileName.setText(context.getString(R.string.image_message));
            attachmentIcon.setImageResource(R.drawable.ic_sendimage);
            mLayoutLoading.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
        } else {
            imageThumbnail.setVisibility(View.VISIBLE);
            mTvwFileName.setVisibility(View.GONE);
            attachmentIcon.setVisibility(View.GONE);
            // Thread type 0 with a stranger conversation that is not visible gets a blurred
            // overlay, a label and an 80% alpha thumbnail, with no spinner.
            if (conversation != null && getThreadType() == 0 && conversation.isStranger() && !conversation.isVisible()) {
                mLayoutLoading.setVisibility(View.VISIBLE);
                mLayoutLoading.setBackgroundColorAndPress(ContextCompat.getColor(context, R.color.bg_color_blur_holder), 0);
                ImageCache.setImageAlpha(imageThumbnail, 0.8f);
                text_status.setVisibility(View.VISIBLE);
                progress_loading.setVisibility(View.GONE);
            } else {
                text_status.setVisibility(View.GONE);
                ImageCache.setImageAlpha(imageThumbnail, 1f);
                // Statuses 6 and 5 show the spinner on a loading background; any other status
                // hides the overlay entirely.
                if (message.getStatus() == 6 || message.getStatus() == 5) {
                    mLayoutLoading.setVisibility(View.VISIBLE);
                    progress_loading.setVisibility(View.VISIBLE);
                    mLayoutLoading.setBackgroundColorAndPress(ContextCompat.getColor(context, R.color.bg_color_loading_holder), 0);
                } else {
                    mLayoutLoading.setVisibility(View.GONE);
                    progress_loading.setVisibility(View.GONE);
                }
            }
            LogHelper.logVerbose(TAG, "ratio: " + message.getFilePath2() + " id: " + message.getPosition());
            // With no stored ratio the thumbnail is a square two thirds of the screen's short
            // side, e.g. 720 x 720 on a 1080-pixel short side.
            if (TextUtils.isEmpty(message.getFilePath2())) {
                imageThumbnail.getLayoutParams().width = app.getScreenShortSide() * 2 / 3;
                imageThumbnail.getLayoutParams().height = imageThumbnail.getLayoutParams().width;
            } else {
                // The ratio is width over height. For a ratio of 1.5 and a 1080-pixel short side,
                // width is 720 and height is round(720 / 1.5) = 480; a ratio of 3 is clamped to 2,
                // giving 720 x 360.
                float ratio = Float.parseFloat(message.getFilePath2());
                if (ratio >= 1) {
                    if (ratio >= 2) {
                        ratio = 2;
                    }
                    imageThumbnail.getLayoutParams().width = app.getScreenShortSide() * 2 / 3;
                    imageThumbnail.getLayoutParams().height = Math.round(imageThumbnail.getLayoutParams().width / ratio);
                } else {
                    // Tall images are sized from the long side instead: a ratio of 0.3 is clamped
                    // to 0.5, so on a 1920-pixel long side height is 960 and width is round(960 *
                    // 0.5) = 480.
                    if (ratio <= 0.5) {
                        ratio = 0.5f;
                    }
                    imageThumbnail.getLayoutParams().height = app.getScreenLongSide() / 2;
                    imageThumbnail.getLayoutParams().width = Math.round(imageThumbnail.getLayoutParams().height * ratio);
                }
            }
            // The sizes were written straight into the existing layout params, so a new layout
            // pass is requested to apply them.
            imageThumbnail.requestLayout();
            mLayoutLoading.requestLayout();

            // The thumbnail is requested at the size just computed, so the decoded image matches
            // the box.
            ImageLoader.getInstance(app).loadMediaThumbnail(imageThumbnail, message, imageThumbnail.getLayoutParams().width, imageThumbnail.getLayoutParams().height);
            if (TextUtils.isEmpty(message.getText())) {
                messageText.setVisibility(View.GONE);
            } else {
                messageText.setVisibility(View.VISIBLE);
                // For pinned messages with a file name the caption shows the file name.
                if (message.isPinned() && !TextUtils.isEmpty(message.getFileName())) {
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setEmoticon(message.getFileName(), message.getPosition(), codeListener, longClickListener, message);
                } else {
                    messageText.setVisibility(View.VISIBLE);
                    // Tagged captions go through the tag-aware setter so that onClickTag can react
                    // to taps on tags.
                    if (message.getTags() != null && !message.getTags().isEmpty()) {

                        messageText.setEmoticonWithTag(context, message.getText(), message.getPosition(), message, message.getTags(), onClickTag, codeListener, longClickListener);
                    } else {
                        messageText.setEmoticon(message.getText(), message.getPosition(), codeListener, longClickListener, message);
                    }
                }
            }
        }
        // Countdowns exist only for thread type 0; other rows leave countDownView as it was.
        if (getThreadType() == 0) {
            updateCountDown();
        }

        // A null conversation counts as not thread type 1. The extra bottom
        // padding is used when there is a caption or an expiring message in thread type 1.
        if (TextUtils.isEmpty(message.getText()) && (conversation == null || conversation.getThreadType() != 1 || message.getExpiredTime() <= 0)) {
            receivedBorder.setPadding(dpOne, dpOne, dpOne, dpOne);
        } else {
            receivedBorder.setPadding(dpOne, dpOne, dpOne, dpTen);
        }
    }

    private void updateCountDown() {
        // Before an expiry time is set, the full read time is shown; after that, the time left
        // until expiry is shown.
        if (message.getReadTimeSeconds() > 0) {
            countDownView.setVisibility(View.VISIBLE);
            String countDown = "";
            if (message.getExpiredTime() <= 0) {
                countDown = TimeFormatter.formatCountDown(message.getReadTimeSeconds());
            } else {
                // The cast applies to the millisecond difference before the division: 45,500 ms
                // left gives 45 seconds.
                int seconds = (int) (message.getExpiredTime() - System.currentTimeMillis()) / 1000;
                countDown = TimeFormatter.formatCountDown(seconds);
            }
            countDownView.setText(countDown);
            // The row is registered on each bind while the timer is shown, so the manager holds
            // this holder together with its current message.
            TimedMessageCountDownManager.getInstance(app).register(this, message);
        } else {
            countDownView.setVisibility(View.GONE);
        }
    }
}
