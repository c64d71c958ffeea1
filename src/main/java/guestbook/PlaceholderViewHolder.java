/*
 * Reserves an empty square cell in a three-column grid. The constructor sizes the whole item view
 * to a third of the short screen side in both directions, and bind ignores its data.
 */
package guestbook;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import app.chat.threads.ClickableViewHolder;

import com.jalrolix.mocha.app.ApplicationController;

public class PlaceholderViewHolder extends ClickableViewHolder {
    private final Context context;
    private final ApplicationController app;
    private final Resources resources;

    private final int screenWidth;

    public PlaceholderViewHolder(View view, Context context) {
        super(view);
        this.context = context;
        this.app = (ApplicationController) context.getApplicationContext();
        this.resources = context.getResources();

        screenWidth = app.getScreenShortSide();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A 1080 px short side gives a 360x360 cell, matching the image cells of the other grid
        // holders.
        layoutParams.width = screenWidth/3;
        layoutParams.height = (int) (1.0f * layoutParams.width);
    }

    /**
     * There is nothing to show, so the bound data is discarded.
     */
    @Override
    public void bind(Object data) {
    }
}
