/*
 * Holds typed references to the views of the channel profile layout, so callers can reach them
 * without repeated id lookups. The static bind method takes a root view that is already inflated
 * and looks up ten child views by id in a fixed order. It passes them, with the root, to the
 * private constructor. There is no inflate method here, so the caller must inflate the layout
 * first. If any lookup returns null, bind throws instead of returning a partial binding, which is
 * why every public field can be marked non-null.
 */
package app.bindings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.giphy.sdk.ui.views.GifView;

import resources.ViewIds;

/**
 * ViewBinding for the channel profile layout.
 */
public final class ChannelProfileBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; it is the same object passed to bind, cast to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final NestedScrollView body;

  @NonNull
  public final FrameLayout channelAvatarContainer;

  @NonNull
  public final TextView channelDescription;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final CoordinatorLayout dialogContainer;

  @NonNull
  public final LinearLayout socialContainer;

  @NonNull
  public final GifView userChannelGifAvatar;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView verifiedBadge;

  @NonNull
  public final TextView websiteUrl;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ChannelProfileBinding(@NonNull FrameLayout root, @NonNull NestedScrollView body,
      @NonNull FrameLayout channelAvatarContainer, @NonNull TextView channelDescription,
      @NonNull TextView channelName, @NonNull CoordinatorLayout dialogContainer,
      @NonNull LinearLayout socialContainer, @NonNull GifView userChannelGifAvatar,
      @NonNull TextView userName, @NonNull ImageView verifiedBadge, @NonNull TextView websiteUrl) {
    this.root = root;
    this.body = body;
    this.channelAvatarContainer = channelAvatarContainer;
    this.channelDescription = channelDescription;
    this.channelName = channelName;
    this.dialogContainer = dialogContainer;
    this.socialContainer = socialContainer;
    this.userChannelGifAvatar = userChannelGifAvatar;
    this.userName = userName;
    this.verifiedBadge = verifiedBadge;
    this.websiteUrl = websiteUrl;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Succeeds only when each of the ten ids resolves to a view among rootView's descendants.
   * rootView itself must be a FrameLayout, or the cast in the return statement throws
   * ClassCastException after all lookups have passed.
   */
  @NonNull
  public static ChannelProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every null check breaks out of this labeled block to the error path below; the block can't
    // fall through, because it ends in a return. The check order decides which id is reported: if
    // body is found but channelAvatarContainer is not, the message names channelAvatarContainer
    // even when later views are also absent.
    missingId: {
      id = ViewIds.body;
      NestedScrollView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = ViewIds.channelAvatarContainer;
      FrameLayout channelAvatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelAvatarContainer == null) {
        break missingId;
      }

      id = ViewIds.channelDescription;
      TextView channelDescription = ViewBindings.findChildViewById(rootView, id);
      if (channelDescription == null) {
        break missingId;
      }

      id = ViewIds.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = ViewIds.dialog_container;
      CoordinatorLayout dialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      id = ViewIds.socialContainer;
      LinearLayout socialContainer = ViewBindings.findChildViewById(rootView, id);
      if (socialContainer == null) {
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

      id = ViewIds.websiteUrl;
      TextView websiteUrl = ViewBindings.findChildViewById(rootView, id);
      if (websiteUrl == null) {
        break missingId;
      }

      return new ChannelProfileBinding((FrameLayout) rootView, body, channelAvatarContainer,
          channelDescription, channelName, dialogContainer, socialContainer, userChannelGifAvatar,
          userName, verifiedBadge, websiteUrl);
    }
    // Reached only through a break, so id still holds the id that failed; getResourceName turns it
    // into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
