/*
 * Entry points that share a link, file, image or feed from a sliding fragment activity, either
 * in-app as a chat message, to Facebook, or through the system chooser. Each method returns
 * silently when the activity is null or its input is empty. Chooser paths build an ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent; local files become content URIs through the app's FileProvider
 * authority, and the receiving app gets read permission on them. Facebook shares pass the
 * activity's callback manager to a new helper each call.
 */
package app.util4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.helper.facebook.FacebookShareHelper;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import constants.MessageEnums;
import app.helper.FeedTypeChecker;
import app.util3.AppUtils;
import share.ShareContentBusiness;

public class ShareUtils {
    /**
     * Share the feed's link as a message
     *
     * @param feed feed
     */
    public static void shareMediaLink(BaseSlidingFragmentActivity activity, FeedModelOnMedia feed) {
        // A feed without content is ignored; otherwise its link goes to the in-app message share.
        if (activity != null && feed != null && feed.getFeedContent() != null) {
            shareLinkMessage(activity, feed.getFeedContent().getLink());
        }
    }

    /**
     * Share string messages
     *
     * @param linkMessage nội dung link
     */
    public static void shareLinkMessage(BaseSlidingFragmentActivity activity, String linkMessage) {
        if (activity == null || TextUtils.isEmpty(linkMessage)) {
            return;
        }
        // Wraps the link in one text message: the text gets a leading newline and the raw link
        // also goes into the sticker JSON field, then ShareContentBusiness shows its messages
        // dialog for that list.
        ChatMessage2 message = new ChatMessage2();
        message.setStickerItemsJson(linkMessage);
        message.setText("\n" + linkMessage);
        message.setMessageType(MessageEnums.MessageType.text);
        ArrayList<ChatMessage2> messages = new ArrayList<>();
        messages.add(message);
        boolean canShareImageOrText = true;
        ShareContentBusiness mediaBusiness = new ShareContentBusiness(activity, messages, canShareImageOrText);
        mediaBusiness.setSourceType(5);
        mediaBusiness.showMessagesDialog();
    }


    /**
     * Share link to Facebook
     *
     * @param link  link content
     * @param title title
     */
    public static void shareToFacebook(BaseSlidingFragmentActivity activity, String link, String title) {
        if (activity == null || TextUtils.isEmpty(link)) {
            return;
        }
        FacebookShareHelper shareHelper = new FacebookShareHelper(activity);
        shareHelper.shareLink(activity, activity.getCallbackManager(), link, null, null, null, title);
    }

    public static void shareImagesToFacebook(BaseSlidingFragmentActivity activity, ArrayList<Bitmap> listBitmap) {
        if (activity == null || AppUtils.isListEmpty(listBitmap)) {
            return;
        }
        FacebookShareHelper shareHelper = new FacebookShareHelper(activity);
        shareHelper.sharePhotos(activity, activity.getCallbackManager(), listBitmap);
    }

    /**
     * Share an image file
     *
     * @param filePath  đường dẫn file
     * @param chooserTitle chooser title
     */
    public static void shareFile(BaseSlidingFragmentActivity activity, String filePath, String chooserTitle) {
        if (activity == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File imageFile = new File(filePath);
        // Directories and missing paths are ignored, so no chooser appears.
        if (!imageFile.isFile()) {
            return;
        }
        // The authority must match a FileProvider declared for the app and the file must lie in
        // its configured paths, otherwise getUriForFile throws IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(activity, "com.jalrolix.mocha35.provider", imageFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // NEW_DOCUMENT opens the chosen target as its own task; the read grant lets it open the
        // content URI without storage permission.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        activity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    public static void shareFiles(BaseSlidingFragmentActivity activity, String jsonString, String chooserTitle) {
        if (activity == null || TextUtils.isEmpty(jsonString)) {
            return;
        }
        // Expects a JSON array of path strings such as ["/a.jpg","/b.jpg"]; entries that are not
        // regular files are dropped.
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> listPaths = gson.fromJson(jsonString, type);
        ArrayList<Uri> listUris = new ArrayList<>();
        boolean hasFile = false;
        for (String file : listPaths) {
            File imageFile = new File(file);
            if (imageFile.isFile()) {
                Uri imageUri = FileProvider.getUriForFile(activity, "com.jalrolix.mocha35.provider", imageFile);
                listUris.add(imageUri);
                hasFile = true;
            }
        }
        // When none of the paths is a regular file, no intent is sent.
        if (hasFile) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listUris);
            shareIntent.setType("image/*");
            activity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
        }
    }

    public static void shareUris(BaseSlidingFragmentActivity activity, ArrayList<Uri> listUris, String chooserTitle) {
        if (activity == null || AppUtils.isListEmpty(listUris)) {
            return;
        }
        // Shares the given URIs as they are, without the file check that shareFiles applies.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, listUris);
        shareIntent.setType("image/*");
        activity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    public static void shareMedia(BaseSlidingFragmentActivity activity, FeedModelOnMedia feed) {
        if (activity == null || feed == null || feed.getFeedContent() == null) {
            return;
        }
        // Video feeds get the video share title, all others the generic share string, used as the
        // chooser title.
        String msg = FeedTypeChecker.isVideo(feed) ? activity.getResources().getString(R.string.title_share_video_other) : activity.getResources().getString(R.string.share);
        shareLink(activity, feed.getFeedContent().getLink(), msg);
    }

    /**
     * Chia sẻ nội dung link
     *
     * @param link link content
     * @param msg  title
     */
    public static void shareLink(BaseSlidingFragmentActivity activity, String link, String msg) {
        if (activity == null || TextUtils.isEmpty(link)) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // URLUtil.isNetworkUrl is true for http and https links, which go as plain text; anything
        // else is labelled HTML.
        if (URLUtil.isNetworkUrl(link)) {
            intent.setType("text/plain");
        } else {
            intent.setType("text/html");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(intent, msg));
    }
}
