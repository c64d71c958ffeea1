/*
 * Binds a player-controls layout to typed fields. bind looks up eight required child views of a
 * given root by ID, and getRoot hands back that root. The lookups run in a fixed order, and the
 * first one that returns null stops the search, so only one missing view is reported even when
 * several are absent. Each field is final and is set once by the private constructor, which only
 * bind calls, so a binding either holds every view or is never created.
 */
package app.bindings;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import resources.ViewIds;

public final class PlayerControlsBinding implements ViewBinding {
  /**
   * The view passed to bind. It is the parent that is searched, not one of the eight children, and
   * getRoot returns it unchanged.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton captionsButton;

  @NonNull
  public final ConstraintLayout controls;

  @NonNull
  public final LottieAnimationView forwardIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LottieAnimationView rewindIcon;

  @NonNull
  public final View seekOverlay;

  @NonNull
  public final ImageButton soundButton;

  @NonNull
  public final ImageButton soundButtonOff;

  private PlayerControlsBinding(@NonNull View rootView, @NonNull ImageButton captionsButton,
      @NonNull ConstraintLayout controls, @NonNull LottieAnimationView forwardIcon,
      @NonNull ProgressBar progressBar, @NonNull LottieAnimationView rewindIcon,
      @NonNull View seekOverlay, @NonNull ImageButton soundButton,
      @NonNull ImageButton soundButtonOff) {
    this.rootView = rootView;
    this.captionsButton = captionsButton;
    this.controls = controls;
    this.forwardIcon = forwardIcon;
    this.progressBar = progressBar;
    this.rewindIcon = rewindIcon;
    this.seekOverlay = seekOverlay;
    this.soundButton = soundButton;
    this.soundButtonOff = soundButtonOff;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerControlsBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block acts as a jump target: each failed lookup breaks out to the error path
    // below, while a full run of successful lookups returns from inside the block and never
    // reaches it.
    missingId: {
      // id is reassigned before each lookup so that, on a break, it still holds the ID that
      // failed; for example, if forwardIcon is absent, id equals ViewIds.forwardIcon when control
      // leaves the block.
      id = ViewIds.captionsButton;
      ImageButton captionsButton = ViewBindings.findChildViewById(rootView, id);
      if (captionsButton == null) {
        break missingId;
      }

      id = ViewIds.controls;
      ConstraintLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = ViewIds.forwardIcon;
      LottieAnimationView forwardIcon = ViewBindings.findChildViewById(rootView, id);
      if (forwardIcon == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.rewindIcon;
      LottieAnimationView rewindIcon = ViewBindings.findChildViewById(rootView, id);
      if (rewindIcon == null) {
        break missingId;
      }

      id = ViewIds.seekOverlay;
      View seekOverlay = ViewBindings.findChildViewById(rootView, id);
      if (seekOverlay == null) {
        break missingId;
      }

      id = ViewIds.soundButton;
      ImageButton soundButton = ViewBindings.findChildViewById(rootView, id);
      if (soundButton == null) {
        break missingId;
      }

      id = ViewIds.soundButtonOff;
      ImageButton soundButtonOff = ViewBindings.findChildViewById(rootView, id);
      if (soundButtonOff == null) {
        break missingId;
      }

      return new PlayerControlsBinding(rootView, captionsButton, controls, forwardIcon,
          progressBar, rewindIcon, seekOverlay, soundButton, soundButtonOff);
    }
    // getResourceName turns the failed integer ID into its resource name for the message. This
    // local variable shares the block label's name, which Java allows because labels and variables
    // live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
