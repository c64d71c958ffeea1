package com.jalrolix.mocha.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Composes member avatars into one round group avatar: one image fills the circle, two stand side
 * by side, three are one half and two quarters, four or more are four quarters.
 */
public class GroupBitmapBuilder {

    private GroupBitmapBuilder() {
    }

    /**
     * @param background drawn under the tiles when not null
     * @param size       width and height of the result in pixels
     * @param bitmaps    the member avatars, in order
     * @param count      how many tiles to draw (at most 4, at most the list size)
     * @param gapRatio   the gap between tiles as a fraction of half the size
     * @return the composed bitmap, or null when there is nothing to draw or size is not positive
     */
    public static Bitmap buildGroupBitmap(Bitmap background, int size, ArrayList<Bitmap> bitmaps, int count, float gapRatio) {
        if (size <= 0 || bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }
        int n = Math.min(Math.min(count, bitmaps.size()), 4);
        if (n <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Path circle = new Path();
        circle.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, size, size), paint);
        }
        float half = size / 2f;
        float gap = half * gapRatio / 2f;
        RectF[] tiles;
        if (n == 1) {
            tiles = new RectF[]{new RectF(0, 0, size, size)};
        } else if (n == 2) {
            tiles = new RectF[]{new RectF(0, 0, half - gap, size), new RectF(half + gap, 0, size, size)};
        } else if (n == 3) {
            tiles = new RectF[]{new RectF(0, 0, half - gap, size),
                    new RectF(half + gap, 0, size, half - gap), new RectF(half + gap, half + gap, size, size)};
        } else {
            tiles = new RectF[]{new RectF(0, 0, half - gap, half - gap), new RectF(half + gap, 0, size, half - gap),
                    new RectF(0, half + gap, half - gap, size), new RectF(half + gap, half + gap, size, size)};
        }
        for (int i = 0; i < n; i++) {
            Bitmap bmp = bitmaps.get(i);
            if (bmp != null && !bmp.isRecycled()) {
                canvas.drawBitmap(bmp, centerCrop(bmp, tiles[i]), tiles[i], paint);
            }
        }
        return result;
    }

    /** The centre part of the bitmap with the tile's proportions. */
    private static Rect centerCrop(Bitmap bmp, RectF tile) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        float tileRatio = tile.width() / tile.height();
        if ((float) w / h > tileRatio) {
            int cw = Math.round(h * tileRatio);
            int left = (w - cw) / 2;
            return new Rect(left, 0, left + cw, h);
        }
        int ch = Math.round(w / tileRatio);
        int top = (h - ch) / 2;
        return new Rect(0, top, w, top + ch);
    }
}
