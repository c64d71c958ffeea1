/*
 * Provides one shared Html.ImageGetter that turns each img source in emoticon HTML into the
 * matching asset image, drawn as a square at the large emoticon size. The size is read once, when
 * the instance is built.
 */
package app.stickers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.jalrolix.mocha35.R;

/**
 * Html.ImageGetter for emoticon HTML (see DefaultStickers.toEmoticonHtml): an img source is the
 * emoticon's asset path, drawn at the emoticon size.
 */
public class ImageGetterHelper {
    private static ImageGetterHelper instance;
    private final Context context;
    private final Html.ImageGetter imageGetter;

    private ImageGetterHelper(Context context) {
        // The application context is kept, so the shared instance does not hold on to the screen
        // that first asked for it.
        this.context = context.getApplicationContext();
        final int size = this.context.getResources().getDimensionPixelSize(R.dimen.emoticon_large_size);
        imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return DefaultStickers.getEmoticonDrawable(ImageGetterHelper.this.context, source, size);
            }
        };
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized ImageGetterHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageGetterHelper(context);
        }
        return instance;
    }

    public Html.ImageGetter getImageGetter() {
        return imageGetter;
    }
}
