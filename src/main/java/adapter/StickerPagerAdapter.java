/*
 * Supplies the pages of the sticker panel to a ViewPager and its icon tab indicator. Page numbers
 * double as indices into the tab items, with pages from 3 on standing for collections, and the
 * voice page loading stickers stored under collection id -1. In emoticon-only mode the count drops
 * to one, and pageAt sends that page to page 2. Each page is a new GridView with its own adapter,
 * built in instantiateItem and removed in destroyItem. The recent page's adapter is kept so
 * updateStickers can push a new list into it while it is shown.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.ui.viewpagerindicator.TabIconItem;
import com.jalrolix.mocha.ui.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import app.stickers.DefaultStickers;

/**
 * Pages of the sticker panel, in the order of its tabs: recent stickers, the built-in (voice)
 * stickers, the emoticons, then one page per sticker collection. Without stickers (or in edit
 * mode) only the emoticon page is shown.
 */
public class StickerPagerAdapter extends PagerAdapter implements TabPageIndicator.IconPagerAdapter {
    private static final int PAGE_RECENT = 0;
    private static final int PAGE_VOICE = 1;
    private static final int PAGE_EMOTICON = 2;
    /**
     * Number of fixed pages before the collection pages; collection i sits at position FIXED_PAGES
     * + i.
     */
    private static final int FIXED_PAGES = 3;

    private final Context context;
    private final EmoticonBaseAdapter.EmoticonClickListener listener;
    private final boolean showStickers;
    private ArrayList<TabIconItem> tabItems;
    private List<StickerCollection> collections;
    private ArrayList<StickerItem> recentStickers = new ArrayList<>();
    /**
     * Adapter of the recent page while that page exists, null otherwise.
     */
    private StickerGridAdapter recentAdapter;
    private boolean editMode = false;

    /**
     * The emoticons go into the input through the listener; editText is the input the panel is
     * attached to.
     */
    public StickerPagerAdapter(Context context, EmoticonBaseAdapter.EmoticonClickListener listener,
                               ArrayList<TabIconItem> tabItems, boolean showStickers,
                               List<StickerCollection> collections, EditText editText) {
        this.context = context;
        this.listener = listener;
        this.tabItems = tabItems;
        this.showStickers = showStickers;
        this.collections = collections;
    }

    private boolean emoticonsOnly() {
        return !showStickers || editMode;
    }

    /** The fixed page or collection page (FIXED_PAGES + i) shown at this position. */
    private int pageAt(int position) {
        return emoticonsOnly() ? PAGE_EMOTICON : position;
    }

    public void updateStickers(ArrayList<StickerItem> stickers) {
        // A null list becomes empty; a live recent page is refreshed at once, and a recent page
        // built later picks up the list in instantiateItem.
        recentStickers = stickers == null ? new ArrayList<StickerItem>() : stickers;
        if (recentAdapter != null) {
            recentAdapter.setStickers(recentStickers);
            recentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the list without notifying; the pager shows the change after notifyDataSetChanged.
     */
    public void setCollections(List<StickerCollection> collections) {
        this.collections = collections;
    }

    public void setTabItems(ArrayList<TabIconItem> tabItems) {
        this.tabItems = tabItems;
    }

    public void setEditMode(boolean editMode) {
        // Only a real change notifies; since getItemPosition returns POSITION_NONE, the pager then
        // rebuilds every page.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (emoticonsOnly()) {
            return 1;
        }
        // With three collections the pager has six pages.
        return FIXED_PAGES + (collections == null ? 0 : collections.size());
    }

    @Override
    public TabIconItem getTabIcon(int position) {
        int page = pageAt(position);
        // A page with no tab item gets a null icon; in emoticon-only mode the single tab uses tab
        // index 2.
        if (tabItems == null || page >= tabItems.size()) {
            return null;
        }
        return tabItems.get(page);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int page = pageAt(position);
        GridView grid = new GridView(context);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        if (page == PAGE_EMOTICON) {
            // Emoticons are laid out seven per row, stickers four per row.
            grid.setNumColumns(7);
            grid.setAdapter(new EmoticonGridAdapter(context, listener));
        } else {
            grid.setNumColumns(4);
            if (page == PAGE_RECENT) {
                recentAdapter = new StickerGridAdapter(context, listener, recentStickers);
                grid.setAdapter(recentAdapter);
            } else {
                ApplicationController app = (ApplicationController) context.getApplicationContext();
                // With stickers on, position 4 is page 4, which reads collections.get(1) and loads
                // stickers by its server id.
                int collectionId = page == PAGE_VOICE ? -1 : collections.get(page - FIXED_PAGES).getServerId();
                grid.setAdapter(new StickerGridAdapter(context, listener,
                        app.getLocalStore().getStickersByCollection(collectionId)));
            }
        }
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The kept recent adapter is dropped when its grid is destroyed, so updateStickers does
        // not feed a page that is gone.
        if (recentAdapter != null && ((GridView) object).getAdapter() == recentAdapter) {
            recentAdapter = null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are rebuilt whenever the collections or the mode change
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** The emoticon table (DefaultStickers) as a grid of images; a tap hands code and path on. */
    static class EmoticonGridAdapter extends EmoticonBaseAdapter {

        EmoticonGridAdapter(Context context, EmoticonClickListener listener) {
            super(DefaultStickers.EMOTICON_CODES);
            this.context = context;
            this.listener = listener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = createItemView(position, convertView, parent);
            // Entries in EMOTICON_CODES and EMOTICON_PATHS pair up by index.
            final String code = emoticons[position];
            final String path = DefaultStickers.EMOTICON_PATHS[position];
            // Each cell loads its emoticon from the asset path with Glide and, on tap, hands the
            // code, path and position to the listener.
            Glide.with(context).load(DefaultStickers.getAssetUri(path)).into(imageView);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEmoticonSelected(code, path, position);
                    }
                }
            });
            return view;
        }
    }
}
