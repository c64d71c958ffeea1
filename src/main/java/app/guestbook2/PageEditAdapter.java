package app.guestbook2;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha35.R;

import java.util.List;

import app.chat.threads.ClickableViewHolder;
import guestbook.PageEditViewHolder;

/**
 * The pages of a guest book in edit mode; the page actions (share, delete, assign...) go to the
 * PageEditListener.
 */
public class PageEditAdapter extends ClickableListAdapter {

    private final PageEditViewHolder.PageEditListener pageEditListener;

    public PageEditAdapter(Context context, List<?> pages, PageEditViewHolder.PageEditListener pageEditListener) {
        super(context, pages);
        this.pageEditListener = pageEditListener;
    }

    @NonNull
    @Override
    public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageEditViewHolder(inflater.inflate(R.layout.holder_guest_book_page_edit, parent, false), context, pageEditListener);
    }
}
