package share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.ArrayList;

import app.helper.ActivityNavigator;
import app.util3.LogHelper;

/**
 * Shares one thing from a screen: a chat message (forwarded to contacts, or sent out to other
 * apps), a list of messages (sent to contacts), an OnMedia feed or a web link (sent out to other
 * apps). The source type names the screen it comes from and the share type what is shared; both
 * are kept for the log of the share.
 */
public class ShareContentBusiness {
    private static final String TAG = "ShareContentBusiness";
    /** The contact picker's action: forward one message. */
    private static final int ACTION_FORWARD_MESSAGE = 26;
    /** The contact picker's action: send a list of messages. */
    private static final int ACTION_SHARE_MESSAGES = 29;

    private final BaseSlidingFragmentActivity activity;
    private ChatMessage2 message;
    private ArrayList<ChatMessage2> messages;
    private boolean canShareImageOrText;
    private FeedModelOnMedia feed;
    private String url;
    private int sourceType;
    private int shareType;
    private String titleText;

    public ShareContentBusiness(BaseSlidingFragmentActivity activity, ChatMessage2 message) {
        this.activity = activity;
        this.message = message;
    }

    public ShareContentBusiness(BaseSlidingFragmentActivity activity, ArrayList<ChatMessage2> messages, boolean canShareImageOrText) {
        this.activity = activity;
        this.messages = messages;
        this.canShareImageOrText = canShareImageOrText;
    }

    public ShareContentBusiness(BaseSlidingFragmentActivity activity, FeedModelOnMedia feed) {
        this.activity = activity;
        this.feed = feed;
    }

    public ShareContentBusiness(BaseSlidingFragmentActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /** The title of the app chooser. */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /** Opens the contact picker to forward the message. */
    public void showForwardDialog() {
        if (activity == null || message == null) {
            return;
        }
        LogHelper.logVerbose(TAG, "forward, source " + sourceType);
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        intent.putExtra("action_type", ACTION_FORWARD_MESSAGE);
        ThreadModel thread = ((ApplicationController) activity.getApplication()).getMessageManager()
                .getThreadById(message.getThreadId());
        intent.putExtra("thread_type", thread != null ? thread.getThreadType() : 0);
        intent.putExtra("reeng_message", message);
        activity.startActivityIntentForResult(intent, ACTION_FORWARD_MESSAGE, true);
    }

    /** Opens the contact picker to send the messages. */
    public void showMessagesDialog() {
        if (activity == null || messages == null || messages.isEmpty()) {
            return;
        }
        LogHelper.logVerbose(TAG, "share messages, source " + sourceType);
        ActivityNavigator.openChooseContact(activity, ACTION_SHARE_MESSAGES, null, null, messages,
                canShareImageOrText, true, -1, false);
    }

    /**
     * Sends the content out through the system chooser: the local file of a message, else
     * the text or link of the message, feed or page.
     */
    public void showShareDialog() {
        if (activity == null) {
            return;
        }
        LogHelper.logVerbose(TAG, "share, source " + sourceType + " type " + shareType);
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = message != null && !TextUtils.isEmpty(message.getFilePath()) ? new File(message.getFilePath()) : null;
        if (file != null && file.exists()) {
            Uri uri = FileProvider.getUriForFile(activity, "com.jalrolix.mocha35.provider", file);
            intent.setType(activity.getContentResolver().getType(uri));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            String text = getShareText();
            if (TextUtils.isEmpty(text)) {
                activity.showToastOnUi(R.string.e601_error_but_undefined);
                return;
            }
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        String title = TextUtils.isEmpty(titleText) ? activity.getString(R.string.share) : titleText;
        try {
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            LogHelper.logVerbose(TAG, "no app to share with");
        }
    }

    private String getShareText() {
        if (url != null) {
            return url;
        }
        if (feed != null && feed.getFeedContent() != null) {
            FeedContent content = feed.getFeedContent();
            return !TextUtils.isEmpty(content.getLink()) ? content.getLink() : content.getUrl();
        }
        if (message != null) {
            return !TextUtils.isEmpty(message.getDirectLinkMedia()) ? message.getDirectLinkMedia() : message.getText();
        }
        return null;
    }
}
