/*
 * Renders a sent image with an optional caption, an upload progress ring and, in thread type 0, a
 * read-time countdown. createView inflates the views and one progress animator. bind sizes the
 * image from a stored aspect ratio, loads it at that size and decides the ring state from the URL,
 * status and message flags. It then runs updateCountDown and sets the caption and border padding.
 * While a countdown runs, the holder registers itself with TimedMessageCountDownManager.
 */
package app.chat.holder;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.DonutProgress;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.textview.EmoTagTextViewListChat;
import com.jalrolix.mocha35.R;

import app.callbacks.CodeListener;
import app.chat.TimedMessageCountDownManager;
import app.chat.MusicPlayerManager;
import app.helper.MessageHelper;
import app.helper.TimeFormatter;
import app.util3.LogHelper;

public class ImageSendHolder extends BaseMessageRow {

    private static final String TAG = "ImageSendHolder";
    private final CodeListener listener;
    private final ApplicationController appController;
    private RoundedImageView imageView;
    private View loadingView;
    private EmoTagTextViewListChat contentView;
    private DonutProgress progressFirst;
    private DonutProgress progressSecond;
    private AnimatorSet progressAnimator;
    private ChatMessage2 message;
    /**
     * Shows total or remaining read time; it is only updated when the thread type is 0.
     */
    TextView countDownView2;

    public ImageSendHolder(Context context, CodeListener listener) {
        this.listener = listener;
        setContext(context);
        // Direct cast of the given context, so it must be the ApplicationController itself.
        appController = (ApplicationController) context;

    }


    /**
     * A positive getReadTimeSeconds shows the countdown. For any status other than 8 it shows the
     * full read time. At status 8 it shows the full time until getExpiredTime is set, then the
     * seconds left, and hands this holder to TimedMessageCountDownManager. Example: an expiry
     * 5,000 ms ahead shows 5 seconds.
     */
    private void updateCountDown() {
        if (message.getReadTimeSeconds() > 0) {
            countDownView2.setVisibility(View.VISIBLE);
            if (message.getStatus() != 8) {
                countDownView2.setText(TimeFormatter.formatSeconds(message.getReadTimeSeconds()));
            } else {
                String remainSecondsStr;
                if (message.getExpiredTime() <= 0) {
                    remainSecondsStr = TimeFormatter.formatSeconds(message.getReadTimeSeconds());
                } else {
                    remainSecondsStr = TimeFormatter.formatSeconds((int) (message.getExpiredTime() - System.currentTimeMillis()) / 1000);
                }
                countDownView2.setText(remainSecondsStr);
                TimedMessageCountDownManager.getInstance(appController).startCountDown(this, message);
            }
        } else {
            countDownView2.setVisibility(View.GONE);
        }
    }

    @Override
    public void createView(ViewGroup parent, View view, int position, LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.holder_image_send, parent, false);
        findViews(convertView);
        imageView = convertView.findViewById(R.id.message_detail_file_item_content);
        loadingView = convertView.findViewById(R.id.message_detail_file_loading);
        contentView = convertView.findViewById(R.id.message_text_content);
        progressFirst = convertView.findViewById(R.id.progress_bar_first);
        progressSecond = convertView.findViewById(R.id.progress_bar_second);
        countDownView2 = convertView.findViewById(R.id.count_down_time);
        progressAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.progress_anim_first);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.setTarget(progressFirst);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getListener() != null){
                    getListener().onMessageLongClick(message);
                }
                return false;
            }
        };
        bindItem(data);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        LogHelper.logDebug(TAG, TAG + "-" + message.getPosition() + " " + message.getStatus());

        if (message.getPosition() > 0) {
            MusicPlayerManager.bindView(message.getPosition(), getItemView());
            if (MusicPlayerManager.getCurrentPlayer() == null) {
                MusicPlayerManager.initPlayer();
            }
        }
        imageView.setVisibility(View.VISIBLE);
        // the upload's flag stays set once the photo has its url: the ring is hidden then
        if (message.isSelected() && TextUtils.isEmpty(message.getMediaUrl())) {
            // When isSelected is set and there is no URL yet, no view is touched, so a ring
            // already on screen is not reset.
            LogHelper.logVerbose(TAG, "is playing animation, do nothing");
        } else if (TextUtils.isEmpty(message.getMediaUrl()) && (message.getStatus() == 6 || message.getStatus() == 7)) {
            // The ring shows only with no URL and status 6 or 7; the first bind starts the
            // animation, and a rebind sets the progress to 30.
            loadingView.setVisibility(View.VISIBLE);
            if (!message.isAnimated()) {
                message.setAnimated(true);
                progressAnimator.start();
            } else {
                progressFirst.setProgress(30);
            }
            progressFirst.setVisibility(View.VISIBLE);
            progressSecond.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        LogHelper.logVerbose(TAG, "ratio: " + message.getFilePath2() + " id: " + message.getPosition());
        // Image size comes from the aspect ratio in getFilePath2, parsed as a float; non-numeric
        // text throws NumberFormatException. Without it, the image is a square two thirds of the
        // short screen side. Ratios of 1 or more are capped at 2 and fix the width; smaller ones
        // are floored at 0.5 and fix the height at half the long side. Example: short side 1080,
        // ratio 1.5 gives 720 x 480, ratio 3 gives 720 x 360; long side 1920, ratio 0.4 gives 480
        // x 960.
        if (TextUtils.isEmpty(message.getFilePath2())) {
            imageView.getLayoutParams().width = appController.getScreenShortSide() * 2 / 3;
            imageView.getLayoutParams().height = imageView.getLayoutParams().width;
        } else {
            float ratio = Float.parseFloat(message.getFilePath2());
            if (ratio >= 1) {
                if (ratio >= 2.0F) {
                    ratio = 2.0F;
                }
                imageView.getLayoutParams().width = appController.getScreenShortSide() * 2 / 3;
                imageView.getLayoutParams().height = Math.round(imageView.getLayoutParams().width / ratio);
            } else {
                if (ratio <= 0.5F) {
                    ratio = 0.5F;
                }
                imageView.getLayoutParams().height = appController.getScreenLongSide() / 2;
                imageView.getLayoutParams().width = Math.round(imageView.getLayoutParams().height * ratio);
            }
        }

        // requestLayout applies the new size, and loadImage receives the same width and height.
        imageView.requestLayout();
        loadImage(message, imageView, imageView.getLayoutParams().width, imageView.getLayoutParams().height);

        // In other thread types countDownView2 keeps whatever visibility it already has.
        if (getThreadType() == 0) {
            updateCountDown();
        }

        // Kiểm tra nội dung của message
        if (TextUtils.isEmpty(message.getText())) {
            // Nếu nội dung trống, ẩn contentView
            contentView.setVisibility(View.GONE);
        } else {
            // A pinned message with a non-empty file name shows that name instead of its text;
            // otherwise getTags decides between plain and tag-aware rendering.
            contentView.setVisibility(View.VISIBLE);
            // Nếu nội dung có giá trị, kiểm tra trạng thái của isPinned
            if (message.isPinned() && !TextUtils.isEmpty(message.getFileName())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setEmoticon(message.getFileName(), message.getPosition(), listener, longClickListener, message);
            } else {
                contentView.setVisibility(View.VISIBLE);
                // Nếu nội dung có giá trị, kiểm tra tags
                if (message.getTags() == null || message.getTags().isEmpty()) {
                    // Không có tag
                    contentView.setEmoticon(message.getText(), message.getPosition(), listener, longClickListener, message);
                } else {
                    // Có tag
                    contentView.setEmoticonWithTag(context, message.getText(), message.getPosition(), message, message.getTags(), onClickTag, listener, longClickListener);
                }
            }
        }
        // An image without a caption gets dpOne padding on all sides, unless it is in thread type
        // 1 with an expiry time set. Otherwise the bottom padding grows to dpTen.
        if (TextUtils.isEmpty(message.getText()) && (getThread().getThreadType() != 1 || message.getExpiredTime() <= 0)) {
            receivedBorder.setPadding(dpOne, dpOne, dpOne, dpOne);
        } else {
            receivedBorder.setPadding(dpOne, dpOne, dpOne, dpTen);
        }
    }

}
