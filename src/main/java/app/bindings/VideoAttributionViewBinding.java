/*
 * Binds the video attribution layout under a ConstraintLayout root that also fills the container
 * field. It covers a back row with arrow and text, and a channel area with avatar, name, handle
 * and verified badge. It also covers a select button, a video player view and a top handle.
 * inflate inflates the layout, optionally attaches it and calls bind. bind casts the root first,
 * then looks up eleven child views in order and throws, naming the id, at the first one missing;
 * only a full set reaches the private constructor.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.giphy.sdk.ui.views.GPHVideoPlayerView;
import com.giphy.sdk.ui.views.GifView;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * ViewBinding for view Layout File gph_video_attribution_view.xml
 */
public final class VideoAttributionViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Same object as root: bind fills both from rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final GifView channelAvatar;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView giphyHandle;

  @NonNull
  public final LinearLayout gphAttributionBack;

  @NonNull
  public final ImageView gphBackArrow;

  @NonNull
  public final TextView gphBackText;

  @NonNull
  public final ConstraintLayout gphChannelView;

  @NonNull
  public final Button gphSelectGifBtn;

  @NonNull
  public final GPHVideoPlayerView gphVideoPlayerView;

  @NonNull
  public final ImageView topHandle;

  @NonNull
  public final ImageView verifiedBadge;

  /**
   * The avatar arrives as channelAvatarView but is stored in the channelAvatar field.
   */
  private VideoAttributionViewBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout container, @NonNull GifView channelAvatarView,
      @NonNull TextView channelName, @NonNull TextView giphyHandle,
      @NonNull LinearLayout gphAttributionBack, @NonNull ImageView gphBackArrow,
      @NonNull TextView gphBackText, @NonNull ConstraintLayout gphChannelView,
      @NonNull Button gphSelectGifBtn, @NonNull GPHVideoPlayerView gphVideoPlayerView,
      @NonNull ImageView topHandle, @NonNull ImageView verifiedBadge) {
    this.root = root;
    this.container = container;
    this.channelAvatar = channelAvatarView;
    this.channelName = channelName;
    this.giphyHandle = giphyHandle;
    this.gphAttributionBack = gphAttributionBack;
    this.gphBackArrow = gphBackArrow;
    this.gphBackText = gphBackText;
    this.gphChannelView = gphChannelView;
    this.gphSelectGifBtn = gphSelectGifBtn;
    this.gphVideoPlayerView = gphVideoPlayerView;
    this.topHandle = topHandle;
    this.verifiedBadge = verifiedBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates without attaching so the root still gets layout parameters from parent. When
   * attachToParent is true, parent must be non-null for addView.
   */
  @NonNull
  public static VideoAttributionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.gph_video_attribution_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoAttributionViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A null check breaks to the error path with id holding the id just tried. The cast above sets
    // no id, but every break comes after some id has been assigned. Example: if channelAvatar and
    // channelName resolve but giphyHandle does not, the message names giphyHandle.
    missingId: {
      // Unlike the other bindings here, the cast to ConstraintLayout comes first, before any id is
      // set. A root of the wrong type therefore throws ClassCastException before any lookup runs
      // rather than after.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = ViewIds.channelAvatar;
      GifView channelAvatar = ViewBindings.findChildViewById(rootView, id);
      if (channelAvatar == null) {
        break missingId;
      }

      id = ViewIds.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = ViewIds.giphyHandle;
      TextView giphyHandle = ViewBindings.findChildViewById(rootView, id);
      if (giphyHandle == null) {
        break missingId;
      }

      id = ViewIds.gphAttributionBack;
      LinearLayout gphAttributionBack = ViewBindings.findChildViewById(rootView, id);
      if (gphAttributionBack == null) {
        break missingId;
      }

      id = ViewIds.gphBackArrow;
      ImageView gphBackArrow = ViewBindings.findChildViewById(rootView, id);
      if (gphBackArrow == null) {
        break missingId;
      }

      id = ViewIds.gphBackText;
      TextView gphBackText = ViewBindings.findChildViewById(rootView, id);
      if (gphBackText == null) {
        break missingId;
      }

      id = ViewIds.gphChannelView;
      ConstraintLayout gphChannelView = ViewBindings.findChildViewById(rootView, id);
      if (gphChannelView == null) {
        break missingId;
      }

      id = ViewIds.gphSelectGifBtn;
      Button gphSelectGifBtn = ViewBindings.findChildViewById(rootView, id);
      if (gphSelectGifBtn == null) {
        break missingId;
      }

      id = ViewIds.gphVideoPlayerView;
      GPHVideoPlayerView gphVideoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (gphVideoPlayerView == null) {
        break missingId;
      }

      id = ViewIds.topHandle;
      ImageView topHandle = ViewBindings.findChildViewById(rootView, id);
      if (topHandle == null) {
        break missingId;
      }

      id = ViewIds.verifiedBadge;
      ImageView verifiedBadge = ViewBindings.findChildViewById(rootView, id);
      if (verifiedBadge == null) {
        break missingId;
      }

      // Several neighbours share a type (ConstraintLayout, TextView, ImageView), so the argument
      // order must follow the constructor exactly; a swap would still compile.
      return new VideoAttributionViewBinding((ConstraintLayout) rootView, container, channelAvatar,
          channelName, giphyHandle, gphAttributionBack, gphBackArrow, gphBackText, gphChannelView,
          gphSelectGifBtn, gphVideoPlayerView, topHandle, verifiedBadge);
    }
    // getResourceName yields the full name of the failed id, which is appended to a fixed prefix
    // to form the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
