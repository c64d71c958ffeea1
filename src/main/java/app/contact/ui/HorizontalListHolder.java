/*
 * Hosts a horizontal RecyclerView inside a row and fills its single adapter from whichever item is
 * bound. The adapter is created once, empty, at construction. bind replaces its whole list with
 * the accounts of an OfficialAccountList or the items of an AlbumHolder, then redraws every cell.
 */
package app.contact.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.MessageEventListener;
import app.chat.threads.ClickableViewHolder;
import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.database.model.AlbumHolder;
import com.jalrolix.mocha.database.model.OfficialAccountList;
import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import ui.feedadapter.OfficialVerticalAdapter;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListHolder extends ClickableViewHolder {

    private final MessageEventListener listener;
    private final Context context;
    private OfficialVerticalAdapter adapter;
    private OfficialAccountList item;

    public HorizontalListHolder(View itemView, Context context, MessageEventListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        initRecycler(itemView);
    }

    private void initRecycler(View rootView) {
        RecyclerView rv = rootView.findViewById(R.id.recycler_view);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
        // Nested scrolling is off so this list does not take part in the parent's nested scroll,
        // and the list is not focusable.
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        rv.setFocusable(false);
        adapter = new OfficialVerticalAdapter(context, new ArrayList<>(), listener);
        rv.setAdapter(adapter);
    }

    private void bindItems() {
        // Copies the accounts into a new ArrayList<Object> to match the adapter's setItems.
        // notifyDataSetChanged then rebinds every cell rather than animating single changes.
        ArrayList<Object> items = new ArrayList<>(item.getAccounts());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void bindNestedItems(AlbumHolder albumHolder) {
        ArrayList<Object> items = new ArrayList<>(albumHolder.getItems());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void bind(final Object item) {
        // A null item, or one of neither type, leaves the adapter's current list in place. Only an
        // OfficialAccountList is kept in the item field.
        if (item == null) return;
        if(item instanceof OfficialAccountList){
            this.item = (OfficialAccountList) item;
            bindItems();
        }
       if(item instanceof AlbumHolder){
           bindNestedItems((AlbumHolder) item);
       }
    }
}
