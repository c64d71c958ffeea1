/*
 * Shows page templates in a RecyclerView, one ItemViewHolder per item inflated from the background
 * layout, while the base adapter binds items and clicks.
 */
package app.guestbook2;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha35.R;

import java.util.List;

import app.chat.threads.ClickableViewHolder;
import guestbook.ItemViewHolder;

/**
 * The grid of page templates (backgrounds) to start a guest book page from.
 */
public class BackgroundAdapter extends ClickableListAdapter {

    public BackgroundAdapter(Context context) {
        // No list is passed, so the base adapter starts empty and the count stays 0 until
        // setBackgroundItems.
        super(context, null);
    }

    public void setBackgroundItems(List<?> templates) {
        setItems(templates);
    }

    @NonNull
    @Override
    public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.holder_guest_book_background, parent, false), context);
    }
}
