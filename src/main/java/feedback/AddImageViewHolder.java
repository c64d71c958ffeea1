/*
 * Shows the add-image tile and keeps it square by setting its height to its current width on bind.
 */
package feedback;

import android.view.View;

import app.chat.threads.ClickableViewHolder;

public class AddImageViewHolder extends ClickableViewHolder {

    public AddImageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Object item) {
        getItemView().getLayoutParams().height = getItemView().getWidth();
        getItemView().invalidate();
    }
}
