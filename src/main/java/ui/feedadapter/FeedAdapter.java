/*
 * Drives a mixed feed list in a RecyclerView. The class of each item picks a view type, and for a
 * contact so does whether it has a number; each type maps to a layout and a holder subclass.
 * getItemViewType and onCreateViewHolder must agree on the numbers -1 to 6. Every holder built is
 * a ClickableViewHolder, so binding treats them alike. The display flags and listener are read
 * when a holder is created, so set them before rows are first laid out. replaceItems refills the
 * list in place.
 */
package ui.feedadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import app.callbacks.MessageEventListener;
import app.chat.threads.ClickableViewHolder;
import app.chat.threads.FeedItemHolder;
import app.contact.ui.ContactActionHolder;
import app.contact.ui.HorizontalListHolder;
import app.contact.ui.SectionHolder;
import app.contact.ui.SuggestionHolder;
import app.contact.ui.ThreadHolder;
import app.onmedia.feedholder.DefaultFeedHolder;
import data.packages.DividerItem;
import social.ContactItem;
import com.jalrolix.mocha.database.model.AlbumHolder;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccountList;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final ApplicationController appController;
    /**
     * Passed only to ContactActionHolder; the two-argument constructor leaves it false.
     */
    private final boolean compact;
    private MessageEventListener listener;
    private ArrayList<Object> items;
    /**
     * showAddButton keeps its default false unless the four-argument constructor sets it.
     */
    private boolean showDivider = false, showHeader = false, showAddButton;
    private int avatarSize;

    public FeedAdapter(ApplicationController appController, ArrayList<Object> items) {
        this.appController = appController;
        this.items = items;
        this.compact = false;
        inflater = LayoutInflater.from(appController);
    }

    public FeedAdapter(ApplicationController appController, ArrayList<Object> items, boolean compact) {
        this.appController = appController;
        this.items = items;
        this.compact = compact;
        inflater = LayoutInflater.from(appController);
    }

    public FeedAdapter(ApplicationController appController, ArrayList<Object> items, boolean compact,
                       boolean showAddButton) {
        this.appController = appController;
        this.items = items;
        this.compact = compact;
        this.showAddButton = showAddButton;
        inflater = LayoutInflater.from(appController);
    }

    public Object getItem(int position) {
        // A position past the end returns null, which getItemViewType maps to -1 and
        // onBindViewHolder skips. A negative position is not guarded and makes get throw.
        if (position >= items.size()) return null;
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first matching instanceof wins, and anything unmatched falls through to 4. Example:
        // a Contact with number "123" gives 0, one with a null number gives 1, and a String gives
        // 4.
        Object obj = getItem(position);
        if (obj == null) {
            return -1;
        } else if (obj instanceof Contact) {
            // a contact without a number is shown as a section header
            if (((Contact) obj).getNumber() == null) {
                return 1;
            }
            return 0;
        } else if (obj instanceof AlbumHolder || obj instanceof OfficialAccountList) {
            return 2;
        } else if (obj instanceof ContactItem) {
            return 3;
        } else if (obj instanceof UserInfo)
            return 5;
        else if (obj instanceof DividerItem) {
            return 6;
        }

        return 4;
    }

    public void setListener(MessageEventListener listener) {
        this.listener = listener;
    }

    public void replaceItems(ArrayList<Object> newItems) {
        // An adapter built with a null list gets a new one here. Otherwise the existing list is
        // cleared and refilled, so the caller's original list object changes too. No notify method
        // is called here.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(newItems);
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object data = getItem(position);
        // Null data leaves the holder showing whatever it was last bound to.
        if (data != null) {
            // Every branch of onCreateViewHolder builds a ClickableViewHolder, so this cast holds
            // for all view types.
            ClickableViewHolder mHolder = (ClickableViewHolder) holder;
            mHolder.bind(data);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ClickableViewHolder holder;
        if (viewType == -1) {
            // -1 comes from a position with no item, which gets the default feed layout.
            View v = inflater.inflate(R.layout.holder_feed_default, parent, false);
            holder = new DefaultFeedHolder(v, appController);
        } else if (viewType == 1) {
            View v = inflater.inflate(R.layout.holder_contact_section, parent, false);
            // showDivider is read at creation, so changing it later affects only holders built
            // afterwards.
            holder = new SectionHolder(v, appController, listener, showDivider);
        } else if (viewType == 6) {
            View v = inflater.inflate(R.layout.holder_divider, parent, false);
            holder = new FeedItemHolder(v, appController);
        } else if (viewType == 0) {
            View v = inflater.inflate(R.layout.holder_contact_new, parent, false);
            // showHeader is likewise read only here, through setCallSubscriptionMode; compact and
            // showAddButton are fixed by the constructor.
            holder = new ContactActionHolder(v, appController, listener, compact, showAddButton);
            ((ContactActionHolder) holder).setCallSubscriptionMode(showHeader);
        } else if (viewType == 2) {
            View v = inflater.inflate(R.layout.holder_official_wrapper, parent, false);
            holder = new HorizontalListHolder(v, appController, listener);
        } else if (viewType == 3) {
            // Types 3 (ContactItem) and 5 (UserInfo) share this layout and SuggestionHolder.
            // Because their numbers differ, RecyclerView keeps their holders in separate recycle
            // pools.
            View v = inflater.inflate(R.layout.holder_social_friend, parent, false);
            holder = new SuggestionHolder(v, appController, avatarSize, listener);
        } else if (viewType == 5) {
            View v = inflater.inflate(R.layout.holder_social_friend, parent, false);
            holder = new SuggestionHolder(v, appController, avatarSize, listener);
        } else {
            // Type 4 covers every object that no earlier check matched.
            View v = inflater.inflate(R.layout.holder_thread_layout, parent, false);
            holder = new ThreadHolder(v, appController, listener);
        }
        return holder;
    }
}
