/*
 * Shows a mixed list of contacts and other objects in a RecyclerView, picking one of four holder
 * classes per row. getItemViewType sorts each item into a contact row, a section row, a divider
 * row or a row for a non-contact object, and onCreateViewHolder inflates the matching layout.
 * Every holder is a BaseViewHolder, so binding is the same for all kinds. Header titles, section
 * mode and header visibility are read only when a holder is created, so their setters must run
 * before rows are laid out. Replacing data through setItems or setContacts does not notify the
 * RecyclerView.
 */
package adapter;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ViewItemListener;
import app.contact.ui.BaseViewHolder;
import app.contact.ui.ContactHolder;
import app.contact.ui.ContactItemHolder;
import app.contact.ui.SectionHolder;
import app.util3.LogHelper;
import listener.ItemClickListener;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class ContactAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ContactAdapter2";

    private final LayoutInflater inflater;

    private ArrayList<Object> items;
    private int viewMode;
    private final ApplicationController app;
    private ViewItemListener contactListener;
    private ItemClickListener listener;
    private ArrayList<String> headerTitles;
    private boolean showHeader;
    private int sectionPosition;
    private boolean selectable = true;

    /**
     * Copies the given contacts into a new list owned by the adapter, so later changes to the
     * caller's list do not show up here.
     */
    public ContactAdapter2(ApplicationController app, ArrayList<Contact> items, ViewItemListener listener, int pos) {
        this.app = app;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.contactListener = listener;
        this.viewMode = pos;
        this.headerTitles = new ArrayList<>();
        this.inflater = (LayoutInflater) app.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so outside changes and the clear in
     * setContacts act on that same list.
     */
    public ContactAdapter2(ApplicationController app, ArrayList<Object> items, ViewItemListener listener, int pos, boolean showDivide) {
        this.app = app;
        this.items = items;
        this.contactListener = listener;
        this.viewMode = pos;
        this.headerTitles = new ArrayList<>();
        this.inflater = (LayoutInflater) app.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The order matters. The -4 divider check runs before the number check, so a divider
        // contact with no number still becomes a divider; other rows with no number are headers.
        Object item = getItem(position);
        if (item instanceof Contact) {
            Contact contact = (Contact) item;
            if (contact.getContactType() == -4) return 9;
            if (contact.getJidNumber() == null) {
                return 2;
            } else {
                return 0;
            }
        } else {
            // Anything that is not a Contact gets type 1 and is drawn by a ContactHolder on the
            // officer layout.
            return 1;
        }

    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    /**
     * Reuses the current list when there is one, clearing it in place before copying; after the
     * second constructor this also empties the caller's list. A null argument leaves the adapter
     * with no rows.
     */
    public void setContacts(ArrayList<Contact> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setHeaderTitles(ArrayList<String> items) {
        // A null argument becomes an empty list, so holders created later never receive null
        // titles.
        this.headerTitles = (items != null) ? items : new ArrayList<>();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rows answer clicks only while selectable (the default) and an item listener is set.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Object object = getItem(position);
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        // Click setup is repeated on every bind, but only while both conditions hold, so turning
        // selectable off affects only rows bound afterwards.
        if (listener != null && selectable) {
            viewHolder.setupClickListeners(position, object);
        }
        viewHolder.bind(object);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 rows receive the header titles and the section position as they stand at this
        // moment; holders created earlier keep the older values.
        LogHelper.logDebug(TAG, "onCreateViewHolder: " + viewType);
        BaseViewHolder viewHolder = null;
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.holder_contact_viewer, parent, false);
            viewHolder = new ContactItemHolder(v, app, contactListener, showHeader);
            ((ContactItemHolder) viewHolder).setSelectedIds(headerTitles);
            ((ContactItemHolder) viewHolder).setMode(sectionPosition);
        } else if (viewType == 2) {
            View v = inflater.inflate(R.layout.holder_contact_section, parent, false);
            viewHolder = new SectionHolder(v, app, null);
            ((SectionHolder) viewHolder).setMode(sectionPosition);
        } else if (viewType == 9) {
            View v = inflater.inflate(R.layout.holder_divider, parent, false);
            viewHolder = new DividerViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.holder_officer_viewer, parent, false);
            viewHolder = new ContactHolder(v, app, contactListener);
        }

        // The holder's view type is set to the total row count at creation time, not to the row's
        // own type.
        viewHolder.setSettingType(viewMode);
        viewHolder.setViewType(getItemCount());
        // The listener is passed only if one exists at creation, so holders made before
        // setListener do not get it here.
        if (listener != null) {
            viewHolder.setListener(listener);
        }
        return viewHolder;
    }

    /**
     * Holder for divider contacts of type 9. Its bind is empty, so the divider layout is shown
     * unchanged.
     */
    public static class DividerViewHolder extends BaseViewHolder {

        DividerViewHolder(View v) {
            super(v);
        }

        @Override
        public void bind(Object object) {

        }
    }
}
