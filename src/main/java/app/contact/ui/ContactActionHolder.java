/*
 * Renders one contact as a list row with avatar, name, a phone/status line and call, video or
 * invite controls, and forwards taps to a MessageEventListener. bind casts the item to Contact and
 * stores it in the contact field. showContact then resets the row, bindContact picks which
 * controls show, and setListeners registers the handlers. The click handlers read the contact
 * field at tap time, so they act on whichever contact was bound last. setCallSubscriptionMode only
 * changes a flag that bindContact reads, so it must be called before bind to affect a row.
 */
package app.contact.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.message.AvatarLoader;
import app.message.ContactBusiness;
import app.callbacks.MessageEventListener;
import app.chat.threads.ClickableViewHolder;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

public class ContactActionHolder extends ClickableViewHolder implements View.OnClickListener {
    private final Context context;
    private final Resources resources;
    private final MessageEventListener listener;
    private final ApplicationController app;

    private Contact contact;
    private View rootView;
    private RoundedImageView avatarView;
    private TextView avatarText;
    private TextView nameText;
    private TextView statusText;
    private FrameLayout avatarFrame;
    private RelativeLayout contentLayout;
    private ImageView callButton;
    private ImageView videoButton;
    private TextView labelText;
    private ImageView cancelButton;
    /**
     * Both flags are set once by the constructor. hideActions hides every action outside
     * subscription mode, while hideCallVideo only hides call and video for contacts that use the
     * app.
     */
    private boolean hideActions = false;
    private boolean hideCallVideo = false;
    private boolean callSubscriptionMode = false;

    public ContactActionHolder(View itemView, Context context, MessageEventListener listener, boolean hideActions, boolean hideCallVideo) {
        super(itemView);
        this.context = context;
        this.resources = context.getResources();
        this.listener = listener;
        this.hideActions = hideActions;
        this.hideCallVideo = hideCallVideo;
        // The cast requires the application context to be an ApplicationController; any other
        // Application class fails here with ClassCastException.
        this.app = (ApplicationController) context.getApplicationContext();
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        rootView = itemView;
        avatarView = itemView.findViewById(R.id.item_contact_view_avatar_circle);
        avatarText = itemView.findViewById(R.id.contact_avatar_text);
        nameText = itemView.findViewById(R.id.item_contact_view_name_text);
        statusText = itemView.findViewById(R.id.item_contact_view_status_text);
        avatarFrame = itemView.findViewById(R.id.item_contact_view_avatar_frame);
        contentLayout = itemView.findViewById(R.id.item_contact_view_content_layout);
        callButton = itemView.findViewById(R.id.holder_contact_action_call);
        videoButton = itemView.findViewById(R.id.holder_contact_action_video);
        cancelButton = itemView.findViewById(R.id.holder_contact_action_cancel);
        labelText = itemView.findViewById(R.id.holder_contact_action_label);
    }

    /**
     * Runs on every bind. Tapping the row sends the contact to onMessageRead and a long press
     * sends it to onMessageRemoved. The long press reports the event consumed only when a listener
     * exists, and otherwise returns false so it stays unconsumed.
     */
    private void setListeners() {
        callButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        labelText.setOnClickListener(this);
        avatarFrame.setOnClickListener(this);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageRead(contact);
                }
            }
        });

        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMessageRemoved(contact);
                    return true;
                }
                return false;
            }
        });

    }

    private void bindContact(Contact entry) {
        UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        // Show-all counts only while a current user exists. With no user it is false, so a
        // restricted contact that is not an app user falls through to the invite label.
        boolean isShowAll = (userInfo != null && app.getAccountManager().isShowAll());
        nameText.setText(entry.getName());

        // A contact id equal to the string "-1" hides every action. It makes the status line
        // INVISIBLE, which, unlike GONE, keeps the line's space in the layout.
        if ("-1".equals(entry.getContactId())) {
            statusText.setVisibility(View.INVISIBLE);
            callButton.setVisibility(View.GONE);
            labelText.setVisibility(View.GONE);
            videoButton.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);

            // Kiểm tra tên trong danh bạ và hiển thị nếu khác
            app.getContactManager();
            String nameInContact = ContactBusiness.getContactNameByNumber(
                    app.getApplicationContext(),
                    entry.getPhoneNumber()
            );

            String displayName = entry.getName();
            // The phone-book name appears beside the number only when it is non-empty and differs
            // from the contact's own name. For example, a contact named A saved in the phone book
            // as B gets the formatted number-and-B text, while one saved as A shows just the
            // number.
            if (nameInContact != null && !nameInContact.isEmpty() && !nameInContact.equals(displayName)) {
                // Sử dụng format resource
                String formattedStatus = app.getString(
                        R.string.phone_and_name_in_contact,
                        entry.getPhoneNumber(),
                        nameInContact
                );
                statusText.setText(formattedStatus);
            } else {
                // Chỉ hiển thị số điện thoại
                statusText.setText(entry.getPhoneNumber());
            }

            // Xử lý hiển thị các nút và label
            if (callSubscriptionMode) {
                callButton.setVisibility(View.GONE);
                callButton.setImageResource(R.drawable.ic_bottom_callsub);
                labelText.setVisibility(View.GONE);
                videoButton.setVisibility(View.GONE);
            } else {
                if (hideActions) {
                    callButton.setVisibility(View.GONE);
                    labelText.setVisibility(View.GONE);
                    videoButton.setVisibility(View.GONE);
                } else {
                    if (entry.isAppUser()) {
                        callButton.setVisibility(hideCallVideo ? View.GONE : View.VISIBLE);
                        labelText.setVisibility(View.GONE);
                        videoButton.setVisibility(hideCallVideo ? View.GONE : View.VISIBLE);
                    } else if (isShowAll && entry.isRestricted()) {
                        callButton.setVisibility(View.GONE);
                        labelText.setVisibility(View.GONE);
                        videoButton.setVisibility(View.GONE);
                    } else {
                        // A number not on the app gets the invite label (tapped: onMessageFailed).
                        labelText.setVisibility(View.VISIBLE);
                        labelText.setText(resources.getString(R.string.contact_view_invite));
                        callButton.setVisibility(View.GONE);
                        videoButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The avatar loads for every contact, including the "-1" case, with the avatar_small_size
        // dimension truncated to whole pixels.
        int avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        AvatarLoader avatarManager = app.getCallManager();
        avatarManager.setAvatarFromContact(avatarView, avatarText, entry, avatarSize);
    }


    /**
     * The cancel button is always hidden here and gets no click handler, so no tap on it reaches
     * the listener.
     */
    private void showContact(Contact entry) {
        avatarFrame.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        bindContact(entry);
    }

    @Override
    public void bind(Object item) {
        contact = (Contact) item;
        // A null item returns before any view is touched. The previous content stays on screen
        // while the contact field is null, and onClick then ignores taps.
        if (contact == null) return;
        showContact(contact);
        setListeners();
    }

    @Override
    public void onClick(View v) {
        if (listener == null || contact == null) return;

        switch (v.getId()) {
            case R.id.holder_contact_action_call:
                listener.onMessageSent(contact);
                break;
            case R.id.item_contact_view_avatar_frame:
                listener.onNewMessage(contact);
                break;
            case R.id.holder_contact_action_video:
                listener.onMessageSeen(contact);
                break;
            case R.id.holder_contact_action_label:
                listener.onMessageFailed(contact);
                break;

        }
    }

    /**
     * Only stores the flag; the next bind reads it, so rows already bound keep their current
     * buttons until they are rebound.
     */
    public void setCallSubscriptionMode(boolean enable) {
        this.callSubscriptionMode = enable;
    }
}
