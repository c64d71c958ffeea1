// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// An image sticker: its bitmap (drawn when it has arrived), the url it came from, or the local
// file it was cropped to.
package c0;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ImageSticker extends Sticker {
    private Bitmap bitmap;
    private String url;
    private String localPath;

    public ImageSticker(Context context, Drawable drawable, int width, int height) {
        super(width, height);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
