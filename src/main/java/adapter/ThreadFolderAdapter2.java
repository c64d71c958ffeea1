/*
 * Lists ThreadModel rows in a folder screen, each with an avatar, a display name, a type-specific
 * subtitle and a delete icon. setThreads supplies the list and setListener the callback.
 * onBindViewHolder hands each thread to ThreadViewHolder.bind, which picks the avatar loading and
 * subtitle from getThreadType(). Only the delete icon reports back, through OnThreadClickListener,
 * with the holder's adapter position and its thread.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.message.AvatarLoader;
import app.util3.AppUtils;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

import java.util.List;

public class ThreadFolderAdapter2 extends RecyclerView.Adapter<ThreadFolderAdapter2.ThreadViewHolder> {

    private List<ThreadModel> threads;
    private OnThreadClickListener listener;
    /**
     * Holds the AvatarLoader returned by getCallManager(). Every avatar in bind goes through it
     * except the broadcast icon.
     */
    private AvatarLoader imageLoader;
    private ApplicationController app;

    /**
     * Pixel size for 50dp, computed once per adapter and passed to each avatar call.
     */
    int avatarSize = AppUtils.dpToPx(50);

    public ThreadFolderAdapter2(ApplicationController app) {
        this.app = app;
        imageLoader = app.getCallManager();
    }

    // ===== Listener =====
    public void setListener(OnThreadClickListener l) {
        this.listener = l;
    }

    // ===== Set data =====
    public void setThreads(List<ThreadModel> threads) {
        // Stores the reference without copying it or notifying RecyclerView. A null list shows no
        // rows.
        this.threads = threads;
    }

    @Override
    public int getItemCount() {
        return threads == null ? 0 : threads.size();
    }

    public List<ThreadModel> getThreads() {
        return threads;
    }

    @NonNull
    @Override
    public ThreadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_thread_folder, parent, false);
        return new ThreadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThreadViewHolder holder, int position) {
        holder.bind(threads.get(position));
    }

    /**
     * In the shown code it is called only from the delete icon.
     */
    public interface OnThreadClickListener {
        void onItemClick(int pos, ThreadModel model);
    }

    // ===== ViewHolder =====
    public class ThreadViewHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView avatarImage;
        private final AppCompatTextView nameView, contentView;
        private final AppCompatTextView avatarText;
        private final View avatarGroup;
        private ThreadModel thread;


        public ThreadViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarImage = itemView.findViewById(R.id.thread_avatar);
            avatarText = itemView.findViewById(R.id.contact_avatar_text);
            nameView = itemView.findViewById(R.id.tvName);
            contentView = itemView.findViewById(R.id.tvContent);
            avatarGroup = itemView.findViewById(R.id.rlAvatarGroup);

            // Both handlers are set once per holder. They read the thread field at click time, so
            // they follow rebinding.
            itemView.setOnClickListener(v -> onClick(v));
            itemView.findViewById(R.id.icDelete).setOnClickListener(v -> onDeleteClicked(v));
        }

        private void onClick(@NonNull View v) {
            // clicks on the item itself are ignored
        }

        private void onDeleteClicked(@NonNull View v) {
            // A listener must be set before any delete tap, because it is called without a null
            // check. The position can be RecyclerView.NO_POSITION if the holder is no longer
            // bound.
            listener.onItemClick(getAbsoluteAdapterPosition(), thread);
        }

        public void bind(ThreadModel thread) {
            this.thread = thread;
            nameView.setText(app.getMessageManager().getThreadDisplayName(thread));
            // Compound drawables are cleared first so that a recycled row loses the official mark
            // added in the last branch.
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (thread.getThreadType() == 0) {
                avatarGroup.setVisibility(View.GONE);
                avatarText.setVisibility(View.VISIBLE);
                avatarImage.setVisibility(View.VISIBLE);

                String phoneNumber = thread.getDisplayName();
                // The display name serves as the phone number for the contact lookup. A saved
                // contact wins, then a stranger's encryption info if present; otherwise the
                // unknown-number avatar is used.
                Contact contact = app.getContactManager().findContactByNumber(phoneNumber);
                StrangerChatInfo stranger = thread.getEncryptionInfo();

                if (contact != null) {
                    imageLoader.setAvatarFromContact(avatarImage, avatarText, contact, avatarSize);
                } else if (thread.isStranger()) {
                    if (stranger != null) {
                        imageLoader.setThreadMemberAvatar(
                                avatarImage,
                                avatarText,
                                stranger,
                                stranger.getAvatar(),
                                null,
                                null,
                                avatarSize);
                    } else {
                        imageLoader.setUnknownNumberAvatar(avatarImage, avatarText, phoneNumber, avatarSize);
                    }
                } else {
                    imageLoader.setUnknownNumberAvatar(avatarImage, avatarText, phoneNumber, avatarSize);
                }
                contentView.setText(R.string.person);
            } else if (thread.getThreadType() == 1) {
                // Type 1 shows the group avatar view and a member count taken from getAllMembers.
                imageLoader.setThreadAvatarGroup(avatarImage, avatarGroup, thread);
                avatarText.setVisibility(View.GONE);
                contentView.setText(contentView.getResources().getString(R.string.count_members,
                        thread.getAllMembers(app).size()));
                avatarGroup.setVisibility(View.VISIBLE);
            } else if (thread.getThreadType() == 3) {
                contentView.setText(R.string.room);
                // Type 3 loads the avatar from the thread code with no OfficialAccount object and
                // shows the room subtitle.
                imageLoader.setOfficialAccountAvatar(avatarImage, avatarSize, thread.getThreadCode(), null, false);
                avatarText.setVisibility(View.GONE);
                avatarGroup.setVisibility(View.GONE);
            } else if (thread.getThreadType() == 4) {
                // Type 4 uses a fixed broadcast icon and a member count.
                avatarImage.setImageResource(R.drawable.ic_broadcast_group);
                contentView.setText(contentView.getResources().getString(R.string.count_members,
                        thread.getAllMembers(app).size()));
                avatarText.setVisibility(View.GONE);
                avatarGroup.setVisibility(View.GONE);
            } else { // official account thread
                // Every other type value takes this branch: the official mark is drawn after the
                // name, and the account is looked up by thread code for its avatar.
                contentView.setText(R.string.official);
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_official_mark, 0);
                OfficialAccount officialAccount = app.getSearchManager().getOfficialAccount(thread.getThreadCode());
                imageLoader.setOfficialAccountAvatar(avatarImage, avatarSize, thread.getThreadCode(), officialAccount, false);
                avatarText.setVisibility(View.GONE);
                avatarGroup.setVisibility(View.GONE);
            }
        }


    }
}
