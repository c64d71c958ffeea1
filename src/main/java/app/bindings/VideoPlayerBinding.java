/*
 * Binds a video-player layout to typed fields for its eleven required child views: buffering and
 * progress indicators, error, title and subtitle text with their containers, an image view, the
 * drawing surface and the playback controls. bind looks the views up in a fixed order inside a
 * labelled block and builds the binding only once all of them are found. The first null lookup
 * exits the block, and the error path names that one ID in a NullPointerException. getRoot returns
 * the root passed to bind, which is the parent searched rather than one of the children.
 */
package app.bindings;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.giphy.sdk.ui.views.GPHVideoControls;
import com.giphy.sdk.ui.views.VideoBufferingIndicator;

import resources.ViewIds;

public final class VideoPlayerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Looked up under ViewIds.bufferingAnimation, so the field name and the layout ID differ;
   * renaming either side must keep that mapping in bind.
   */
  @NonNull
  public final VideoBufferingIndicator bufferingIndicator;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ConstraintLayout errorView;

  @NonNull
  public final SimpleDraweeView initialImage;

  /**
   * Found under ViewIds.simpleProgressBar rather than under an ID named progressBar.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView subtitles;

  @NonNull
  public final ConstraintLayout subtitlesView;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout titleView;

  @NonNull
  public final GPHVideoControls videoControls;

  /**
   * Private, so a binding comes only from bind after every lookup has passed.
   */
  private VideoPlayerBinding(@NonNull View rootView,
      @NonNull VideoBufferingIndicator bufferingIndicator, @NonNull TextView errorMessage,
      @NonNull ConstraintLayout errorView, @NonNull SimpleDraweeView initialImage,
      @NonNull ProgressBar progressBar, @NonNull TextView subtitles,
      @NonNull ConstraintLayout subtitlesView, @NonNull SurfaceView surfaceView,
      @NonNull TextView title, @NonNull ConstraintLayout titleView,
      @NonNull GPHVideoControls videoControls) {
    this.rootView = rootView;
    this.bufferingIndicator = bufferingIndicator;
    this.errorMessage = errorMessage;
    this.errorView = errorView;
    this.initialImage = initialImage;
    this.progressBar = progressBar;
    this.subtitles = subtitles;
    this.subtitlesView = subtitlesView;
    this.surfaceView = surfaceView;
    this.title = title;
    this.titleView = titleView;
    this.videoControls = videoControls;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the view that was missing, and the
    // views after it are not searched.
    missingId: {
      id = ViewIds.bufferingAnimation;
      VideoBufferingIndicator bufferingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (bufferingIndicator == null) {
        break missingId;
      }

      id = ViewIds.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = ViewIds.errorView;
      ConstraintLayout errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = ViewIds.initialImage;
      SimpleDraweeView initialImage = ViewBindings.findChildViewById(rootView, id);
      if (initialImage == null) {
        break missingId;
      }

      id = ViewIds.simpleProgressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.subtitles;
      TextView subtitles = ViewBindings.findChildViewById(rootView, id);
      if (subtitles == null) {
        break missingId;
      }

      id = ViewIds.subtitlesView;
      ConstraintLayout subtitlesView = ViewBindings.findChildViewById(rootView, id);
      if (subtitlesView == null) {
        break missingId;
      }

      id = ViewIds.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = ViewIds.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.titleView;
      ConstraintLayout titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ViewIds.videoControls;
      // This is the last lookup. Reaching the return below means all eleven views were non-null,
      // which is what lets every constructor parameter be NonNull.
      GPHVideoControls videoControls = ViewBindings.findChildViewById(rootView, id);
      if (videoControls == null) {
        break missingId;
      }

      return new VideoPlayerBinding(rootView, bufferingIndicator, errorMessage, errorView,
          initialImage, progressBar, subtitles, subtitlesView, surfaceView, title, titleView,
          videoControls);
    }
    // Reached only through a break. The message carries the resource name rather than the raw
    // integer, for example the name of titleView's ID if that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
