/*
 * Shows one Page's preview image in a holder that inflates its own view instead of receiving one.
 * createView must run before bind, because it creates the progress and image views that
 * drawHolderDetail uses. bind stores the page, builds the preview URL through DomainConfig and
 * loads it with ImageLoader. The load callback toggles the spinner.
 */
package guestbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.helper.DomainConfig;
import app.chat.threads.BaseItemHolder;
import app.image.ImageLoader;
import app.util3.LogHelper;
import imageutil.ImageLoadHelper;

import com.bumptech.glide.load.engine.GlideException;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import model.memory.Page;

public class PreviewViewHolder extends BaseItemHolder {
    private static final String TAG = "PreviewViewHolder";

    private final Context context;
    private ProgressLoading progressLoading;
    private ImageView previewImage;

    /**
     * No views are looked up here; progressLoading and previewImage stay null until createView
     * runs.
     */
    public PreviewViewHolder(Context context) {
        this.context = context;
    }

    private Page page;

    private void drawHolderDetail() {
        LogHelper.logDebug(TAG, "drawHolderDetail");
        // Reads page, so this is only reached through bind after the page is stored.
        String imageUrl = DomainConfig.getInstance(context).getFileUrlWithPath(page.getPreview());
        ImageLoader.getInstance(context).displayImageWithListener(previewImage, imageUrl,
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

    @Override
    public void createView(ViewGroup viewGroup, View convertView, int position, LayoutInflater inflater) {
        // The convertView argument is overwritten by a fresh inflation every time; attachToRoot
        // false leaves adding the view to its parent to the caller.
        convertView = inflater.inflate(R.layout.holder_guest_book_preview, viewGroup, false);
        progressLoading = convertView.findViewById(R.id.progress_loading_img);
        previewImage = convertView.findViewById(R.id.img_preview);

        // Tagging the view with this holder lets code that holds only the view get the holder
        // back; the view is then passed to setItemView.
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object data) {
        this.page = (Page) data;
        // The view fields are used here, so createView must already have run.
        drawHolderDetail();
    }
}
