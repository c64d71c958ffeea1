/*
 * Renders one search-result box: a title row above a nested vertical list with its own
 * SearchMessageAdapter, which is built on this holder's items list so bindData can refill that
 * list and notify. The constructor fixes the adapter's action type and listener. It wires the
 * delete and anonymous buttons only when the listener implements the matching callback interface.
 * bindData picks the title and an item cap from the bound object's type: a SearchBoxItem shows at
 * most five chat results, and a KeywordHistory at most ten recent searches. Tapping the title row
 * opens the chat tab only in mode 1.
 */
package com.jalrolix.mocha.module.search.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.search.adapter.SearchMessageAdapter;

import chat.callback.extended.ContactChatCallback;
import chat.callback.extended.GroupChatCallback;
import chat.callback.extended.ItemListener;

import searchmodel.KeywordHistory;
import searchmodel.SearchBoxItem;

import java.util.ArrayList;
import java.util.List;

import adapter.BaseRecyclerAdapter;

import app.util3.AppUtils;

public class BoxHolder extends BaseRecyclerAdapter.BaseViewHolder {
    private final ApplicationController appController;
    private final int avatarSize;
    private final ArrayList<Object> items;
    private final SearchMessageAdapter adapter;
    private final ItemListener listener;
    private final int mode;
    @BindView(R.id.line)
    @Nullable
    View line;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.button_delete)
    @Nullable
    View btnDelete;
    @BindView(R.id.tv_title)
    @Nullable
    TextView tvTitle;
    @BindView(R.id.ll_anonymous)
    @Nullable
    ViewGroup llAnonymous;
    @BindView(R.id.tv_see_all)
    @Nullable
    TextView tvSeeAll;

    public BoxHolder(View itemView, Activity activity, ItemListener listener, int actionType) {
        super(itemView);
        this.appController = (ApplicationController) activity.getApplication();
        this.listener = listener;
        this.mode = actionType;
        this.avatarSize = (int) appController.getResources().getDimension(R.dimen.search_size_avatar_contact_more);
        this.items = new ArrayList<>();
        this.adapter = new SearchMessageAdapter(activity, items);
        this.adapter.setActionType(mode);
        this.adapter.setListener(listener);

        if (mode != 1) {
            BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView, null, adapter, false);
        } else {
            BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView, null, adapter, false);
        }

        // Each button gets a handler only if its view exists in this layout and the listener has
        // the needed callback type; otherwise tapping it does nothing.
        if(btnDelete != null && listener instanceof GroupChatCallback) {
            btnDelete.setOnClickListener(v -> {
                ((GroupChatCallback) listener).onCleared();
            });
        }

        if(llAnonymous != null && listener instanceof ContactChatCallback) {
            llAnonymous.setOnClickListener(v -> {
                ((ContactChatCallback) listener).onAnonymousClick();
            });
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindData(Object o, int position, String keySearch) {
        if(line != null) {
            // The divider above the box is hidden for the first box, so the top of the list has no
            // line.
            line.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
        }

        if(tvSeeAll != null) {
            // Hidden on every bind and shown again only by the SearchBoxItem branch, so a reused
            // holder does not keep a see-all link from an earlier bind.
            tvSeeAll.setVisibility(View.GONE);
        }

        if(o instanceof SearchBoxItem) {
            // Anonymous accounts see the anonymous prompt instead of the results list; the results
            // are still loaded into the adapter below.
            if(appController.getAccountManager().isAnonymous()) {
                recyclerView.setVisibility(View.GONE);
                if (llAnonymous != null) {
                    llAnonymous.setVisibility(View.VISIBLE);
                }
            }
            items.clear();
            if (tvTitle != null) {
                tvTitle.setText(R.string.search_tab_chat);
            }
            ArrayList<Object> list = ((SearchBoxItem) o).getItems();
            if(AppUtils.isNotEmptyList(list)) {
                int total = list.size();

                // subList is a view on the source list, and its elements are copied into items.
                // Example: 8 results give 5 rows, and since 8 > 5 the see-all link appears unless
                // the account is anonymous.
                List<Object> sublist = list.subList(0,Math.min(total, 5));
                items.addAll(new ArrayList<>(sublist));
                //is show see all
                boolean showSeeAll = total > 5 && !appController.getAccountManager().isAnonymous();
                if (showSeeAll && tvSeeAll != null) {
                    tvSeeAll.setVisibility(View.VISIBLE);
                }
            }
            // The keyword is set before the refresh so the redrawn rows use the current search
            // term.
            adapter.setKeyword(keySearch);
            adapter.notifyDataSetChanged();
        } else if(o instanceof KeywordHistory) {
            items.clear();
            if (tvTitle != null) {
                tvTitle.setText(R.string.recentSearches);
            }

            KeywordHistory historyList = (KeywordHistory) o;
            if(AppUtils.isNotEmptyList(historyList.getItems())) {
                int total = historyList.getItems().size();
                // Example: 12 recent searches give 10 rows; history never shows a see-all link.
                List<Object> sublist = historyList.getItems().subList(0,Math.min(total, 10));
                items.addAll(new ArrayList<>(sublist));
            }
            adapter.setKeyword(keySearch);
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.layout_title)
    public void onClickItem() {
        if(listener != null && mode == 1) {
            if(listener instanceof ContactChatCallback) {
                ((ContactChatCallback) listener).onOpenChatTab();
            }
        }
    }
}
