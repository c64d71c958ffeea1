/*
 * Shows a chat message as a banner with a background image and an action button. createView
 * inflates the layout and caches both views. bind stores the message, sets the banner content from
 * its share text and attaches listeners; the listeners need the item view set in createView. When
 * the share text equals "lixi", tapping the action forwards the message through the listener's
 * onForward, and a long press anywhere on the row calls onLike.
 */
package app.chat.holder;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.callbacks.ChatItemListener;
import app.util3.LogHelper;

public class MessageBannerHolder extends BaseMessageRow {
    private static final String logTag = "MessageBannerHolder";
    private final ApplicationController controller;
    private final Resources resources;
    private ChatMessage2 message;
    private ImageView backgroundView;
    private RoundTextView actionView;

    /**
     * The context is cast to ApplicationController, so passing any other Context throws
     * ClassCastException.
     */
    public MessageBannerHolder(Context context, ChatItemListener listener) {
        setContext(context);
        setListener(listener);
        this.controller = (ApplicationController) context;
        this.resources = controller.getResources();
    }

    /**
     * Both branches use the same background; only the "lixi" branch sets the action label, so
     * other share texts keep the label from the layout or an earlier bind.
     */
    private void bindBanner() {
        String shareText = message.getShareText();
        if ("lixi".equals(shareText)) {
            backgroundView.setImageResource(R.drawable.banner_lixi_2018);
            actionView.setText(R.string.lixi_now);
        } else {
            backgroundView.setImageResource(R.drawable.banner_lixi_2018);
        }
    }

    /**
     * Handlers are replaced on each bind and read the message field at tap time; a null listener
     * makes both of them do nothing, and calling equals on the literal also copes with a null
     * share text.
     */
    private void setListeners() {
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (getListener() != null) {
                    String shareText = message.getShareText();
                    if ("lixi".equals(shareText)) {
                        getListener().onForward(message);
                    } else {
                        LogHelper.logDebug(logTag, "banner loại # code o day");
                    }
                }
            }
        });

        getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                if (getListener() != null) getListener().onLike(message);
                return true;
            }
        });
    }

    @Override public void createView(ViewGroup parent, View convertView, int type, LayoutInflater inflater) {
        convertView = inflater.inflate(R.layout.holder_message_banner, parent, false);
        backgroundView = convertView.findViewById(R.id.banner_background);
        actionView = convertView.findViewById(R.id.banner_action);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override public void bind(Object item) {
        message = (ChatMessage2) item;
        bindBanner();
        setListeners();
    }
}
