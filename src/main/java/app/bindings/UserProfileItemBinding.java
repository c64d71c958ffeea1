/*
 * Binds the user profile item layout. It covers a header with banner image, dark overlay and
 * background, and an avatar with its container and top guideline. It also covers the name and
 * channel texts, a verified badge and an info button. inflate inflates the layout unattached,
 * optionally adds it to the parent, then calls bind; bind can also be used on its own with a view
 * that is already inflated. bind resolves eleven child views by id in field order and builds the
 * binding only when all are found; otherwise it throws with the name of the first missing id.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.giphy.sdk.ui.views.GifView;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * ViewBinding for view Layout File gph_user_profile_item.xml
 */
public final class UserProfileItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  /**
   * A Guideline is a ConstraintLayout helper view; it is bound like the others, so bind fails if
   * it is missing from the layout.
   */
  @NonNull
  public final Guideline avatarTopGuideline;

  @NonNull
  public final GifView bannerImage;

  @NonNull
  public final FrameLayout channelAvatarContainer;

  @NonNull
  public final TextView channelName;

  /**
   * Bound as a plain View, so a view of any type under this id satisfies the lookup.
   */
  @NonNull
  public final View darkOverlay;

  @NonNull
  public final FrameLayout headerBackground;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final ImageButton infoButton;

  @NonNull
  public final GifView userChannelGifAvatar;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView verifiedBadge;

  private UserProfileItemBinding(@NonNull FrameLayout root, @NonNull Guideline avatarTopGuideline,
      @NonNull GifView bannerImage, @NonNull FrameLayout channelAvatarContainer,
      @NonNull TextView channelName, @NonNull View darkOverlay,
      @NonNull FrameLayout headerBackground, @NonNull ConstraintLayout headerLayout,
      @NonNull ImageButton infoButton, @NonNull GifView userChannelGifAvatar,
      @NonNull TextView userName, @NonNull ImageView verifiedBadge) {
    this.root = root;
    this.avatarTopGuideline = avatarTopGuideline;
    this.bannerImage = bannerImage;
    this.channelAvatarContainer = channelAvatarContainer;
    this.channelName = channelName;
    this.darkOverlay = darkOverlay;
    this.headerBackground = headerBackground;
    this.headerLayout = headerLayout;
    this.infoButton = infoButton;
    this.userChannelGifAvatar = userChannelGifAvatar;
    this.userName = userName;
    this.verifiedBadge = verifiedBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Passing parent while not attaching lets inflation use the parent for layout parameters. With
   * attachToParent true, a null parent makes addView throw.
   */
  @NonNull
  public static UserProfileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.gph_user_profile_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed check breaks to the error path with id holding the id just tried. For example,
    // if the first ten views resolve but verifiedBadge does not, the message names verifiedBadge's
    // resource. A root that is not a FrameLayout fails at the cast in the return statement, and
    // only after all eleven lookups pass.
    missingId: {
      id = ViewIds.avatarTopGuideline;
      Guideline avatarTopGuideline = ViewBindings.findChildViewById(rootView, id);
      if (avatarTopGuideline == null) {
        break missingId;
      }

      id = ViewIds.bannerImage;
      GifView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = ViewIds.channelAvatarContainer;
      FrameLayout channelAvatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelAvatarContainer == null) {
        break missingId;
      }

      id = ViewIds.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = ViewIds.darkOverlay;
      View darkOverlay = ViewBindings.findChildViewById(rootView, id);
      if (darkOverlay == null) {
        break missingId;
      }

      id = ViewIds.headerBackground;
      FrameLayout headerBackground = ViewBindings.findChildViewById(rootView, id);
      if (headerBackground == null) {
        break missingId;
      }

      id = ViewIds.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ViewIds.infoButton;
      ImageButton infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = ViewIds.userChannelGifAvatar;
      GifView userChannelGifAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userChannelGifAvatar == null) {
        break missingId;
      }

      id = ViewIds.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = ViewIds.verifiedBadge;
      ImageView verifiedBadge = ViewBindings.findChildViewById(rootView, id);
      if (verifiedBadge == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list. Several neighbours share a
      // type (two GifViews, two TextViews, two FrameLayouts), so a swap would still compile and
      // bind the wrong view.
      return new UserProfileItemBinding((FrameLayout) rootView, avatarTopGuideline, bannerImage,
          channelAvatarContainer, channelName, darkOverlay, headerBackground, headerLayout,
          infoButton, userChannelGifAvatar, userName, verifiedBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
