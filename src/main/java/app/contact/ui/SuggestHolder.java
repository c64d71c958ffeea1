/*
 * Shows either a suggested contact or an official account as a name with an avatar, and routes row
 * clicks to the message listener. bind dispatches on the item's runtime type. A ContactItem goes
 * through bindSuggest, and a click calls onNewMessage with it. An OfficialAccount is stored and
 * bound by bindItem, and a click calls onMessageRead with it. The status view is looked up only
 * when showStatus is true, so otherwise it stays null and is never touched.
 */
package app.contact.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.callbacks.MessageEventListener;
import app.chat.threads.ClickableViewHolder;
import app.image.ImageLoader;
import app.message.AvatarLoader;
import social.ContactItem;
import app.util3.AppUtils;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

public class SuggestHolder extends ClickableViewHolder {

    private final MessageEventListener listener;
    private final Context context;
    private final Resources resources;
    private final boolean showStatus;
    private final ApplicationController app;
    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView statusView;
    private TextView avatarTextView;
    private OfficialAccount item;

    public SuggestHolder(View itemView, Context context, MessageEventListener listener, boolean showStatus) {
        super(itemView);
        this.context = context;
        resources = context.getResources();
        this.showStatus = showStatus;
        app = (ApplicationController) context.getApplicationContext();
        this.listener = listener;
        initViews(itemView);
    }

    private void initViews(View root) {
        avatarView = root.findViewById(R.id.item_contact_view_avatar_circle);
        nameView = root.findViewById(R.id.item_contact_view_name_text);
        avatarTextView = root.findViewById(R.id.contact_avatar_text);
        if (showStatus) {
            statusView = root.findViewById(R.id.item_contact_view_status_text);
        }
    }

    private void onItemClick(View view) {
        // Reports the account held in the item field at click time, which is the account from the
        // last OfficialAccount bind.
        listener.onMessageRead(item);
    }

    private void onSuggestClick(ContactItem contact, View view) {
        listener.onNewMessage(contact);
    }

    private void bindItem() {
        nameView.setText(item.getAlias());
        // The status view is used only when showStatus is true, matching the lookup in initViews.
        // A null description hides it, while an empty one shows it blank.
        if (showStatus) {
            if (item.getDescription() != null) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(item.getDescription());
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
        int size = (int) resources.getDimension(R.dimen.avatar_small_size);
        if (TextUtils.isEmpty(item.getAvatarUrl())) {
            // no picture: the name's initials on a colour, as the contacts' rows show them
            app.getCallManager().setNameAvatar(avatarView, avatarTextView, item.getAlias(), size);
        } else {
            // With an avatar URL, the initials text is hidden and the account avatar is loaded by
            // service id instead.
            avatarTextView.setVisibility(View.GONE);
            app.getCallManager().setOfficialAccountAvatar(avatarView, size, item.getServiceId(), item, false);
        }
        // Without a listener no click handler is set, so a handler from an earlier bind stays on a
        // recycled view.
        if (listener != null) {
            getItemView().setOnClickListener(view -> onItemClick(view));
        }
    }

    private void bindSuggest(ContactItem contact) {
        AvatarLoader avatarLoader = app.getCallManager();
        int size = (int) resources.getDimension(R.dimen.avatar_small_size);
        String msisdn = contact.getPhoneNumber();

        // type 0: phone contact
        if (contact.getType() == 0) {
            Contact phoneContact = contact.getContact();
            //contact phone User
            if (phoneContact != null) {
                nameView.setText(phoneContact.getName());
                //set avatar
                avatarLoader.setAvatarFromContact(avatarView, avatarTextView, phoneContact, size);
            } else {
                //contact phone No User
                String contactName = contact.getName();
                // A missing name falls back to the number passed through AppUtils.maskString. That
                // same text is also handed to the avatar fallback below.
                if (TextUtils.isEmpty(contact.getName())) {
                    contactName = AppUtils.maskString(msisdn);
                }
                //set name
                nameView.setText(contactName);
                //set avatar
                String avatar = null;
                // When needsAvatarLookup() is true, a non-empty stored URL goes through
                // getAvatarUrl with the number and size, and the avatar stays null if there is no
                // URL. Otherwise the stored URL is used as it is, even if null or empty.
                if (contact.needsAvatarLookup()) {
                    if (!TextUtils.isEmpty(contact.getAvatarUrl())) {
                        avatar = avatarLoader.getAvatarUrl(contact.getAvatarUrl(), msisdn, size);
                    }
                } else {
                    avatar = contact.getAvatarUrl();
                }
                // The name and number are passed alongside the URL, which may be null here.
                avatarLoader.setAvatarWithFallback(avatarView, avatarTextView, avatar, msisdn, contactName, size);
            }
        } else {
            // is contact on server
            avatarTextView.setVisibility(View.GONE);
            // Any type other than 0 is shown as a square media image from the item's URL, with the
            // initials view hidden.
            ImageLoader.getInstance(app).displayOnMediaImageSquare(avatarView, contact.getAvatarUrl(), size);
            nameView.setText(contact.getName());
        }

        //send message
        getItemView().setOnClickListener(view -> onSuggestClick(contact, view));
    }

    @Override
    public void bind(final Object item) {
        // Items of any other type are ignored, leaving the views and click handler from the last
        // bind.
        if (item == null) {
            return;
        } else if (item instanceof ContactItem) {
            bindSuggest((ContactItem) item);
        } else if (item instanceof OfficialAccount) {
            this.item = (OfficialAccount) item;
            bindItem();
        }
    }
}
