/*
 * Shows a list of chat threads or contacts as rows with an avatar, a name and a remove button,
 * passing each ResponseItem's value to the matching AvatarLoader method. The application
 * controller is held through a WeakReference. Each bind first resets the shared views, because
 * holders are recycled across rows of different kinds. Pressing remove passes the holder's current
 * item and adapter position to ItemUpdateListener; the adapter does not edit its own list.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ItemUpdateListener;
import app.message.AvatarLoader;
import app.util3.AppUtils;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;
import data.packages.ResponseItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class ThreadSelectAdapter extends RecyclerView.Adapter<ThreadSelectAdapter.ThreadViewHolder> {
    /**
     * A weak reference lets the controller be collected independently of this adapter; bind checks
     * for that case.
     */
    private WeakReference<ApplicationController> controllerRef;
    private List<ResponseItem> threads;
    private ItemUpdateListener listener;
    /**
     * Computed once per adapter from 50 dp, for example 150 px at a density of 3, and passed to
     * every avatar loader call.
     */
    int avatarSize = AppUtils.dpToPx(50.0F);

    public ThreadSelectAdapter(ApplicationController controller, ItemUpdateListener listener) {
        this.listener = listener;
        this.controllerRef = new WeakReference<>(controller);
    }

    @Override
    public int getItemCount() {
        return threads == null ? 0 : threads.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ThreadViewHolder holder, int position) {
        ResponseItem item = threads.get(position);
        holder.bind(item);
    }

    @NonNull
    @Override
    public ThreadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_thread_select, parent, false);
        return new ThreadViewHolder(view);
    }

    /**
     * Stores the list by reference with no notify call; a null list shows zero rows.
     */
    public void setThreads(List<ResponseItem> threads) {
        this.threads = threads;
    }

    public class ThreadViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatarImage;
        private AppCompatTextView avatarText;
        private AppCompatTextView nameView;
        private View groupAvatarLayout;
        public ImageView removeButton;
        private ResponseItem thread;

        public ThreadViewHolder(@NonNull View view) {
            super(view);
            avatarImage = view.findViewById(R.id.thread_avatar);
            avatarText = view.findViewById(R.id.contact_avatar_text);
            nameView = view.findViewById(R.id.tvName);
            groupAvatarLayout = view.findViewById(R.id.rlAvatarGroup);
            removeButton = view.findViewById(R.id.ivRemove);
            // The listener is attached once per holder and reads the thread field at click time,
            // so it follows whatever item was bound last.
            removeButton.setOnClickListener(this::onRemoveClick);
        }

        private void onRemoveClick(View view) {
            // getAbsoluteAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row was
            // removed before layout finished, and that value is passed on unchanged.
            listener.onUpdate(thread, getAbsoluteAdapterPosition());
        }

        public void bind(ResponseItem thread) {
            this.thread = thread;
            ApplicationController appController = controllerRef.get();
            // If the controller is gone, only the thread field is updated and the views keep their
            // previous content.
            if (appController == null) return;
            AvatarLoader avatarLoader = appController.getAvatarLoader();
            Object value = thread.value;
            // Both resets are needed because a recycled holder may still show a group layout or an
            // official mark from an earlier row.
            groupAvatarLayout.setVisibility(View.GONE);
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (value instanceof ThreadModel) {
                ThreadModel threadModel = (ThreadModel) thread.value;
                nameView.setText(appController.getMessageBusiness().getThreadName(threadModel));
                if (threadModel.getThreadType() == 0) {
                    groupAvatarLayout.setVisibility(View.GONE);
                    avatarText.setVisibility(View.VISIBLE);
                    avatarImage.setVisibility(View.VISIBLE);
                    String friendNumber = threadModel.getSoloNumber();
                    Contact friend = appController.getContactBusiness().getContactFromNumber(friendNumber);
                    StrangerChatInfo stranger = threadModel.getStrangerInfo();
                    // Avatars for threadType 0 fall back in order: the saved contact, then
                    // stranger info with its avatar URL, then an avatar built from the bare
                    // number. That last avatar is also used for a stranger with no info.
                    if (friend != null) { // friend
                        avatarLoader.setAvatarFromContact(avatarImage, avatarText, friend, avatarSize);
                    } else { // not friend
                        if (threadModel.isStranger()) {
                            if (stranger != null) {
                                avatarLoader.setThreadMemberAvatar(avatarImage, avatarText, stranger,
                                        stranger.getFriendAvatarUrl(), null, null, avatarSize);
                            } else {
                                avatarLoader.setUnknownNumberAvatar(avatarImage, avatarText, friendNumber, avatarSize);
                            }
                        } else {
                            avatarLoader.setUnknownNumberAvatar(avatarImage, avatarText, friendNumber, avatarSize);
                        }
                    }
                } else if (threadModel.getThreadType() == 1) {
                    groupAvatarLayout.setVisibility(View.VISIBLE);
                    // threadType 1 shows the extra group layout and hands it to
                    // setThreadAvatarGroup, and the letter view is hidden.
                    avatarLoader.setThreadAvatarGroup(avatarImage, groupAvatarLayout, threadModel);
                    avatarText.setVisibility(View.GONE);
                } else if (threadModel.getThreadType() == 3) {
                    avatarLoader.setOfficialAccountAvatar(avatarImage, avatarSize,
                            threadModel.getServerId(), null, false);
                    avatarText.setVisibility(View.GONE);
                } else if (threadModel.getThreadType() == 4) {
                    avatarImage.setImageResource(R.drawable.ic_broadcast_group);
                    avatarText.setVisibility(View.GONE);
                } else {
                    // Any other threadType gets an end-side mark drawable on the name and looks up
                    // the OfficialAccount by server id, whereas type 3 passes null for the
                    // account.
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_official_mark, 0);
                    OfficialAccount account = appController.getOfficialAccountBusiness().getOfficialAccount(threadModel.getServerId());
                    avatarLoader.setOfficialAccountAvatar(avatarImage, avatarSize,
                            threadModel.getServerId(), account, false);
                    avatarText.setVisibility(View.GONE);
                }
            } else {
                // Any value that is not a ThreadModel is cast to Contact, so a value of another
                // type throws ClassCastException.
                Contact contact = (Contact) value;
                if (nameView != null) nameView.setText(contact.getName());
                if (avatarImage != null) avatarImage.setVisibility(View.VISIBLE);
                if (avatarText != null) avatarText.setVisibility(View.GONE);
                avatarLoader.setAvatarFromContact(avatarImage, avatarText, contact, avatarSize);
            }
        }
    }
}
