/*
 * Row for a message event, naming who sent it and when. The constructor keeps its own context,
 * application controller and resources. createView inflates holder_event_message and stores the
 * name and time views, so it must run before bind, which casts to ChatMessage and looks up the
 * sender name according to the holder's type.
 */
package app.chat.threads;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha35.R;

import app.helper.TimeUtils;

public class MessageHolder extends BaseItemHolder {
    /**
     * Hides the context field inherited from BaseItemHolder; this class reads only its own copy,
     * set in the constructor.
     */
    private final Context context;
    private final ApplicationController app;
    private final Resources resources;
    private final MessageHolder self;
    /**
     * Chooses the name lookup in bindMessage. 1 uses getDisplayName, 4 turns a sender like
     * "123@host" into "123" before getContactName, and any other value passes the whole sender to
     * getContactName.
     */
    private final int type;

    private TextView nameView;
    private TextView timeView;

    public MessageHolder(Context context, int type) {
        this.context = context;
        this.app = (ApplicationController) context.getApplicationContext();
        this.resources = context.getResources();
        this.type = type;
        self = this;
    }

    private void bindMessage(ChatMessage message) {
        String name;
        if (type == 1) {
            name = app.getMessageManager().getDisplayName(message.getSender());
        } else if (type == 4){
            // sender is a jid here, only the number part before "@" is looked up
            String msisdnOfMember = TextUtils.isEmpty(message.getSender()) ? "" : message.getSender().split("@")[0];
            name = app.getMessageManager().getContactName(msisdnOfMember);
        }
        else {
            name = app.getMessageManager().getContactName(message.getSender());
        }

        nameView.setText(name);

        // status 3 is shown as delivered, any other as seen
        if (message.getStatus() == 3) {
            // The text is the localized label, a space, then TimeUtils.formatTime of the message
            // time.
            timeView.setText(resources.getString(R.string.delivered) + " " + TimeUtils.formatTime(message.getTime()));
        } else {
            timeView.setText(resources.getString(R.string.seen) + " " + TimeUtils.formatTime(message.getTime()));
        }
    }

    @Override
    public void bind(Object dataObject) {
        bindMessage((ChatMessage) dataObject);
    }

    @Override
    public void createView(ViewGroup decorView, View view, int itemViewType, LayoutInflater layoutInflater) {
        View resView = layoutInflater.inflate(R.layout.holder_event_message, decorView, false);
        self.nameView = resView.findViewById(R.id.event_message_name);
        self.timeView = resView.findViewById(R.id.event_message_time);

        resView.setTag(self);
        setItemView(resView);
    }
}
