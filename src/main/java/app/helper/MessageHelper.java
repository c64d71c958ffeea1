/*
 * Supports the chat screen: it decides which long-press actions a message offers, binds reply
 * quotes and reply previews into row views, opens or downloads file and video attachments, and
 * turns share intents and vCards into unsent messages. It also shrinks, rotates and re-encodes
 * images as JPEG, works out aspect-ratio strings, and picks text sizes from the font setting.
 * buildMenuItems draws on the private canForward, canBlockForward, canRestore and canPin checks,
 * the resize methods share calculateInSampleSize, and vCard parsing relies on filterDigits and
 * decodeQuotedPrintable. Nearly everything is static; the one instance path is fetchLinkMetadata,
 * which keeps the app and the message in fields until the OpenGraph parser calls onPostResponse.
 */
package app.helper;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.kedia.ogparser.OpenGraphCallback;
import com.kedia.ogparser.OpenGraphParser;
import com.kedia.ogparser.OpenGraphResult;
import com.plattysoft.leonids.ParticleSystem;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.VideoMochaActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha35.R;
import app.adapter.ReplyImageAdapter;
import app.callbacks.ChatItemListener;
import app.chat.message.MediaAttachment;
import app.chat.message.ReplyMessage;
import constants.MessageEnums;
import app.message.MessageManager;
import app.message.NotificationSettings;
import app.call.model.CallMessageHandler.ChatEventType;
import app.security.PinHasher;
import app.util3.LogHelper;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements OpenGraphCallback so that one instance can receive the parse result started by its
 * own fetchLinkMetadata call.
 */
public class MessageHelper implements OpenGraphCallback {
    /**
     * Set by fetchLinkMetadata and read by onPostResponse; calling fetchLinkMetadata again on the
     * same instance replaces both before an earlier response arrives.
     */
    private ApplicationController controller;
    private ChatMessage2 message;

    /**
     * Decides whether the forward action with code 250 is offered. It only applies when type is 1
     * and the thread reports special status; otherwise it returns false at once. Within that,
     * text, shared contact, voice sticker and location always qualify. Image, voicemail,
     * watch_video and shareVideo qualify unless the status is 6 or 2. A file qualifies only when
     * it has a stored path and its status is neither of those. buildMenuItems consults this only
     * after canForward has returned false.
     */
    private static boolean canBlockForward(ChatMessage2 message, ThreadModel threadMessage, int type) {
        boolean canForward = false;
        boolean isSpecial = type == 1 && threadMessage != null && threadMessage.isSpecialStatus();
        if (!isSpecial) {
            return false;
        }
        MessageEnums.MessageType mType = message.getMessageType();
        if (mType == MessageEnums.MessageType.file && !TextUtils.isEmpty(message.getStickerItemsText()) && message.getStatus() != 6 && message.getStatus() != 2) {
            canForward = true;
        } else if (mType == MessageEnums.MessageType.image || mType == MessageEnums.MessageType.voicemail
                || mType == MessageEnums.MessageType.watch_video || mType == MessageEnums.MessageType.shareVideo) {
            canForward = true;
            if (message.getStatus() == 6 || message.getStatus() == 2) {
                canForward = false;
            }
        } else if (mType == MessageEnums.MessageType.text || mType == MessageEnums.MessageType.shareContact
                || mType == MessageEnums.MessageType.voiceSticker || mType == MessageEnums.MessageType.shareLocation) {
            canForward = true;
        }
        return canForward;
    }

    /**
     * Decides whether the ordinary forward action (code 140) is offered. Broadcast threads (type
     * 3) and restore messages never qualify. It accepts group_image where canBlockForward does
     * not, and it leaves out shareVideo, which canBlockForward accepts. The status rules for media
     * and files match canBlockForward: status 6 or 2 blocks forwarding.
     */
    private static boolean canForward(ChatMessage2 message, ThreadModel threadMessage, int type) {
        boolean canForward = false;
        boolean isBroadCast = type == 3;
        if (isBroadCast) {
            return false;
        }
        MessageEnums.MessageType mType = message.getMessageType();
        if (mType == MessageEnums.MessageType.restore) {
            return false;
        } else {
            // threadMessage is only dereferenced when type is 0, so callers of other thread types
            // reach the type checks even with a null thread.
            boolean isJoined = type == 0 && threadMessage.isJoinedPendingSend();
            if (isJoined) {
                return false;
            }
        }
        if (mType == MessageEnums.MessageType.file && !TextUtils.isEmpty(message.getStickerItemsText()) && message.getStatus() != 6 && message.getStatus() != 2) {
            canForward = true;
        } else if (mType == MessageEnums.MessageType.image || mType == MessageEnums.MessageType.group_image || mType == MessageEnums.MessageType.voicemail
                || mType == MessageEnums.MessageType.watch_video) {
            canForward = true;
            if (message.getStatus() == 6 || message.getStatus() == 2) {
                canForward = false;
            }
        } else if (mType == MessageEnums.MessageType.text || mType == MessageEnums.MessageType.shareContact
                || mType == MessageEnums.MessageType.voiceSticker || mType == MessageEnums.MessageType.shareLocation) {
            canForward = true;
        }
        return canForward;
    }

    /**
     * Returns true only for the user's own sent messages whose type is in the list below and whose
     * status is SENT, DELIVERED, SEEN or FAILED. Thread types 2, 3 and 4, restore messages and a
     * read count of 2 all give false. Example: a received text in a type 1 thread fails the
     * direction check, so the result is false whatever its status.
     */
    public static boolean canRestore(ChatMessage2 message, int type) {
        if (message.getMessageType() == MessageEnums.MessageType.restore) {
            return false;
        }
        if (type == 2 || type == 3 || type == 4) {
            return false;
        }
        boolean hide;
        if (message.getReadCount() == 2) {
            return false;
        }
        boolean isMyMessage = message.getThreadType() == MessageEnums.MessageDirection.send;
        MessageEnums.MessageType mType = message.getMessageType();

        boolean possibleMsg = mType == MessageEnums.MessageType.text
                || mType == MessageEnums.MessageType.shareContact
                || mType == MessageEnums.MessageType.voiceSticker
                || mType == MessageEnums.MessageType.shareLocation
                || mType == MessageEnums.MessageType.image
                || mType == MessageEnums.MessageType.group_image
                || mType == MessageEnums.MessageType.shareVideo
                || mType == MessageEnums.MessageType.voicemail
                || mType == MessageEnums.MessageType.file;

        boolean possibleStatus = message.getStatus() == MessageManager.ChatStatus.SENT
                || message.getStatus() == MessageManager.ChatStatus.DELIVERED
                || message.getStatus() == MessageManager.ChatStatus.SEEN
                || message.getStatus() == MessageManager.ChatStatus.FAILED;

        hide = isMyMessage && possibleMsg && possibleStatus;

        return hide;
    }

    /**
     * Only text messages can be pinned, and only in type 1 threads, when the thread reports admin
     * rights or setting2 is on. The thread is read only for text messages, so other message types
     * never touch it.
     */
    private static boolean canPin(ChatMessage2 message, ThreadModel threadMessage, int type) {
        boolean pin = false;
        if (message.getMessageType() == MessageEnums.MessageType.text) {
            if (!threadMessage.isAdmin() && !threadMessage.isSetting2Enabled())
                return false;
            pin = type == 1;
        }
        return pin;
    }

    /**
     * An empty path means the file is not on the device yet. Below API 33 without
     * WRITE_EXTERNAL_STORAGE it requests the permission with request code 17. Otherwise it creates
     * the cache directory and asks the timer manager to download the message. A present path is
     * opened in another app through ACTION_VIEW, with the MIME type chosen from the extension of
     * fileName.
     */
    private static void openFile(ChatMessage2 message, BaseSlidingFragmentActivity activity, String filePath, boolean isImage, String fileName) {
        if (TextUtils.isEmpty(filePath)) {
            if (Build.VERSION.SDK_INT < 33 && !PermissionUtils.hasPermission(ApplicationController.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.requestPermissionWithSettings(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 17);
            } else {
                ApplicationController.getInstance().createCacheDir();
                ApplicationController.getInstance().getTimerManager().startDownload(message);
            }
        } else {
            try {
                // A path shorter than 3 characters is rejected with the generic error toast
                // instead of building an intent.
                if (filePath == null || filePath.length() < 3) {
                    LogHelper.logError("MessageHelper", "filePath error" + filePath);
                    activity.showToastOnUi(R.string.e601_error_but_undefined);
                    return;
                }
                Intent intent = new Intent();
                File file = new File(filePath);
                ApplicationController mApp = (ApplicationController) activity.getApplicationContext();
                Uri fileUri = FileUtils.getFileUri(mApp, file);
                // Images use the image wildcard type; other files are matched by lower-cased
                // extension against the Office and PDF types, and any other extension is sent as
                // plain text.
                if (isImage) {// anh
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(fileUri, "image/*");
                } else {// file khac.
                    intent = new Intent(Intent.ACTION_VIEW);
                    String file_extension = FileUtils.getFileExtension(fileName);
                    if ("doc".equals(file_extension)) {
                        intent.setDataAndType(fileUri, "application/msword");
                    } else if ("docx".equals(file_extension)) {
                        intent.setDataAndType(fileUri,
                                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    } else if ("xls".equals(file_extension)) {
                        intent.setDataAndType(fileUri, "application/vnd.ms-excel");
                    } else if ("xlsx".equals(file_extension)) {
                        intent.setDataAndType(fileUri,
                                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    } else if ("ppt".equals(file_extension)) {
                        intent.setDataAndType(fileUri, "application/vnd.ms-powerpoint");
                    } else if ("pptx".equals(file_extension)) {
                        intent.setDataAndType(fileUri,
                                "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                    } else if ("pdf".equals(file_extension)) {
                        intent.setDataAndType(fileUri, "application/pdf");
                    } else {
                        intent.setDataAndType(fileUri, "text/plain");
                    }
                }
                // The read-URI grant lets the receiving app open the URI from FileUtils when
                // ConnectivityUtils says the platform needs it.
                if (ConnectivityUtils.needsUriPermission()) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // NO_HISTORY keeps the external viewer out of the back stack, so returning leaves
                // the chat visible. When no app handles the intent, the catch shows the
                // not-supported toast.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent);
            } catch (Exception e) {
                LogHelper.logInfo("MessageHelper", "Exception", e);
                activity.showToastOnUi(R.string.e666_not_support_function);
            }
        }
    }

    /**
     * Stores the ratio string from getImageRatio through setFilePath. For example, a 3000×4000
     * photo with no rotation tag gives "0.75".
     */
    public static void setImageRatio(ChatMessage2 message, String path) {
        message.setFilePath(MessageHelper.getImageRatio(path));
    }

    /**
     * Scales the drawable idImage to a square of the margin_more_content_15 dimension and fires a
     * single burst of 20 particles from anchor. The particles live for 500 ms at speeds between
     * 0.1 and 0.25. idImage must resolve to a BitmapDrawable, or the cast fails.
     */
    public static void showExplosion(BaseSlidingFragmentActivity activity, View anchor, int idImage) {
        final int sizeItemEl = activity.getResources().getDimensionPixelOffset(R.dimen.margin_more_content_15);
        Bitmap b = ((BitmapDrawable) activity.getResources().getDrawable(idImage)).getBitmap();
        Drawable d = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(b, sizeItemEl, sizeItemEl, true));
        new ParticleSystem(activity, 20, d, 500)
                .setSpeedRange(0.1f, 0.25f)
                .oneShot(anchor, 20);
    }

    /**
     * Keeps only the digits 0 to 9, and '+' when allowPlus is set, wherever they appear. It walks
     * backwards so that deleteCharAt never shifts characters not yet visited. Example: "+84 (912)
     * 345" with allowPlus gives "+84912345".
     */
    private static String filterDigits(String s, boolean allowPlus) {
        StringBuilder builder = new StringBuilder(s);
        String allow = "0123456789";
        if (allowPlus) {
            allow += "+";
        }
        int ch_len = 1;
        for (int i = builder.length() - 1; i >= 0; i--) {
            String char_at = builder.substring(i, i + ch_len);
            if (!allow.contains(char_at)) {
                builder.deleteCharAt(i);
            }
        }
        return builder.toString();
    }

    /**
     * Works from outWidth and outHeight, so options must come from an inJustDecodeBounds pass. It
     * returns 1 when either requested side is zero or negative, or when the image already fits.
     * Example: 4000×3000 requested at 1280×960 gives both ratios as round(3.125)=3; 12,000,000/9
     * is about 1.33M, under the 2,457,600 cap, so the result is 3. The result is not forced to a
     * power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory allocated to our
            // App, so we check that it fits in some max total pixel size.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down
            // further.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Grows the sample size until the sampled pixel count is at most twice the requested
            // area. Example: an 8000×1000 panorama requested at 800×800 starts at min(1,10)=1. The
            // cap is 1,280,000; 8M and then 2M exceed it, and at 3 the count is about 889K, so the
            // result is 3.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;

            }
        }
        return inSampleSize;
    }

    /**
     * Sent messages, and any message that already has a stored path, go through openFile, with
     * getStickerItemsText as the path and getReadFlag as the file name for the MIME choice. A sent
     * message with an empty path lands in openFile's download branch. Received messages without a
     * path download only at status 5; other statuses are just logged.
     */
    public static void checkDownloadOrOpenFile(ApplicationController app, BaseSlidingFragmentActivity activity, ChatMessage2 message) {
        if (message.getThreadType() == MessageEnums.MessageDirection.send || !TextUtils.isEmpty(message.getStickerItemsText())) {
            openFile(message, activity, message.getStickerItemsText(), false, message.getReadFlag());
        } else {
            if (message.getStatus() == 5) {
                if (Build.VERSION.SDK_INT < 33 && !PermissionUtils.hasPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtils.requestPermissionWithSettings(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 17);
                } else {
                    app.createCacheDir();
                    app.getTimerManager().startDownload(message);
                }
            } else
                LogHelper.logDebug("MessageHelper", "checkDownloadOrOpenFile: " + message.toString());
        }
    }

    /**
     * Status 6 counts as still loading and does nothing. Otherwise the video screen opens with
     * getGroupType as "thread_id" and getPosition as "id".
     */
    public static void checkDownloadOrOpenVideo(ApplicationController app, BaseSlidingFragmentActivity activity, ChatMessage2 message) {
        if (message.getStatus() == 6) {
            LogHelper.logDebug("MessageHelper", "checkDownloadOrOpenVideo: loading ");
        } else {
            Intent intent = new Intent(activity, VideoMochaActivity.class);
            intent.putExtra("thread_id", message.getGroupType());
            intent.putExtra("id", message.getPosition());
            activity.startActivity(intent);
        }
    }

    /**
     * Returns null for an empty path or a missing file. Files over 307,200 bytes (300 KB) are
     * resized into .cpthumbs using the HD setting. When that resize returns null, the code falls
     * through to a plain copy of the original into baseDir/.cpthumbs/fileName, the same as for
     * smaller files.
     */
    public static File getThumbFile(String filePath, String fileName, Context context) {
        // todo get file anh thumb, neu file > 300kb thi resize lai
        if (TextUtils.isEmpty(filePath)) return null;
        File f = new File(filePath);
        if (f.exists()) {
            long length_file = f.length();
            if (length_file > 307200L) {
                // anh ban dau > 300kb thi phai resize
                String resultPath = resizeAndSaveImage(filePath, "/.cpthumbs", fileName, NotificationSettings.getInstance(context).isImageHd());
                if (resultPath != null) {
                    return new File(resultPath);
                }
            }
            String thumbDir = AppConstants.StoragePaths.baseDir + "/.cpthumbs";
            return FileUtils.copyFile(filePath, thumbDir + "/" + fileName);
        }
        return null;
    }

    /**
     * Decodes twice, first for bounds and then for pixels, so the stream must support reset. When
     * reset throws, the error is only logged and the second decode reads from wherever the first
     * one stopped. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and the sample size is
     * computed for a reqSize×reqSize square.
     */
    public static Bitmap decodeSampledStream(InputStream is, int reqSize) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            is.reset();
        } catch (Exception e) {
            LogHelper.logInfo("MessageHelper", "Exception", e);
        }
        // Calculate inSampleSize
        options.inSampleSize = MessageHelper.calculateInSampleSize(options, reqSize, reqSize);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(is, null, options);
    }

    /**
     * Each '=' must be followed by two hex digits that form one byte, so "=41" becomes (4<<4)+1 =
     * 65. Every other byte is copied as is. A truncated escape at the end, such as a final "=" or
     * "=4", overruns the array; that is caught, and the method returns null. Soft line breaks are
     * joined by the caller before this runs.
     */
    private static byte[] decodeQuotedPrintable(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i];
            if (b == '=') {
                try {
                    int u = Character.digit((char) bytes[++i], 16);
                    int l = Character.digit((char) bytes[++i], 16);
                    buffer.write((char) ((u << 4) + l));
                } catch (Exception e) {
                    LogHelper.logInfo("MessageHelper", "Exception", e);
                    return null;
                }
            } else {
                buffer.write(b);
            }
        }
        return buffer.toByteArray();
    }

    /**
     * Does nothing when quoteMember is empty. This quote style shows the reply icon and hides the
     * left line, the reverse of bindReplyPreview. With attachments, the first one's thumbnail is
     * shown, and an empty body becomes the "image message" string. Without attachments, both image
     * views are hidden and only the body is shown.
     */
    public static void bindReplyMessage(final ApplicationController application, View rowView, String quoteMember, String quoteBody, ArrayList<MediaAttachment> attachments, ThreadModel thread) {
        if (TextUtils.isEmpty(quoteMember)) return;
        EllipsisTextView tvReplyContent = rowView.findViewById(R.id.message_reply_content);
        EllipsisTextView tvReplyName = rowView.findViewById(R.id.message_reply_name);
        View leftLine = rowView.findViewById(R.id.message_reply_left_line);
        ImageView icReply = rowView.findViewById(R.id.message_reply_ic_reply);
        ImageView ivThumbReply = rowView.findViewById(R.id.ivThumbReply);
        ImageView ivMsgImage = rowView.findViewById(R.id.ivMsgImage);

        leftLine.setVisibility(View.GONE);
        icReply.setVisibility(View.VISIBLE);

        if (attachments != null && attachments.size() > 0) {
            if (TextUtils.isEmpty(quoteBody)) {
                tvReplyContent.setText(application.getResources().getString(R.string.image_message));
            } else {
                tvReplyContent.setEmoticon(application, quoteBody, TextUtils.isEmpty(quoteBody) ? tvReplyContent.getTextId() : quoteBody.hashCode(), quoteBody);
            }

            ivMsgImage.setVisibility(View.VISIBLE);
            ivThumbReply.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(attachments.get(0).getFilePath()) && new File("file://" + attachments.get(0).getFilePath()).exists()) {
                attachments.get(0).setFilePath("file://" + attachments.get(0).getFilePath());
            }

            // An empty local path loads the image domain plus the media URL; otherwise the local
            // file is loaded. A SimpleTarget is used so the drawable is set on ivThumbReply by
            // hand.
            Glide.with(application)
                    .load(TextUtils.isEmpty(attachments.get(0).getFilePath()) ? DomainConfig.getInstance(application).getImageDomainV1() + attachments.get(0).getMediaUrl() : Uri.fromFile(new File(attachments.get(0).getFilePath())))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_images_default)
                            .error(R.drawable.ic_images_default)
                            .fitCenter()).into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    ivThumbReply.setImageDrawable(resource);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // A failed load, including a deleted local file, retries the
                                    // remote URL straight into ivThumbReply with the same
                                    // placeholder and error image.
                                    super.onLoadFailed(errorDrawable);
                                    // loadImageOnline
                                    LogHelper.logVerbose("MessageHelper", "loadThumbReplyImage ảnh đã bị xóa, load online");
                                    Glide.with(application).load(DomainConfig.getInstance(application).getImageDomainV1() + attachments.get(0).getMediaUrl())
                                            .apply(new RequestOptions()
                                                    .placeholder(R.drawable.ic_images_default)
                                                    .error(R.drawable.ic_images_default)
                                                    .fitCenter())
                                            .into(ivThumbReply);
                                }
                            });
        } else {
            ivMsgImage.setVisibility(View.GONE);
            ivThumbReply.setVisibility(View.GONE);

            tvReplyContent.setEmoticon(application, quoteBody, TextUtils.isEmpty(quoteBody) ? tvReplyContent.getTextId() : quoteBody.hashCode(), quoteBody);
        }

        String textName;
        // Name lookup order: the user's own name for their own number, then a saved contact. After
        // that, a type 0 thread uses the message manager's name-or-number lookup, and other
        // threads use the chat room alias, falling back to the raw number.
        if (quoteMember.equals(application.getAccountManager().getUserNumber())) {
            textName = application.getAccountManager().getUserName();
        } else {
            Contact contact = application.getContactManager().getContactByNumber(quoteMember);
            if (contact != null) {
                textName = contact.getName();
            } else {
                if (thread.getThreadType() == 0) {
                    textName = application.getMessageManager().getContactNameOrNumber(quoteMember);
                } else {
                    ChatRoom room = application.getContactManager().getChatRoomByNumber(quoteMember);
                    if (room != null && !TextUtils.isEmpty(room.getAlias())) {
                        textName = room.getAlias();
                    } else textName = quoteMember;
                }
            }
        }

        tvReplyName.setText(textName);
    }

    /**
     * Returns early when the thread, the reply, or the reply member is missing. Text sizes come
     * from getTextSize levels 3 and 4, so they follow the user's font setting. Image and
     * group_image replies are shown as an image grid with an optional caption; every other subtype
     * is shown as one line of text.
     */
    public static void bindReplyPreview(ApplicationController app, View rowView, ReplyMessage replyMessage, ThreadModel
            mThreadMessage, boolean isMessSender, ChatItemListener chatItemListener, int position) {
        if (mThreadMessage == null || replyMessage == null || TextUtils.isEmpty(replyMessage.getMember()))
            return;

        EllipsisTextView tvReplyContent = rowView.findViewById(R.id.message_reply_content);
        EllipsisTextView tvReplyName = rowView.findViewById(R.id.message_reply_name);
        View leftLine = rowView.findViewById(R.id.message_reply_left_line);
        ImageView icReply = rowView.findViewById(R.id.message_reply_ic_reply);
        ImageView ivThumbReply = rowView.findViewById(R.id.ivThumbReply);
        ImageView ivMsgImage = rowView.findViewById(R.id.ivMsgImage);
        ivMsgImage.setVisibility(View.GONE);
        ivThumbReply.setVisibility(View.GONE);

        float textSizeContent = getTextSize(app, 3);
        tvReplyContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeContent);
        float textSizeName = getTextSize(app, 4);
        tvReplyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeName);

        leftLine.setVisibility(View.VISIBLE);
        icReply.setVisibility(View.GONE);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.logVerbose("MessageHelper", "onClick reply: line " + tvReplyContent.getMaxLines());
                // maxLines of exactly 1 counts as collapsed, and a tap expands it to unlimited
                // lines with no ellipsis. Any other value collapses it to one line with an end
                // ellipsis.
                if (tvReplyContent.getMaxLines() == 1) {
                    tvReplyContent.setMaxLines(Integer.MAX_VALUE);
                    tvReplyContent.setEllipsize(null);
                } else {
                    tvReplyContent.setMaxLines(1);
                    tvReplyContent.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        });
        String textName;
        String myNumber = app.getAccountManager().getUserNumber();
        if (replyMessage.getMember().equals(myNumber)) {
            textName = app.getAccountManager().getUserName();

        } else {
            Contact contact = app.getContactManager().getContactByNumber(replyMessage.getMember());
            if (contact != null) {
                textName = contact.getName();
            } else {
                if (mThreadMessage.getThreadType() == 0) {
                    textName = app.getMessageManager().getContactNameOrNumber(replyMessage.getMember());
                } else {
                    ChatRoom room = app.getContactManager().getChatRoomByNumber(replyMessage.getMember());
                    if (room != null && !TextUtils.isEmpty(room.getAlias()))
                        textName = room.getAlias();
                    else textName = replyMessage.getMember();
                }
            }
        }
        tvReplyName.setText(textName);
        LinearLayout llReplyImage = rowView.findViewById(R.id.llReplyImage);
        LinearLayout llReplyText = rowView.findViewById(R.id.llReplyText);

        if (replyMessage.getSubType() == ChatEventType.image || replyMessage.getSubType() == ChatEventType.group_image) {
            llReplyImage.setVisibility(View.VISIBLE);
            llReplyText.setVisibility(View.GONE);
            EllipsisTextView tvCaption = rowView.findViewById(R.id.tvReplyCaption);
            RecyclerView rcvImages = rowView.findViewById(R.id.rcvListImageReply);
            // Tapping an image calls onPlay with the reply and the row position; a null listener
            // makes the tap do nothing.
            ReplyImageAdapter adapter = new ReplyImageAdapter(app, replyMessage, isMessSender, replyMessage.getSubType(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatItemListener != null) {
                        chatItemListener.onPlay(replyMessage, position);
                    }
                }
            });


            // A single image gets one column. A group_image with 1 to 3 attachments gets one
            // column per image, exactly 4 gives a 2×2 grid, and 5 or more gives 3 columns; for
            // example, 7 images give 3 columns over 3 rows. A group_image needs at least one
            // attachment, since a span count of 0 makes GridLayoutManager throw.
            int spanCount = 3;
            if (replyMessage.getSubType() == ChatEventType.image) {
                spanCount = 1;
            } else {
                if (replyMessage.getAttachments().size() <= 3) {
                    spanCount = replyMessage.getAttachments().size();
                } else if (replyMessage.getAttachments().size() == 4) {
                    spanCount = 2;
                } else spanCount = 3;
            }
            rcvImages.setLayoutManager(new GridLayoutManager(app, spanCount));
            rcvImages.setAdapter(adapter);
            int widthLine = app.getResources().getDimensionPixelOffset(R.dimen.width_reply_image);
            int heightLine = app.getResources().getDimensionPixelOffset(R.dimen.height_reply_image);

            if (TextUtils.isEmpty(replyMessage.getBody())) {
                tvCaption.setVisibility(View.GONE);
            } else {
                // When isPrivate() is true the caption is laid out open, with a 1000 px height cap
                // and 100 lines. Otherwise it is held to the height_reply_image dimension and 5
                // lines.
                if (replyMessage.isPrivate()) {
                    tvCaption.setMaxHeight(1000);
                    tvCaption.setMaxLines(100);
                } else {
                    tvCaption.setMaxHeight(heightLine);
                    tvCaption.setMaxLines(5);
                }
                tvCaption.setEmoticon(app, replyMessage.getBody(), replyMessage.getBody().hashCode(), replyMessage.getBody());

                tvCaption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The open or closed state lives on the ReplyMessage rather than the view,
                        // so it survives the rebind that refreshThread triggers.
                        replyMessage.setPrivate(!replyMessage.isPrivate());
                        app.getMessageManager().refreshThread(mThreadMessage.getThreadId());
                    }
                });
            }
            // A reply that is not from the sender, or that has no local file, switches back to the
            // text layout when it also has no message id.
            if (!isMessSender || TextUtils.isEmpty(replyMessage.getFilePath())) {
                StringBuilder path = new StringBuilder(AppConstants.StoragePaths.baseDir);
                if (TextUtils.isEmpty(replyMessage.getMsgId())) {
                    LogHelper.logVerbose("MessageHelper", "wtf ko có msgid");
                    llReplyText.setVisibility(View.VISIBLE);
                    llReplyImage.setVisibility(View.GONE);
                }
            }
        } else {
            llReplyText.setVisibility(View.VISIBLE);
            llReplyImage.setVisibility(View.GONE);
            // The body is hashed here, so a non-image reply must carry a non-null body.
            tvReplyContent.setEmoticon(app, replyMessage.getBody(), replyMessage.getBody().hashCode(), replyMessage.getBody());
        }
    }

    /**
     * Gathers characters from the end back to the last '.', then lower-cases them. "Report.PDF"
     * gives "pdf" and "a.tar.gz" gives "gz". A name without a dot comes back whole, so "README"
     * gives "readme", and "dir.v2/file" gives "v2/file". A null path throws inside the try, which
     * is caught, and "" is returned.
     */
    public static String getFileExtension(String path) {
        String fileType = "";
        try {
            char ch_path;
            for (int i = path.length() - 1; i >= 0; i--) {
                ch_path = path.charAt(i);
                if (ch_path != '.') {
                    fileType = ch_path + fileType;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo("MessageHelper", "getFileType", e);
        }
        fileType = fileType.toLowerCase();
        return fileType;
    }

    /**
     * The choices offered when a message's translate button is tapped: translate it (148) into
     * the chosen language, or copy its text (114).
     */
    public static ArrayList<TextPayload> buildTranslateMenuItems(BaseSlidingFragmentActivity activity, ChatMessage2 message) {
        // Unlike buildMenuItems, both items always carry their icons, and they come back in the
        // order translate, then copy.
        Resources res = activity.getResources();
        ArrayList<TextPayload> items = new ArrayList<>();
        items.add(new TextPayload(res.getString(R.string.menu_translate), R.drawable.ic_translate_menu, message, 148));
        items.add(new TextPayload(res.getString(R.string.copy), R.drawable.ic_copy_menu, message, 114));
        return items;
    }

    /**
     * Builds the long-press menu in a fixed order, each entry tagged with its action code:
     * translate 148, delivery detail 117, delete 115, copy 114, and forward as 140 or 250. Then
     * follow save-all 251, restore 170, pin 243, reply 147, note 616, report 643 and edit 675.
     * Without supportIcon every icon is -1, except edit, which always has one. Select mode hides
     * translate, detail, restore, pin and reply; delete is always present.
     */
    public static ArrayList<TextPayload> buildMenuItems(ApplicationController app, ChatMessage2
            message, ThreadModel threadMessage, String myNumber, boolean isSelectMode, boolean supportIcon) {
        int threadType = threadMessage.getThreadType();
        Resources res = app.getResources();
        MessageEnums.MessageDirection direction = message.getThreadType();
        ArrayList<TextPayload> items = new ArrayList<>();
        int icTranslate = -1;
        int icDetail = -1;
        int icDelete = -1;
        int icCopy = -1;
        TextPayload translateTextpayload = new TextPayload(res.getString(R.string.menu_translate),
                supportIcon ? R.drawable.ic_translate_menu : icTranslate, message, 148);
        TextPayload detailPayload = new TextPayload(res.getString(R.string.view_detail_deliver),
                supportIcon ? R.drawable.ic_seen_by_menu : icDetail, message, 117);
        TextPayload deletePayload = new TextPayload(res.getString(R.string.delete),
                supportIcon ? R.drawable.ic_delete_menu : icDelete, message, 115);
        TextPayload copyPayload = new TextPayload(res.getString(com.jalrolix.mocha35.R.string.copy),
                supportIcon ? R.drawable.ic_copy_menu : icCopy, message, 114);

        if (!isSelectMode) {
            boolean translateEnabled = app.getAccountManager().isTranslateEnabled();
            // Translate needs translation switched on, a received text in thread type 0 or 1, and
            // no simple-text flag. It also needs either an empty file name or a contact number
            // that is set and differs from myNumber. myNumber must be non-null when the contact
            // number is set.
            if (translateEnabled && message.getMessageType() == MessageEnums.MessageType.text &&
                    message.getThreadType() == MessageEnums.MessageDirection.received &&
                    (threadType == 0 || threadType == 1) &&
                    (TextUtils.isEmpty(message.getFileName()) || (!TextUtils.isEmpty(message.getContactNumber()) && !myNumber.equals(message.getContactNumber()))) &&
                    !message.isSimpleText()) {
                items.add(translateTextpayload);
            }
        }

        // Delivery detail is limited to the user's own non-restore messages with status SENT,
        // DELIVERED or SEEN, in thread types 1 or 4 that are not group broadcasts.
        if (!threadMessage.isGroupBroadcast() && !isSelectMode && direction == MessageEnums.MessageDirection.send && (threadType == 1 || threadType == 4)) {
            if (message.getStatus() == MessageManager.ChatStatus.DELIVERED ||
                    message.getStatus() == MessageManager.ChatStatus.SENT ||
                    message.getStatus() == MessageManager.ChatStatus.SEEN) {
                if (message.getMessageType() != MessageEnums.MessageType.restore) {
                    items.add(detailPayload);
                }
            }
        }
        items.add(deletePayload);
        if (message.getMessageType() == MessageEnums.MessageType.text || message.getMessageType() == MessageEnums.MessageType.deep_link) {
            items.add(copyPayload);
        }
        // canForward wins when both checks pass, so the block-forward entry (250) appears only
        // when ordinary forwarding is refused.
        if (canForward(message, threadMessage, threadType)) {
            TextPayload forwardPayload = new TextPayload(res.getString(R.string.forward),
                    supportIcon ? R.drawable.ic_forward_menu : -1,
                    message,
                    140);
            items.add(forwardPayload);
        } else if (canBlockForward(message, threadMessage, threadType)) {
            TextPayload forwardPayload = new TextPayload(res.getString(R.string.forward),
                    supportIcon ? R.drawable.ic_block_forward_menu : -1,
                    message,
                    250);
            items.add(forwardPayload);
        }

        // Save-all applies only to received group_image messages.
        if (message.getMessageType() == MessageEnums.MessageType.group_image && !canRestore(message, threadType) && direction == MessageEnums.MessageDirection.received) {
            TextPayload saveAllPayload = new TextPayload(res.getString(R.string.save_all_image),
                    supportIcon ? R.drawable.ic_save_all_image : -1,
                    message,
                    251);
            items.add(saveAllPayload);
        }

        if (!isSelectMode && canRestore(message, threadType)) {
            TextPayload restorePayload = new TextPayload(res.getString(R.string.restore_msg),
                    supportIcon ? R.drawable.ic_restore : -1,
                    message,
                    170);
            items.add(restorePayload);
        }
        if (!isSelectMode && canPin(message, threadMessage, threadType)) {
            TextPayload pinPayload = new TextPayload(res.getString(R.string.pin_msg),
                    supportIcon ? R.drawable.ic_pin_menu : -1,
                    message,
                    243);
            items.add(pinPayload);
        }
        if (!isSelectMode && (message.getMessageType() == MessageEnums.MessageType.text || message.getMessageType() == MessageEnums.MessageType.image || message.getMessageType() == MessageEnums.MessageType.group_image) && (threadType == 1 || threadType == 0)) {
            TextPayload replyPayload = new TextPayload(res.getString(R.string.reply),
                    supportIcon ? R.drawable.ic_reply_menu : -1,
                    message,
                    147);
            items.add(replyPayload);
        }
        // The note action is offered for text in every thread type except 3 and 4, including in
        // select mode.
        if (message.getMessageType() == MessageEnums.MessageType.text && threadType != 3 && threadType != 4) {
            TextPayload saveNotePayload = new TextPayload(res.getString(R.string.note),
                    supportIcon ? R.drawable.ic_save_message_menu : -1,
                    message,
                    616);
            items.add(saveNotePayload);
        }

        // The report entry requires getDhVtt() to equal 1 and admin rights on the thread, and
        // applies to image and text messages only.
        if (threadMessage.getDhVtt() == 1 && threadMessage.isAdmin() && (message.getMessageType() == MessageEnums.MessageType.image || message.getMessageType() == MessageEnums.MessageType.text)) {
            TextPayload saveNotePayload = new TextPayload(res.getString(R.string.report_video),
                    supportIcon ? R.drawable.ic_report_dhvtt : -1,
                    message,
                    643);
            items.add(saveNotePayload);
        }

        //Edit
        if ((message.getMessageType() == MessageEnums.MessageType.text && message.getCaption().equals(app.getAccountManager().getCurrentUser().getNumber())) && !message.isSimpleText()) {
            // Edit is offered for a text whose caption equals the current user's number and that
            // is not simple text; getCaption() must be non-null for text messages.
            TextPayload editPayload = new TextPayload(res.getString(R.string.text_edit),
                    R.drawable.ic_v5_edit,
                    message, 675);
            items.add(editPayload);
        }
        return items;
    }

    /**
     * Returns three report reasons with no icons: spam 210, bad word 211, cheat 212.
     */
    public static ArrayList<TextPayload> buildReportMenuItems(Context context, ChatMessage2 message) {
        ArrayList<TextPayload> reportPayloads = new ArrayList<>();
        Resources res = context.getResources();
        TextPayload spamTextPayload = new TextPayload(res.getString(R.string.report_spam), -1,
                message, 210);

        TextPayload badwordTextPayload = new TextPayload(res.getString(R.string.report_badword), -1,
                message, 211);

        TextPayload cheatTextPayload = new TextPayload(res.getString(R.string.report_cheat), -1,
                message, 212);
        reportPayloads.add(spamTextPayload);
        reportPayloads.add(badwordTextPayload);
        reportPayloads.add(cheatTextPayload);

        return reportPayloads;
    }

    /**
     * Reads the shared vCard as UTF-8 lines. Each FN line sets the name, so the last one wins, and
     * each TEL line adds a filtered number. It returns one shareContact message per number, each
     * showing that last name, or the number when there is no FN. It returns null when no number is
     * found, when the intent has no stream, or on any exception.
     */
    public static ArrayList<ChatMessage2> parseVcardContacts(Intent intent, Context context) {
        try {
            Uri uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
            if (uri != null) {
                InputStream stream = context.getContentResolver().openInputStream(uri);
                ArrayList<String> contactNumberList = new ArrayList<>();
                BufferedReader r = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));

                String s = null;
                String contactName = null;
                String charSet = null, encoding = null;
                while ((s = r.readLine()) != null) {
                    // Only lines that split into exactly two parts on ':' are used, so a value
                    // that itself contains ':' is skipped. Example: "TEL;TYPE=CELL:+1 555-0100"
                    // splits into "TEL;TYPE=CELL" and "+1 555-0100", which becomes "+15550100".
                    String[] tempArr = s.split(":");
                    if (tempArr.length == 2) {
                        if (tempArr[0].startsWith("FN")) {
                            String[] tempArr2 = tempArr[0].split(";");
                            for (String s1 : tempArr2) {
                                String[] tempArr3 = s1.split("=");
                                if (tempArr3.length == 2) {
                                    if ("CHARSET".equals(tempArr3[0])) {
                                        charSet = tempArr3[1];
                                    } else if ("ENCODING".equals(tempArr3[0])) {
                                        encoding = tempArr3[1];
                                    }
                                }
                            }
                            contactName = tempArr[1];
                            if (encoding != null && "QUOTED-PRINTABLE".equalsIgnoreCase(encoding)) {
                                // A quoted-printable value ending in '=' continues on the next
                                // line, so the '=' is dropped and the next line appended until
                                // none remains or the input ends. Example: "Jo=" followed by "hn"
                                // becomes "John" before decoding.
                                while (!TextUtils.isEmpty(contactName) && contactName.endsWith("=")) {
                                    contactName = contactName.substring(0, contactName.length() - 1);
                                    String temp = r.readLine();
                                    if (temp != null) {
                                        contactName = contactName + temp;
                                    } else {
                                        break;
                                    }
                                }
                                byte[] byteContactName = MessageHelper.decodeQuotedPrintable(contactName.getBytes());
                                // A null or empty decode result leaves the still-encoded name in
                                // place.
                                if (byteContactName != null && byteContactName.length != 0) {
                                    try {
                                        // The decoded bytes use the CHARSET parameter from the FN
                                        // line, or UTF-8 when none is given. An unsupported charset
                                        // keeps the encoded text and only logs the error.
                                        contactName = charSet != null ? new String(byteContactName, charSet)
                                                : new String(byteContactName, StandardCharsets.UTF_8);
                                        LogHelper.logVerbose("MessageHelper", "name: " + contactName);
                                    } catch (UnsupportedEncodingException e) {
                                        LogHelper.logInfo("MessageHelper", "UnsupportedEncodingException", e);
                                    }
                                }
                            }
                        } else if (tempArr[0].startsWith("TEL")) {
                            // The '+' is kept, so international numbers keep their prefix; a value
                            // with no digits left is dropped.
                            String number = MessageHelper.filterDigits(tempArr[1], true);
                            if (number.length() > 0) {
                                contactNumberList.add(number);
                            }
                        }
                    }
                }
                if (!contactNumberList.isEmpty()) {
                    ArrayList<ChatMessage2> listMessages = new ArrayList<>();
                    for (String number : contactNumberList) {
                        ChatMessage2 message = new ChatMessage2();
                        message.setMessageType(MessageEnums.MessageType.shareContact);
                        // The number is stored through setReadFlag and the display name through
                        // setText.
                        message.setReadFlag(number);
                        if (contactName != null) {
                            message.setText(contactName);
                        } else {
                            message.setText(number);
                        }
                        listMessages.add(message);
                    }
                    return listMessages;
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo("MessageHelper", "Exception", e);
        }
        return null;
    }

    /**
     * Resolves every shared URI to a file path and makes one image message per non-empty path. A
     * missing or empty URI list gives null. URIs that all fail to resolve give an empty list
     * rather than null.
     */
    public static ArrayList<ChatMessage2> getImagesFromIntent(Intent intent, Context context) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            ArrayList<String> imagePaths = new ArrayList<>();
            for (Uri uri : imageUris) {
                imagePaths.add(FileUtils.getRealPath(context, uri));
            }
            if (imagePaths.size() > 0) {
                ArrayList<ChatMessage2> listMessages = new ArrayList<>();
                for (String imagePath : imagePaths) {
                    if (!TextUtils.isEmpty(imagePath)) {
                        ChatMessage2 chatMessage2 = new ChatMessage2();
                        // For these image messages the local path travels in the sticker-items
                        // JSON field.
                        chatMessage2.setStickerItemsJson(imagePath);
                        chatMessage2.setMessageType(MessageEnums.MessageType.image);
                        listMessages.add(chatMessage2);
                    }
                }
                return listMessages;
            }
        }
        return null;
    }

    /**
     * Single-URI version of getImagesFromIntent: null when there is no URI or its path cannot be
     * resolved, otherwise a one-element list.
     */
    public static ArrayList<ChatMessage2> getImageFromIntent(Intent intent, Context context) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        LogHelper.logDebug("MessageHelper", "imageUri: " + imageUri);
        if (imageUri != null) {
            String imagePath = FileUtils.getRealPath(context, imageUri);
            if (!TextUtils.isEmpty(imagePath)) {
                ChatMessage2 chatMessage2 = new ChatMessage2();
                chatMessage2.setStickerItemsJson(imagePath);
                chatMessage2.setMessageType(MessageEnums.MessageType.image);
                ArrayList<ChatMessage2> listMessages = new ArrayList<>();
                listMessages.add(chatMessage2);
                return listMessages;
            }
        }
        return null;
    }

    /**
     * EXTRA_TEXT is read as a String first and then as a CharSequence, so styled shared text is
     * still accepted; with neither present, or with empty text, the result is null.
     */
    public static ArrayList<ChatMessage2> getTextFromIntent(Intent intent, Context context) {
        String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (shareText == null) {
            if (intent.getCharSequenceExtra(Intent.EXTRA_TEXT) != null)
                shareText = intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
            else return null;
        }
        String shareSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);

        if (!TextUtils.isEmpty(shareText)) {
            ArrayList<ChatMessage2> listMessages = new ArrayList<>();
            ChatMessage2 chatMessage2 = new ChatMessage2();
            String data = shareText;
            // A shared link that comes with a subject keeps the bare URL in the sticker-items
            // field and shows "subject", a newline, and then the URL as its text. A link without a
            // subject, or plain text, is sent unchanged.
            if (shareText.startsWith("http://") ||
                    shareText.startsWith("https://")) {
                if (shareSubject != null && shareSubject.length() != 0) {
                    chatMessage2.setStickerItemsJson(shareText);
                    data = shareSubject + "\n" + shareText;
                }
            }
            chatMessage2.setMessageType(MessageEnums.MessageType.text);
            chatMessage2.setText(data);
            listMessages.add(chatMessage2);
            return listMessages;
        }
        return null;
    }

    /**
     * Appends ".jpg" unless the extension, after lower-casing, is jpg, png, gif or jpeg. "IMG.PNG"
     * is kept as is, while "photo.webp" becomes "photo.webp.jpg".
     */
    public static String ensureJpgExtension(String imagePath) {
        if (isImageFile(imagePath)) {
            return imagePath;
        } else {
            return imagePath + ".jpg";
        }
    }

    /**
     * Keeps the old base name and takes the lower-cased extension of the new one: "draft" with
     * "photo.PNG" gives "draft.png".
     */
    public static String appendExtension(String oldFileName, String newFileName) {
        return oldFileName + "." + getFileExtension(newFileName);
    }

    /**
     * Caps one side of the image at 2048 px when isHd is set and at 1280 px otherwise. It then
     * decodes with a sample size, draws into a bitmap of exactly the target size, applies the EXIF
     * rotation and writes a JPEG at quality 75. It returns the written path, or null when the
     * image cannot be read, a bitmap cannot be allocated, or writing fails.
     */
    public static String resizeAndSaveImage(String oldPath, String saveFolder, String newFileName, boolean isHd) {
        String newPath = oldPath;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldPath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        Bitmap scaled = null;
        LogHelper.logDebug("MessageHelper", "actualHeight = " + actualHeight + " , actualWidth = " + actualWidth);
        float maxHeight, maxWidth;
        if (isHd) {
            maxHeight = 2048.0f;
        } else {
            maxHeight = 1280.0f;
        }
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        boolean needRotated = false;
        try {
            ExifInterface exif = new ExifInterface(oldPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            // needRotated is also set for plain landscape images. It only chooses which side gets
            // capped; the actual rotation further down depends on the EXIF orientation alone.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270
                    || actualWidth > actualHeight) {
                needRotated = true;
                LogHelper.logDebug("EXIF", "Exif: " + orientation);
            }
        } catch (IOException e) {
            LogHelper.logInfo("MessageHelper", "IOException", e);
        }
        // A file that BitmapFactory cannot decode leaves no positive size, so null is returned
        // before any pixel work.
        if (!(actualWidth > 0 && actualHeight > 0)) {
            return null;
        }
        float imgRatio = (float) actualWidth / (float) actualHeight;

        // Landscape or 90/270 images cap the width, and the rest cap the height, with the other
        // side following the ratio. Example: 4000×3000 without HD becomes 1280 wide and
        // (int)(1280/1.333)=960 high. A 3000×4000 portrait becomes 1280 high and 960 wide, and
        // images already under the cap keep their size.
        if (needRotated) {
            if (actualWidth >= maxHeight) {
                actualWidth = (int) maxHeight;
                maxWidth = (int) (actualWidth / imgRatio);
                actualHeight = (int) maxWidth;
            }
        } else {
            if (actualHeight >= maxHeight) {
                actualHeight = (int) maxHeight;
                maxWidth = (int) (actualHeight * imgRatio);
                actualWidth = (int) maxWidth;
            }
        }
        LogHelper.logDebug("MessageHelper", " resize actualHeight = " + actualHeight + " , actualWidth = " + actualWidth + " isLandscape: " + needRotated);
        // Calculate inSampleSize
        options.inSampleSize = MessageHelper.calculateInSampleSize(options, actualWidth, actualHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeFile(oldPath, options);
        } catch (OutOfMemoryError exception) {
            LogHelper.logInfo("MessageHelper", "OutOfMemoryError", exception);
            return null;
        }

        try {
            scaled = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            LogHelper.logInfo("MessageHelper", "OutOfMemoryError", e);
        }

        // After the full decode, outWidth and outHeight hold the sampled bitmap's size, so these
        // ratios map the decoded bitmap onto the target size.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        if (scaled == null || bmp == null) {
            return null;
        }
        Canvas canvas = new Canvas(scaled);
        canvas.setMatrix(scaleMatrix);

        // The bitmap is centred on the canvas and then scaled about the centre, which stretches it
        // edge to edge. Example: a 2000×1500 decode into 1280×960 has ratioX 0.64 and is drawn at
        // x=-360. That maps to 640+(-1000×0.64)=0, and its right edge at 1640 maps to 1280.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        LogHelper.logDebug("EXIF", "Exif: " + orientation);
        Matrix matrixRotate = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrixRotate.postRotate(90);
            LogHelper.logDebug("EXIF", "Exif: " + orientation);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrixRotate.postRotate(180);
            LogHelper.logDebug("EXIF", "Exif: " + orientation);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrixRotate.postRotate(270);
            LogHelper.logDebug("EXIF", "Exif: " + orientation);
        }
        // For 90 and 270 the output sides swap, so a 1280×960 canvas tagged ROTATE_90 is saved as
        // 960×1280. A 180 tag keeps its size.
        scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrixRotate, true);

        // With an empty saveFolder, or a source already inside baseDir plus saveFolder, newPath
        // stays oldPath and the original file is overwritten. Otherwise the file goes to that
        // folder under newFileName, or under image_mocha_ plus the current millis and ".jpg".
        if (!TextUtils.isEmpty(saveFolder)) {
            String timeStamp = "" + System.currentTimeMillis();
            String saveFilePath = AppConstants.StoragePaths.baseDir
                    + saveFolder;
            if (!oldPath.startsWith(saveFilePath)) {
                String finalName = "image_mocha_" + timeStamp + ".jpg";
                if (!TextUtils.isEmpty(newFileName)) {
                    finalName = newFileName;
                }
                newPath = saveFilePath + "/" + finalName;
                new File(saveFilePath).mkdirs();
            }
        }

        FileOutputStream out;
        try {
            out = new FileOutputStream(newPath);
            // The output is JPEG at quality 75 whatever the source format.
            boolean finalScaled = scaled.compress(Bitmap.CompressFormat.JPEG, 75, out);
            LogHelper.logDebug("MessageHelper", "scaled = " + finalScaled + " height = " + scaled.getHeight() + " width = " + scaled.getWidth());
            out.close();
        } catch (Exception e) {
            LogHelper.logInfo("MessageHelper", "ExceptionEnd", e);
            return null;
        }

        return newPath;
    }

    /**
     * Runs the same resize pipeline as resizeAndSaveImage on the calling thread, but reports
     * through the callback. Success calls onResult with the path and a ratio string; unreadable
     * input, allocation failure or a write error ends in onComplete. New files are always named
     * from the timestamp, since there is no newFileName parameter.
     */
    public static void resizeImageWithCallback(String oldPath, String saveFolder, boolean isHd, FileUtils.FileCallback fileCallback) {
        String newPath = oldPath;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldPath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        Bitmap scaled = null;
        float ratioImg = 1;
        LogHelper.logDebug("MessageHelper", "actualHeight = " + actualHeight + " , actualWidth = " + actualWidth);
        float maxHeight, maxWidth;
        if (isHd) {
            maxHeight = 2048.0f;
        } else {
            maxHeight = 1280.0f;
        }
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        boolean needRotated = false;
        try {
            ExifInterface exif = new ExifInterface(oldPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270 || actualWidth > actualHeight) {
                needRotated = true;
                LogHelper.logDebug("EXIF", "Exif: " + orientation);
            }
            int w, h;
            // The ratio reflects the image as displayed: 90/270 tags swap the sides first. A
            // 4000×3000 file tagged ROTATE_90 gives 3000/4000=0.75, and when EXIF cannot be read
            // the ratio stays 1.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                w = actualHeight;
                h = actualWidth;
            } else {
                w = actualWidth;
                h = actualHeight;
            }
            ratioImg = (float) w / h;
        } catch (IOException e) {
            LogHelper.logInfo("MessageHelper", "IOException", e);
        }
        if (!(actualWidth > 0 && actualHeight > 0)) {
            if (fileCallback != null) {
                fileCallback.onComplete();
            }
            return;
        }
        float imgRatio = (float) actualWidth / (float) actualHeight;
        if (needRotated) {
            if (actualWidth >= maxHeight) {
                actualWidth = (int) maxHeight;
                maxWidth = (int) (actualWidth / imgRatio);
                actualHeight = (int) maxWidth;
            }
        } else {
            if (actualHeight >= maxHeight) {
                actualHeight = (int) maxHeight;
                maxWidth = (int) (actualHeight * imgRatio);
                actualWidth = (int) maxWidth;
            }
        }
        LogHelper.logDebug("MessageHelper", " resize actualHeight = " + actualHeight + " , actualWidth = " + actualWidth + " isLandscape: " + needRotated);
        // Calculate inSampleSize
        options.inSampleSize = MessageHelper.calculateInSampleSize(options, actualWidth, actualHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(oldPath, options);
        } catch (OutOfMemoryError exception) {
            LogHelper.logInfo("MessageHelper", "OutOfMemoryError", exception);
            if (fileCallback != null) {
                fileCallback.onComplete();
            }
        }

        try {
            scaled = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            LogHelper.logInfo("MessageHelper", "OutOfMemoryError", e);
        }

        DecimalFormat df = new DecimalFormat("#.##");
        // "#.##" keeps at most two decimals and drops trailing zeros, so 0.75 gives "0.75" and 1.0
        // gives "1". The comma replacement turns a locale's decimal comma into a dot.
        String ratioFormat = df.format(ratioImg).replace(",", ".");
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        // A failed decode or canvas allocation ends with onComplete and writes nothing.
        if (scaled == null || bmp == null) {
            if (fileCallback != null) {
                fileCallback.onComplete();
            }
            return;
        }
        Canvas canvas = new Canvas(scaled);
        canvas.setMatrix(scaleMatrix);

        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        LogHelper.logDebug("EXIF", "Exif: " + orientation);
        Matrix matrixRotate = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrixRotate.postRotate(90);
            LogHelper.logDebug("EXIF", "Exif: " + orientation);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrixRotate.postRotate(180);
            LogHelper.logDebug("EXIF", "Exif: " + orientation);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrixRotate.postRotate(270);
            LogHelper.logDebug("EXIF", "Exif: " + orientation);
        }
        scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrixRotate, true);

        if (!TextUtils.isEmpty(saveFolder)) {
            String timeStamp = "" + System.currentTimeMillis();
            String saveFilePath = AppConstants.StoragePaths.baseDir + saveFolder;

            if (!oldPath.startsWith(saveFilePath)) {
                String finalName = "image_mocha_" + timeStamp + ".jpg";
                newPath = saveFilePath + "/" + finalName;
                new File(saveFilePath).mkdirs();
            }
        }

        FileOutputStream out;
        try {
            out = new FileOutputStream(newPath);
            boolean finalScaled = scaled.compress(Bitmap.CompressFormat.JPEG, 75, out);
            LogHelper.logDebug("MessageHelper", "scaled = " + finalScaled + " height = " + scaled.getHeight() + " width = " + scaled.getWidth());
            out.close();
            // onResult runs only after the stream is closed, so the file at newPath is complete
            // when the callback reads it.
            if (fileCallback != null) {
                fileCallback.onResult(newPath, ratioFormat);
            }
        } catch (Exception e) {
            LogHelper.logInfo("MessageHelper", "ExceptionEnd", e);
            if (fileCallback != null) {
                fileCallback.onComplete();
            }
        }
    }

    /**
     * Resizes the image into saveFolder off the main thread (see resizeAndSaveImage) and hands the
     * new file and its ratio (see getImageRatio) to the callback on the main thread; onComplete
     * when the image cannot be read or written.
     */
    public static void getThumbnailAsync(final String filePath, final String saveFolder, final boolean isHd,
                                         final FileUtils.FileCallback callback) {
        // The handler is tied to the main looper, so both callback methods run on the UI thread
        // while the decoding and writing run on a new background thread.
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null newFileName makes resizeAndSaveImage use its timestamp name; an empty
                // filePath skips work and reports onComplete. The callback must be non-null.
                final String resizedPath = TextUtils.isEmpty(filePath) ? null
                        : resizeAndSaveImage(filePath, saveFolder, null, isHd);
                final String ratio = resizedPath == null ? null : getImageRatio(resizedPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resizedPath == null) {
                            callback.onComplete();
                        } else {
                            callback.onResult(resizedPath, ratio);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns width/height as displayed, formatted like resizeImageWithCallback. Tags 90 and 270
     * skip the swap and give outHeight/outWidth, while 180, normal and untagged images swap first
     * and give outWidth/outHeight. Example: a 4000×3000 file with no tag gives "1.33", and the
     * same file tagged ROTATE_90 gives "0.75". When EXIF reading throws, it returns "1".
     */
    public static String getImageRatio(String oldPath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldPath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        try {
            int orientation = ExifInterface.ORIENTATION_UNDEFINED;
            ExifInterface exif = new ExifInterface(oldPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            LogHelper.logDebug("EXIF", "Exif: " + orientation);
            float ratioImg;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                LogHelper.logDebug("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                LogHelper.logDebug("EXIF", "Exif: " + orientation);
                int w = actualWidth;
                int h = actualHeight;
                actualHeight = w;
                actualWidth = h;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                LogHelper.logDebug("EXIF", "Exif: " + orientation);
            } else {
                int w = actualWidth;
                int h = actualHeight;
                actualHeight = w;
                actualWidth = h;
            }
            ratioImg = (float) actualHeight / (float) actualWidth;
            DecimalFormat df = new DecimalFormat("#.##");
            String ratioFormat = df.format(ratioImg).replace(",", ".");
            LogHelper.logDebug("MessageHelper", " resize actualHeight = " + actualWidth + " , actualWidth = " + actualHeight + " ratio: " + ratioFormat);
            return ratioFormat;
        } catch (IOException e) {
            LogHelper.logInfo("MessageHelper", "IOException", e);
        }
        return "1";
    }

    /**
     * Returns a size in pixels: the dimension chosen by levelSize, times 0.85 for font setting 1,
     * 1.2 for setting 3, or 1 otherwise. Levels 1 to 7 and 9 each map to their own dimension; 8
     * and any other value fall back to the same dimension as level 6. Example: level 3 with
     * setting 3 is that dimension times 1.2.
     */
    public static float getTextSize(Context context, int levelSize) {
        float textSize;
        Resources res = context.getResources();
        float zoomSize = 1;
        if (NotificationSettings.getInstance(context).getFontSize() == 1) {// small
            zoomSize = 0.85f;
        } else if (NotificationSettings.getInstance(context).getFontSize() == 3) {// big
            zoomSize = 1.2f;
        }
        if (levelSize == 1) {
            textSize = res.getDimension(R.dimen.mocha_text_size_level_0);
        } else if (levelSize == 2) {
            textSize = res.getDimension(R.dimen.mocha_text_size_level_1);
        } else if (levelSize == 3) {
            textSize = res.getDimension(R.dimen.mocha_text_size_level_1_5);
        } else if (levelSize == 4) {
            textSize = res.getDimension(R.dimen.mocha_text_size_level_2);
        } else if (levelSize == 5) {
            textSize = res.getDimension(R.dimen.mocha_text_size_level_2_5);
        } else if (levelSize == 6) {
            textSize = res.getDimension(R.dimen.mocha_text_size_level_3);
        } else if (levelSize == 7) {
            textSize = res.getDimension(R.dimen.mocha_text_size_level_4);
        } else if (levelSize == 9) {
            textSize = res.getDimension(R.dimen.mocha_text_size_level_6);
        } else {
            textSize = res.getDimension(R.dimen.mocha_text_size_level_3);
        }
        textSize = textSize * zoomSize;
        return textSize;
    }

    /**
     * With a source name, it splits at the last dot and then picks a name that does not yet exist
     * in imageDir. A base that is empty, as in ".jpg", is replaced by the PinHasher hash of
     * extensionPath or of the current millis. Without a source name, it returns extensionPath or
     * the current millis as is, with no existence check. Example: "photo.jpg" when photo.jpg and
     * photo(1).jpg exist gives "photo(2).jpg".
     */
    public static String buildFileName(String originFileName, String extensionPath) {
        String filename = "";
        if (!TextUtils.isEmpty(originFileName)) {
            String extension = "";
            int dotIndex = originFileName.lastIndexOf(".");
            if (dotIndex != -1) {
                extension = originFileName.substring(dotIndex);
                filename = originFileName.substring(0, dotIndex);
            } else {
                filename = originFileName;
            }
            String tempPath = extensionPath;

            if (TextUtils.isEmpty(tempPath)) {
                tempPath = String.valueOf(System.currentTimeMillis());
            }
            if (TextUtils.isEmpty(filename)) {
                filename = String.valueOf(PinHasher.hash(tempPath));
            }
            filename = MessageHelper.getAvailableFileName(filename, extension, 0);

        } else if (!TextUtils.isEmpty(extensionPath)) {
            filename = extensionPath;
        } else {
            filename = String.valueOf(System.currentTimeMillis());
        }
        return filename;
    }

    public static String appendTimestamp(String originFileName, String extensionPath) {
        String filename;
        int dotIndex = originFileName.lastIndexOf(".");
        String extension = "";
        if (dotIndex != -1) {
            extension = originFileName.substring(dotIndex);
            filename = originFileName.substring(0, dotIndex);
        } else {
            filename = originFileName;
        }
        // Hashes the base name and adds the current millis while keeping the extension: "clip.mp4"
        // becomes the hash, an underscore, the millis and ".mp4". originFileName must be non-null.
        return PinHasher.hash(filename) + "_" + System.currentTimeMillis() + extension;
    }

    /**
     * Tries name, then name(1), name(2) and so on, one recursion per existing file, and returns
     * the first candidate missing from imageDir. Only imageDir is checked, whichever folder the
     * file will finally be written to.
     */
    public static String getAvailableFileName(String filename, String extension, int iCount) {
        String candidate = iCount == 0 ? filename + extension : filename + "(" + iCount + ")" + extension;
        String path = AppConstants.StoragePaths.imageDir + "/" + candidate;
        File file = new File(path);
        if (file.exists()) {
            return MessageHelper.getAvailableFileName(filename, extension, iCount + 1);
        } else {
            return candidate;
        }
    }

    public static boolean isImageFile(String filePath) {
        String type = getFileExtension(filePath);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        // The comparison is case-insensitive because getFileExtension lower-cases; other image
        // formats such as webp return false.
        return type.equals("jpg") || type.equals("png") || type.equals("gif") || type.equals("jpeg");
    }

    /**
     * Only text messages that are not selected and whose media id is not -1 are scanned. The first
     * whitespace-separated token that wholly matches WEB_URL is passed to the parser and the
     * method returns, with the result arriving later in onPostResponse. If no token matches, or
     * the text is null, the media id is set to -1 and saved so later calls skip the message.
     */
    public void fetchLinkMetadata(ChatMessage2 chatMessage, ApplicationController app) {
        this.controller = app;
        this.message = chatMessage;
        OpenGraphParser og = new OpenGraphParser(this, false, app);
        if (chatMessage.getMessageType() == MessageEnums.MessageType.text && !chatMessage.isSelected() && chatMessage.getMediaId() != -1) {
            String content = chatMessage.getText();
            try {
                String[] tmp = content.split("\\s+");
                if (tmp != null && tmp.length > 0) {
                    for (String item : tmp) {
                        // matches() needs the whole token to be a URL, so a link glued to other
                        // characters is not picked up. If parse throws, the loop moves on to the
                        // next token.
                        if (Patterns.WEB_URL.matcher(item).matches()) {
                            try {
                                og.parse(item);
                                return;
                            } catch (Exception e) {
                                LogHelper.logInfo("MessageHelper", "Exception checkFirstUrlAndGetMetaData", e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogHelper.logInfo("MessageHelper", "Exception", e);
            }
            LogHelper.logVerbose("MessageHelper", "content ko chua url");
            chatMessage.setMediaId(-1);
            app.getMessageManager().updateMessage(chatMessage);
        }
    }

    /**
     * Builds the preview JSON from the result, with "url" and "site" both holding the URL. The
     * message's thread is then refreshed by its group type. org.json's put drops a key whose value
     * is null, so fields the page lacks are simply absent.
     */
    @Override
    public void onPostResponse(@NonNull OpenGraphResult result, @NonNull Application application) {
        // The Open Graph result is stored on the message under the keys the chat rows read it with
        // (FeedContent), then the message is saved and its thread refreshed.
        org.json.JSONObject preview = new org.json.JSONObject();
        try {
            preview.put("title", result.getTitle()).put("description", result.getDescription())
                    .put("img_url", result.getImage()).put("url", result.getUrl())
                    .put("item_name", result.getSiteName()).put("site", result.getUrl());
        } catch (org.json.JSONException e) {
            LogHelper.logInfo("MessageHelper", "Exception", e);
        }
        message.setStickerItemsJson(preview.toString());
        LogHelper.logDebug("DevTester", preview.toString());
        controller.getMessageManager().updateMessage(message);
        controller.getMessageManager().refreshThread(message.getGroupType());
    }

    /**
     * Errors are ignored. The media id is left as it was, so a later fetchLinkMetadata call on the
     * same message will try the link again.
     */
    @Override
    public void onError(@NonNull String error) {

    }
}
