/*
 * Lets the user reorder home tabs, switch them on or off, and pin them as launcher shortcuts. Tabs
 * are cloned from HomeTabManager into tabList, which the HomeTabAdapter and the drag helper edit.
 * After each toggle, the JSON form of the list is compared with originalState to decide whether
 * anything changed. saveTabs writes the list back and restarts the home activity only when
 * tabsChanged is set. A row pinned as a shortcut is remembered in pendingPosition so that onResume
 * refreshes it when the screen comes back.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.contacts.HomeTabManager;

import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import app.dialog2.CommonDialog;
import app.dialog2.ConfirmDialog;

import app.hometab.FeedItem;

import drag.DragCallback;
import listener.ItemClickListener;

import java.util.concurrent.CopyOnWriteArrayList;

import app.util3.LogHelper;

import app.helper.ShortcutHelper;

import toast.ToastUtil;

import app.dialog.ActionDialog;

import configtab.HomeTabAdapter;

public class ConfigTabHomeFragment extends BaseSettingFragment implements ItemClickListener {

    private static final String TAG = "ConfigTabHomeFragment";
    /**
     * Edited by the adapter and by this fragment. Because it holds clones, changes stay away from
     * HomeTabManager's own tabs until saveTabs runs.
     */
    private final CopyOnWriteArrayList<FeedItem> tabList = new CopyOnWriteArrayList<>();

    @BindView(R.id.recyclerViewConfig)
    RecyclerView rvTabHome;

    private HomeTabAdapter tabAdapter;
    private ItemTouchHelper touchHelper;
    /**
     * Set to true by any move and recomputed through hasOrderChanged on each toggle. saveTabs does
     * nothing while it is false.
     */
    boolean tabsChanged;
    /**
     * Row to refresh in onResume after a shortcut request; -1 means there is none.
     */
    private int pendingPosition;
    /**
     * True from attach until the first pause. After that, any onResume without a pending row
     * refreshes every visible row.
     */
    private boolean resumed;
    /**
     * JSON of tabList taken in onActivityCreated; hasOrderChanged uses it as the baseline.
     */
    private String originalState;

    /**
     * Starts the count at 1 and returns true once it passes 3, which happens when three items have
     * state 1. For example, states [1,0,1,1] reach 4 at the last item and return true, while
     * [1,1,0] end at 3 and return false.
     */
    private boolean hasMaxVisibleTabs() {
        int count = 1;
        for (FeedItem item : tabList) {
            if (item.getState() == 1) {
                count++;
                if (count > 3) return true;
            }
        }
        return false;
    }

    /**
     * Compares serialized forms, so toggling a tab and then toggling it back yields false again.
     */
    private boolean hasOrderChanged() {
        HomeTabManager manager = HomeTabManager.getInstance(app);
        String currentState = manager.tabsToJsonString(tabList);
        return !currentState.equals(originalState);

    }

    /**
     * Callbacks the HomeTabAdapter receives from this fragment for moves, toggles and shortcut
     * requests. onItemToggled reports whether the tab state actually changed.
     */
    public interface TabActionListener {
        void onItemMoved(int fromPosition, int toPosition);

        boolean onItemToggled(int position);

        void onShortcutRequested(FeedItem item, int position);
    }

    /**
     * Image getter for the help HTML that maps each img source name to a drawable and a scale
     * factor. Bounds are set on a one-level LevelListDrawable wrapper because Html draws each
     * image at the bounds it is given. For example, an icon of intrinsic size 48×48 with scale 0.6
     * gets 28×28 bounds after the int cast.
     */
    private Drawable getIconDrawable(String name) {
        int iconRes = 0;
        float scale = 1;

        try {
            switch (name) {
                case "ic_hold_move.png":
                    iconRes = R.drawable.ic_v5_drag_setting;
                    scale = 0.6f;
                    break;

                case "ic_add_shortcut.png":
                    iconRes = R.drawable.ic_v5_star_setting;
                    scale = 0.6f;
                    break;

                case "ic_add_tab.png":
                    iconRes = R.drawable.ic_v5_toggle_off;
                    scale = 0.3f;
                    break;

                case "ic_checkbox_selected.png":
                    iconRes = R.drawable.ic_v5_toggle_on;
                    scale = 0.3f;
                    break;
            }
        } catch (Exception ignored) {
        }

        LevelListDrawable levelList = new LevelListDrawable();
        Drawable drawable = getResources().getDrawable(iconRes);

        int scaledWidth = (int) (drawable.getIntrinsicWidth() * scale);
        int scaledHeight = (int) (drawable.getIntrinsicHeight() * scale);

        levelList.addLevel(0, 0, drawable);
        levelList.setBounds(0, 0, scaledWidth, scaledHeight);

        return levelList;
    }

    @Override
    public String getScreenName() {
        return "Config tab setting";
    }

    public static ConfigTabHomeFragment newInstance() {
        ConfigTabHomeFragment fragment = new ConfigTabHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the {@link RecyclerView} to display and reorder home tabs.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvTabHome.setLayoutManager(layoutManager);

        // Clone all current tab items
        for (FeedItem tab : HomeTabManager.getInstance(app).getAllTabs()) {
            try {
                tabList.add(tab.clone());
            } catch (CloneNotSupportedException e) {
                LogHelper.logVerbose(TAG, "CloneNotSupportedException", e);
            }
        }

        tabAdapter = new HomeTabAdapter(tabList, app, this, new TabActionListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                // Mark the tab order as changed
                setTabsChanged(true);
            }

            /**
             * Toggles the visibility (state) of a tab at the given position.
             * @param position The position of the tab to toggle.
             * @return true if the tab state was changed, false otherwise.
             */
            @Override
            public boolean onItemToggled(int position) {
                FeedItem item = tabList.get(position);
                if (item.getState() == 0) {
                    // Check if adding exceeds the maximum limit
                    if (hasMaxVisibleTabs()) {
                        // When three tabs already have state 1, the toggle is refused and a dialog
                        // offers a shortcut instead. The tab stays at state 0 and false is
                        // returned.
                        ConfirmDialog dialogConfirm = new ConfirmDialog.ConfirmDialogBuilder(0)
                                .setTitle(getString(R.string.max_config_tab_title))
                                .setMessage(getString(R.string.max_config_tab_body))
                                .setRightButton(R.string.message_add_newcontact_btn)
                                .setLeftButton(R.string.cancel)
                                .build();
                        dialogConfirm.setCallback(new ActionDialog.ButtonListener() {
                            @Override
                            public void onCancel() {
                                /* No operations */
                            }

                            @Override
                            public void onConfirm(int optionValue) {
                                // Pinning needs API 26 or later, so on older versions confirming
                                // does nothing. tab_wap items use the image-based pin, while the
                                // others pin by id and also add a dynamic shortcut.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (item.getHomeTab() == HomeTabManager.TabType.tab_wap) {
                                        ShortcutHelper.requestPinShortcutWithImage(item, hostActivity);
                                    } else {
                                        ShortcutHelper.requestPinShortcut(ShortcutHelper.getShortcutId(item.getHomeTab()), hostActivity);
                                        ShortcutHelper.addDynamicShortcut(ShortcutHelper.getShortcutId(item.getHomeTab()), hostActivity);
                                    }
                                }
                            }
                        });

                        dialogConfirm.show(getChildFragmentManager(), "");
                        return  false;
                    }
                    else {
                        item.setState(1);

                        // Recomputed from the full JSON rather than set to true, so toggling a tab
                        // back to its loaded state clears the flag.
                        setTabsChanged(hasOrderChanged());
                        return true;
                    }
                } else {
                    item.setState(0);
                    setTabsChanged(hasOrderChanged());
                    return true;
                }
            }

            @Override
            public void onShortcutRequested(FeedItem item, int position) {
                // Does nothing below API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Check if the shortcut is already pinned
                    if (ShortcutHelper.isShortcutPinned(ShortcutHelper.getShortcutId(item.getHomeTab()), app)) {
                        // Show a toast message if the shortcut already exists
                        ToastUtil.showToast(getContext(), getString(R.string.add_short_cut_exists));
                        return;
                    }

                    // Request to pin the shortcut if it's not already pinned
                    if (item.getHomeTab() == HomeTabManager.TabType.tab_wap) {
                        // tab_wap items are pinned at once without a dialog, and their row is
                        // queued for a refresh.
                        ShortcutHelper.requestPinShortcutWithImage(item, hostActivity);
                        pendingPosition = position;
                    } else {
                        // Get the title and icon resource for the shortcut based on its type
                        int iconRes;
                        int titleRes;
                        // Picks the title and icon for the dialog preview; tab types not listed
                        // fall back to the app name and logo.
                        switch (item.getHomeTab()) {
                            case tab_video:
                                titleRes = R.string.tab_video;
                                iconRes = R.drawable.ic_func_video;
                                break;
                            case tab_music:
                                titleRes = R.string.tab_music;
                                iconRes = R.drawable.ic_func_music;
                                break;
                            case tab_movie:
                                titleRes = R.string.tab_movie;
                                iconRes = R.drawable.ic_func_movie;
                                break;
                            case tab_news:
                                titleRes = R.string.tab_news;
                                iconRes = R.drawable.ic_func_news;
                                break;
                            case tab_stranger:
                                titleRes = R.string.tab_stranger;
                                iconRes = R.drawable.ic_func_make_friend;
                                break;
                            case tab_tiins:
                                titleRes = R.string.tab_tiin;
                                iconRes = R.drawable.ic_func_tiin;
                                break;
                            case tab_hot:
                                titleRes = R.string.tab_onmedia;
                                iconRes = R.drawable.ic_func_interactive;
                                break;

                            default:
                                titleRes = R.string.app_name;
                                iconRes = R.drawable.ic_ab_mocha;
                                break;
                        }

                        ConfirmDialog dialogConfirm = new ConfirmDialog.ConfirmDialogBuilder(0)
                                .setTitle(getString(R.string.add_to_home_screen))
                                .setMessage(getString(R.string.press_and_hold_to_add_to_home_screen))
                                .setLeftButton(R.string.cancel)
                                .setRightButton(R.string.poll_detail_add)
                                .setShortcutTitle(titleRes)
                                .setShortcutIcon(iconRes)
                                .build();

                        dialogConfirm.setCallback(new ActionDialog.ButtonListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm(int optionValue) {
                                ShortcutHelper.requestPinShortcut(ShortcutHelper.getShortcutId(item.getHomeTab()), hostActivity);
                                ShortcutHelper.addDynamicShortcut(ShortcutHelper.getShortcutId(item.getHomeTab()), hostActivity);
                                // The row is queued only on confirm; cancelling leaves
                                // pendingPosition unchanged.
                                pendingPosition = position;
                            }
                        });

                        dialogConfirm.show(getChildFragmentManager(), "");
                    }
                }
            }
        });

        rvTabHome.setAdapter(tabAdapter);

        // Enable drag-and-drop
        DragCallback dragCallback = new DragCallback(tabAdapter);
        // The drag callback wraps the adapter, and a drag starts when the adapter calls
        // onStartDrag with a row's holder.
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(rvTabHome);
    }

    private void setTabsChanged(boolean tabsChanged) {
        this.tabsChanged = tabsChanged;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_config_tab_setting_v5;
    }

    @Override
    protected void setupView(View view) {
        setupRecyclerView();
        setTitle(R.string.customize_news);
        icOptionToolbar.setVisibility(View.VISIBLE);
        icOptionToolbar.setImageResource(R.drawable.ic_v5_info_toolbar);
    }

    public boolean isTabsChanged() {
        return tabsChanged;
    }

    public void saveTabs() {
        // Without a change, nothing is written and the home screen is not restarted.
        if(!tabsChanged) return;

        HomeTabManager.getInstance(app).saveTabs(tabList);

        // Relaunch the home screen to reflect changes in the UI
        Intent intent = new Intent(app, HomeActivityV2.class);
        // NEW_TASK is needed because the activity is started from the application context.
        // CLEAR_TASK drops the existing task so that the home screen is rebuilt with the saved
        // tabs.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HomeTabManager manager = HomeTabManager.getInstance(app);
        // Snapshot of the list as loaded; later toggles are compared against it.
        originalState = manager.tabsToJsonString(tabList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Reset on every attach so that a pending row from an earlier attach is not carried over.
        pendingPosition = -1;
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending row refreshes only that holder. findViewHolderForAdapterPosition returns null
        // for rows that are not on screen, and those are skipped. The position is cleared either
        // way.
        if (pendingPosition >= 0) {
            HomeTabAdapter.TabViewHolder holder = (HomeTabAdapter.TabViewHolder) rvTabHome.findViewHolderForAdapterPosition(pendingPosition);
            if (holder != null) {
                holder.refreshState();  // Refresh only the updated item
            }
            pendingPosition = -1;  // Reset pending update
        } else if (!resumed) {
            for (int position = 0; position < tabList.size(); position++) {
                // The instanceof check also filters out the null returned for rows that are off
                // screen.
                if (rvTabHome.findViewHolderForAdapterPosition(position) instanceof HomeTabAdapter.TabViewHolder) {
                    ((HomeTabAdapter.TabViewHolder) rvTabHome.findViewHolderForAdapterPosition(position)).refreshState();
                }
            }
        }
    }

    /**
     * Opens a help dialog whose HTML img tags are resolved through getIconDrawable.
     */
    @OnClick(R.id.icOption)
    public void onViewClicked() {
        CommonDialog dialog = new CommonDialog(activity, true);

        // Convert the content into a styled spanned object
        Spanned styledHtml = Html.fromHtml(getString(R.string.content_help_customize_tab), this::getIconDrawable, null);

        // Set the dialog title
        dialog.setDialogTitle(getString(R.string.guideline_config_home));

        // Set the styled message content in the dialog
        dialog.setMessageSpanned(styledHtml);

        // Set the main button text and behavior
        dialog.setMainButtonText(getString(R.string.btn_understood));

        // Show the dialog on the screen
        dialog.show();
    }
    /**
     * Called through ItemClickListener by the adapter to start a manual drag of this holder with
     * the attached ItemTouchHelper.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }
}
