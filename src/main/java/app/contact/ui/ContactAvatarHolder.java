/*
 * Shows one contact as a name plus avatar. The constructor looks up the three views once. bind
 * casts the item to Contact, sets the name text, and hands the avatar views to the application's
 * call manager, which draws the avatar at the small avatar size.
 */
package app.contact.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import app.chat.threads.ClickableViewHolder;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

public class ContactAvatarHolder extends ClickableViewHolder {

    private final Resources resources;
    private final Context context;
    private final ApplicationController app;
    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView avatarTextView;
    private Contact contact;

    public ContactAvatarHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        resources = context.getResources();
        app = (ApplicationController) context.getApplicationContext();
        initViews(itemView);
    }

    private void initViews(View root) {
        avatarView = root.findViewById(R.id.item_contact_view_avatar_circle);
        avatarTextView = root.findViewById(R.id.contact_avatar_text);
        nameView = root.findViewById(R.id.item_contact_view_name_text);
    }

    /**
     * The small-avatar dimension is truncated to whole pixels before it is passed on, the same
     * size the other contact holders use.
     */
    private void bindContact(Contact contact) {
        nameView.setText(contact.getName());
        int size = (int) resources.getDimension(R.dimen.avatar_small_size);
        app.getCallManager().setAvatarFromContact(avatarView, avatarTextView, contact, size);
    }

    @Override
    public void bind(final Object item) {
        // A non-Contact item throws ClassCastException here. A null item is stored and nothing is
        // bound, so the views keep whatever the previous bind put there.
        contact = (Contact) item;
        if (contact == null)
            return;
        bindContact(contact);
    }
}
