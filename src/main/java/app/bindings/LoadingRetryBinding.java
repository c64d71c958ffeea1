/*
 * Wraps the loading/retry layout, holding its error text, loading animation and retry button along
 * with the ConstraintLayout root. bind looks the three views up by id in that order and builds the
 * binding only if all are present; otherwise it throws with the resource name of the first one
 * missing. There is no inflate method, so callers bind a view they have already inflated.
 */
package app.bindings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import resources.ViewIds;

/**
 * ViewBinding for the loading / retry layout.
 */
public final class LoadingRetryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final LottieAnimationView loadingAnimation;

  @NonNull
  public final Button retryButton;

  private LoadingRetryBinding(@NonNull ConstraintLayout root, @NonNull TextView errorMessage,
      @NonNull LottieAnimationView loadingAnimation, @NonNull Button retryButton) {
    this.root = root;
    this.errorMessage = errorMessage;
    this.loadingAnimation = loadingAnimation;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * rootView must be a ConstraintLayout. The cast runs only after all three lookups succeed, so a
   * root of the wrong type shows up as ClassCastException rather than as the missing-view error.
   */
  @NonNull
  public static LoadingRetryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = ViewIds.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = ViewIds.loadingAnimation;
      LottieAnimationView loadingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (loadingAnimation == null) {
        break missingId;
      }

      id = ViewIds.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      return new LoadingRetryBinding((ConstraintLayout) rootView, errorMessage, loadingAnimation,
          retryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
