/*
 * Binds one CallHistory to a row and sends the row's taps to the ContactItemActionListener. bind
 * looks up the friend's name and avatar in the contact list, then in the stranger info, and
 * otherwise falls back to the bare number. It also stores the entry that each click and long press
 * later hands back. setDisplayMode is called separately to fix the width of the content part.
 */
package callhistory;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha35.R;

import adapter.ContactRecyclerAdapter;
import app.chat.threads.ClickableViewHolder;
import app.helper.TimeUtils;
import app.model.call.CallHistory;
import app.util3.AppUtils;

/**
 * Call log row: avatar, name, last call state and time. The content part opens the call's detail
 * (the row's own click; long press opens the chat), the avatar the contact's, the call button on
 * the right calls the friend back. The display mode is the x position of the divider between the
 * two parts.
 */
public class CallHistoryHolder extends ClickableViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final ApplicationController app;
    private final ContactRecyclerAdapter.ContactItemActionListener actionListener;
    private final View contentView;
    private final ImageView avatarView;
    private final TextView avatarTextView;
    private final TextView nameView;
    private final TextView timeView;
    private final ImageView statusView;
    private final View callView;
    /**
     * Set by bind; while it is null, taps and long presses are ignored.
     */
    private CallHistory callHistory;

    public CallHistoryHolder(View itemView, ApplicationController app, ContactRecyclerAdapter.ContactItemActionListener actionListener) {
        super(itemView);
        this.app = app;
        this.actionListener = actionListener;
        contentView = itemView.findViewById(R.id.holder_call_history_content);
        avatarView = itemView.findViewById(R.id.holder_call_history_avatar);
        avatarTextView = itemView.findViewById(R.id.holder_call_history_avatar_text);
        nameView = itemView.findViewById(R.id.holder_call_history_name);
        timeView = itemView.findViewById(R.id.holder_call_history_time);
        statusView = itemView.findViewById(R.id.holder_call_history_icon);
        callView = itemView.findViewById(R.id.holder_call_history_call);
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
        avatarView.setOnClickListener(this);
        callView.setOnClickListener(this);
    }

    /**
     * The content part ends at the divider, the rest of the row is the call button.
     */
    public void setDisplayMode(int dividerPosition) {
        // Zero or a negative value leaves the layout as it is.
        if (dividerPosition <= 0) return;
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Skips the layout pass when the width already matches.
        if (params != null && params.width != dividerPosition) {
            params.width = dividerPosition;
            // If a weight were left in place, LinearLayout would add leftover space to the content
            // part and the fixed width would not hold. For example, a divider at 600 gives a
            // content part exactly 600 pixels wide.
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).weight = 0;
            }
            contentView.setLayoutParams(params);
        }
    }

    @Override
    public void bind(Object dataObject) {
        callHistory = (CallHistory) dataObject;
        if (callHistory == null) return;
        Resources res = app.getResources();
        String number = callHistory.getFriend();
        // getDimension returns pixels for this screen, and the cast drops the fraction.
        int size = (int) res.getDimension(R.dimen.avatar_small_size);
        Contact contact = app.getContactManager().getContact(number);
        String name;
        if (contact != null) {
            name = contact.getDisplayName();
            app.getAvatarLoader().setAvatarFromContact(avatarView, avatarTextView, contact, size);
        } else {
            StrangerChatInfo stranger = app.getPushManager().getStrangerInfo(number);
            // An empty stranger name counts as no name, so the number is shown instead.
            name = stranger != null && !TextUtils.isEmpty(stranger.getName()) ? stranger.getName() : number;
            app.getAvatarLoader().setUnknownNumberAvatar(avatarView, avatarTextView, number, size);
        }
        // several calls in a row with the same friend are shown once, with their count
        if (callHistory.getCount() > 1) {
            // For example, a count of 3 gives "name (3)", while a count of 1 leaves the name bare.
            name = name + " (" + callHistory.getCount() + ")";
        }
        nameView.setText(name);
        timeView.setText(TimeUtils.formatTime(callHistory.getCallTime(), res));
        statusView.setImageResource(AppUtils.getCallStatusIcon(callHistory.getCallDirection(), callHistory.getCallState()));
    }

    @Override
    public void onClick(View v) {
        if (actionListener == null || callHistory == null) return;
        // The views are told apart by identity, matching the three views that were given this
        // listener in the constructor.
        if (v == callView) {
            actionListener.onItemMenuClicked(callHistory);
        } else if (v == avatarView) {
            actionListener.onItemClicked(callHistory);
        } else {
            // The content part passes its tap to the whole row through performClick, so the row's
            // own click listener handles it.
            getItemView().performClick();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false when nothing is bound leaves the press unconsumed; returning true
        // consumes it, so no click follows the long press.
        if (actionListener == null || callHistory == null) return false;
        actionListener.onItemLongClicked(callHistory);
        return true;
    }
}
