/*
 * Renders a chat row for a bank-transfer message. createView inflates the layout and caches its
 * widgets. bind stores the message, runs the base-class binding, fills the texts and sets the
 * agree-button handler. The sticker-items text chooses between a payment look and a claim look,
 * and the other views are filled from the message's text, second file path and attachments JSON.
 */
package app.chat.holder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.jalrolix.mocha35.R;

import app.callbacks.ChatItemListener;

import app.helper.MessageHelper;
import app.helper.MoneyFormatter;

/**
 * Both constructors cast the context to ApplicationController, so passing any other Context type
 * throws ClassCastException at construction.
 */
public class BankPlusHolder extends BaseMessageRow {
    private ApplicationController controller;
    private Resources resources;
    private ChatMessage2 message;
    private TextView amountText, descriptionText;
    private Button agreeButton;
    private EmoTextViewListChat contentText;
    private View logoView;

    public BankPlusHolder(Context context) {
        super();
        setContext(context);
        controller = (ApplicationController) context;
        resources = controller.getResources();
    }

    private void bindBankPlus() {
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 9));
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        String title;
        // Only the exact string "pay" picks the payment title, shows the logo and hides the agree
        // button; any other value, null included, gives the claim title with the button visible.
        if ("pay".equals(message.getStickerItemsText())) {
            title = resources.getString(R.string.bplus_holder_pay_received);
            logoView.setVisibility(View.VISIBLE);
            agreeButton.setVisibility(View.GONE);
        } else {
            title = resources.getString(R.string.bplus_holder_claim_received);
            logoView.setVisibility(View.GONE);
            agreeButton.setVisibility(View.VISIBLE);
        }
        String content;
        // An empty or null text falls back to the title chosen above, so the content line is never
        // blank.
        if (TextUtils.isEmpty(message.getText())) {
            content = title;
        } else {
            content = message.getText();
        }
        contentText.setText(content);
        String desc = message.getFilePath2();
        // The second file path fills the placeholder of the description string; a null path is
        // printed as "null" by String.format.
        descriptionText.setText(String.format(resources.getString(R.string.bplus_holder_desc), desc));
        String amount = MoneyFormatter.formatAmount(message.getAttachmentsJson());
        amountText.setText(amount);
    }

    private void setAgreeListener() {
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time and a null one is skipped, so a click
                // made before a listener is set does nothing. The handler reads the message field,
                // so it reports whichever message was bound last.
                ChatItemListener listener = getListener();
                if (listener != null) {
                    listener.onEdit(message);
                }
            }
        });
    }

    @Override
    public void createView(final ViewGroup parent, View view, int holderType, LayoutInflater layoutInflater) {
        view = layoutInflater.inflate(R.layout.holder_bankplus_received, parent, false);
        findViews(view);
        contentText = view.findViewById(R.id.message_text_content);
        amountText = view.findViewById(R.id.tvw_amount_money);
        descriptionText = view.findViewById(R.id.tvw_content_send_money);
        agreeButton = view.findViewById(R.id.btn_agree_bankplus);
        logoView = view.findViewById(R.id.view_logo_bplus);
        view.setTag(this);
        setItemView(view);
    }

    @Override
    public void bind(Object data) {
        // The field must be set before the binding steps, since bindBankPlus and the click handler
        // read it.
        this.message = (ChatMessage2) data;
        bindItem(data);
        bindBankPlus();
        setAgreeListener();
    }

    public BankPlusHolder(Context context, boolean paddingLeft) {
        super();
        setContext(context);
        controller = (ApplicationController) context;
        resources = controller.getResources();
    }
}
