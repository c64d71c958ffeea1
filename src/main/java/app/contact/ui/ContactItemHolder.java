/*
 * Binds a phone contact into a list row. The row's look depends on the setting type inherited from
 * BaseViewHolder and, for full rows, on the contact's state and status. bind chooses the
 * avatar-only or the full layout. Both layouts run bindCheckbox, which sets the checkbox, block
 * icon and enabled state and attaches click handlers, and then fill the name, status line, invite
 * text and avatar, mostly through bindStatus. Callers must set the setting type, mode and selected
 * ids before bind, because bindCheckbox reads them. Clicks on the avatar frame, block icon and
 * invite text reach onClick, which forwards the contact and a code to the listener.
 */
package app.contact.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callbacks.ViewItemListener;
import app.util3.AppUtils;
import app.util3.LogHelper;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class ContactItemHolder extends BaseViewHolder implements View.OnClickListener {

    private static final String TAG = "ContactItemHolder";

    private final Resources resources;
    private final Context context;
    private final ViewItemListener listener;
    private final ApplicationController app;
    private View rootView;
    private ImageView checkBox;
    private RoundedImageView avatarView;
    private TextView avatarTextView;
    private ImageView avatarStateIcon;
    private ImageView blockIcon;
    private TextView inviteText;
    private TextView nameView;
    private EllipsisTextView statusView;
    private FrameLayout avatarFrame;
    private RelativeLayout contentLayout;
    private LinearLayout optionLayout;
    private View optionMarginRight;
    private Contact contact;
    /**
     * Compared with 50 in bindCheckbox. At that mode, ids in selectedIds no longer mark a contact
     * selected.
     */
    private int mode;
    /**
     * Ids of contacts to show as selected. setSelectedIds replaces this list, and bindCheckbox
     * tolerates null.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Read only by initViews, so it must be set before initViews runs. The three-argument
     * constructor leaves it false.
     */
    private boolean compact;

    public ContactItemHolder(View itemView, Context context, ViewItemListener listener) {
        super(itemView);
        this.context = context;
        resources = context.getResources();
        this.listener = listener;
        app = (ApplicationController) context.getApplicationContext();

        initViews(itemView);
    }

    /**
     * Same as the three-argument constructor, but it records compact first, because initViews
     * applies the compact sizes only once, at construction.
     */
    public ContactItemHolder(View itemView, Context context, ViewItemListener listener, boolean compact) {
        super(itemView);
        this.context = context;
        resources = context.getResources();
        this.listener = listener;
        app = (ApplicationController) context.getApplicationContext();

        this.compact = compact;
        initViews(itemView);
    }

    private void initViews(View root) {
        rootView = root;
        checkBox = root.findViewById(R.id.item_contact_view_checkbox);
        avatarView = root.findViewById(R.id.item_contact_view_avatar_circle);
        avatarTextView = root.findViewById(R.id.contact_avatar_text);
        avatarStateIcon = root.findViewById(R.id.item_contact_view_avatar_state);
        blockIcon = root.findViewById(R.id.item_contact_view_block_img);

        inviteText = root.findViewById(R.id.item_contact_view_invite_friend_text);
        nameView = root.findViewById(R.id.item_contact_view_name_text);
        statusView = root.findViewById(R.id.item_contact_view_status_text);
        avatarFrame = root.findViewById(R.id.item_contact_view_avatar_frame);
        contentLayout = root.findViewById(R.id.item_contact_view_content_layout);
        optionLayout = (LinearLayout) root.findViewById(R.id.item_contact_view_option_layout);
        optionMarginRight = root.findViewById(R.id.item_contact_view_option_margin_right);

        // compact mode: smaller row height, avatar and text sizes
        if (compact) {
            View rlContent = root.findViewById(R.id.rlContent);

            // The row height is replaced by the pixel value dpToPxWithResources gives for 50,
            // overriding the height from the layout file.
            ViewGroup.LayoutParams params = rlContent.getLayoutParams();
            int heightItem = AppUtils.dpToPxWithResources(50, context.getResources());
            params.height = heightItem;
            rlContent.setLayoutParams(params);
            // The avatar frame and the image inside it both get the same square size, the value
            // converted from 36, so neither keeps its layout size.
            int sizeAvatar = AppUtils.dpToPxWithResources(36, context.getResources());

            ViewGroup.LayoutParams paramsAvatar = avatarFrame.getLayoutParams();
            paramsAvatar.width = sizeAvatar;
            paramsAvatar.height = sizeAvatar;
            avatarFrame.setLayoutParams(paramsAvatar);

            ViewGroup.LayoutParams paramsAvatar2 = avatarView.getLayoutParams();
            paramsAvatar2.width = sizeAvatar;
            paramsAvatar2.height = sizeAvatar;
            avatarView.setLayoutParams(paramsAvatar2);

            int avatarTextSize = AppUtils.dpToPxWithResources(12, context.getResources());
            int nameTextSize = AppUtils.dpToPxWithResources(14, context.getResources());

            // Sizes are given as COMPLEX_UNIT_PX because they were already converted to pixels.
            // The plain setTextSize treats its value as sp and would scale it a second time.
            avatarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, avatarTextSize);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        }
    }

    /**
     * Avatar-only layout: hides the text and option areas but still runs bindStatus. That call
     * fills the name and status views inside the hidden area as well as the avatar.
     */
    private void bindAvatarItem(Contact contact) {
        avatarFrame.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
        bindCheckbox(contact);
        bindStatus(contact);
    }

    private void bindStatus(Contact contact) {
        String status = contact.getStatus();
        boolean isStatusEnable = false;
        // Status display stays off unless a current user exists and the account manager reports
        // status enabled.
        if (app.getAccountManager().getCurrentUser() != null) {
            isStatusEnable = app.getAccountManager()
                    .isStatusEnabled();
        }
        boolean isNVLTEnabled = false;
        // A null or non-numeric nvlt.enable value makes parseInt throw NumberFormatException. The
        // exception is logged and the flag stays false, so only the value 1 turns it on.
        try {
            String nvltEnableStr = app.getSettingsManager().getSettingValue("nvlt.enable");
            int nvltEnable = Integer.parseInt(nvltEnableStr);
            isNVLTEnabled = nvltEnable == 1;
        } catch (NumberFormatException nfe) {
            LogHelper.logInfo(TAG, "Exception", nfe);
        }

        // Read on every bind, but used only in the default branch, for invitable contacts when
        // nvlt.enable is 1.
        String statusInviteFriend = app.getSettingsManager().getSettingValue("default.status.notmocha");
        if (this.getSettingType() == 5) {
            optionMarginRight.setVisibility(View.VISIBLE);
        } else {
            optionMarginRight.setVisibility(View.VISIBLE);
        }

        // State icon rules. It is hidden for setting type 2. Otherwise it is hidden when the state
        // is not "-1", isMocha() is false, and the contact is not both invitable and
        // status-enabled. It is shown in every other case.
        if (this.getSettingType() == 2) {
            avatarStateIcon.setVisibility(View.GONE);
        } else if (!"-1".equals(contact.getState()) &&
                !contact.isMocha() &&
                !(isStatusEnable && contact.isInvitable())) {
            avatarStateIcon.setVisibility(View.GONE);
        } else {
            avatarStateIcon.setVisibility(View.VISIBLE);
        }

        // An empty or null name falls back to the phone number.
        nameView.setText(!TextUtils.isEmpty(contact.getName()) ? contact.getName() : contact.getPhoneNumber());
        // Setting types 4 and 2 show the jid number in grey and hide the invite text. Type 3 sets
        // the emoticon status text but keeps the status view gone.
        if (this.getSettingType() == 4) {
            statusView.setText(contact.getJidNumber());
            statusView.setVisibility(View.VISIBLE);
            statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            inviteText.setVisibility(View.GONE);
        } else if (this.getSettingType() == 2) {
            statusView.setText(contact.getJidNumber());
            statusView.setVisibility(View.VISIBLE);
            statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            inviteText.setVisibility(View.GONE);
        } else if (this.getSettingType() == 3) {
            statusView.setVisibility(View.GONE);
            statusView.setEmoticon(context, status, contact.getStatusEmoticon(), contact);
            inviteText.setVisibility(View.GONE);
        } else if (this.getSettingType() == 6) {
            inviteText.setVisibility(View.GONE);
            statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            if ("-1".equals(contact.getState())) {
                statusView.setVisibility(View.INVISIBLE);
            } else if (contact.isMocha() && status != null && status.length() > 0) {
                statusView.setEmoticon(context, status, contact.getStatusEmoticon(), contact);
                statusView.setVisibility(View.VISIBLE);
            } else if (!contact.isMocha() && isStatusEnable && contact.isInvitable()) {
                statusView.setText(resources.getString(R.string.status_non_mocha));
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.INVISIBLE);
            }
        } else if (this.getSettingType() == 8) {
            statusView.setVisibility(View.GONE);
            inviteText.setVisibility(View.GONE);
            avatarStateIcon.setVisibility(View.GONE);
        } else if (this.getSettingType() == 7) {
            statusView.setVisibility(View.INVISIBLE);
            inviteText.setVisibility(View.GONE);
            avatarStateIcon.setVisibility(View.GONE);
            String nameFriend = app.getMessageManager().getContactDisplayName(contact.getContactId());
            nameView.setText(nameFriend);
        } else {
            if ("-1".equals(contact.getState())) {
                statusView.setVisibility(View.INVISIBLE);
                statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
                inviteText.setVisibility(View.GONE);
            } else if (contact.isMocha()) {
                inviteText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(status)) {
                    statusView.setEmoticon(context, status, contact.getStatusEmoticon(), contact);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
                } else {
                    statusView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (isStatusEnable && contact.isInvitable()) {
                    statusView.setVisibility(View.VISIBLE);
                    inviteText.setVisibility(View.GONE);
                    if (isNVLTEnabled) {
                        statusView.setText(statusInviteFriend);
                        statusView.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
                    } else {
                        statusView.setText(resources.getString(R.string.status_non_mocha));
                        statusView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
                    }
                } else {
                    inviteText.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (this.getSettingType() == 7) {
            inviteText.setVisibility(View.GONE);
        }
        // The avatar is set for every setting type, after the text, at the small-avatar size
        // truncated to whole pixels.
        int size = (int) resources.getDimension(R.dimen.avatar_small_size);
        app.getCallManager().setAvatarFromContact(avatarView, avatarTextView, contact, size);
    }

    /**
     * Row for the signed-in user. The name becomes the "you" string, and the status, invite text,
     * state icon and initials text are hidden. The avatar comes from the current user rather than
     * from a Contact.
     */
    private void bindSelfItem() {
        if (this.getSettingType() == 5) {
            optionMarginRight.setVisibility(View.VISIBLE);
        } else {
            optionMarginRight.setVisibility(View.VISIBLE);
        }
        avatarStateIcon.setVisibility(View.GONE);
        nameView.setText(resources.getString(R.string.you));
        statusView.setVisibility(View.GONE);
        inviteText.setVisibility(View.GONE);
        avatarTextView.setVisibility(View.GONE);
        app.getCallManager().setMyAvatarToView(avatarView, app.getAccountManager().getCurrentUser());
    }

    private void bindCheckbox(Contact entry) {
        // Used only in setting type 2, where a disabled contact also disables the checkbox and the
        // whole row.
        boolean enable = !entry.isDisabled();
        // Only setting type 2 shows the checkbox, and every case hides the block icon. The default
        // case does not touch the row's enabled state, so it keeps whatever an earlier bind set.
        switch (getSettingType()) {
            case 1:
            case 7: {
                checkBox.setVisibility(View.GONE);
                blockIcon.setVisibility(View.GONE);
                rootView.setEnabled(true);
            }
            break;
            case 2: {
                checkBox.setVisibility(View.VISIBLE);
                blockIcon.setVisibility(View.GONE);
                checkBox.setEnabled(enable);
                rootView.setEnabled(enable);
            }
            break;
            case 3: {
                checkBox.setVisibility(View.GONE);
                blockIcon.setVisibility(View.GONE);
                rootView.setEnabled(true);
            }
            break;
            case 4: {
                checkBox.setVisibility(View.GONE);
                blockIcon.setVisibility(View.GONE);
                rootView.setEnabled(true);
            }
            break;
            case 5:
            case 6: {
                checkBox.setVisibility(View.GONE);
                blockIcon.setVisibility(View.GONE);
                rootView.setEnabled(true);
            }
            break;
            default: {
                checkBox.setVisibility(View.GONE);
                blockIcon.setVisibility(View.GONE);
            }
            break;
        }
        // Selection only ever turns on here, and it is written into the Contact itself. For
        // example, with mode 0 and the contact's id in selectedIds, the contact becomes selected
        // and the checkbox shows it. With mode 50 the list is ignored, but a contact already
        // selected stays selected.
        if (selectedIds != null && selectedIds.contains(entry.getContactId()) && mode != 50) {
            entry.setSelected(true);
        }
        checkBox.setSelected(entry.isSelected());
        checkBox.setEnabled(!entry.isDisabled());
        // Click handlers are attached by setting type: 5 the invite text, 3 the block icon, 1 the
        // avatar frame and the invite text. Listeners are only added here, never cleared.
        if (getSettingType() == 5) {
            inviteText.setOnClickListener(this);
        } else if (getSettingType() == 3) {
            blockIcon.setOnClickListener(this);
        } else if (getSettingType() == 1) {
            avatarFrame.setOnClickListener(this);
            inviteText.setOnClickListener(this);
        }
    }

    /**
     * Full row with all three areas visible. For setting type 7, the signed-in user's own contact,
     * matched by contact id, goes to bindSelfItem. Every other case goes through bindStatus.
     */
    private void bindFullItem(Contact contact) {
        avatarFrame.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        optionLayout.setVisibility(View.VISIBLE);
        bindCheckbox(contact);
        String userJid = app.getAccountManager().getCurrentUserId();
        String entryJid = contact.getContactId();
        if (this.getSettingType() == 7 && userJid != null && userJid.equals(entryJid)) {
            bindSelfItem();
        } else {
            bindStatus(contact);
        }
    }

    @Override
    public void bind(final Object item) {
        // A non-Contact item throws ClassCastException. A null item is stored and bind returns
        // without touching the views.
        contact = (Contact) item;
        if (contact == null)
            return;
        if (isAvatarOnly()) {
            bindAvatarItem(contact);
        } else {
            bindFullItem(contact);
        }
    }

    /**
     * Takes effect on the next bind, through bindCheckbox.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener was given or no contact has been bound yet.
        if (listener != null && contact != null) {
            int id = v.getId();
            // Each clickable view maps to a fixed code sent with the contact: avatar frame 106,
            // block icon 1005, invite text 1013. Only the invite click also logs a select-content
            // event by resource ids.
            if (id == R.id.item_contact_view_avatar_frame) {
                listener.onViewClick(v, contact, 106);
            } else if (id == R.id.item_contact_view_block_img) {
                listener.onViewClick(v, contact, 1005);
            } else if (id == R.id.item_contact_view_invite_friend_text) {
                listener.onViewClick(v, contact, 1013);
                app.logSelectContentByResId(R.string.ga_category_home, R.string.ga_action_interaction, R.string.ga_label_invite_app);
            }
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it show on the next bind.
     */
    public void setSelectedIds(ArrayList<String> listSelected) {
        selectedIds = listSelected;
    }
}
