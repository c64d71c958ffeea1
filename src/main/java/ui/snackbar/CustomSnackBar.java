/*
 * Builds a custom snack bar on Material's transient bottom bar: make() finds a host layout up the
 * view tree, inflates the custom content view, and pairs the bar with a content callback that
 * scales the content in on show. Fluent setters fill the title and action button, choose the
 * vertical position and attach a show/dismiss listener. dismiss() and the content callback's
 * animate-out hook together make sure the listener hears onDismiss at most once, however the bar
 * goes away. setNotifyListener(false) mutes the listener calls.
 */
package ui.snackbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.jalrolix.mocha.ui.snackbar.CustomSnackBarView;
import com.jalrolix.mocha35.R;

import java.lang.ref.WeakReference;

import app.util3.LogHelper;

public class CustomSnackBar extends BaseTransientBottomBar<CustomSnackBar> {
    private final CustomSnackBarView contentView;
    /**
     * The timestamp suffix tells instances apart in debug logs.
     */
    private final String tag = "CustomSnackBar-" + System.currentTimeMillis();
    private SnackBarCallback callback;
    /**
     * Starts true and is cleared by the first dismiss(); show() never sets it back, so onDismiss
     * is reported at most once per instance.
     */
    private boolean shown;
    private boolean notifyListener = true;

    public CustomSnackBar(@NonNull ViewGroup parent, @NonNull CustomSnackBarView content, BaseTransientBottomBar.ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
        this.contentView = content;
        this.shown = true;
        // A transparent background and zero padding leave only the inflated content visible,
        // without the bar's default styling.
        getView().setBackgroundColor(ContextCompat.getColor(parent.getContext(), android.R.color.transparent));
        getView().setPaddingRelative(0, 0, 0, 0);
    }

    public static CustomSnackBar make(View view) {
        // Throws IllegalArgumentException when the view is not a ViewGroup and has no FrameLayout
        // or CoordinatorLayout ancestor.
        ViewGroup targetParent = findSuitableParent(view);
        if (targetParent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        final CustomSnackBarView content = (CustomSnackBarView) LayoutInflater.from(view.getContext())
                .inflate(R.layout.layout_custom_snackbar, targetParent, false);
        ContentCallback callback = new ContentCallback(content);
        CustomSnackBar snackBar = new CustomSnackBar(targetParent, content, callback);
        // The callback is built before the bar it must dismiss, so the link is set afterwards and
        // held weakly.
        callback.setSnackBar(new WeakReference<>(snackBar));
        return snackBar;
    }

    /**
     * Returns the view itself if it is a ViewGroup; otherwise climbs the parents and returns the
     * first CoordinatorLayout, the activity content frame, or else the last other FrameLayout seen
     * on the way up, which may be null.
     */
    private static ViewGroup findSuitableParent(View view) {
        // A view group passed in directly is used as the parent
        if (view instanceof ViewGroup) {
            return (ViewGroup) view;
        }
        ViewGroup fallback = null;
        // The first pass cannot match, since a view that is not a group is neither layout type, so
        // matching in effect begins at the parent.
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return (ViewGroup) view;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = (ViewGroup) view;
                }
            }
            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                // A parent that is not a View, such as the view root, ends the climb.
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        return fallback;
    }

    /**
     * Hands both the button label and its click handler to the content view.
     */
    public CustomSnackBar setAction(@StringRes int actionTextId, View.OnClickListener action) {
        if (contentView != null) {
            this.contentView.setButtonAction(actionTextId);
            this.contentView.setButtonActionListener(action);
        }
        return this;
    }

    /**
     * When false, show() and dismiss() skip the listener entirely.
     */
    public CustomSnackBar setNotifyListener(boolean notifyListener) {
        this.notifyListener = notifyListener;
        return this;
    }

    /**
     * Only relative, frame and linear layout params are changed; any other params type, such as a
     * coordinator layout's, leaves the bar where it is. Relative-layout rules are added to the
     * existing ones, not replaced.
     */
    public CustomSnackBar setPosition(Position position) {
        switch (position) {
            case TOP: {
                try {
                    View view = getView();
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        view.setLayoutParams(relativeLayoutParams);
                    } else if (params instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
                        frameLayoutParams.gravity = Gravity.TOP;
                        view.setLayoutParams(frameLayoutParams);
                    } else if (params instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
                        linearLayoutParams.gravity = Gravity.TOP;
                        view.setLayoutParams(linearLayoutParams);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case CENTER: {
                try {
                    View view = getView();
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        view.setLayoutParams(relativeLayoutParams);
                    } else if (params instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
                        frameLayoutParams.gravity = Gravity.CENTER;
                        view.setLayoutParams(frameLayoutParams);
                    } else if (params instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
                        linearLayoutParams.gravity = Gravity.CENTER;
                        view.setLayoutParams(linearLayoutParams);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case BOTTOM: {
                try {
                    View view = getView();
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        view.setLayoutParams(relativeLayoutParams);
                    } else if (params instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
                        frameLayoutParams.gravity = Gravity.BOTTOM;
                        view.setLayoutParams(frameLayoutParams);
                    } else if (params instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
                        linearLayoutParams.gravity = Gravity.BOTTOM;
                        view.setLayoutParams(linearLayoutParams);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            default:
                // do nothing
        }
        return this;
    }

    @Override
    public void dismiss() {
        LogHelper.logDebug(this.tag, "dismiss");
        // Guards the listener so onDismiss fires once even though super.dismiss() below runs on
        // every call.
        if (shown) {
            shown = false;
            if (this.notifyListener && callback != null) {
                callback.onDismiss();
            }
        }
        // This can make the base bar call the content callback's animateContentOut, which may call
        // back into this method; shown is already false by then, so there is no second
        // notification.
        super.dismiss();
    }

    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public CustomSnackBar setCallback(SnackBarCallback callback) {
        this.callback = callback;
        return this;
    }

    public CustomSnackBar setTitle(@StringRes int titleResId) {
        if (contentView != null) {
            this.contentView.setTitle(titleResId);
        }
        return this;
    }

    @Override
    public void show() {
        super.show();
        LogHelper.logDebug(this.tag, "show");
        // Reports onShow on every call, including repeated ones, while notifications are enabled.
        if (this.notifyListener && callback != null) {
            callback.onShow();
        }
    }

    public interface SnackBarCallback {
        void onShow();

        void onDismiss();
    }

    /**
     * Scales the custom content in and turns the bar's animate-out hook into a call to dismiss().
     */
    private static class ContentCallback implements BaseTransientBottomBar.ContentViewCallback {
        private final String tag;
        private final CustomSnackBarView view;
        private boolean pendingDismiss;
        private WeakReference<CustomSnackBar> snackBar;

        public ContentCallback(CustomSnackBarView view) {
            this.tag = "CustomViewCallback-" + System.currentTimeMillis();
            this.view = view;
            // Starts armed so only the first animate-out request reaches dismiss().
            this.pendingDismiss = true;
        }

        public void setSnackBar(WeakReference<CustomSnackBar> snackBar) {
            this.snackBar = snackBar;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            LogHelper.logDebug(tag, "animateContentIn delay: " + delay + ", duration: " + duration);
            if (view != null) {
                View constraintView = view.getConstraintView();
                if (constraintView != null) {
                    // Both axes scale from 0 to 1 using the bar's delay and duration; the
                    // overshoot interpolator briefly passes full size before settling.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(constraintView, View.SCALE_X, 0, 1);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(constraintView, View.SCALE_Y, 0, 1);
                    // Combine the two scale animations to create the "pop in" effect
                    AnimatorSet scaleSet = new AnimatorSet();
                    scaleSet.setDuration(duration);
                    scaleSet.setInterpolator(new OvershootInterpolator());
                    scaleSet.playTogether(scaleX, scaleY);
                    // Delay the scale animation
                    scaleSet.setStartDelay(delay);
                    scaleSet.start();
                }
            }
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            LogHelper.logDebug(tag, "animateContentOut delay: " + delay + ", duration: " + duration);
            // Animate-out also comes when the base bar hides on its own, e.g. after its timeout or
            // a swipe; routing it through dismiss() lets the listener hear that. The content
            // itself gets no outgoing animation.
            if (this.pendingDismiss) {
                pendingDismiss = false;
                // Skipped if the bar has been garbage-collected or is no longer shown.
                if (snackBar != null && snackBar.get() != null && snackBar.get().isShown()) {
                    snackBar.get().dismiss();
                }
            }
        }
    }
}
