/*
 * Builds a mixed guest book grid from one untyped list. getItemViewType picks a type from each
 * item's class, onCreateViewHolder turns that type into a holder, and the base adapter binds items
 * and clicks. Every tile type except the section title inflates the same background layout; they
 * differ only in the holder class.
 */
package app.guestbook2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalrolix.mocha35.R;

import java.util.List;

import app.chat.threads.ClickableViewHolder;
import guestbook.DividerViewHolder;
import guestbook.ElementViewHolder;
import guestbook.PageViewHolder;
import guestbook.PlaceholderViewHolder;
import model.memory.Memory;
import model.memory.Page;

/**
 * The guest book grid: a String is a section title spanning the whole row, a Memory a book tile
 * (an unowned one is the empty "add a page" tile), a Page a page tile.
 */
public class GuestBookAdapter extends ClickableListAdapter {

    /**
     * View type ids passed between getItemViewType and onCreateViewHolder; each must be distinct.
     */
    private static final int TYPE_DIVIDER = 0;
    private static final int TYPE_BOOK = 1;
    private static final int TYPE_PAGE = 2;
    private static final int TYPE_PLACEHOLDER = 3;

    public GuestBookAdapter(Context context, List<?> items) {
        super(context, items);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof String) {
            return TYPE_DIVIDER;
        } else if (item instanceof Memory) {
            return ((Memory) item).isUnowned() ? TYPE_PLACEHOLDER : TYPE_BOOK;
        } else if (item instanceof Page) {
            return TYPE_PAGE;
        }
        // Any other class, null included (instanceof is false for null), falls back to the
        // placeholder, so every item gets a holder.
        return TYPE_PLACEHOLDER;
    }

    @NonNull
    @Override
    public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_DIVIDER: {
                View view = inflater.inflate(R.layout.holder_divider, parent, false);
                // the title takes the whole row of the grid
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The layout params come from the parent's layout manager, so the full span is set
                // only under a StaggeredGridLayoutManager. Under another manager the title stays
                // one cell wide.
                if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                }
                return new DividerViewHolder(view, context);
            }
            case TYPE_BOOK:
                return new ElementViewHolder(inflater.inflate(R.layout.holder_guest_book_background, parent, false), context);
            case TYPE_PAGE:
                return new PageViewHolder(inflater.inflate(R.layout.holder_guest_book_background, parent, false), context);
            // Reached by TYPE_PLACEHOLDER and by any unknown id.
            default:
                return new PlaceholderViewHolder(inflater.inflate(R.layout.holder_guest_book_background, parent, false), context);
        }
    }
}
