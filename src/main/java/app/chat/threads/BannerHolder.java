/*
 * Shows an inbox banner in one of two layouts. bind stores the banner, then calls bindImage when
 * the banner reports isImage and bindThread otherwise. Each mode sets the visibility of the avatar
 * block, the label and the large image, so a recycled row never keeps the other mode's views
 * showing.
 */
package app.chat.threads;

import android.view.View;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BannerMocha;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.imageview.AspectImageView;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import app.image.ImageLoader;

public class BannerHolder extends ClickableViewHolder {
    private final ApplicationController app;

    private final View avatarLayout;
    private final View bannerLabel;
    private final CircleImageView avatar;
    private final TextView nameView;
    private final EllipsisTextView contentView;
    private final AspectImageView bannerImage;

    /**
     * Last bound banner, read by bindThread and bindImage, so it must be set before either runs,
     * as bind does.
     */
    private BannerMocha banner;

    public BannerHolder(View itemView, ApplicationController app) {
        super(itemView);

        this.app = app;

        avatarLayout = itemView.findViewById(R.id.layout_thread_avatar);
        bannerLabel = itemView.findViewById(R.id.thread_banner_label);
        avatar = itemView.findViewById(R.id.thread_avatar);
        nameView = itemView.findViewById(R.id.thread_name);
        contentView = itemView.findViewById(R.id.thread_last_content);

        bannerImage = itemView.findViewById(R.id.thread_banner_image);
    }

    private void bindThread() {
        avatarLayout.setVisibility(View.VISIBLE);
        bannerLabel.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.GONE);

        nameView.setText(banner.getTitle());
        String desc = banner.getDesc();
        // Content goes through setEmoticon rather than setText, passing the description twice and
        // its hashCode as the other argument.
        contentView.setEmoticon(app, desc, desc.hashCode(), desc);
        app.getCallManager().setAvatarFromUrl(avatar, banner.getIcon());
    }

    private void bindImage() {
        avatarLayout.setVisibility(View.GONE);
        bannerLabel.setVisibility(View.GONE);
        bannerImage.setVisibility(View.VISIBLE);

        // The banner_inbox_default drawable is given to the loader along with the image URL and
        // the target view.
        ImageLoader.getInstance(app).loadImage(banner.getImage(), bannerImage, R.drawable.banner_inbox_default);
    }

    @Override
    public void bind(Object object) {
        banner = (BannerMocha) object;
        if (banner.isImage()) {
            bindImage();
        } else {
            bindThread();
        }
    }
}
