/*
 * Shows a list of suggested users, each with an avatar, a name and a button whose style depends on
 * whether the user is already added. onCreateViewHolder inflates one row layout for every view
 * type. The inner holder's bind fills that row from a UserInfo and wires two clicks to the shared
 * FeedItemListener: the button reports a follow and the avatar area reports an open. A button
 * click on a user not yet added also marks the UserInfo as added and restyles the button in place,
 * so the model and the row agree without a rebind.
 */
package app.feed;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.callbacks.FeedItemListener;

import app.chat.threads.ClickableViewHolder;

import app.message.AvatarLoader;

public class SuggestFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Starts as an empty list so getItemCount returns 0 before setUsers is called.
     */
    private ArrayList<UserInfo> users = new ArrayList<>();
    private final AvatarLoader avatarLoader;
    /**
     * Pixel size of the small avatar dimension, truncated to int. It is used both to request the
     * avatar URL and to draw the fallback avatar.
     */
    private final int avatarSize;
    private final ApplicationController application;
    private final Resources resources;
    /**
     * May stay null; each click handler checks it before calling.
     */
    private FeedItemListener listener;

    public SuggestFriendAdapter(ApplicationController application) {
        this.application = application;
        resources = application.getResources();
        inflater = (LayoutInflater) application.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        avatarLoader = application.getAvatarLoader();
        avatarSize = (int) application.getResources().getDimension(R.dimen.avatar_small_size);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Replaces the list reference only; the adapter must be notified separately for the rows to
     * update.
     */
    public void setUsers(ArrayList<UserInfo> users) {
        this.users = users;
    }

    public void setListener(FeedItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is cast without a check because onCreateViewHolder only ever returns
        // SuggestFriendHolder.
        UserInfo user = users.get(position);
        SuggestFriendHolder suggestFriendHolder = (SuggestFriendHolder) holder;
        suggestFriendHolder.bind(user);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout.
        View mView = inflater.inflate(R.layout.item_suggest_friend, parent, false);
        return new SuggestFriendHolder(mView);
    }

    /**
     * A non-static inner class, so its click handlers read the adapter's listener field at click
     * time rather than at bind time.
     */
    class SuggestFriendHolder extends ClickableViewHolder {
        private final View avatarLayout;
        private final ImageView avatarImage;
        private final TextView avatarText;
        private final RoundTextView addFriendButton;
        private final AppCompatTextView nameText;

        public SuggestFriendHolder(View mView) {
            super(mView);
            avatarLayout = mView.findViewById(R.id.layout_avatar);
            avatarImage = mView.findViewById(R.id.img_onmedia_avatar);
            avatarText = mView.findViewById(R.id.tvw_onmedia_avatar);
            addFriendButton = mView.findViewById(R.id.btn_add_friend);
            nameText = mView.findViewById(R.id.tvNameFriend);
        }

        @Override
        public void bind(Object o) {
            UserInfo user = (UserInfo) o;

            String avatarUrl = "";
            // Only a non-empty avatar value other than "0" is turned into a URL. Otherwise the
            // empty avatarUrl is passed on together with the number and name.
            if (!TextUtils.isEmpty(user.getAvatar()) && !"0".equals(user.getAvatar())) {
                avatarUrl = avatarLoader.getAvatarUrl(user.getAvatar(),
                        user.getMsisdn(), avatarSize);
            }
            avatarLoader.setAvatarWithFallback(avatarImage, avatarText, avatarUrl, user.getMsisdn(), user.getName(), avatarSize);

            nameText.setText(user.getName());

            // Added users get the green chat style and the others the purple follow style. The
            // style is set on every bind because the row may be recycled from another user.
            if (user.isAddFriend()) {
                addFriendButton.setBackgroundResource(R.drawable.selector_rec_green);
                addFriendButton.setText(resources.getString(R.string.chat));
            } else {
                addFriendButton.setBackgroundResource(R.drawable.selector_rec_purple);
                addFriendButton.setText(resources.getString(R.string.contact_follow_none));
            }

            // The listener hears every button click, whether or not the user is already added.
            // Only the first click on a user not yet added changes the model and the button.
            addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserFollow(user);
                    }
                    if (!user.isAddFriend()) {
                        user.setAddFriend(true);
                        addFriendButton.setBackgroundResource(R.drawable.selector_rec_green);
                        addFriendButton.setText(resources.getString(R.string.chat));
                    }
                }
            });

            // Clicking the avatar area reports the user to the listener as an open, without
            // changing anything in the row.
            avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserOpen(user);
                    }
                }
            });
        }
    }
}
