/*
 * Renders an outgoing video message. It shows a thumbnail from a local file or a remote source,
 * the size in megabytes, the duration, a play icon or loading state, and an optional caption. The
 * size is getSortOrder() cast to double and divided by 1024 twice, so 1572864 gives 1.5 rather
 * than the 1 that integer division would give. bind also sets the bubble's bottom padding from the
 * caption and the thread's expiry setting.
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

import app.callbacks.CodeListener;
import app.helper.MessageHelper;
import app.helper.TimeUtils;
import app.image.ImageLoader;
import app.util3.LogHelper;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ProgressWheel;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.textview.EmoTagTextViewListChat;
import com.jalrolix.mocha35.R;

public class ShareVideoSendHolder extends BaseMessageRow {
    private static final String logTag = "ShareVideoSendHolder";
    private RoundedImageView thumbnail;
    private View loadingLayout;
    private TextView fileName;
    private ImageView attachmentIcon;
    private ImageView playIcon;
    private ProgressWheel progressWheel;
    private ProgressLoading progress;
    private TextView sizeText;
    private TextView durationText;
    private ChatMessage2 video;
    private EmoTagTextViewListChat textContent;
    /**
     * Passed to every setEmoticon and setEmoticonWithTag call on the caption.
     */
    private final CodeListener codeListener;

    public ShareVideoSendHolder(Context context, CodeListener listener) {
        setContext(context);
        this.codeListener = listener;
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int type, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_share_video_send, parent, false);
        findViews(view);

        thumbnail = view.findViewById(R.id.message_detail_file_item_content);
        loadingLayout = view.findViewById(R.id.message_detail_file_loading);
        fileName = view.findViewById(R.id.message_detail_file_item_file_name);
        attachmentIcon = view.findViewById(R.id.message_detail_file_item_attachment);
        playIcon = view.findViewById(R.id.img_play_video);
        progressWheel = view.findViewById(R.id.progress_loading);
        // The wheel is hidden once at creation and bind never shows it; progress carries the
        // loading state instead.
        progressWheel.setVisibility(View.GONE);
        progress = view.findViewById(R.id.progress);
        sizeText = view.findViewById(R.id.txt_media_size);
        durationText = view.findViewById(R.id.txt_media_duration);
        textContent = view.findViewById(R.id.message_text_content);
        view.setTag(this);
        setItemView(view);
    }

    @Override
    public void bind(Object data) {
        // Built before video is assigned, which works because the handler reads the field only
        // when pressed. Returning false leaves the long press unconsumed.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getListener() != null) {
                    getListener().onLike(video);
                }
                return false;
            }
        };

        video = (ChatMessage2) data;
        bindItem(data);

        fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        LogHelper.logDebug(logTag, logTag + "-" + video.getPosition() + " " + video.getStatus());
        // With no local path, the thumbnail comes from getStickerItemsText(); otherwise it is
        // drawn from the video file at getFilePath2().
        if (video.getFilePath2() == null) {
            ImageLoader.getInstance(getContext()).displayImage(
                    video.getStickerItemsText(), thumbnail, true);
        } else {
            LogHelper.logVerbose(logTag, "video uri" + video.getFilePath2());
            ImageLoader.getInstance(getContext()).displayVideoThumbnail(
                    video.getFilePath2(), thumbnail);
        }
        thumbnail.setVisibility(View.VISIBLE);
        attachmentIcon.setVisibility(View.GONE);
        fileName.setVisibility(View.GONE);
        // show size
        sizeText.setText(String.format(getContext().getString(R.string.file_size_in_mb),
                ((double) video.getSortOrder() / 1024 / 1024)));
        // getFileSize() is the value formatted as the duration.
        durationText.setText(TimeUtils.formatDuration(video.getFileSize()));
        LogHelper.logDebug(logTag, video.getPosition() + " " + video.getStatus());
        // statuses 6 and 7 show the loading state
        if (video.getStatus() == 6 || video.getStatus() == 7) {
            // The loading state hides the play icon, so only one of the two shows.
            loadingLayout.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }

        // An empty or null text hides the caption; a non-empty tag list switches drawing to
        // setEmoticonWithTag.
        if (TextUtils.isEmpty(video.getText())) {
            textContent.setVisibility(View.GONE);
        } else {
            textContent.setVisibility(View.VISIBLE);
            // In the pinned case the caption view stays visible and shows the file name.
            if (video.isPinned()&& !TextUtils.isEmpty(video.getFileName())) {
                textContent.setVisibility(View.VISIBLE);
                textContent.setEmoticon(video.getFileName(), video.getPosition(),
                        codeListener,longClickListener, video);
            } else {
                textContent.setVisibility(View.VISIBLE);
                if(video.getTags()!=null && !video.getTags().isEmpty()){
                    textContent.setEmoticonWithTag(context, video.getText(), video.getPosition(), video, video.getTags(), onClickTag, codeListener,longClickListener);
                }else {
                    textContent.setEmoticon(video.getText(), video.getPosition(),
                            codeListener,longClickListener, video);
                }
            }
        }
        // thread type 1: single chat
        if(!TextUtils.isEmpty(video.getText()) || (getThread().getThreadType() == 1 && video.getExpiredTime()>0)){
            // getThread() must return a thread here. The bottom padding grows to dpTen when a
            // caption shows, or when a single chat has an expiry time above zero. For example, no
            // caption, thread type 1 and expiry 30 still gets dpTen, while a thread of another
            // type with no caption gets dpOne on every side.
            receivedBorder.setPadding(dpOne, dpOne, dpOne, dpTen);
        } else {
            receivedBorder.setPadding(dpOne, dpOne, dpOne, dpOne);
        }
    }
}
