/*
 * Renders a received lixi gift message in one of two states. Unopened, it shows an open button and
 * a line naming the sender; opened, it shows the message text, the amount and a reply button. bind
 * stores the message in gift, lets the base class fill the shared parts, then calls
 * updateStatusViews and bindClickListeners. The click handlers read gift when tapped, so they
 * always act on the message bound last.
 */
package app.chat.holder;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import app.callbacks.ChatItemListener;
import app.helper.MoneyFormatter;
import app.util3.LogHelper;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.imageview.LixiImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

public class GiftLixiReceivedHolder extends BaseMessageRow {
    private TextView contentText;
    private TextView amountText;
    private View replyView;
    private RoundTextView replyButton2, openGiftButton;
    private LixiImageView backgroundImage;
    private ChatMessage2 gift;
    /**
     * Resources come from the application context cast in the constructor, which throws
     * ClassCastException for any other Context.
     */
    private final Resources resources;
    private final ApplicationController applicationController;
    private static final String logTag = "GiftLixiReceivedHolder";

    public GiftLixiReceivedHolder(Context context, ChatItemListener listener) {
        setContext(context);
        setListener(listener);
        applicationController = (ApplicationController) context;
        resources = applicationController.getResources();
    }

    private void updateStatusViews() {
        // 0: the gift has not been opened yet
        if (gift.getSortOrder() == 0) {
            replyView.setVisibility(View.GONE);
            openGiftButton.setVisibility(View.VISIBLE);
            amountText.setVisibility(View.GONE);

            // The thread is looked up by the message's getGroupType() value; a null result hides
            // the content text instead of filling it.
            ThreadModel threadMessage = applicationController.getMessageManager().findThreadById(gift.getGroupType());
            if (threadMessage != null) {
                String threadName;
                // 1: single chat, the sender is looked up in the contacts
                if (threadMessage.getThreadType() == 1) {
                    // The contact is looked up by getCaption(); when none is found, the raw
                    // caption is shown instead.
                    com.jalrolix.mocha.database.model.Contact contact = applicationController.getContactManager().findContact(gift.getCaption());
                    String name = contact != null ? contact.getDisplayName() : gift.getCaption();
                    threadName = MoneyFormatter.escapeText(name);
                } else {
                    threadName = MoneyFormatter.escapeText(threadMessage.getThreadName());
                }
                // The escaped name fills the resource string's placeholder, and toStyledText turns
                // the result into the styled text that is shown.
                String content = String.format(
                        resources.getString(R.string.text_receive_gift_lixi_holder),
                        threadName);
                contentText.setText(MoneyFormatter.toStyledText(content));
                contentText.setVisibility(View.VISIBLE);
            }
            else {
                LogHelper.logInfo(logTag, "threadMessage null");
                contentText.setVisibility(View.GONE);
            }
        }
        else {
            replyView.setVisibility(View.VISIBLE);
            openGiftButton.setVisibility(View.GONE);
            amountText.setVisibility(View.VISIBLE);
            contentText.setText(gift.getText());
            // getAttachmentsJson() holds the amount; it is formatted and then placed in the
            // unit_vnd string.
            String amount = MoneyFormatter.formatAmount(gift.getAttachmentsJson());
            amountText.setText(
                    String.format(resources.getString(R.string.unit_vnd),
                            amount));

            // Tapping the whole bubble opens the gift only in the opened state.
            getBorderView().setOnClickListener(v -> {
                if (getListener() != null) {
                    getListener().onOpen(gift);
                }
            });
        }
    }

    private void bindClickListeners() {
        // Each button calls the listener only when one is set: open goes to onOpen and reply goes
        // to onForward.
        openGiftButton.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onOpen(gift);
            }
        });
        replyButton2.setOnClickListener(view -> {
            if (getListener() != null) {
                getListener().onForward(gift);
            }
        });
    }
    @Override
    public void createView(ViewGroup parent, View convertView, int type, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_gift_lixi_received,
                parent, false);

        backgroundImage = view.findViewById(R.id.img_bg_holder);
        contentText = view.findViewById(R.id.tvw_content_send_lixi);
        amountText = view.findViewById(R.id.tvw_holder_amount_money);
        openGiftButton = view.findViewById(R.id.tvw_open_gift_lixi);
        replyView = view.findViewById(R.id.view_reply_lixi);
        replyButton2 = view.findViewById(R.id.tvw_reply_lixi);

        findViews(view);

        view.setTag(this);
        setItemView(view);
    }

    @Override
    public void bind(Object data) {
        gift = (ChatMessage2) data;
        bindItem(data);

        updateStatusViews();
        bindClickListeners();
    }
}
