/*
 * Shows a row of user avatars from a list of UserInfo, one UserActionHolder per user, and reports
 * a tap on a row to the FeedItemListener as that user. The inflater, avatar loader and avatar size
 * are taken from the application once in the constructor and are shared by all holders. The list
 * changes only through setListUser.
 */
package adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.callbacks.FeedItemListener;
import app.chat.threads.ClickableViewHolder;
import app.message.AvatarLoader;

/**
 * Horizontal list of the avatars of the users who acted on a feed (liked, commented, shared);
 * a tap on an avatar opens that user.
 */
public class FeedActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final AvatarLoader avatarLoader;
    private final int avatarSize;
    private ArrayList<UserInfo> users = new ArrayList<>();
    private FeedItemListener listener;

    public FeedActionAdapter(ApplicationController application) {
        inflater = (LayoutInflater) application.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        avatarLoader = application.getAvatarLoader();
        // The small avatar dimension in pixels, truncated to an int, is passed to the loader both
        // to build URLs and to draw the avatar.
        avatarSize = (int) application.getResources().getDimension(R.dimen.avatar_small_size);
    }

    /**
     * Stores the list as given and does not notify; a null list shows nothing.
     */
    public void setListUser(ArrayList<UserInfo> users) {
        // A null list becomes an empty one so getItemCount never fails; callers must notify after
        // setting a list.
        this.users = users != null ? users : new ArrayList<>();
    }

    public void setListener(FeedItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_onmedia_user_like, parent, false);
        return new UserActionHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((UserActionHolder) holder).bind(users.get(position));
    }

    class UserActionHolder extends ClickableViewHolder {
        private final ImageView avatarImage;
        private final TextView avatarText;

        UserActionHolder(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.img_onmedia_avatar);
            avatarText = view.findViewById(R.id.tvw_onmedia_avatar);
        }

        @Override
        public void bind(Object o) {
            final UserInfo user = (UserInfo) o;
            // "0" or empty means no avatar: the loader then draws the name's initials.
            String avatarUrl = "";
            if (!TextUtils.isEmpty(user.getAvatar()) && !"0".equals(user.getAvatar())) {
                // For a Mocha user the stored avatar value is given to the loader with the number
                // and size to build the URL; for other users the stored value is used as the URL
                // itself.
                avatarUrl = user.isUserMocha()
                        ? avatarLoader.getAvatarUrl(user.getAvatar(), user.getMsisdn(), avatarSize)
                        : user.getAvatar();
            }
            avatarLoader.setAvatarWithFallback(avatarImage, avatarText, avatarUrl, user.getMsisdn(), user.getName(), avatarSize);
            // The click listener is set on every bind so a recycled row opens its new user; the
            // listener field is read at tap time, so a listener set later still applies.
            getItemView().setOnClickListener(new View.OnClickListener() {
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
