/*
 * Shows one BackgroundInfo as a square image in a three-column grid that leaves room for a margin.
 * The constructor takes the short screen side and subtracts the margin_more_content_23 dimension.
 * The image gets a third of what remains in both directions. bind loads the background's path,
 * turned into a URL by DomainConfig, through ImageLoader with a progress spinner.
 */
package guestbook;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.helper.DomainConfig;
import app.chat.threads.ClickableViewHolder;
import app.image.ImageLoader;
import imageutil.ImageLoadHelper;

import com.bumptech.glide.load.engine.GlideException;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import model.memory.BackgroundInfo;

public class ThumbnailViewHolder extends ClickableViewHolder {
    private final Context context;
    private final ApplicationController app;
    private final Resources resources;

    private final ImageView backgroundImage;
    private final ProgressLoading progressLoading;

    private BackgroundInfo item;
    private int itemWidth;

    public ThumbnailViewHolder(View view, Context context) {
        super(view);

        this.context = context;
        this.app = (ApplicationController) context.getApplicationContext();
        this.resources = context.getResources();

        backgroundImage = view.findViewById(R.id.background_item);
        progressLoading = view.findViewById(R.id.progress_loading_img);

        // This local itemWidth shadows the field; only the result after subtracting the margin is
        // stored in this.itemWidth.
        int itemWidth = app.getScreenShortSide();
        int margin = resources.getDimensionPixelSize(R.dimen.margin_more_content_23);
        // For example, with a 1080 px side and a 60 px margin, 1020 remains, so each image is
        // 340x340.
        this.itemWidth = itemWidth - margin;

        ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
        params.width = this.itemWidth/3;
        params.height = (int) (1.0f * params.width);
    }

    @Override
    public void bind(Object data) {
        // data must be a BackgroundInfo; the image comes from its path, not from a preview.
        this.item = (BackgroundInfo) data;
        String imageUrl = DomainConfig.getInstance(context).getFileUrlWithPath(item.getPath());
        ImageLoader.getInstance(context).displayImageWithListener(backgroundImage, imageUrl,
                new ImageLoadHelper.ImageLoadCallback() {
                    @Override
                    public void onStart() {
                        // The spinner shows while loading and is hidden on error or completion.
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
