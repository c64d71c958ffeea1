/*
 * Holds a music search box with two nested lists, one for videos set up through the linear-divider
 * helper and one for songs set up vertically. Each list has its own SearchMessageAdapter and item
 * list, and both adapters get the same action type and listener. bindData only adjusts dividers:
 * it hides the top line for the first box and shows the middle line when both lists are currently
 * visible.
 */
package com.jalrolix.mocha.module.search.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrolix.mocha35.R;

import app.search.adapter.SearchMessageAdapter;

import chat.callback.extended.ItemListener;

import java.util.ArrayList;

import adapter.BaseRecyclerAdapter;

public class BoxMusicHolder extends BaseRecyclerAdapter.BaseViewHolder {
    /**
     * Each section pairs an adapter with the list handed to it at construction.
     */
    private final SearchMessageAdapter mvAdapter;
    private final ArrayList<Object> mvItems;
    private final ArrayList<Object> songItems;
    private final SearchMessageAdapter songAdapter;
    private final ItemListener listener;
    @BindView(R.id.line)
    @Nullable
    View line;
    @BindView(R.id.tv_title)
    @Nullable
    TextView tvTitle;
    @BindView(R.id.recycler_mv)
    @Nullable
    RecyclerView recyclerMV;
    @BindView(R.id.recycler_song)
    @Nullable
    RecyclerView recyclerSong;
    @BindView(R.id.tv_see_all)
    @Nullable
    TextView tvSeeAll;
    @BindView(R.id.tv_see_all_song)
    @Nullable
    TextView tvSeeAllSong;
    @BindView(R.id.line_middle)
    @Nullable
    View lineMiddle;
    @BindView(R.id.tv_song_title)
    @Nullable
    TextView tvTitleSong;

    public BoxMusicHolder(View itemView, Activity activity, ItemListener listener, int actionType) {
        super(itemView);

        this.listener = listener;

        mvItems = new ArrayList<>();
        mvAdapter = new SearchMessageAdapter(activity, mvItems);
        mvAdapter.setActionType(actionType);
        mvAdapter.setListener(listener);
        BaseRecyclerAdapter.setupLinearRecyclerDefaultDivider(activity, recyclerMV, null, mvAdapter, true);

        songItems = new ArrayList<>();
        songAdapter = new SearchMessageAdapter(activity, songItems);
        songAdapter.setActionType(actionType);
        songAdapter.setListener(listener);
        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerSong, null, songAdapter, true);
    }

    public void bindData(Object o, int position, String keySearch) {
        if(line != null) {
            line.setVisibility((position == 0) ? View.GONE : View.VISIBLE); //bỏ vạch line đầu tiên
        }
        //có đủ 2 layout MV, song -> show thêm vạch ở giữa
        boolean isShowLineBetweenMvAndSong = false;
        // Visibility is read from the recyclers as they stand, and bindData never changes it, so
        // the middle line follows the state the layout or earlier code left. Example: songs hidden
        // and videos visible leave lineMiddle gone.
        if(recyclerMV != null && recyclerMV.getVisibility() == View.VISIBLE
                && recyclerSong != null && recyclerSong.getVisibility() == View.VISIBLE) {
            isShowLineBetweenMvAndSong = true;
        }
        if(lineMiddle != null) {
            // If either recycler is missing from the layout, the flag stays false and the middle
            // line is hidden.
            lineMiddle.setVisibility((isShowLineBetweenMvAndSong) ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick(R.id.layout_title)
    public void onClickItem() {

    }

    @OnClick(R.id.layout_song_title)
    public void onClickSongItem() {

    }
}
