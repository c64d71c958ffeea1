/*
 * Maps search results to rows for several search screens, with actionType choosing which item
 * classes are shown and under which view type. Thread and contact rows share one detail layout and
 * are bound with the current keyword. Headers use a create-chat layout, and history rows have
 * their own holder. actionType, keyword and listener are plain fields set from outside before the
 * list is shown.
 */
package app.search.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import adapter.BaseRecyclerAdapter;
import chat.callback.extended.ItemListener;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.search.holder.CreateThreadChatHolder;
import com.jalrolix.mocha.module.search.holder.HistorySearchHolder;
import com.jalrolix.mocha.module.search.holder.ThreadMessageDetailHolder;
import com.jalrolix.mocha35.R;
import social.ContactItem;
import searchmodel.SearchHeader;

import java.util.ArrayList;

public class SearchMessageAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, Object> {
    private String keyword;
    private ItemListener listener;
    /**
     * Defaults to 0, a value getItemViewType does not handle, so until setActionType is called
     * every row gets view type -1 and an empty holder.
     */
    private int actionType;

    public SearchMessageAdapter(Activity context) {
        super(context);
    }

    public SearchMessageAdapter(Activity context, ArrayList<Object> data) {
        super(context, data);
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        // Under 1, threads and both contact classes share type 2; under 248, threads get 10 and
        // contacts 11. Both of these modes give headers 9. Under 7, any non-null item is a history
        // row (1), and under 9 any non-null item gets 20, which onCreateViewHolder maps to an
        // empty holder.
        switch (actionType) {
            case 1:
                if (obj instanceof ThreadModel) return 2;
                if (obj instanceof Contact) return 2;
                if (obj instanceof ContactItem) return 2;
                if (obj instanceof SearchHeader) return 9;
                break;
            case 248:
                if (obj instanceof ThreadModel) return 10;
                if (obj instanceof Contact) return 11;
                if (obj instanceof ContactItem) return 11;
                if (obj instanceof SearchHeader) return 9;
                break;
            case 7:
                if (obj != null) return 1;
                break;
            case 9:
                if (obj != null) return 20;
                break;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Only the detail holder receives the keyword; history and header holders are bound
        // through bindItem alone.
        if (holder instanceof ThreadMessageDetailHolder) {
            ((ThreadMessageDetailHolder) holder).bind(getItem(position), position, keyword);
        } else {
            holder.bindItem(getItem(position), position);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                View convertView = inflater.inflate(R.layout.holder_search_all_history_search, parent, false);
                return new HistorySearchHolder(convertView, activity, listener);
            }
            // Types 2, 10 and 11 inflate the same layout and holder; keeping separate numbers
            // makes RecyclerView recycle thread and contact rows in separate pools.
            case 2:
            case 10:
            case 11: {
                View convertView = inflater.inflate(R.layout.holder_search_all_thread_message_detail, parent, false);
                return new ThreadMessageDetailHolder(convertView, activity, listener);
            }
            case 9: {
                View convertView = inflater.inflate(R.layout.holder_search_all_create_thread_chat, parent, false);
                return new CreateThreadChatHolder(convertView, listener);
            }
            default:
                break;
        }
        return new EmptyViewHolder(inflater, parent);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
