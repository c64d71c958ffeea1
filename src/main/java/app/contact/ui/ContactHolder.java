/*
 * Renders an official account in one of two layouts, chosen in bind from the service id. With a
 * service id, the avatar frame and content layout show the alias, an optional description and the
 * account avatar. Without one, only the character layout shows, holding the alias text. Each path
 * sets the visibility of the areas it uses, so a recycled row switches to the layout its new item
 * needs.
 */
package app.contact.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callbacks.ViewItemListener;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

public class ContactHolder extends BaseViewHolder {

    private final Resources resources;
    private final Context context;
    private final ApplicationController app;
    private final RoundedImageView avatarView;
    private final TextView avatarTextView;
    private final EllipsisTextView nameView;
    private final FrameLayout avatarFrame;
    private final RelativeLayout contentLayout;
    private final RelativeLayout characterLayout;
    private final TextView characterText;
    private final EllipsisTextView descriptionView;
    private OfficialAccount item;

    public ContactHolder(View itemView, Context context, ViewItemListener listener) {
        super(itemView);
        this.context = context;
        resources = context.getResources();
        app = (ApplicationController) context.getApplicationContext();
        avatarView = itemView.findViewById(R.id.item_contact_view_avatar_circle);
        avatarTextView = itemView.findViewById(R.id.contact_avatar_text);
        nameView = itemView.findViewById(R.id.item_contact_view_name_text);
        avatarFrame = itemView.findViewById(R.id.item_contact_view_avatar_frame);
        contentLayout = itemView.findViewById(R.id.item_contact_view_content_layout);
        characterLayout = itemView.findViewById(R.id.item_contact_view_charecter_layout);
        characterText = itemView.findViewById(R.id.item_contact_view_charecter_text);
        descriptionView = itemView.findViewById(R.id.item_description);
        // The description starts hidden. bindDetails shows it again only when the bound account
        // has a non-null description.
        descriptionView.setVisibility(View.GONE);
    }

    /**
     * Used for accounts without a service id. It hides the avatar and content areas and shows only
     * the alias in the character layout, undoing whatever an earlier avatar bind left visible.
     */
    private void bindCharacter(OfficialAccount item) {
        characterLayout.setVisibility(View.VISIBLE);
        avatarFrame.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        characterText.setText(item.getAlias());
    }

    private void bindDetails(OfficialAccount item) {
        nameView.setText(item.getAlias());
        // A null description hides the view. An empty string still shows it, just with no text.
        if (item.getDescription() != null) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(item.getDescription());
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        avatarFrame.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        int size = (int) resources.getDimension(R.dimen.avatar_small_size);
        // The avatar is loaded by service id, with the size truncated from the small-avatar
        // dimension. The account itself and a false flag are passed through as well.
        app.getCallManager().setOfficialAccountAvatar(avatarView, size, item.getServiceId(), item, false);
    }

    /**
     * Hides the character layout and shows the avatar and content areas before bindDetails.
     * bindDetails sets those two visibilities again, so its values are the ones that stay.
     */
    private void bindWithAvatar(OfficialAccount item) {
        characterLayout.setVisibility(View.GONE);
        avatarFrame.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        bindDetails(item);
    }

    @Override
    public void bind(final Object item) {
        this.item = (OfficialAccount) item;
        // A null item clears the stored account and returns, leaving the views as the last bind
        // left them.
        if (this.item == null) return;
        if (this.item.getServiceId() != null) {
            bindWithAvatar(this.item);
        } else {
            bindCharacter(this.item);
        }
    }
}
