/*
 * Binds a Contact into a row showing its name, an optional status line and an avatar; no click
 * handlers are registered. bind casts the item and returns on null. showContact then hides the
 * character layout and shows the avatar and content areas before bindContact fills them.
 */
package app.contact.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

public class ContactHolder2 extends BaseViewHolder {
    private static final String TAG = "ContactHolder2";
    private final Context context;
    private final Resources resources;
    private final View rootView;
    private final RoundedImageView avatarView;
    private final TextView avatarText;
    private final EllipsisTextView nameText;
    private final EllipsisTextView descriptionText;
    private final FrameLayout avatarFrame;
    private final RelativeLayout contentLayout;
    private final RelativeLayout characterLayout;
    private final ApplicationController app;
    private Contact contact;

    public ContactHolder2(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.resources = context.getResources();
        this.app = (ApplicationController) context.getApplicationContext();
        this.rootView = itemView;

        avatarView = itemView.findViewById(R.id.item_contact_view_avatar_circle);
        avatarText = itemView.findViewById(R.id.contact_avatar_text);
        nameText = itemView.findViewById(R.id.item_contact_view_name_text);
        avatarFrame = itemView.findViewById(R.id.item_contact_view_avatar_frame);
        contentLayout = itemView.findViewById(R.id.item_contact_view_content_layout);
        characterLayout = itemView.findViewById(R.id.item_contact_view_charecter_layout);
        descriptionText = itemView.findViewById(R.id.item_description);
        // Hidden from the start so an unbound row never shows a description; bindContact sets its
        // visibility again on every bind.
        descriptionText.setVisibility(View.GONE);

    }

    @Override
    public void bind(Object item) {
        contact = (Contact) item;
        if (contact == null) return;

        showContact(contact);
    }

    private void showContact(Contact entry) {
        characterLayout.setVisibility(View.GONE);
        avatarFrame.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        bindContact(entry);
    }

    private void bindContact(Contact entry) {
        // Logs the whole entry through its string form, at verbose level, on every bind.
        LogHelper.logVerbose(TAG, "entry" + entry);
        nameText.setText(entry.getName());

        // The status string also supplies the key argument. Equal status texts give equal hashCode
        // values, so identical statuses share a key.
        if (!TextUtils.isEmpty(entry.getStatus())) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setEmoticon(
                    app,
                    entry.getStatus(),
                    entry.getStatus().hashCode(),
                    entry.getStatus()
            );
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        avatarFrame.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        // The dimension is truncated to whole pixels and used both to build the URL and to size
        // the loaded image.
        int avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);

        String avatarUrl;
        // An avatar id that is empty or the string "0" yields an empty URL without calling
        // getAvatarUrl. setAvatarWithFallback still receives the phone number and name alongside
        // that empty URL.
        if (TextUtils.isEmpty(entry.getAvatarId()) || "0".equals(entry.getAvatarId())) {
            avatarUrl = "";
        } else {
            avatarUrl = app.getCallManager()
                    .getAvatarUrl(entry.getAvatarId(), entry.getPhoneNumber(), avatarSize);
        }

        app.getCallManager().setAvatarWithFallback(avatarView, avatarText, avatarUrl, entry.getPhoneNumber(), entry.getName(), avatarSize);

    }
}
