/*
 * Builds a fixed list of image sources once, in the constructor, from a replied-to message, and
 * shows each source as a centre-cropped image of fixed height. For a group image reply each
 * attachment adds at most one source; for any other reply the message adds one. A local path is
 * used only for the sender and only when the file still exists; otherwise the URL is used, and an
 * item with neither is dropped. The list never changes afterwards, so the count is fixed.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.ArrayList;

import app.call.model.CallMessageHandler.ChatEventType;
import app.chat.message.MediaAttachment;
import app.chat.message.ReplyMessage;

/**
 * The images of a replied-to image message, shown in the reply preview of a chat row. A single
 * image reply shows its file (or link); a group image reply shows each attachment. The sender's
 * own copy on disk is preferred over the server link. A tap on any image goes to the listener.
 */
public class ReplyImageAdapter extends RecyclerView.Adapter<ReplyImageAdapter.ImageHolder> {
    private final Context context;
    private final ArrayList<String> sources = new ArrayList<>();
    private final View.OnClickListener listener;

    public ReplyImageAdapter(Context context, ReplyMessage replyMessage, boolean isMessSender,
                             ChatEventType subType, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Only the group_image subtype reads attachments; every other subtype reads the single
        // file path and link on the reply.
        if (subType == ChatEventType.group_image) {
            for (MediaAttachment attachment : replyMessage.getAttachments()) {
                // A receiver passes a null path, so for them the server URL is always chosen.
                addSource(isMessSender ? attachment.getLocalPath() : null, attachment.getMediaUrl());
            }
        } else {
            addSource(isMessSender ? replyMessage.getFilePath() : null, replyMessage.getLink());
        }
    }

    private void addSource(String localPath, String url) {
        // Example: the sender with an existing file gets the path; if that file was deleted, the
        // URL is used; with both empty nothing is added, so the count can be lower than the number
        // of attachments.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            sources.add(localPath);
        } else if (!TextUtils.isEmpty(url)) {
            sources.add(url);
        }
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // getDimensionPixelOffset gives the dimension in whole pixels; the width fills the parent
        // and the height is fixed.
        int size = context.getResources().getDimensionPixelOffset(R.dimen.height_reply_image);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        String source = sources.get(position);
        // Local paths are absolute and start with "/", so they load as a File; anything else goes
        // to Glide as a URL string.
        if (source.startsWith("/")) {
            Glide.with(context).load(new File(source)).into(holder.imageView);
        } else {
            Glide.with(context).load(source).into(holder.imageView);
        }
        // Every image shares one listener, so a tap does not tell the listener which image was
        // touched beyond the clicked view.
        holder.imageView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
