/*
 * Chooses and binds RecyclerView rows for a combined search result list whose items are plain
 * Objects. getItemViewType maps each item's class to a view type, onCreateViewHolder turns that
 * type into a layout and holder, and onBindViewHolder passes the current keyword to box holders.
 * The keyword and listener are fields set from outside. The listener is handed to holders when
 * they are created, so it should be set before the list is first laid out.
 */
package app.search.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import adapter.BaseRecyclerAdapter;
import chat.callback.extended.ItemListener;
import com.jalrolix.mocha.module.search.holder.BoxHolder;
import com.jalrolix.mocha.module.search.holder.BoxMusicHolder;
import com.jalrolix.mocha.module.search.holder.NotFoundHolder;
import com.jalrolix.mocha35.R;
import searchmodel.ChatHeaderItem;
import searchmodel.KeywordHistory;
import searchmodel.SearchBoxItem;

public class SearchAllAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, Object> {

    private String keyword;
    private ItemListener listener;

    public SearchAllAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // SearchBoxItem gives 1, KeywordHistory 7 and ChatHeaderItem 8. Any other object,
        // including null, gives -1, which onCreateViewHolder turns into an EmptyViewHolder.
        Object obj = getItem(position);
        if (obj instanceof SearchBoxItem) {
            return 1;
        } else if (obj instanceof KeywordHistory) {
            return 7;
        } else if (obj instanceof ChatHeaderItem) {
            return 8;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Box holders receive the keyword along with the item, so setKeyword must run before
        // binding for the keyword to reach them; every other holder gets the item through the base
        // bindItem.
        if (holder instanceof BoxHolder) {
            ((BoxHolder) holder).bindData(getItem(position), position, keyword);
        } else if (holder instanceof BoxMusicHolder) {
            ((BoxMusicHolder) holder).bindData(getItem(position), position, keyword);
        } else {
            holder.bindItem(getItem(position), position);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 to 4, 6, 7 and 9 build a BoxHolder and type 5 a BoxMusicHolder. Types 3 and 9
        // share the news layout but remain separate view types, so RecyclerView pools their
        // holders apart.
        switch (viewType) {
            case 1: {
                View convertView = inflater.inflate(R.layout.holder_search_all_box_thread_chat, parent, false);
                return new BoxHolder(convertView, activity, listener, viewType);
            }
            case 2: {
                View convertView = inflater.inflate(R.layout.holder_search_all_box_video, parent, false);
                return new BoxHolder(convertView, activity, listener, viewType);
            }
            case 3: {
                View convertView = inflater.inflate(R.layout.holder_search_all_box_news, parent, false);
                return new BoxHolder(convertView, activity, listener, viewType);
            }
            case 4: {
                View convertView = inflater.inflate(R.layout.holder_search_all_box_movies, parent, false);
                return new BoxHolder(convertView, activity, listener, viewType);
            }
            case 5: {
                View convertView = inflater.inflate(R.layout.holder_search_all_box_music, parent, false);
                return new BoxMusicHolder(convertView, activity, listener, viewType);
            }
            case 6: {
                View convertView = inflater.inflate(R.layout.holder_search_all_box_channel, parent, false);
                return new BoxHolder(convertView, activity, listener, viewType);
            }
            case 7: {
                View convertView = inflater.inflate(R.layout.holder_search_all_box_history_search, parent, false);
                return new BoxHolder(convertView, activity, listener, viewType);
            }
            // Type 8, which ChatHeaderItem produces, shows the not-found layout; its holder takes
            // only the listener.
            case 8: {
                View convertView = inflater.inflate(R.layout.holder_search_all_not_found, parent, false);
                return new NotFoundHolder(convertView, listener);
            }
            case 9: {
                View convertView = inflater.inflate(R.layout.holder_search_all_box_news, parent, false);
                return new BoxHolder(convertView, activity, listener, viewType);
            }
            default:
                break;
        }
        // Any type not listed, including -1, falls through to an empty holder instead of throwing.
        return new EmptyViewHolder(inflater, parent);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
