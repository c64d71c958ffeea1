/*
 * Renders a group video call notice in a chat. bind stores the message, runs the base binding,
 * then sets the time, the notice text and an action button whose label depends on the media URL
 * field. The button click first checks for a network connection, then hands the message to the
 * listener's onStar callback.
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

public class CallGroupVideoHolder extends BaseMessageRow {
    private ApplicationController controller;
    private Resources resources;
    private ChatMessage2 message;
    private TextView timeText;
    private EmoTextViewListChat contentText;
    private RoundTextView actionButton;

    /**
     * The context is cast to ApplicationController, so any other Context type throws
     * ClassCastException here.
     */
    public CallGroupVideoHolder(Context context) {
        super();
        setContext(context);
        controller = (ApplicationController) context;
        resources = controller.getResources();
    }

    private void bindCallGroup() {
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 2));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        timeText.setText(TimeUtils.formatTime(message.getTimestamp(), resources));
        // A media URL of exactly "1" builds the start notice from the display name resolved for
        // the caption and labels the button as join. Any other value, null included, shows the end
        // notice with a call back label.
        if ("1".equals(message.getMediaUrl())) {
            String name = MoneyFormatter.getDisplayName(controller, message.getCaption());
            String content = String.format(resources.getString(R.string.title_start_call_group_video), name);
            contentText.setText(content);
            actionButton.setText(resources.getString(R.string.join));
        } else {
            contentText.setText(resources.getString(R.string.title_end_call_group_video));
            actionButton.setText(resources.getString(R.string.holder_call_back));
        }
        // A new listener replaces the previous one on every bind, and the click reads the message
        // field when it fires.
        actionButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Without a network connection the tap only shows a toast and returns before the
                // listener is reached.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtil.show(getContext(), getContext().getString(R.string.msg_no_internet));
                    return;
                }
                getListener().onStar(message);
            }
        });
    }

    @Override
    public void createView(final ViewGroup parent, View view, int holderType, LayoutInflater layoutInflater) {
        view = layoutInflater.inflate(R.layout.holder_call_group_send, parent, false);
        findViews(view);
        contentText = view.findViewById(R.id.message_text_content);
        timeText = view.findViewById(R.id.tv_time_call_group);
        actionButton = view.findViewById(R.id.btn_action);
        view.setTag(this);
        setItemView(view);
    }

    @Override
    public void bind(Object data) {
        this.message = (ChatMessage2) data;
        bindItem(data);
        bindCallGroup();
    }
}
