/*
 * Lists threads and contacts under section headers, so the user can tick which ones go into a
 * folder. Each ResponseItem carries a value and an index, and the index is also the view type.
 * Indexes 1 and 3 become text headers built in code. Any other index inflates a row that shows
 * either a ThreadModel or a Contact with its avatar. Tapping a row flips its check icon and passes
 * the item and its adapter position to the ItemUpdateListener. The ApplicationController is held
 * through a WeakReference, and a row bound after it is cleared keeps only its item.
 */
package adapter;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.message.AvatarLoader;
import app.callbacks.ItemUpdateListener;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;
import data.packages.ResponseItem;
import textstyle.TextStyleUtils;
import app.util3.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ThreadFolderAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set by reference through setItems. It stays null until then, which getItemCount reports as
     * 0.
     */
    private List<ResponseItem> items;
    /**
     * Held weakly so the adapter does not keep the controller alive; each bind reads it again and
     * stops early if it has been cleared.
     */
    private WeakReference<ApplicationController> controllerRef;
    /**
     * Pixel sizes worked out once per adapter from dp values: both paddings go to headers, and
     * avatarSize goes to every avatar load.
     */
    private int verticalPadding = AppUtils.dpToPx(10);
    private int horizontalPadding = AppUtils.dpToPx(15);
    int avatarSize = AppUtils.dpToPx(50);
    private ItemUpdateListener listener;

    public ThreadFolderAdapter(ApplicationController controller, ItemUpdateListener listener) {
        this.listener = listener;
        controllerRef = new WeakReference<>(controller);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's index doubles as the view type, so onCreateViewHolder relies on 1 and 3
        // marking headers.
        return items.get(position).index;
    }

    public List<ResponseItem> getItems() {
        return items;
    }

    public void setItems(List<ResponseItem> items) {
        // No notify call is made, so rows change only after the adapter is refreshed.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders are matched by class, not by view type, so each item's value must fit its
        // holder: a String for headers, and a ThreadModel or Contact for thread rows.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(items.get(position));
        } else if (holder instanceof ThreadViewHolder) {
            ((ThreadViewHolder) holder).bind(items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1 || viewType == 3) {
            // Headers are plain text views styled through a ContextThemeWrapper, so the
            // sub-section style applies without a layout file.
            AppCompatTextView textView = new AppCompatTextView(new ContextThemeWrapper(
                    parent.getContext(),
                    R.style.V5_List_Tittle_Sub_Section
            ));

            // MATCH_PARENT stretches the header across the list, and its height follows the text
            // plus the padding.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            );

            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                    verticalPadding);
            textView.setLayoutParams(layoutParams);
            holder = new HeaderViewHolder(textView);
        } else {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_thread_add_to_folder, parent, false);
            holder = new ThreadViewHolder(view);
        }

        return holder;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView;
        }

        public void bind(ResponseItem item) {
            String title = (String) item.value;
            titleView.setText(title);
            // Index 3 gets the pre-select background, the alphabet style and the secondary text
            // color; other headers get white, the bold subtitle style and the main text color.
            // Both branches set background, style and color, which a header reused for the other
            // index needs.
            if (item.index == 3) {
                titleView.setBackgroundColor(titleView.getResources().getColor(R.color.v5_pre_select));
                TextStyleUtils.setTextStyle(titleView, R.style.V5_List_Tittle_Alphabet);
                titleView.setTextColor(
                        ContextCompat.getColor(titleView.getContext(), R.color.v5_text_2));
            } else {
                titleView.setBackgroundColor(titleView.getResources().getColor(R.color.white));
                TextStyleUtils.setTextStyle(titleView, R.style.V5_Sub_Title_Bold);
                titleView.setAllCaps(false);
                titleView.setTextColor(
                        ContextCompat.getColor(titleView.getContext(), R.color.v5_text));
            }
        }
    }

    public class ThreadViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatarImage;
        private AppCompatTextView avatarText, nameText, contentText;
        private AppCompatImageView checkIcon;
        private View groupAvatarLayout;
        private ResponseItem item;

        public ThreadViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.thread_avatar);
            avatarText = itemView.findViewById(R.id.contact_avatar_text);
            nameText = itemView.findViewById(R.id.tvName);
            contentText = itemView.findViewById(R.id.tvContent);
            groupAvatarLayout = itemView.findViewById(R.id.rlAvatarGroup);
            checkIcon = itemView.findViewById(R.id.imgCheckbox);
            // The click handler is bound once per holder, and it reads item, which bind replaces
            // each time the holder is reused.
            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * Sets the icon to the opposite of item.selected but leaves item.selected as it is.
         * Example: for an item with selected false, the icon becomes selected and onUpdate gets
         * the item with its current absolute adapter position.
         */
        private void onItemClick(View v) {
            if (item.selected) {
                checkIcon.setSelected(false);
            } else {
                checkIcon.setSelected(true);
            }
            listener.onUpdate(item, getAbsoluteAdapterPosition());
        }

        public void bind(ResponseItem obj) {
            // item is stored before the controller check, so a click still reports the right item
            // even when bind returns early.
            item = obj;
            ApplicationController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            AvatarLoader avatarLoader = controller.getCallManager();
            // These resets run at the start of every bind, so a recycled row drops the earlier
            // check state, a hidden avatar, and the official mark that the last thread branch puts
            // beside the name.
            checkIcon.setSelected(obj.selected);
            avatarImage.setVisibility(View.VISIBLE);
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (obj.value instanceof ThreadModel) {
                ThreadModel thread = (ThreadModel) obj.value;
                nameText.setText(controller.getMessageManager().formatThreadName(thread));
                contentText.setVisibility(View.VISIBLE);
                // thread types: 0 person, 1 group, 2 official, 3 room, 4 broadcast
                if (thread.getThreadType() == 0) {
                    groupAvatarLayout.setVisibility(View.GONE);
                    avatarText.setVisibility(View.VISIBLE);
                    avatarImage.setVisibility(View.VISIBLE);
                    // For a person thread, the display name serves as the phone number for both
                    // the contact lookup and the unknown-number avatar.
                    String phoneNumber = thread.getDisplayName();
                    Contact contact =
                            controller.getContactManager().getContactByPhone(phoneNumber);
                    StrangerChatInfo strangerChatInfo = thread.getEncryptionInfo();
                    // Avatar order: a saved contact first; then, for a stranger thread, its
                    // encryption info when there is any; otherwise an avatar built from the phone
                    // number alone.
                    if (contact != null) {
                        avatarLoader.setAvatarFromContact(avatarImage, avatarText, contact,
                                avatarSize);
                    } else if (thread.isStranger()) {
                        if (strangerChatInfo != null) {
                            avatarLoader.setThreadMemberAvatar(avatarImage, avatarText,
                                    strangerChatInfo, strangerChatInfo.getAvatar(),
                                    null, null, avatarSize);
                        } else {
                            avatarLoader.setUnknownNumberAvatar(avatarImage, avatarText,
                                    phoneNumber, avatarSize);
                        }
                    } else {
                        avatarLoader.setUnknownNumberAvatar(avatarImage, avatarText, phoneNumber,
                                avatarSize);
                    }
                    // A first value only; the content text block below may replace it with member
                    // names or set it again.
                    contentText.setText(R.string.person);
                } else if (thread.getThreadType() == 1) {
                    groupAvatarLayout.setVisibility(View.VISIBLE);
                    avatarLoader
                            .setThreadAvatarGroup(avatarImage, groupAvatarLayout, thread);
                    avatarText.setVisibility(View.GONE);
                } else if (thread.getThreadType() == 3) {
                    // Type 3 uses the official account avatar with no account object, while the
                    // last branch fetches one from the search manager.
                    groupAvatarLayout.setVisibility(View.GONE);
                    avatarLoader.setOfficialAccountAvatar(avatarImage, avatarSize,
                            thread.getThreadCode(), null, false);
                    avatarText.setVisibility(View.GONE);
                } else if (thread.getThreadType() == 4) {
                    groupAvatarLayout.setVisibility(View.GONE);
                    avatarImage.setImageResource(R.drawable.ic_broadcast_group);
                    avatarText.setVisibility(View.GONE);
                } else {
                    // Every other type, type 2 included, lands here: it shows the official mark to
                    // the right of the name and looks the account up by thread code.
                    groupAvatarLayout.setVisibility(View.GONE);
                    nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_official_mark, 0);
                    OfficialAccount official = controller.getSearchManager()
                            .getOfficialAccount(thread.getThreadCode());
                    avatarLoader.setOfficialAccountAvatar(avatarImage, avatarSize,
                            thread.getThreadCode(), official, false);
                    avatarText.setVisibility(View.GONE);
                }

                // Member names win over the type label. Example: a group with members shows
                // thread_in_folder filled with getMemberNames, while a group with an empty member
                // list falls back to thread_group.
                if (thread.getMemberIdList(false) != null &&
                        !thread.getMemberIdList(false).isEmpty()) {
                    contentText.setText(
                            controller.getString(
                                    R.string.thread_in_folder,
                                    thread.getMemberNames(controller)
                            )
                    );
                } else if (thread.getThreadType() == 0) {
                    contentText.setText(controller.getString(R.string.person));
                } else if (thread.getThreadType() == 1) {
                    contentText.setText(controller.getString(R.string.thread_group));
                } else if (thread.getThreadType() == 3) {
                    contentText.setText(controller.getString(R.string.room));
                } else if (thread.getThreadType() == 2) {
                    contentText.setText(controller.getString(R.string.official));
                }
            } else {
                groupAvatarLayout.setVisibility(View.GONE);
                // Any value that is not a ThreadModel is cast to Contact.
                Contact contact = (Contact) obj.value;
                // contentText is hidden here, and the thread branch shows it again when a
                // recycled holder is reused.
                contentText.setVisibility(View.GONE);
                // Each view is null-checked before it is touched in this branch.
                if (nameText != null) {
                    nameText.setText(contact.getName());
                }
                if (avatarImage != null) {
                    avatarImage.setVisibility(View.VISIBLE);
                }
                if (avatarText != null) {
                    avatarText.setVisibility(View.GONE);
                }
                avatarLoader
                        .setAvatarFromContact(avatarImage, avatarText, contact, avatarSize);
            }
        }
    }
}
