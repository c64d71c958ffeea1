/*
 * Shows one Memory as a square thumbnail with its name under it, sized so three fit across the
 * short screen side. The constructor sizes the name and image views once. bind sets the name and
 * turns the Memory's preview path into a file URL through DomainConfig. It then hands that URL to
 * ImageLoader, whose callback shows the progress spinner when loading starts and hides it on error
 * or completion.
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
import app.util3.LogHelper;

import com.bumptech.glide.load.engine.GlideException;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import model.memory.Memory;

public class ElementViewHolder extends ClickableViewHolder {
    private static final String TAG = "ElementViewHolder";

    private final Context context;
    private final ApplicationController app;
    private final Resources resources;

    private final ImageView backgroundImage;
    private final TextView nameText;
    private final ProgressLoading progressLoading;

    private final int screenWidth;

    private Memory element;

    public ElementViewHolder(View view, Context context) {
        super(view);

        this.context = context;
        this.app = (ApplicationController) context.getApplicationContext();
        this.resources = context.getResources();

        backgroundImage = view.findViewById(R.id.background_item);
        nameText = view.findViewById(R.id.background_item_name);
        progressLoading = view.findViewById(R.id.progress_loading_img);

        screenWidth = app.getScreenShortSide();
        ViewGroup.LayoutParams params = nameText.getLayoutParams();
        // Integer division: a 1080 px short side gives 360 px per column, and any remainder is
        // dropped.
        params.width = screenWidth/3;
        params = backgroundImage.getLayoutParams();
        params.width = screenWidth/3;
        // The height equals the width, so the image is square: 360x360 in the example above.
        params.height = (int) (1.0f * params.width);
    }

    @Override
    public void bind(Object data) {
        // data must be a Memory; another type throws ClassCastException.
        this.element = (Memory) data;
        LogHelper.logDebug(TAG, "setElement: " + element.getName());

        nameText.setText(element.getName());
        String imageUrl = DomainConfig.getInstance(context).getFileUrlWithPath(element.getPreview());
        // The spinner is hidden on both the error and the complete callbacks, so whichever way a
        // load ends, the indicator goes away.
        ImageLoader.getInstance(context).displayImageWithListener(backgroundImage, imageUrl,
                new ImageLoadHelper.ImageLoadCallback() {
                    @Override
                    public void onStart() {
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
