/*
 * Feeds a mixed list of threads, contacts, section rows, banners and feed items into one
 * RecyclerView. getItemViewType picks a holder kind from each item's class, and onCreateViewHolder
 * builds the matching ClickableViewHolder. onBindViewHolder then applies click wiring and
 * selection state before binding data. Header, listener and mode are copied into holders only when
 * they are created, so their setters should run before the list is first shown.
 */
package adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ViewItemListener;
import app.chat.message.TitledFeedItem;
import app.chat.threads.BannerHolder;
import app.chat.threads.ClickableViewHolder;
import app.chat.threads.ThreadHolder;
import app.chat.threads.ThreadViewHolder;
import app.contact.ui.ContactItemHolder;
import app.contact.ui.SectionHolder;
import listener.ItemClickListener;
import app.util3.LogHelper;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.BannerMocha;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class MessageListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MessageListAdapter2";

    /**
     * These are the view type codes. DEFAULT and BANNER are both created as BannerHolder.
     */
    private static final int DEFAULT = -1;
    private static final int THREAD = 0;
    private static final int CONTACT = 1;
    private static final int BANNER = 2;
    private static final int SECTION = 3;
    private static final int THREAD_FEED = 4;

    private final BaseSlidingFragmentActivity activity;
    private final ApplicationController app;
    private final LayoutInflater inflater;
    private final Resources resources;

    private final int mode;
    private ArrayList<Object> items;

    private final ViewItemListener callback;
    private boolean headerShown = false;
    private boolean showBanner;

    private ThreadMessages header;
    private ItemClickListener listener;

    public MessageListAdapter2(
            BaseSlidingFragmentActivity activity,
            int mode,
            ViewItemListener callback
    ) {
        this.activity = activity;
        app = (ApplicationController) activity.getApplication();
        items = new ArrayList<>();
        inflater = LayoutInflater.from(app);
        this.mode = mode;
        this.callback = callback;
        resources = app.getResources();
    }

    /**
     * Positions outside the list throw IndexOutOfBoundsException.
     */
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        return items != null
                ? items.size()
                : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof ThreadModel) {
            return THREAD;
        }
        if (item instanceof Contact) {
            // A Contact without an avatar becomes a section header row; one with an avatar becomes
            // a contact row.
            if(((Contact) item).getAvatar() == null){
                return SECTION;
            } else {
                return CONTACT;
            }
        }
        if (item instanceof BannerMocha) {
            return BANNER;
        }
        if (item instanceof TitledFeedItem) {
            return THREAD_FEED;
        }
        return DEFAULT;
    }

    /**
     * Returns the live list, so edits through it change the adapter's data directly.
     */
    public ArrayList<Object> getItems() {
        return items;
    }

    /**
     * Read only in onCreateViewHolder, so a header set later reaches only thread holders created
     * afterwards.
     */
    public void setHeader(ThreadMessages header) {
        this.header = header;
    }

    /**
     * Like the header, the listener is applied when a holder is created, not when it is bound.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    public void setItems(ArrayList<Object> items) {
        // Calling size() makes a null argument throw NullPointerException here. RecyclerView is
        // not notified of the new list.
        items.size();
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogHelper.logVerbose(TAG, "onBindViewHolder");
        ClickableViewHolder viewHolder = (ClickableViewHolder) holder;
        // Click listeners and selection are set before bind(), so bind() runs with this position's
        // listeners and the current headerShown flag in place.
        viewHolder.setupClickListeners(position, items.get(position));
        viewHolder.setSelected(headerShown);
        if (holder instanceof ThreadViewHolder) {
            ThreadViewHolder threadViewHolder = (ThreadViewHolder) holder;
            // Thread rows receive showBanner as their selection mode.
            threadViewHolder.setSelectionMode(showBanner);
        }
        viewHolder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ClickableViewHolder holder;
        if (viewType == THREAD) {
            View view = inflater.inflate(R.layout.holder_thread_layout, parent, false);
            holder = new ThreadViewHolder(view, app, header);
        } else if (viewType == CONTACT) {
            View view = inflater.inflate(R.layout.holder_contact_viewer, parent, false);
            // Only contact rows get the ViewItemListener callback; section rows are built with
            // null.
            ContactItemHolder contactHolder = new ContactItemHolder(view, app, callback);
            holder = contactHolder;
            contactHolder.setMode(mode);
        } else if (viewType == SECTION) {
            View view = inflater.inflate(R.layout.holder_contact_section, parent, false);
            SectionHolder sectionHolder = new SectionHolder(view, app, null);
            holder = sectionHolder;
            sectionHolder.setMode(mode);
        } else if (viewType == THREAD_FEED) {
            View v = inflater.inflate(R.layout.holder_media_box, parent, false);
            holder = new ThreadHolder(v, activity);
        } else { // banner and any other type
            View view = inflater.inflate(R.layout.holder_thread_banner_layout,
                    parent, false);
            holder = new BannerHolder(view, app);
        }
        // The listener is set only here, while selection is set again on every bind.
        holder.setSelected(headerShown);
        holder.setListener(listener);
        return holder;
    }
}
