/*
 * Shows a group video call notice with its time and one action button. bind stores the message and
 * calls bindItem. bindCallGroupView then picks the title and button text from getMediaUrl and
 * attaches a network-checked, debounced click that hands the message to the row listener.
 */
package app.chat.holder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.callbacks.DebouncedClickListener;
import app.helper.MessageHelper;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;
import app.helper.TimeUtils;
import toast.ToastUtil;

public class GroupCallReceivedHolder extends BaseMessageRow {

    private ChatMessage2 message;
    private Resources resources;
    private EmoTextViewListChat contentView;
    private TextView timeView;
    private RoundTextView actionButton;
    private ApplicationController appController;

    public GroupCallReceivedHolder(Context context) {
        this.setContext(context);
        // Direct cast: the context passed in must itself be the ApplicationController, whose
        // resources are kept for all later text lookups.
        this.appController = (ApplicationController) context;
        resources = appController.getResources();
    }

    private void bindCallGroupView() {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 2));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        timeView.setText(TimeUtils.formatTime(message.getTimestamp(), resources));
        String title = "";
        // A getMediaUrl of exactly "1" selects the started-call title, with the caller's name
        // resolved from getCaption, and a join button. Any other value, null included, shows the
        // ended-call title and a call-back button.
        if ("1".equals(message.getMediaUrl())) {
            String callerName = MoneyFormatter.getDisplayName(appController, message.getCaption());
            title = String.format(resources.getString(R.string.title_start_call_group_video), callerName);
            contentView.setText(title);
            actionButton.setText(resources.getString(R.string.join));
        } else {
            title = resources.getString(R.string.title_end_call_group_video);
            contentView.setText(title);
            actionButton.setText(resources.getString(R.string.holder_call_back));
        }

        // A new debounced listener is set on every bind so it captures the current message; with
        // no network it shows a toast and never reaches the row listener.
        actionButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtil.show(getContext(), getContext().getString(R.string.msg_no_internet));
                    return;
                }
                getListener().onCallMessageClick(message);
            }
        });
    }

    @Override
    public void createView(ViewGroup parent, View view, int position, LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.holder_call_group_received, parent, false);
        findViews(convertView);
        contentView = convertView.findViewById(R.id.message_text_content);
        timeView = convertView.findViewById(R.id.tv_time_call_group);
        actionButton = convertView.findViewById(R.id.btn_action);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        bindItem(data);
        bindCallGroupView();
    }


}
