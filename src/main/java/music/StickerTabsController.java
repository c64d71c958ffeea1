/*
 * Drives a sticker picker: a ViewPager of sticker pages with an icon tab strip, plus a badge
 * counting new collections. There are three fixed tabs (recent, voice, emotion) followed by one
 * tab per collection from the local store. setupViewPager must run first, because refreshViewPager
 * and setEditMode use the adapter it creates; updateStickers skips its call while there is no
 * adapter. refreshViewPager reloads collections and tabs on the UI thread and can jump to a
 * pending collection.
 */
package music;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.message.UserSession;
import app.message.StickerManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.ui.viewpagerindicator.TabIconItem;
import com.jalrolix.mocha.ui.viewpagerindicator.TabPageIndicator;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

import adapter.EmoticonBaseAdapter;
import adapter.StickerPagerAdapter;

import app.util3.LogHelper;

import app.helper.DomainConfig;

public class StickerTabsController {

    private static final String TAG = "StickerTabsController";

    private final Activity activity;
    // UI
    private final ViewPager viewPager;
    private final TabPageIndicator tabIndicator;
    private final TextView countText;
    private final EmoticonBaseAdapter.EmoticonClickListener adapterListener;
    private final EditText editText;
    private final int maxItemCount;
    // App
    private final ApplicationController app;
    private final UserSession stickerHelper;
    private final StickerManager stickerDataSource;
    // State
    private StickerPagerAdapter stickerAdapter;
    private List<StickerCollection> stickerCollections;
    ArrayList<TabIconItem> tabItems = new ArrayList<TabIconItem>();

    public StickerTabsController(Activity activity, EmoticonBaseAdapter.EmoticonClickListener listener, ViewPager viewPager, TabPageIndicator indicator, TextView countText, EditText editText, int limit) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.tabIndicator = indicator;
        this.countText = countText;
        this.adapterListener = listener;
        this.editText = editText;
        this.maxItemCount = limit;
        this.app = (ApplicationController) activity.getApplication();
        this.stickerDataSource = app.getLocalStore();
        this.stickerHelper = app.getAccountManager();
        // The badge is set from the constructor, before any pager setup.
        updateCountText();
    }

    private ArrayList<TabIconItem> buildTabItems(List<StickerCollection> collections) {
        ArrayList<TabIconItem> items = new ArrayList<>();
        items.add(new TabIconItem(R.drawable.ic_sticker_recent_icon, R.drawable.ic_sticker_recent_icon_selected));
        items.add(new TabIconItem(R.drawable.ic_voice_sticker_icon, R.drawable.ic_voice_sticker_icon_selected));
        items.add(new TabIconItem(R.drawable.ic_emotion_icon, R.drawable.ic_emotion_icon_selected));
        // With null or empty collections only the three fixed tabs are returned; otherwise
        // collection i ends up at tab index i + 3.
        if (collections == null || collections.isEmpty()) return items;
        int size = collections.size();
        for (int i = 0; i < size; i++) {
            StickerCollection collection = collections.get(i);
            // The icon URL joins the file domain with the collection's icon path; store
            // collections ignore it and use the default drawable.
            String iconUrl = DomainConfig.getInstance(activity).getFileDomainV1() + collection.getCollectionIconPath();
            LogHelper.logVerbose(TAG, "fullAvatarLink " + iconUrl);
            if (collection.isStickerStore()) {
                items.add(new TabIconItem(R.drawable.ic_sticker_default, null, 0));
            } else {
                items.add(new TabIconItem(iconUrl, iconUrl));
            }
        }
        return items;
    }

    private void updateCountText() {
        ArrayList<Integer> ids = stickerDataSource.getNewCollectionIds();
        int count = ids.size();
        LogHelper.logVerbose(TAG, "setNewTextView " + count);
        // Zero hides the badge, 1 to 9 show the number, and 10 or more show "9+"; for example, 12
        // new ids display as 9+.
        if (count < 1) {
            countText.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.VISIBLE);
            if (count >= 10) {
                countText.setText("9+");
            } else {
                countText.setText(count + "");
            }
        }

    }

    public void setupViewPager() {
        stickerCollections = stickerDataSource.getStickyCollections();
        tabItems = buildTabItems(stickerCollections);
        // The adapter receives the same collection list as the tab items were built from, so pages
        // and tabs line up by index.
        stickerAdapter = new StickerPagerAdapter(activity, adapterListener, tabItems, true, stickerCollections, editText);
        viewPager.setAdapter(stickerAdapter);
        // The indicator is linked only after the adapter is set, and it is reset to the first tab
        // together with the pager.
        tabIndicator.setViewPager(viewPager);
        tabIndicator.notifyDataSetChanged();
        tabIndicator.setCurrentItem(0);
        viewPager.setCurrentItem(0);
    }

    public void updateStickers(ArrayList<StickerItem> stickers) {
        if (stickerAdapter != null) {
            stickerAdapter.updateStickers(stickers);
        }
    }

    /**
     * The rebuild and the badge update run on the UI thread.
     */
    public void refreshViewPager() {
        LogHelper.logVerbose(TAG, "refreshViewPager");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stickerCollections = stickerDataSource.getStickyCollections();
                tabItems = buildTabItems(stickerCollections);
                // Collections and tab items are both swapped before either notify call, so the
                // adapter and the indicator see the same count.
                stickerAdapter.setCollections(stickerCollections);
                stickerAdapter.setTabItems(tabItems);
                stickerAdapter.notifyDataSetChanged();
                tabIndicator.notifyDataSetChanged();
                int position = app.getLocalStore().consumePendingCollections();
                // A positive pending position selects that tab; 0 or less leaves the current page.
                // The badge is recounted afterwards.
                if (position > 0) {
                    tabIndicator.setCurrentItem(position);
                    viewPager.setCurrentItem(position);
                }
                updateCountText();
            }
        });
    }

    public void setEditMode(boolean isEdit) {
        stickerAdapter.setEditMode(isEdit);
    }
}
