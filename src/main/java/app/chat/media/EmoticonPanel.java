/*
 * Hosts the emoji and sticker picker inside a chat screen. The constructor looks up the pager, tab
 * indicator, buttons and control bar under the given root view, then builds a
 * StickerTabsController over them. Sticker pages, tabs and clicks are left to that controller. The
 * public methods pass sticker lists, refreshes and edit-mode changes to the controller once
 * construction has finished. The more-stickers button opens StickerActivity, and its result goes
 * back to the host activity.
 */
package app.chat.media;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.database.model.StickerItem;
import com.jalrolix.mocha.ui.viewpagerindicator.TabPageIndicator;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.EmoticonBaseAdapter;
import music.StickerTabsController;

public class EmoticonPanel {

    private final BaseSlidingFragmentActivity activity;
    private final View rootView;
    private final ViewPager emoticonsPager;
    private final TabPageIndicator tabIndicator;
    private final ImageButton stickerMoreButton;
    private final ImageView emoticonDeleteButton;
    private final TextView newStickerText;
    /**
     * Created in setupListeners, which the constructor always calls, so it is set once
     * construction returns.
     */
    private StickerTabsController emoticonController;
    /**
     * Control bar that setEmoticonsVisible hides while the controller is in edit mode and shows
     * again afterwards.
     */
    private View controlLayout;

    private final EditText inputEditText;
    private final EmoticonBaseAdapter.EmoticonClickListener emoticonListener;
    private final ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Handed unchanged to StickerTabsController; this class never reads it itself.
     */
    private final int stickerLimit;
    /**
     * Initialize the emoticon panel with all required views and listeners.
     */
    public EmoticonPanel(BaseSlidingFragmentActivity activity,
                         View rootView,
                         EmoticonBaseAdapter.EmoticonClickListener emoticonListener,
                         ViewPager.OnPageChangeListener pageChangeListener,
                         EditText inputEditText,
            int stickerLimit) {
        // Every field that setupListeners reads, including both listeners and the control layout,
        // must be assigned before the call at the end of the constructor, or the controller would
        // be built with nulls.
        this.rootView = rootView;
        this.activity = activity;
        this.inputEditText = inputEditText;
        this.stickerLimit = stickerLimit;

        // View initialization
        this.emoticonsPager = rootView.findViewById(R.id.chat_detail_emoticons_pager);
        this.tabIndicator = rootView.findViewById(R.id.indicator);
        this.stickerMoreButton = rootView.findViewById(R.id.sticker_more);
        this.emoticonDeleteButton = rootView.findViewById(R.id.emoticon_delete);
        this.emoticonListener = emoticonListener;
        this.pageChangeListener = pageChangeListener;
        this.newStickerText = rootView.findViewById(R.id.txtNewSticker);
        this.controlLayout = rootView.findViewById(R.id.layout_emoticon_control);
        // Setup listeners
        setupListeners();
    }

    /**
     * Configure all emoticon panel listeners and components.
     */
    private void setupListeners() {
        // The caller's page-change listener goes to the tab indicator rather than straight to the
        // pager.
        tabIndicator.setOnPageChangeListener(pageChangeListener);

        // Initialize emoticon controller
        emoticonController = new StickerTabsController(
                activity,
                emoticonListener,
                emoticonsPager,
                tabIndicator,
                newStickerText,
                inputEditText,
                stickerLimit
        );

        // setupViewPager runs only once here; later sticker changes arrive through updateStickers
        // and refreshViewPager.
        emoticonController.setupViewPager();

        // Setup sticker more button
        stickerMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity.getApplicationContext(), StickerActivity.class);
                intent.putExtra("fragment_type", 0);
                // The result reaches the host activity's onActivityResult under request code 1011,
                // not this class.
                activity.startActivityForResult(intent, 1011);
            }
        });

        emoticonDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });



        emoticonDeleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no click follows it on release.
                return true;
            }
        });

        // Setup pager touch listener
        emoticonsPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                motionEvent.getAction();
                // Returning false leaves the event to the pager, so swiping between sticker pages
                // still works.
                return false;
            }
        });
    }

    /**
     * Update the stickers list in the emoticon controller.
     *
     * @param stickers list of sticker items to display
     */
    public void setStickers(ArrayList<StickerItem> stickers) {
        if (emoticonController != null) {
            // Replaces the controller's stickers; the null check only matters if construction did
            // not finish.
            emoticonController.updateStickers(stickers);
        }
    }

    /**
     * Refresh the sticker viewpager.
     */
    public void release() {
        if (emoticonController != null) {
            // Delegates to the controller's refreshViewPager; the controller and views stay in
            // place and can be used again afterwards.
            emoticonController.refreshViewPager();
        }
    }

    /**
     * Pass the flag to the emoticon controller and hide the control bar while it is set.
     *
     * @param visible flag passed to the controller
     */
    public void setEmoticonsVisible(boolean visible) {
        if (emoticonController != null) {
            emoticonController.setEditMode(visible);
            // The two settings move in opposite directions: true turns edit mode on and sets the
            // bar to GONE, so it takes no space, and false turns edit mode off and shows the bar.
            controlLayout.setVisibility(visible ? View.GONE : View.VISIBLE);

        }
    }
}
