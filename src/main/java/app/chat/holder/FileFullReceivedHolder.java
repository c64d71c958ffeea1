/*
 * Shows a received image message in one of two modes: a full-width square photo, or, in
 * extra-padding mode, a compact row with an attachment icon and a fixed image-message label. Each
 * constructor computes the photo width once from the screen's short side, and createView caches
 * the views. bind then resets the per-row state and picks a mode from hasExtraPadding, which is
 * fixed at construction.
 */
package app.chat.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

import app.image.ImageLoader;
import app.util3.LogHelper;

public class FileFullReceivedHolder extends BaseMessageRow {

    private static final String TAG = "FileFullReceivedHolder";

    private final ApplicationController applicationController;
    private ViewGroup.LayoutParams layoutParams;
    private RoundedImageView avatarView;
    private TextView fileNameView;
    private ImageView attachmentIcon;
    private boolean loaded;
    private View loadingView;

    private ChatMessage2 message;
    /**
     * Side of the square photo in pixels: the screen's short side minus the margin_more_content_10
     * dimension. For example, a 1080 px short side and a 20 px margin give 1020.
     */
    private final int imageWidth;

    public FileFullReceivedHolder(Context context) {
        applicationController = (ApplicationController) context.getApplicationContext();
        imageWidth = applicationController.getScreenShortSide() - context.getResources().getDimensionPixelOffset(R.dimen.margin_more_content_10);
        setContext(context);
    }

    /**
     * Same as the other constructor, but it also records the extra-padding flag that bind uses to
     * choose the compact mode.
     */
    public FileFullReceivedHolder(Context context, boolean extraPadding) {
        hasExtraPadding = extraPadding;
        applicationController = (ApplicationController) context.getApplicationContext();
        imageWidth = applicationController.getScreenShortSide() - context.getResources().getDimensionPixelOffset(R.dimen.margin_more_content_10);
        setContext(context);
    }

    @Override
    public void createView(ViewGroup parent, View target, int type, LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.holder_file_full_received, parent, false);
        findViews(convertView);
        avatarView = convertView.findViewById(R.id.message_detail_file_item_content);
        loadingView = convertView.findViewById(R.id.message_detail_file_loading);
        fileNameView = convertView.findViewById(R.id.message_detail_file_item_file_name);
        attachmentIcon = convertView.findViewById(R.id.message_detail_file_item_attachment);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object item) {
        message = (ChatMessage2) item;
        LogHelper.logDebug(TAG, "" + message.toString());
        bindItem(item);
        // Reset on each bind so a reused row does not carry over the previous message's value.
        loaded = false;

        // The loading indicator is hidden at the start of each bind, in both modes.
        loadingView.setVisibility(View.GONE);

        // In compact mode the photo view is hidden and replaced by the icon and label, so no image
        // is requested.
        if (hasExtraPadding) {
            attachmentIcon.setVisibility(View.VISIBLE);
            fileNameView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);

            fileNameView.setText(context.getString(R.string.image_message));
            attachmentIcon.setImageResource(R.drawable.ic_sendimage);
        } else {
            attachmentIcon.setVisibility(View.GONE);
            fileNameView.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            // The layout params object is edited in place to make the photo view a square of
            // imageWidth. ImageLoader is then asked to fill the view from the message's
            // attachments JSON.
            layoutParams = avatarView.getLayoutParams();
            LogHelper.logDebug(TAG, "width: " + imageWidth);
            layoutParams.width = layoutParams.height = imageWidth;
            ImageLoader.getInstance(getContext2()).
                    displayPhotoFullWidth(avatarView, message.getAttachmentsJson());
        }
    }
}
