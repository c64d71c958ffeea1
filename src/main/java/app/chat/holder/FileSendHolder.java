/*
 * Renders a sent file message: an icon and name, a formatted size, an optional caption and an
 * upload progress ring. createView inflates the layout, finds the views and prepares one progress
 * animator per holder; bind must follow it, since it uses those views. Each bind links the row to
 * MusicPlayerManager for positive positions. It then decides from the media JSON, the status and
 * the message's selected and animated flags whether the ring shows or animates. Last, it renders
 * the caption through the emoticon text view with a shared long-click listener.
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
import com.jalrolix.mocha.ui.textview.MiddleMultilineTextView;
import com.jalrolix.mocha35.R;

import app.callbacks.CodeListener;
import app.chat.MusicPlayerManager;
import app.helper.FileUtils;
import app.helper.MessageHelper;
import app.util3.AppUtils;
import app.util3.LogHelper;

public class FileSendHolder extends BaseMessageRow {

    private static final String TAG = "FileSendHolder";
    /**
     * Handed to contentView.setEmoticon and setEmoticonWithTag; not used elsewhere in this holder.
     */
    private final CodeListener listener;
    private final ApplicationController appController;
    private RoundedImageView fileImageView;
    private View loadingView;
    private MiddleMultilineTextView fileNameView;
    private TextView fileSizeView;
    private ChatMessage2 message;
    private DonutProgress progressFirst;
    private DonutProgress progressSecond;
    private AnimatorSet progressAnimator;
    private EmoTagTextViewListChat contentView;

    public FileSendHolder(Context context, CodeListener listener) {
        this.listener = listener;
        setContext(context);
        // Casts the given context itself, not its application context, so callers must pass the
        // ApplicationController instance.
        appController = (ApplicationController) context;
    }

    @Override
    public void createView(ViewGroup parent, View view, int position, LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.holder_file_send, parent, false);
        findViews(convertView);
        fileImageView = convertView.findViewById(R.id.message_detail_file_item_content);
        loadingView = convertView.findViewById(R.id.message_detail_file_loading);
        fileNameView = convertView.findViewById(R.id.message_file_name);
        fileSizeView = convertView.findViewById(R.id.message_file_size);
        progressFirst = convertView.findViewById(R.id.progress_bar_first);
        progressSecond = convertView.findViewById(R.id.progress_bar_second);
        contentView = convertView.findViewById(R.id.message_text_content);
        // One animator per holder, loaded once here and aimed at progressFirst; bind only starts
        // it.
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
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        };
        bindItem(data);

        fileNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        fileSizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 3));
        LogHelper.logDebug(TAG, TAG + "-" + message.getPosition() + " " + message.getStatus());

        // Only positive getPosition values are registered with MusicPlayerManager, and a player is
        // created there if none exists yet.
        if (message.getPosition() > 0) {
            MusicPlayerManager.bindView(message.getPosition(), getItemView());
            if (MusicPlayerManager.getCurrentPlayer() == null) {
                MusicPlayerManager.initPlayer();
            }
        }

        AppUtils.setFileIcon(message.getReadFlag(), fileImageView);
        // Because && binds tighter than ||, the ring is hidden when getMediaJson is non-empty or
        // the status is neither 6 nor 7. Example: empty JSON with status 6 and isSelected false
        // shows the ring. The same with isSelected true touches no view, so loadingView keeps
        // whatever state it had.
        if (!TextUtils.isEmpty(message.getMediaJson()) || message.getStatus() != 6 && message.getStatus() != 7) {
            LogHelper.logVerbose(TAG, "isPlaying: " + message.isSelected());
            loadingView.setVisibility(View.GONE);
        } else if (!message.isSelected()) {
            loadingView.setVisibility(View.VISIBLE);
            // isAnimated is stored on the message, so the fill animation plays once per message; a
            // later rebind, such as after scrolling, jumps progressFirst straight to 30.
            if (!message.isAnimated()) {
                message.setAnimated(true);
                progressAnimator.start();
            } else {
                progressFirst.setProgress(30);
            }
            progressFirst.setVisibility(View.VISIBLE);
            progressSecond.setVisibility(View.GONE);
        }
        // getReadFlag supplies both the icon choice above and the shown file name, and
        // getSortOrder is formatted as the size.
        fileNameView.setText(message.getReadFlag());
        fileSizeView.setText(FileUtils.formatFileSize(message.getSortOrder()));

        // Kiểm tra nội dung của message
        if (TextUtils.isEmpty(message.getText())) {
            // Nếu nội dung trống, ẩn contentView
            contentView.setVisibility(View.GONE);
        } else {
            // A pinned message with a non-empty file name shows that name in place of its text;
            // otherwise the text is rendered plain or tag-aware depending on getTags.
            contentView.setVisibility(View.VISIBLE);
            // Nếu nội dung có giá trị, kiểm tra trạng thái của isPinned
            if (message.isPinned() && !TextUtils.isEmpty(message.getFileName())) {
                // In the pinned branch contentView stays VISIBLE and shows the file name text.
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
    }
}
