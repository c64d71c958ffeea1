/*
 * Binds a suggestion row from either a ContactItem request or a UserInfo and forwards taps to a
 * MessageEventListener. bind dispatches on the item's runtime type; null and any other type return
 * without touching fields or views. Both bind paths blank the row and return early when the number
 * is empty or equals the account manager's phone number, which skips setListeners and the button
 * setup. Otherwise they fill in name, status and avatar, register handlers that read the request
 * and user fields at tap time, and set the accept and cancel buttons.
 */
package app.contact.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.message.AvatarLoader;
import app.callbacks.MessageEventListener;
import app.helper.TimeUtils;
import app.image.ImageLoader;
import app.util3.AppUtils;
import app.util3.LogHelper;
import app.chat.threads.ClickableViewHolder;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import social.ContactItem;

/**
 * Suggestion row that binds either a ContactItem request or a UserInfo. Binding a UserInfo clears
 * the request field, so a reused holder acts on the item it currently shows.
 */
public class SuggestionHolder extends ClickableViewHolder implements View.OnClickListener {
    private static final String TAG = "SuggestionHolder";

    private final Context context;
    private final Resources resources;
    private final MessageEventListener listener;
    /**
     * Fixed at construction. Only the value 2 shows accept and cancel, and only on request rows,
     * since user rows always hide both.
     */
    private final int mode;
    private final ApplicationController app;

    private ContactItem request;
    private UserInfo user;

    private ImageView avatarView;
    private TextView avatarText;
    private ImageView sexIcon;
    private TextView nameText;
    private EllipsisTextView statusText;
    private TextView ageText;

    private FrameLayout contentFrame;
    private RoundTextView cancelButton;
    private RoundTextView acceptButton;

    public SuggestionHolder(View view, Context context, int mode, MessageEventListener listener) {
        super(view);

        this.context = context;
        this.resources = context.getResources();
        this.listener = listener;
        this.mode = mode;

        this.app = (ApplicationController) context.getApplicationContext();
        bindViews(view);
    }

    private void bindViews(View v) {
        avatarView = v.findViewById(R.id.item_contact_view_avatar_circle);
        avatarText = v.findViewById(R.id.contact_avatar_text);
        nameText = v.findViewById(R.id.item_contact_view_name_text);
        statusText = v.findViewById(R.id.item_contact_view_status_text);
        ageText = v.findViewById(R.id.tvw_profile_age);
        sexIcon = v.findViewById(R.id.img_profile_sex);
        contentFrame = v.findViewById(R.id.item_contact_view_avatar_frame);
        cancelButton = v.findViewById(R.id.btnCancel);
        acceptButton = v.findViewById(R.id.btnAccept);
    }

    /**
     * Root taps and avatar-frame taps both end in openProfile, so they open the same target.
     */
    private void onRootClick(View v) {
        openProfile();
    }

    /**
     * request is checked before user. Binding a UserInfo clears request, so user rows open the
     * shown user.
     */
    private void openProfile() {
        if (request != null) {
            listener.onNewMessage(request);
        } else if (user != null) {
            listener.onNewMessage(user);
        }
    }

    /**
     * Called again on each successful bind. The holder itself handles accept, cancel and the
     * avatar frame through onClick.
     */
    private void setListeners() {
        getItemView().setOnClickListener(this::onRootClick);
        acceptButton.setOnClickListener(this);
        contentFrame.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Requires request to be set, which bind does first. The rejection branch makes the status
     * INVISIBLE so the row keeps its height, and shows the default avatar drawable with empty
     * initials.
     */
    private void bindRequest() {
        if (TextUtils.isEmpty(request.getMsisdn())
                || request.getMsisdn().equals(app.getAccountManager().getPhoneNumber())) {
            LogHelper.logDebug(TAG, "server lỗi bắn cả số của mình về");
            nameText.setText("");
            statusText.setVisibility(View.INVISIBLE);
            avatarView.setImageResource(R.drawable.ic_avatar_default);
            avatarText.setText("");
            return;
        }

        AvatarLoader avatarManager = app.getCallManager();
        int avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        String msisdn = request.getMsisdn();
        // Age and gender views start hidden on each bind; only a type 0 request carrying a Contact
        // can show them again.
        ageText.setVisibility(View.GONE);
        sexIcon.setVisibility(View.GONE);

        // Type 0 requests use the attached Contact when there is one, and the request's own name,
        // status and avatar otherwise. Any other type shows the avatar as a square media image
        // with the initials view hidden.
        if (request.getType() == 0) {
            Contact contact = request.getContact();
            if (contact != null) {
                nameText.setText(contact.getName());
                avatarManager.setAvatarFromContact(avatarView, avatarText, contact, avatarSize);
                if (TextUtils.isEmpty(contact.getStatus())) {
                    statusText.setVisibility(View.INVISIBLE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setEmoticon(context, contact.getStatus(), contact.getEmoticonKey(), contact);
                }
                // Tuoi
                if (contact.hasBirthday()) {
                    // An age of 0 or below hides the age view. Contacts without a birthday keep
                    // the age view hidden.
                    int age = TimeUtils.getAge(TimeUtils.parseDate(contact.getBirthday()));
                    if (age <= 0) {
                        ageText.setVisibility(View.GONE);
                    } else {
                        ageText.setText(String.valueOf(age));
                        ageText.setVisibility(View.VISIBLE);
                    }
                }

                // Gioi tinh
                if (contact.getGender() == 0) {
                    sexIcon.setImageResource(R.drawable.ic_v5_profile_female);
                    sexIcon.setVisibility(View.VISIBLE);
                } else if (contact.getGender() == 1) {
                    sexIcon.setImageResource(R.drawable.ic_v5_profile_male);
                    sexIcon.setVisibility(View.VISIBLE);
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            } else {
                String name = request.getName();
                // An empty request name falls back to the number masked by AppUtils.maskString.
                // That display name is also passed to the avatar fallback.
                String displayName = (TextUtils.isEmpty(request.getName())) ? AppUtils.maskString(msisdn) : name;

                nameText.setText(displayName);

                // Status
                String status = request.getStatus();
                if (TextUtils.isEmpty(status)) {
                    statusText.setVisibility(View.INVISIBLE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    // The status text's hashCode serves as its key, so equal statuses share one
                    // key.
                    statusText.setEmoticon(app, status, status.hashCode(), status);
                }

                // When needsAvatarUrl is true, the avatar field goes through getAvatarUrl, and an
                // empty field leaves the URL null. When it is false, the field is passed on
                // unchanged as the URL.
                String avatarUrl = null;
                if (request.needsAvatarUrl()) {
                    if (!TextUtils.isEmpty(request.getAvatar())) {
                        avatarUrl = avatarManager.getAvatarUrl(request.getAvatar(), msisdn, avatarSize);
                    }
                } else {
                    avatarUrl = request.getAvatar();
                }
                avatarManager.setAvatarWithFallback(avatarView, avatarText, avatarUrl, msisdn, displayName, avatarSize);
            }
        } else {
            avatarText.setVisibility(View.GONE);
            // The avatar field is loaded as given, without getAvatarUrl, at the same truncated
            // avatar_small_size.
            ImageLoader.getInstance(app).displayOnMediaImageSquare(avatarView, request.getAvatar(), avatarSize);
            nameText.setText(request.getName());

            String status = request.getStatus();
            if (TextUtils.isEmpty(status)) {
                statusText.setVisibility(View.INVISIBLE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setEmoticon(app, status, status.hashCode(), status);
            }
        }

        // Listeners and button visibility are set only after the number passed the rejection check
        // at the top.
        setListeners();

        if (this.mode == 2) {
            acceptButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            acceptButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    private void showRequest() {
        contentFrame.setVisibility(View.VISIBLE);
        bindRequest();
    }


    /**
     * Unlike bindRequest, this always makes the status line visible and fills it with plain text
     * rather than emoticon rendering. An empty avatar leaves the URL null, so
     * setAvatarWithFallback gets only the number and display name to work from.
     */
    private void bindUser() {
        contentFrame.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(user.getMsisdn())
                || user.getMsisdn().equals(app.getAccountManager().getPhoneNumber())) {
            LogHelper.logDebug(TAG, "server lỗi bắn cả số của mình về");
            nameText.setText("");
            statusText.setVisibility(View.INVISIBLE);
            avatarView.setImageResource(R.drawable.ic_avatar_default);
            avatarText.setText("");
            return;
        }

        AvatarLoader avatarManager = app.getCallManager();
        int avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
        String msisdn = user.getMsisdn();

        String name = user.getName();
        String displayName = (TextUtils.isEmpty(name)) ? AppUtils.maskString(msisdn) : name;
        nameText.setText(displayName);

        statusText.setVisibility(View.VISIBLE);

        String avatarUrl = null;
        if (!TextUtils.isEmpty(user.getAvatar())) {
            avatarUrl = avatarManager.getAvatarUrl(user.getAvatar(), msisdn, avatarSize);
        }
        avatarManager.setAvatarWithFallback(avatarView, avatarText, avatarUrl, msisdn, displayName, avatarSize);
        statusText.setText(user.getStatus());

        setListeners();

        acceptButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    public void bind(Object item) {
        if (item == null) return;
        if (item instanceof ContactItem) {
            request = (ContactItem) item;
            showRequest();
        } else if (item instanceof UserInfo) {
            // The request path leaves user set, but openProfile checks request first, so a request
            // row still opens the request.
            request = null;
            user = (UserInfo) item;
            bindUser();
        }
    }

    /**
     * Cancel sends the request to onMessageDelivered and accept sends it to onMessageFailed. On
     * user rows request is null, so both buttons do nothing even if tapped.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) return;

        switch (v.getId()) {
            case R.id.item_contact_view_avatar_frame:
                openProfile();
                break;

            case R.id.btnCancel:
                if (request != null) {
                    listener.onMessageDelivered(request);
                }

                break;

            case R.id.btnAccept:
                if (request != null)
                    listener.onMessageFailed(request);


                break;
        }
    }
}
