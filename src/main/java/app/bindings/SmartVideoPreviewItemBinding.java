/*
 * Binds the smart video preview item layout: a GIF view, a sound icon, and the ConstraintLayout
 * root, which also serves as the container field. inflate inflates the layout and passes it to
 * bind. bind looks up the two child views by id and throws, naming the missing id, if either is
 * absent.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.giphy.sdk.ui.views.GifView;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * ViewBinding for view Layout File gph_smart_video_preview_item.xml
 */
public final class SmartVideoPreviewItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final GifView gifView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView soundIcon;

  private SmartVideoPreviewItemBinding(@NonNull ConstraintLayout root, @NonNull GifView gifView,
      @NonNull ConstraintLayout container, @NonNull ImageView soundIcon) {
    this.root = root;
    this.gifView = gifView;
    this.container = container;
    this.soundIcon = soundIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added with
   * parent.addView after it is inflated unattached.
   */
  @NonNull
  public static SmartVideoPreviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.gph_smart_video_preview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartVideoPreviewItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.gifView;
      GifView gifView = ViewBindings.findChildViewById(rootView, id);
      if (gifView == null) {
        break missingId;
      }

      // The container is the root itself, taken by cast rather than by lookup, so the root and
      // container fields hold the same object. id is not updated here. A root that is not a
      // ConstraintLayout throws ClassCastException at this point, after gifView has been found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = ViewIds.soundIcon;
      ImageView soundIcon = ViewBindings.findChildViewById(rootView, id);
      if (soundIcon == null) {
        break missingId;
      }

      return new SmartVideoPreviewItemBinding((ConstraintLayout) rootView, gifView, container,
          soundIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
