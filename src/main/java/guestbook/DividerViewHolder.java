/*
 * Holds a full-width divider row for a staggered grid. The constructor finds the title view and
 * sets the item width to the application's short screen side once. bind marks the row as
 * full-span, casts the bound object to a String and shows it as the title.
 */
package guestbook;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.chat.threads.ClickableViewHolder;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

public class DividerViewHolder extends ClickableViewHolder {
    private final Context context;
    private final ApplicationController app;

    private final TextView titleView;

    private final int screenWidth;

    private String dividerText;

    public DividerViewHolder(View view, Context context) {
        super(view);
        this.context = context;
        this.app = (ApplicationController) context.getApplicationContext();

        titleView = view.findViewById(R.id.guest_book_divider);
        screenWidth = app.getScreenShortSide();
        // The width comes from the short-side value rather than the parent, so it is the same on
        // every divider.
        view.getLayoutParams().width = screenWidth;
    }

    @Override
    public void bind(Object data) {
        // The divider spans every column of the staggered grid.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) getItemView().getLayoutParams();
        // The cast requires this holder to sit in a StaggeredGridLayoutManager; other layout
        // params would throw ClassCastException.
        layoutParams.setFullSpan(true);
        // data must be a String or null; any other type throws ClassCastException.
        this.dividerText = (String) data;
        titleView.setText(this.dividerText);
    }
}
