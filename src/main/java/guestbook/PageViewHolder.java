/*
 * Shows another user's Page as a square preview with the owner's name under it, sized so three fit
 * across the short screen side. The constructor sets the name and image widths to a third of that
 * side and makes the image height match. bind sets the owner name and turns the preview path into
 * a URL through DomainConfig. It loads that URL with ImageLoader and shows the progress spinner
 * until the load completes or fails.
 */
package guestbook;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.helper.DomainConfig;
import app.chat.threads.ClickableViewHolder;
import app.image.ImageLoader;
import imageutil.ImageLoadHelper;

import com.bumptech.glide.load.engine.GlideException;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import model.memory.Page;

public class PageViewHolder extends ClickableViewHolder {
    private final Context context;
    private final ApplicationController app;
    private final Resources resources;

    private final ImageView backgroundImage;
    private final TextView nameText;
    private final ProgressLoading progressLoading;

    private final int screenWidth;

    private Page page;

    public PageViewHolder(View view, Context context) {
        super(view);

        this.context = context;
        this.app = (ApplicationController) context.getApplicationContext();
        this.resources = context.getResources();

        backgroundImage = view.findViewById(R.id.background_item);
        nameText = view.findViewById(R.id.background_item_name);
        progressLoading = view.findViewById(R.id.progress_loading_img);

        screenWidth = app.getScreenShortSide();
        ViewGroup.LayoutParams params = nameText.getLayoutParams();
        // The caption width matches the image width, so the name lines up under the picture: 360
        // px each for a 1080 px side.
        params.width = screenWidth/3;
        params = backgroundImage.getLayoutParams();
        params.width = screenWidth/3;
        params.height = (int) (1.0f * params.width);
    }

    @Override
    public void bind(Object data) {
        // data must be a Page; here the owner name is shown, not the page name or number.
        this.page = (Page) data;
        nameText.setText(page.getOwnerName());
        String imageUrl = DomainConfig.getInstance(context).getFileUrlWithPath(page.getPreview());
        ImageLoader.getInstance(context).displayImageWithListener(backgroundImage, imageUrl,
                new ImageLoadHelper.ImageLoadCallback() {
                    @Override
                    public void onStart() {
                        // The spinner shows while loading, and either outcome below hides it
                        // again.
                        progressLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(GlideException e) {
                        progressLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        progressLoading.setVisibility(View.GONE);
                    }
                });
    }
}
