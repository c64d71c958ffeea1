// Stand-in for the sticker-editor library that the guest book editor uses (no registry serves it):
// not the real library. A sticker is a box placed on the StickerView by a matrix (move and rotate
// about its centre) and drawn into its width and height.
package c0;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    private float rotation;
    private int width;
    private int height;

    protected Sticker(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Draws the content into (0, 0, width, height); the view has applied the matrix. */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    public Matrix getMatrix() {
        return new Matrix(matrix);
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public void setPosition(int x, int y) {
        matrix.setTranslate(x, y);
        matrix.postRotate(rotation, x + width / 2f, y + height / 2f);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        PointF c = getCenter();
        matrix.postRotate(rotation - this.rotation, c.x, c.y);
        this.rotation = rotation;
    }

    /** The angle the matrix turns the sticker by, in degrees. */
    public float getAngle() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    public PointF getCenter() {
        float[] p = {width / 2f, height / 2f};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /** Whether a point of the view falls inside the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= width && p[1] <= height;
    }

    public void move(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
