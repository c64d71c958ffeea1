/*
 * Drives a RecyclerView that mixes contacts, section headers and call-history entries in one
 * untyped list. getItemViewType sorts each element into one of three types. onCreateViewHolder
 * builds the matching holder, and onBindViewHolder wires click handling and binds the item. The
 * item click listener and the action listener reach holders only when those holders are created,
 * so both setters must be called before the list is first laid out. displayMode is read on each
 * bind, but only by call-history rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.chat.threads.ClickableViewHolder;
import app.contact.ui.ContactItemHolder;
import app.contact.ui.SectionHolder;
import app.model.call.CallHistory;
import app.util3.LogHelper;
import callhistory.CallHistoryHolder;
import listener.ItemClickListener;

public class ContactRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String tag = "ContactRecyclerAdapter";
    private final ApplicationController app;
    private final LayoutInflater inflater;
    private ArrayList<Object> items;
    private int displayMode;
    private ItemClickListener callback;
    private ContactItemActionListener actionListener;

    public ContactRecyclerAdapter(ApplicationController app,
                                  ArrayList<Object> items) {
        this.app = app;
        inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 1 is a Contact with an id, type 3 is a Contact whose id is null (drawn as a section
     * header), and type 2 is anything else. For example, a CallHistory object gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof Contact) {
            if (((Contact) object).getContactId() == null) {
                return 3;
            }
            return 1;
        } else
            return 2;
    }

    public void setActionListener(ContactItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Swaps the backing list without notifying RecyclerView; the caller must trigger a refresh.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setCallback(ItemClickListener callback) {
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LogHelper.logDebug(tag, "onBindViewHolder: " + position);
        // Only call-history rows carry a display mode, and it is pushed before bind so the bind
        // can use it.
        if (getItemViewType(position) == 2) {
            CallHistoryHolder viewHolder = (CallHistoryHolder) holder;
            viewHolder.setDisplayMode(displayMode);
        }

        // Every holder made in onCreateViewHolder is cast to ClickableViewHolder here. Click
        // wiring is set up with the current position and item before the data is bound.
        ClickableViewHolder productViewModel = (ClickableViewHolder) holder;
        productViewModel.setupClickListeners(position, getItem(position));
        productViewModel.bind(getItem(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LogHelper.logDebug(tag, "onCreateViewHolder");
        // Types 1 and 3 get contact holders with a null third argument. Every other type, in
        // practice 2, gets a CallHistoryHolder that receives actionListener.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.holder_contact_viewer, parent, false);
            viewHolder = new ContactItemHolder(v, app, null);
            ((ContactItemHolder) viewHolder).setSettingType(5);
        }else if (viewType == 3) {
            View v = inflater.inflate(R.layout.holder_contact_section, parent, false);
            viewHolder = new SectionHolder(v, app, null);
            ((SectionHolder) viewHolder).setSettingType(5);
        }
        else {
            View v = inflater.inflate(R.layout.holder_call_history, parent, false);
            viewHolder = new CallHistoryHolder(v, app, actionListener);
        }

        // The listener is attached only at creation time, so a callback set later never reaches
        // holders that already exist.
        if (callback != null)
            ((ClickableViewHolder) viewHolder).setListener(callback);

        return viewHolder;
    }

    /**
     * Callbacks for call-history rows, each carrying the CallHistory the user acted on.
     */
    public interface ContactItemActionListener {
        void onItemClicked(CallHistory paidCallHistory);

        void onItemMenuClicked(CallHistory paidCallHistory);

        void onItemLongClicked(CallHistory paidCallHistory);
    }
}
