/*
 * A text view that can hold two theme attributes read from its XML attributes, one for the text
 * color and one for the background. setTheme re-applies them through ConfirmDialog against
 * whatever theme is passed in.
 */
package com.jalrolix.mocha.v5.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import theme.AvnoService;
import theme.ConfirmDialog;

import com.jalrolix.mocha.module.newdetails.view.BaseTextView;

public class ColorTextView extends BaseTextView implements AvnoService {

    private final int noColor = -1;
    /**
     * -1 marks an attribute that is not set. The one-argument constructor never reads attributes,
     * so for such a view setTheme changes nothing.
     */
    private int textThemeAttr = -1;
    private int backgroundThemeAttr = -1;

    public ColorTextView(Context context) {
        super(context);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textThemeAttr = ConfirmDialog.readTextColorAttr(attrs);
        backgroundThemeAttr = ConfirmDialog.readBackgroundAttr(attrs);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textThemeAttr = ConfirmDialog.readTextColorAttr(attrs);
        backgroundThemeAttr = ConfirmDialog.readBackgroundAttr(attrs);
    }

    @Override
    public View getView() {
        return this;
    }

    public void setTheme(Resources.Theme theme) {
        new StringBuilder().append("id = ").append(getId());
        if (textThemeAttr != -1) ConfirmDialog.applyTextColor(this, theme, textThemeAttr);
        if (backgroundThemeAttr != -1) ConfirmDialog.applyBackground(this, theme, backgroundThemeAttr);
    }
}
