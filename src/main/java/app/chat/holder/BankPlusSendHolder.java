/*
 * Renders a chat row for a bank-payment send message. createView inflates the layout and caches
 * its child views, and bind then casts the item to ChatMessage2, runs the base bindItem and fills
 * the row in bindSendContent. bind relies on the views cached by createView, so createView has to
 * run first on each holder.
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
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.jalrolix.mocha35.R;

import app.helper.MessageHelper;
import app.helper.MoneyFormatter;

public class BankPlusSendHolder extends BaseMessageRow {
    private final ApplicationController application;
    private final Resources resources;
    private EmoTextViewListChat contentView;
    private TextView amountView;
    private TextView contentSendView;
    private Button agreeButton;
    private View logoView;

    private com.jalrolix.mocha.database.model.ChatMessage2 message;

    public BankPlusSendHolder(Context context) {
        super();
        setContext(context);
        // The cast means the Context passed in must be the ApplicationController itself; any other
        // Context type throws ClassCastException here.
        application = (ApplicationController) context;
        resources = application.getResources();
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        View rowView = inflater.inflate(R.layout.holder_bankplus_send, parent, false);
        findViews(rowView);
        contentView = rowView.findViewById(R.id.message_text_content);
        amountView = rowView.findViewById(R.id.tvw_amount_money);
        contentSendView = rowView.findViewById(R.id.tvw_content_send_money);
        agreeButton = rowView.findViewById(R.id.btn_agree_bankplus);
        logoView = rowView.findViewById(R.id.view_logo_bplus);
        rowView.setTag(this);
        setItemView(rowView);
    }

    @Override
    public void bind(Object object) {
        // Stored before bindSendContent runs, because that method reads every field from this
        // message.
        message = (com.jalrolix.mocha.database.model.ChatMessage2) object;
        bindItem(object);
        bindSendContent();
    }

    private void bindSendContent() {
        // Sizes are taken from MessageHelper at levels 5, 4 and 9 and applied as raw pixels, so
        // MessageHelper must return pixel values.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        contentSendView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 9));

        agreeButton.setVisibility(View.GONE);
        String textBplusSend;

        // Only the exact text "pay" picks the pay label and shows the logo; any other value,
        // including null, falls to the claim label with the logo hidden.
        if ("pay".equals(message.getStickerItemsText())) {
            textBplusSend = resources.getString(R.string.bplus_holder_pay_send);
            logoView.setVisibility(View.VISIBLE);
        } else {
            textBplusSend = resources.getString(R.string.bplus_holder_claim_send);
            logoView.setVisibility(View.GONE);
        }

        // A non-empty message text replaces the default label; null or "" keeps the label.
        if (TextUtils.isEmpty(message.getText())) {
            contentView.setText(textBplusSend);
        } else {
            contentView.setText(message.getText());
        }

        // The second file-path field is substituted into the description format, and the
        // attachments field holds the amount formatted by MoneyFormatter.
        contentSendView.setText(String.format(resources.getString(R.string.bplus_holder_desc), message.getFilePath2()));
        amountView.setText(MoneyFormatter.format(message.getAttachmentsJson()));
    }

}
