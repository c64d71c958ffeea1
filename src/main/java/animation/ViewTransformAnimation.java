/*
 * Draws a View rotated, scaled, translated and faded by acting as a zero-length Animation that
 * stays filled, so every draw re-reads this object's fields. of() keeps one instance per view in a
 * weak map. Each geometric setter captures the current transformed bounds, stores the value, then
 * invalidates the parent over the union of the old and new bounds. applyMatrix builds the matrix
 * for both drawing and those bounds, which keeps the two in step.
 */
package animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {

  /**
   * True below API level 11, parsed from the string SDK field.
   */
  public static final boolean LEGACY_SDK = Integer.valueOf(Build.VERSION.SDK) < 11;

  private final static WeakHashMap<View, ViewTransformAnimation> instances = new WeakHashMap<>();

  private final Camera camera = new Camera();
  private final WeakReference<View> targetRef;
  private boolean hasPivot;
  private float rotationX;
  private float rotationY;
  private float rotationZ;
  private float pivotX;
  private float pivotY;
  private float scaleY = 1.0F;
  private float scaleX = 1.0F;
  private float translationX;
  private float translationY;
  private float alpha = 1.0F;
  private final RectF bounds = new RectF();
  private final RectF tempBounds = new RectF();
  private final Matrix matrix = new Matrix();

  /**
   * Fill-after keeps the transformation applied after the zero duration ends. Installing itself on
   * the view is what of() checks when deciding whether to reuse an instance.
   */
  private ViewTransformAnimation(View view) {
    super();
    setDuration(0);
    setFillAfter(true);
    view.setAnimation(this);
    targetRef = new WeakReference<>(view);
  }

  public static ViewTransformAnimation of(View view) {
    WeakHashMap<View, ViewTransformAnimation> instances = ViewTransformAnimation.instances;
    ViewTransformAnimation animation = instances.get(view);
    // A cached instance is reused only while it is still the view's animation; otherwise a fresh
    // one with default values replaces it.
    if (animation == null || animation != view.getAnimation()) {
      animation = new ViewTransformAnimation(view);
      instances.put(view, animation);
    }
    return animation;
  }

  private void applyMatrix(Matrix matrix, View view) {

    final float width = view.getWidth(), height = view.getHeight();
    // The default pivot is the centre, e.g. (100, 50) for a 200x100 view. Once either pivot setter
    // runs, both fields are used, so an unset one counts as 0.
    final float pivotX = this.hasPivot ? this.pivotX : width / 2.0f;
    final float pivotY = this.hasPivot ? this.pivotY : height / 2.0f;
    final float rotationX = this.rotationX;
    final float rotationY = this.rotationY;
    final float rotationZ = this.rotationZ;
    if (rotationX != 0.0F || rotationY != 0.0F || rotationZ != 0.0F) {
      Camera camera = this.camera;
      camera.save();
      camera.rotateX(rotationX);
      camera.rotateY(rotationY);
      camera.rotateZ(-rotationZ);
      camera.getMatrix(matrix);
      camera.restore();
      // Shifting the pivot to the origin and back makes the rotation turn about the pivot.
      matrix.preTranslate(-pivotX, -pivotY);
      matrix.postTranslate(pivotX, pivotY);
    }
    final float sx = this.scaleX;
    final float sy = this.scaleY;
    if (sx != 1.0F || sy != 1.0F) {
      matrix.postScale(sx, sy);
      // Keeps the pivot fixed after scaling about the origin. With width 100, pivotX 25 and sx 2,
      // the shift is -(25/100)*100 = -25, so x 25 maps to 50 and then back to 25.
      matrix.postTranslate(-(pivotX / width) * ((sx * width) - width),
          -(pivotY / height) * ((sy * height) - height));
    }
    matrix.postTranslate(translationX, translationY);
  }

  private void updateBounds(RectF rect, View view) {
    rect.set(0f, 0f, view.getWidth(), view.getHeight());
    final Matrix matrix = this.matrix;
    // Without rotation, applyMatrix only post-multiplies, so a stale matrix would compound.
    matrix.reset();
    applyMatrix(matrix, view);
    matrix.mapRect(rect);
    // Moves the rect from view space into the parent space that invalidate() uses.
    rect.offset(view.getLeft(), view.getTop());
    if (rect.right < rect.left) {
      final float f = rect.left;
      rect.left = rect.right;
      rect.right = f;
    }
    if (rect.bottom < rect.top) {
      final float f = rect.top;
      rect.top = rect.bottom;
      rect.bottom = f;
    }
  }

  private void invalidateTarget() {
    final View view = targetRef.get();
    if (view != null && view.getParent() != null) {
      final RectF rect = this.tempBounds;
      updateBounds(rect, view);
      // The union with the pre-change rect repaints the area the view just left; floor and ceil
      // below round outward.
      rect.union(bounds);
      ((View) view.getParent()).invalidate(
          (int) Math.floor(rect.left), (int) Math.floor(rect.top),
          (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom)
      );
    }
  }

  /**
   * Must run before a field changes, so that bounds holds the old geometry.
   */
  private void captureBounds() {
    final View view = targetRef.get();
    if (view != null) {
      updateBounds(this.bounds, view);
    }
  }

  /**
   * Geometric setters share one pattern: capture, assign, invalidate. An equal value skips all
   * three steps.
   */
  public void setScaleY(float value) {
    if (this.scaleY != value) {
      captureBounds();
      this.scaleY = value;
      invalidateTarget();
    }
  }

  public void setTranslationX(float value) {
    if (this.translationX != value) {
      captureBounds();
      this.translationX = value;
      invalidateTarget();
    }
  }

  public void setTranslationY(float value) {
    if (this.translationY != value) {
      captureBounds();
      this.translationY = value;
      invalidateTarget();
    }
  }

  /**
   * Absolute x becomes translation: with left 40, setX(100) sets translationX to 60, and getX
   * gives 100 back.
   */
  public void setX(float value) {
    final View view = targetRef.get();
    if (view != null) {
      setTranslationX(value - view.getLeft());
    }
  }

  public void setY(float value) {
    final View view = targetRef.get();
    if (view != null) {
      setTranslationY(value - view.getTop());
    }
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // interpolatedTime is ignored; the current fields are written into the transformation on each
    // call.
    final View view = targetRef.get();
    if (view != null) {
      t.setAlpha(this.alpha);
      applyMatrix(t.getMatrix(), view);
    }
  }

  public float getAlpha() {
    return alpha;
  }

  /**
   * Stays 0 until a pivot is set, even though the centre is used.
   */
  public float getPivotX() {
    return pivotX;
  }

  public float getPivotY() {
    return pivotY;
  }

  public float getRotationZ() {
    return rotationZ;
  }

  public float getRotationX() {
    return rotationX;
  }

  public float getRotationY() {
    return rotationY;
  }

  public float getScaleX() {
    return scaleX;
  }

  public float getScaleY() {
    return scaleY;
  }

  public int getScrollX() {
    final View view = targetRef.get();
    return view == null ? 0 : view.getScrollX();
  }

  public int getScrollY() {
    final View view = targetRef.get();
    return view == null ? 0 : view.getScrollY();
  }

  public float getTranslationX() {
    return translationX;
  }

  public float getTranslationY() {
    return translationY;
  }

  public float getX() {
    final View view = targetRef.get();
    return view == null ? 0.0F : view.getLeft() + translationX;
  }

  public float getY() {
    final View view = targetRef.get();
    return view == null ? 0.0F : view.getTop() + translationY;
  }

  /**
   * Alpha leaves the bounds unchanged, so only the view itself is invalidated.
   */
  public void setAlpha(float value) {
    if (this.alpha != value) {
      this.alpha = value;
      final View view = targetRef.get();
      if (view != null) {
        view.invalidate();
      }
    }
  }

  public void setPivotX(float value) {
    // Runs whenever no pivot has been set yet, even for an equal value, switching from the centre
    // default to explicit pivots.
    if (!hasPivot || this.pivotX != value) {
      captureBounds();
      this.hasPivot = true;
      this.pivotX = value;
      invalidateTarget();
    }
  }

  public void setPivotY(float value) {
    if (!hasPivot || this.pivotY != value) {
      captureBounds();
      this.hasPivot = true;
      this.pivotY = value;
      invalidateTarget();
    }
  }

  public void setRotationZ(float value) {
    if (this.rotationZ != value) {
      captureBounds();
      this.rotationZ = value;
      invalidateTarget();
    }
  }

  public void setRotationX(float value) {
    if (this.rotationX != value) {
      captureBounds();
      this.rotationX = value;
      invalidateTarget();
    }
  }

  public void setRotationY(float value) {
    if (this.rotationY != value) {
      captureBounds();
      this.rotationY = value;
      invalidateTarget();
    }
  }

  public void setScaleX(float value) {
    if (this.scaleX != value) {
      captureBounds();
      this.scaleX = value;
      invalidateTarget();
    }
  }
}
