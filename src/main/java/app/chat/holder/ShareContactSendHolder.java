/*
 * Renders an outgoing shared-contact message: bind shows the message text and the number, and a
 * tap on either view reports the number to the listener.
 */
package app.chat.holder;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import app.helper.MessageHelper;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

public class ShareContactSendHolder extends BaseMessageRow {
    private TextView contentText;
    private TextView contactNumber;
    private ChatMessage2 contact;

    /**
     * Only the context is set; taps go to whatever listener the base class holds.
     */
    public ShareContactSendHolder(ApplicationController applicationController) {
        setContext(applicationController);
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int type, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_share_contact_send, parent, false);
        findViews(view);

        contentText = view.findViewById(R.id.message_text_content);
        contactNumber = view.findViewById(R.id.tvw_contact_number);
        view.setTag(this);
        setItemView(view);
    }

    @Override
    public void bind(Object data) {
        contact = (ChatMessage2) data;
        bindItem(data);

        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        contactNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        contentText.setText(contact.getText());
        // getReadFlag() supplies both the number shown and the value passed on tap.
        contactNumber.setText(contact.getReadFlag());

        // Both views make the same call, onTagClick with the number and 1, so either tap behaves
        // the same way.
        contactNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onTagClick(contact.getReadFlag(), 1);
            }
        });
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onTagClick(contact.getReadFlag(), 1);
            }
        });
    }
}
