// Stand-in for the app's fork of BottomNavigation (com.ashokvarma.bottomnavigation): not the real library.
package com.ashokvarma.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** A small text badge drawn on a tab: a count or a "new" mark. */
public class TextBadgeItem {
    private CharSequence text;
    private int backgroundColorResource;
    private int backgroundColor = Color.RED;
    private int borderWidth;
    private int borderColor = Color.WHITE;
    private boolean hideOnSelect;
    private boolean hidden;
    private TextView textView;

    public TextBadgeItem setText(CharSequence text) {
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

    public TextBadgeItem setBackgroundColorResource(int colorResource) {
        this.backgroundColorResource = colorResource;
        refreshBackground();
        return this;
    }

    public TextBadgeItem setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        refreshBackground();
        return this;
    }

    public TextBadgeItem setHideOnSelect(boolean hideOnSelect) {
        this.hideOnSelect = hideOnSelect;
        return this;
    }

    public TextBadgeItem hide(boolean animate) {
        // This stub ignores the animate flag and hides the badge at once. The library scales the
        // badge out when animate is true.
        hidden = true;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        return this;
    }

    public TextBadgeItem show(boolean animate) {
        // As with hide, this stub ignores animate and shows the badge at once, where the library
        // scales it in.
        hidden = false;
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Binds the badge to the view that shows it on a tab. */
    void bindTo(TextView view) {
        textView = view;
        view.setText(text);
        view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        refreshBackground();
    }

    void onTabSelected() {
        if (hideOnSelect) {
            hide(true);
        }
    }

    void onTabUnselected() {
        if (hideOnSelect) {
            show(true);
        }
    }

    private void refreshBackground() {
        if (textView == null) {
            return;
        }
        Context context = textView.getContext();
        int color = backgroundColorResource != 0
                ? ContextCompat.getColor(context, backgroundColorResource) : backgroundColor;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(context.getResources().getDisplayMetrics().density * 10);
        shape.setColor(color);
        shape.setStroke(borderWidth, borderColor);
        textView.setBackground(shape);
    }
}
