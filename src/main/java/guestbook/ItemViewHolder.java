/*
 * Shows one Template as a square preview image with no caption, sized so three fit across the
 * short screen side. The constructor sizes only the image. bind hides the name view, builds the
 * preview URL through DomainConfig and loads it with ImageLoader. The load callback toggles the
 * progress spinner.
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

import model.memory.Template;

public class ItemViewHolder extends ClickableViewHolder {
    private final Context context;
    private final ApplicationController app;
    private final Resources resources;

    private final ImageView backgroundImage;
    private final TextView nameText;
    private final ProgressLoading progressLoading;

    private final int screenWidth;

    private Template item;

    public ItemViewHolder(View view, Context context) {
        super(view);

        this.context = context;
        this.app = (ApplicationController) context.getApplicationContext();
        this.resources = context.getResources();

        backgroundImage = view.findViewById(R.id.background_item);
        nameText = view.findViewById(R.id.background_item_name);
        progressLoading = view.findViewById(R.id.progress_loading_img);

        screenWidth = app.getScreenShortSide();

        ViewGroup.LayoutParams layoutParams = backgroundImage.getLayoutParams();
        layoutParams.width = screenWidth/3;
        // Multiplying by 1.0f and truncating keeps the height equal to the width, e.g. 360 for a
        // 1080 px short side.
        layoutParams.height = (int) (1.0f * layoutParams.width);
    }

    @Override
    public void bind(Object data) {
        this.item = (Template) data;
        // The name view is hidden on every bind, so templates show only their image; its size is
        // left as the layout set it.
        nameText.setVisibility(View.GONE);
        // data must be a Template; its preview path is turned into a file URL by DomainConfig
        // before loading.
        String imageUrl = DomainConfig.getInstance(context).getFileUrlWithPath(item.getPreview());
        ImageLoader.getInstance(context).displayImageWithListener(backgroundImage, imageUrl,
                new ImageLoadHelper.ImageLoadCallback() {
                    @Override
                    public void onStart() {
                        // The spinner stays visible from the start of the load until onError or
                        // onComplete hides it.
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
