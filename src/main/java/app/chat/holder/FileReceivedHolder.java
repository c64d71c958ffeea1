/*
 * Renders an incoming file message as a chat row. createView inflates the layout and caches its
 * child views in fields, and bind fills those fields for each message, so bind must follow
 * createView. bind picks a loading indicator, a download button or neither from the message
 * status. It then shows the name and formatted size, and the optional caption with emoticon and
 * tag handling. Long-press, download and tag actions go to the base class listener or to the
 * CodeListener given to the constructor.
 */
package app.chat.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrolix.mocha.app.ApplicationController;
import app.callbacks.CodeListener;
import app.helper.FileUtils;
import app.util3.AppUtils;
import app.util3.LogHelper;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundRelativeLayout;
import com.jalrolix.mocha.ui.textview.EmoTagTextViewListChat;
import com.jalrolix.mocha.ui.textview.MiddleMultilineTextView;
import app.helper.MessageHelper;
import com.jalrolix.mocha35.R;

public class FileReceivedHolder extends BaseMessageRow {
    private static final String logTag = "FileReceivedHolder";
    private ApplicationController applicationController;
    private MiddleMultilineTextView fileName;
    private TextView fileSize;
    private RoundedImageView fileThumbnail;
    private RoundRelativeLayout loadingLayout;
    private ProgressLoading loadingProgress;
    private ImageButton downloadButton;
    private ChatMessage2 fileMessage;
    private ThreadModel thread;
    private EmoTagTextViewListChat textContent;
    private CodeListener codeListener;

    /**
     * Sets only the padding flag, the CodeListener and the context.
     */
    public FileReceivedHolder(Context context, CodeListener listener,
                              boolean hasExtraPadding) {
        this.hasExtraPadding = hasExtraPadding;
        this.codeListener = listener;
        setContext(context);
    }

    /**
     * The context must be the ApplicationController instance, or the cast throws
     * ClassCastException.
     */
    public FileReceivedHolder(Context context, CodeListener listener,ThreadModel thread) {
        this.thread = thread;
        this.codeListener = listener;
        setContext(context);
        applicationController = (ApplicationController) context;
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int type, LayoutInflater inflater) {
        // Inflated with attachToRoot false, so the parent only supplies layout params; setItemView
        // hands the row view to the base class.
        View view = inflater.inflate(R.layout.holder_file_received, parent, false);
        findViews(view);

        fileThumbnail = view.findViewById(R.id.message_detail_file_item_content);
        loadingLayout = view.findViewById(R.id.message_detail_file_loading);
        loadingProgress = view.findViewById(R.id.message_detail_file_loading_progress);
        fileName = view.findViewById(R.id.message_file_name);
        fileSize = view.findViewById(R.id.message_file_size);
        downloadButton = view.findViewById(R.id.message_file_download);
        textContent = view.findViewById(R.id.message_text_content);

        // Stores this holder on the view so code holding only the view can reach it.
        view.setTag(this);
        setItemView(view);
    }


    @Override
    public void bind(Object data) {
        fileMessage = (ChatMessage2) data;
        bindItem(data);
        //set long click text
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getListener() != null) {
                    getListener().onLike(fileMessage);
                }
                return false;
            }
        };

        // The MessageHelper sizes are applied as pixels, so COMPLEX_UNIT_PX keeps Android from
        // scaling them again as sp.
        fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        fileSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 3));
        LogHelper.logDebug(logTag, "setElemnts: " + fileMessage.getStatus());
        // getReadFlag() supplies the value that picks the icon and, further down, the displayed
        // name.
        AppUtils.setFileIcon(fileMessage.getReadFlag(), fileThumbnail);
        // status 6 shows the loading state, status 5 offers the download button
        if (fileMessage.getStatus() == 6) {
            downloadButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            int bgColor = ContextCompat.getColor(context, R.color.bg_color_loading_holder);
            loadingLayout.setBackgroundColorAndPress(bgColor,0);
        } else if (fileMessage.getStatus() == 5) {
            loadingLayout.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            // Any other status hides all three, so the row shows only the icon, name and size.
            loadingLayout.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        }
        fileName.setText(fileMessage.getReadFlag());
        // getSortOrder() is the value formatted as the size.
        fileSize.setText(FileUtils.formatFileSize(fileMessage.getSortOrder()));

        // Set again on every bind, so a reused row acts on the message it currently shows.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onToggle(fileMessage, true);
            }
        });
        // An empty or null text hides the caption. Otherwise the pinned case, the tag list or
        // plain emoticon text decides what is drawn.
        if (TextUtils.isEmpty(fileMessage.getText())) {
            textContent.setVisibility(View.GONE);
        } else {
            textContent.setVisibility(View.VISIBLE);
            // In the pinned case the view stays VISIBLE and shows the file name.
            if (fileMessage.isPinned()&& !TextUtils.isEmpty(fileMessage.getFileName())) {
                textContent.setVisibility(View.VISIBLE);
                textContent.setEmoticon(fileMessage.getFileName(), fileMessage.getPosition(),
                        codeListener,longClickListener, fileMessage);
            } else {
                textContent.setVisibility(View.VISIBLE);
                // Tags are used only when the list is non-null and non-empty, and taps on them go
                // to onClickTag.
                if(fileMessage.getTags()!=null && !fileMessage.getTags().isEmpty()){
                    textContent.setEmoticonWithTag(context, fileMessage.getText(), fileMessage.getPosition(), fileMessage, fileMessage.getTags(), onClickTag, codeListener,longClickListener);
                }else {
                    textContent.setEmoticon(fileMessage.getText(), fileMessage.getPosition(),
                            codeListener,longClickListener, fileMessage);
                }
            }
        }
    }
}
