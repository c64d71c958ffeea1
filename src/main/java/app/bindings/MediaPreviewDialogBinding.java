/*
 * Binds the media preview dialog layout: the root frame, the action rows with their labels, the
 * main media view, the user attribution area with avatar and badge, and a video player view.
 * Callers either call inflate, which inflates the layout and hands the result to bind, or call
 * bind on a view they inflated themselves. bind resolves sixteen child views by id in a fixed
 * order and stops at the first one missing, throwing an exception that names its resource. Only a
 * fully resolved set reaches the private constructor, so every public field is non-null once a
 * binding exists.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.giphy.sdk.ui.views.GPHMediaView;
import com.giphy.sdk.ui.views.GPHVideoPlayerView;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * ViewBinding for view Layout File gph_media_preview_dialog.xml
 */
public final class MediaPreviewDialogBinding implements ViewBinding {
  /**
   * The inflated root itself, cast to FrameLayout in bind; it is not one of the sixteen views that
   * bind looks up.
   */
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final ConstraintLayout actionsContainer;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final ConstraintLayout dialogBody;

  @NonNull
  public final ConstraintLayout dialogContainer;

  @NonNull
  public final LinearLayout gphActionMore;

  @NonNull
  public final LinearLayout gphActionRemove;

  @NonNull
  public final TextView gphActionRemoveText;

  @NonNull
  public final LinearLayout gphActionSelect;

  @NonNull
  public final TextView gphActionSelectText;

  @NonNull
  public final LinearLayout gphActionViewGiphy;

  @NonNull
  public final TextView gphActionViewGiphyText;

  @NonNull
  public final GPHMediaView mainGif;

  @NonNull
  public final ConstraintLayout userAttrContainer;

  @NonNull
  public final GPHMediaView userChannelGifAvatar;

  @NonNull
  public final ImageView verifiedBadge;

  @NonNull
  public final GPHVideoPlayerView videoPlayerView;

  private MediaPreviewDialogBinding(@NonNull FrameLayout root,
      @NonNull ConstraintLayout actionsContainer, @NonNull TextView channelName,
      @NonNull ConstraintLayout dialogBody, @NonNull ConstraintLayout dialogContainer,
      @NonNull LinearLayout gphActionMore, @NonNull LinearLayout gphActionRemove,
      @NonNull TextView gphActionRemoveText, @NonNull LinearLayout gphActionSelect,
      @NonNull TextView gphActionSelectText, @NonNull LinearLayout gphActionViewGiphy,
      @NonNull TextView gphActionViewGiphyText, @NonNull GPHMediaView mainGif,
      @NonNull ConstraintLayout userAttrContainer, @NonNull GPHMediaView userChannelGifAvatar,
      @NonNull ImageView verifiedBadge, @NonNull GPHVideoPlayerView videoPlayerView) {
    this.root = root;
    this.actionsContainer = actionsContainer;
    this.channelName = channelName;
    this.dialogBody = dialogBody;
    this.dialogContainer = dialogContainer;
    this.gphActionMore = gphActionMore;
    this.gphActionRemove = gphActionRemove;
    this.gphActionRemoveText = gphActionRemoveText;
    this.gphActionSelect = gphActionSelect;
    this.gphActionSelectText = gphActionSelectText;
    this.gphActionViewGiphy = gphActionViewGiphy;
    this.gphActionViewGiphyText = gphActionViewGiphyText;
    this.mainGif = mainGif;
    this.userAttrContainer = userAttrContainer;
    this.userChannelGifAvatar = userChannelGifAvatar;
    this.verifiedBadge = verifiedBadge;
    this.videoPlayerView = videoPlayerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Always inflates with attachToParent false but still passes parent, so the root gets layout
   * parameters for that parent without being attached during inflation; addView attaches it
   * afterwards when asked. With attachToParent true, parent must be non-null, or addView throws
   * NullPointerException. The method returns the binding, not the root view, so callers reach the
   * root through getRoot.
   */
  @NonNull
  public static MediaPreviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.gph_media_preview_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root is attached, so if a view is missing, bind throws while the root
    // stays added to parent.
    return bind(root);
  }

  /**
   * Each of the sixteen lookups searches among rootView's descendants. The root must also be a
   * FrameLayout, and the cast checks that only once all lookups have passed.
   */
  @NonNull
  public static MediaPreviewDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break from any null check skips the constructor call and lands on the error path after the
    // block. Because id is set just before each lookup, the reported id is always the one that
    // failed. For example, if gphActionRemove is found but gphActionRemoveText is not, id still
    // holds gphActionRemoveText's value when the break happens.
    missingId: {
      id = ViewIds.actionsContainer;
      ConstraintLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = ViewIds.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      // The two ids here are snake_case (dialog_body, dialog_container), while their fields use
      // camelCase.
      id = ViewIds.dialog_body;
      ConstraintLayout dialogBody = ViewBindings.findChildViewById(rootView, id);
      if (dialogBody == null) {
        break missingId;
      }

      id = ViewIds.dialog_container;
      ConstraintLayout dialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      id = ViewIds.gphActionMore;
      LinearLayout gphActionMore = ViewBindings.findChildViewById(rootView, id);
      if (gphActionMore == null) {
        break missingId;
      }

      id = ViewIds.gphActionRemove;
      LinearLayout gphActionRemove = ViewBindings.findChildViewById(rootView, id);
      if (gphActionRemove == null) {
        break missingId;
      }

      id = ViewIds.gphActionRemoveText;
      TextView gphActionRemoveText = ViewBindings.findChildViewById(rootView, id);
      if (gphActionRemoveText == null) {
        break missingId;
      }

      id = ViewIds.gphActionSelect;
      LinearLayout gphActionSelect = ViewBindings.findChildViewById(rootView, id);
      if (gphActionSelect == null) {
        break missingId;
      }

      id = ViewIds.gphActionSelectText;
      TextView gphActionSelectText = ViewBindings.findChildViewById(rootView, id);
      if (gphActionSelectText == null) {
        break missingId;
      }

      id = ViewIds.gphActionViewGiphy;
      LinearLayout gphActionViewGiphy = ViewBindings.findChildViewById(rootView, id);
      if (gphActionViewGiphy == null) {
        break missingId;
      }

      id = ViewIds.gphActionViewGiphyText;
      TextView gphActionViewGiphyText = ViewBindings.findChildViewById(rootView, id);
      if (gphActionViewGiphyText == null) {
        break missingId;
      }

      id = ViewIds.mainGif;
      GPHMediaView mainGif = ViewBindings.findChildViewById(rootView, id);
      if (mainGif == null) {
        break missingId;
      }

      id = ViewIds.userAttrContainer;
      ConstraintLayout userAttrContainer = ViewBindings.findChildViewById(rootView, id);
      if (userAttrContainer == null) {
        break missingId;
      }

      id = ViewIds.userChannelGifAvatar;
      GPHMediaView userChannelGifAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userChannelGifAvatar == null) {
        break missingId;
      }

      id = ViewIds.verifiedBadge;
      ImageView verifiedBadge = ViewBindings.findChildViewById(rootView, id);
      if (verifiedBadge == null) {
        break missingId;
      }

      id = ViewIds.videoPlayerView;
      GPHVideoPlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerView == null) {
        break missingId;
      }

      return new MediaPreviewDialogBinding((FrameLayout) rootView, actionsContainer, channelName,
          dialogBody, dialogContainer, gphActionMore, gphActionRemove, gphActionRemoveText,
          gphActionSelect, gphActionSelectText, gphActionViewGiphy, gphActionViewGiphyText, mainGif,
          userAttrContainer, userChannelGifAvatar, verifiedBadge, videoPlayerView);
    }
    // getResourceName gives the package-qualified name of the failed id, which is appended to a
    // fixed prefix. The exception is a NullPointerException, so callers that catch other exception
    // types won't intercept it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
