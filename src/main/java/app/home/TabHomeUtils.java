/*
 * Builds the home tab's function menu and quick-contact strip, and routes taps on menu items to
 * screens, dialogs, permission requests and deep links. getFunctionMenuItems and getWapTabItems
 * turn settings flags, account state and inactive tabs into MoreHomeItem entries whose numeric
 * type later picks a branch in onMenuItemClick, so the type codes in the builders and in that
 * switch must match. Opening a tab goes through openTabWithParam, which checks that the tab is
 * enabled and then opens it either in place or as a module. Lookups read the ApplicationController
 * singleton at call time, and the two list builders are synchronized on the class.
 */
package app.home;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import app.chat.room.ReportApi;
import app.contacts.HomeTabManager;
import app.dialog.Callback;
import app.dialog.DialogConfirm;
import app.dialog.MessageDialog;
import app.viettel.game.ContextAdapter;
import app.helper.AccumulateManager;
import app.helper.ActivityNavigator;
import app.helper.ContactComparators;
import app.helper.DeepLinkHandler;
import app.helper.LuckyWheelManager;
import app.helper.PermissionUtils;
import app.helper.PopupManager;
import app.message.MessageManager;
import app.message.UserSession;
import app.promo.MoreHomeItem;
import app.util3.AppUtils;
import app.util3.LogHelper;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.FeedbackActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MoreItem;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.melrotor.activity.NonViettelActivity;
import com.jalrolix.mocha35.R;

import prefs.PrefManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import app.hometab.FeedItem;

import app.event.SavingUpdateEvent;

import homemodel.FeatureItem;

import com.jalrolix.mocha.module.melrotor.activity.DataChallengeActivity;

/**
 * Provides utilities for the home tab.
 */
public class TabHomeUtils {
    /**
     * Ten dp in pixels, computed once when the class is first initialised.
     */
    private static final int margin = AppUtils.dpToPx(10.0F);

    /**
     * Displays a dialog prompting the user to register a new account.
     */
    private static void showRegisterDialog(BaseSlidingFragmentActivity activity) {
        ApplicationController app = ApplicationController.getInstance();
        //hien thi thong bao cho nguoi chua co tai khoan
        Resources res = app.getResources();
        String statusStr = res.getString(R.string.register);
        String cancelStr = res.getString(R.string.cancel);
        // The dialog title and message come from the register info held by the settings manager,
        // not from resources.
        String title = app.getSettingsManager().getRegisterInfo().getTitle();
        String message = app.getSettingsManager().getRegisterInfo().getMessage();
        // The value 219 is passed along with the click callback, and onRegisterDialogClick acts
        // only when its which argument equals 219, so the two numbers must stay equal.
        PopupManager.getInstance().showAlertDialogFlagged(
                activity,
                title,
                message,
                statusStr,
                cancelStr,
                (dialogInstance, which1, which) -> onRegisterDialogClick(activity, app, dialogInstance, which1, which),
                null,
                219,
                false);
    }

    /**
     * Returns the list of function menu items available to the user.
     *
     * @return List of menu items
     */
    public static synchronized ArrayList<MoreHomeItem> getFunctionMenuItems() {
        // Items appear in the menu in the order they are added below, with config-driven entries
        // first.
        ArrayList<MoreHomeItem> items = new ArrayList<>();
        ApplicationController application = ApplicationController.getInstance();
        UserSession accountManager = application.getAccountManager();
        Resources res = application.getResources();

        // More home config items
        ArrayList<MoreItem> moreItems = application.getSettingsManager().getMoreItems();
        // Config items are all created with type 0, which onMenuItemClick hands to the deep-link
        // handler; null entries are skipped.
        if (moreItems != null && !moreItems.isEmpty()) {
            for (MoreItem item : moreItems) {
                if (item != null) {
                    // The drawable is a fallback icon, while the item's own icon value is passed
                    // as the remote image.
                    MoreHomeItem menuItem = new MoreHomeItem(0, item.getTitle(), R.drawable.ic_home_more_default, item.getIcon());
                    menuItem.setDeepLink(item.getDeepLink());
                    menuItem.setExtraText(ContextAdapter.FunctionType.FUNC_DEEPLINK.VALUE);
                    items.add(menuItem);
                }
            }
        }
        if (application.getSettingsManager().isPointEnabled()) {
            MoreHomeItem pointItem = new MoreHomeItem(6, res.getString(R.string.tab_more_point), R.drawable.ic_func_spoint, null);
            pointItem.setExtraText(ContextAdapter.FunctionType.FUNC_SPOINT.VALUE);
            items.add(pointItem);
        }

        // The privilege entry needs both the settings flag and the account's eligibility.
        if (application.getSettingsManager().isPrivilegeEnabled() && application.getAccountManager().isSavingEligible()) {
            // A title stored in preferences wins; when it is missing or empty the resource string
            // is used.
            String title = application.getPreferences().getString("PREF_MONEY_SAVING", "");
            if (TextUtils.isEmpty(title)) {
                title = res.getString(R.string.privilege);
            }
            MoreHomeItem privilegeItem = new MoreHomeItem(19, title, R.drawable.ic_more_saving, null);
            privilegeItem.setExtraText(ContextAdapter.FunctionType.FUNC_PRIVILEGE.VALUE);
            items.add(privilegeItem);
        }
        if (application.getSettingsManager().isLuckyWheelEnabled()) {
            MoreHomeItem luckyWheelItem = new MoreHomeItem(5, res.getString(R.string.lucky_wheel_title), R.drawable.ic_func_lucky_wheel, null);
            luckyWheelItem.setExtraText(ContextAdapter.FunctionType.FUNC_LUCKY_WHEEL.VALUE);
            items.add(luckyWheelItem);
        }

        if (application.getAccountManager().isCalloutEligible()) {
            MoreHomeItem camOutItem = new MoreHomeItem(1, res.getString(R.string.title_mocha_callout), R.drawable.ic_func_call_out, null);
            camOutItem.setExtraText(ContextAdapter.FunctionType.FUNC_CALL_OUT.VALUE);
            items.add(camOutItem);
        }
        // This entry gets no extra text, unlike the other built-in entries; its type 28 is routed
        // to showUmoneyDialog.
        if (application.getSettingsManager().isUmoneyEnabled() && accountManager.isUmoneyEligible()) {
            MoreHomeItem umoneyItem = new MoreHomeItem(28, res.getString(R.string.umoney), R.drawable.ic_sc_umoney, null);
            items.add(umoneyItem);
        }

        if (application.getSettingsManager().isQrEnabled()) {
            MoreHomeItem scanQRItem = new MoreHomeItem(3, res.getString(R.string.qr_scan_title), R.drawable.ic_func_scan_qr, null);
            scanQRItem.setExtraText(ContextAdapter.FunctionType.FUNC_QR_CODE.VALUE);
            items.add(scanQRItem);
        }

        if (application.getSettingsManager().isGameEnabled()) {
            MoreHomeItem gamesItem = new MoreHomeItem(7, res.getString(R.string.list_game), R.drawable.ic_func_game, null);
            gamesItem.setExtraText(ContextAdapter.FunctionType.FUNC_GAME.VALUE);
            items.add(gamesItem);
        }

        // The find-friend and invite entries are added unconditionally, so the returned list
        // always holds at least these two items.
        MoreHomeItem findFriendItem = new MoreHomeItem(8, res.getString(R.string.menu_near_you), R.drawable.ic_func_find_friend, null);
        findFriendItem.setExtraText(ContextAdapter.FunctionType.FUNC_FIND_FRIEND.VALUE);
        items.add(findFriendItem);
        MoreHomeItem inviteFriendItem = new MoreHomeItem(4, res.getString(R.string.invite), R.drawable.ic_func_invite, null);
        inviteFriendItem.setExtraText(ContextAdapter.FunctionType.FUNC_INVITE_FRIEND.VALUE);
        items.add(inviteFriendItem);

        if (application.getSettingsManager().isAccountAppEnabled() && accountManager.isMochaActivated()) {
            MoreHomeItem accountAppItem = new MoreHomeItem(25, res.getString(R.string.tab_my_viettel), R.drawable.ic_my_viettel_v5, null);
            accountAppItem.setExtraText(ContextAdapter.FunctionType.FUNC_MY_VIETTEL.VALUE);
            items.add(accountAppItem);
        }

        // Guests are excluded here, matching openDataChallengeFeature, which sends guests to the
        // login dialog instead.
        if (application.getSettingsManager().isDataChallengeEnabled() && accountManager.isMochaActivated()
                && !accountManager.isGuest()) {
            MoreHomeItem dataChallengeItem = new MoreHomeItem(27, res.getString(R.string.data_challenge), R.drawable.ic_more_data_challenge, null);
            dataChallengeItem.setExtraText(ContextAdapter.FunctionType.FUNC_DATA_CHALLENGE.VALUE);
            items.add(dataChallengeItem);
        }

        if (accountManager.isMochaActivated() && accountManager.isOperatorUser()) {
            // The same config lookup with the same resource fallback is repeated in case 23 of
            // onMenuItemClick, which compares the item's title against it, so both places must
            // resolve the title the same way.
            String TITLE = application.getSettingsManager().getConfigValue("function.data.packages.title");
            if (TextUtils.isEmpty(TITLE)) {
                TITLE = application.getResources().getString(R.string.title_list_data_packages);
            }
            MoreHomeItem packageItem = new MoreHomeItem(23, TITLE, R.drawable.ic_func_package, null);
            packageItem.setExtraText(ContextAdapter.FunctionType.FUNC_DATA_PACKAGE.VALUE);
            items.add(packageItem);
        }

        // A new list is built on every call, so callers may modify it freely.
        return items;
    }

    public static synchronized ArrayList<MoreHomeItem> getWapTabItems(final Context context) {
        ArrayList<MoreHomeItem> items = new ArrayList<>();
        // The inactive tabs list is a CopyOnWriteArrayList, so iterating it here works on a
        // snapshot even if it is changed concurrently.
        CopyOnWriteArrayList<FeedItem> tabs =
                HomeTabManager.getInstance(ApplicationController.getInstance()).getInactiveTabs();

        if (AppUtils.isNotEmptyList(tabs)) {
            for (FeedItem tab : tabs) {
                MoreHomeItem item;
                // Wap tabs become type 22 entries carrying their deep link, which onMenuItemClick
                // opens through ModuleActivity; other tabs are built by createMenuItem, and a null
                // result is skipped.
                if (tab.getTabType() == HomeTabManager.TabType.tab_wap) {
                    item = new MoreHomeItem(22, tab.getTitle(),
                            R.drawable.ic_home_more_default, tab.getImageUrl());
                    item.setDeepLink(tab.getDeepLink());
                    item.setExtraText(ContextAdapter.FunctionType.FUNC_WAP.VALUE);
                } else {
                    item = HomeTabManager.createMenuItem(context, tab);
                }
                if (item != null) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Get quick access list that limited to 10 items, including sticky threads.
     */
    public static ArrayList<FeatureItem> getQuickContacts() {
        long startTime = System.currentTimeMillis();
        ArrayList<ThreadModel> threads = new ArrayList<>();

        // Guests skip the thread scan, so they always get an empty list.
        if (!ApplicationController.getInstance().getAccountManager().isGuest()) {
            try {
                MessageManager messageManager = ApplicationController.getInstance().getMessageManager();
                if (AppUtils.isNotEmptyList(messageManager.getThreads())) {
                    ArrayList<ThreadModel> sticky = new ArrayList<>();
                    for (ThreadModel thread : messageManager.getThreads()) {
                        // Threads whose draft flag is 1 are left out of both groups.
                        if (thread.getDraftFlag() == 1) {
                            continue;
                        }
                        // A visible thread of type 0 or 1 with a nonzero last active time goes to
                        // the sticky group and skips the canDisplayFor check below.
                        if (thread.getLastActiveTime() != 0
                                && (thread.getThreadType() == 0 ||
                                thread.getThreadType() == 1)
                                && thread.isVisible()) {
                            sticky.add(thread);
                            continue;
                        }

                        // The remaining threads must also pass canDisplayFor and be of type 0 or 1
                        // and visible.
                        if (thread.canDisplayFor(messageManager)
                                && (thread.getThreadType() == 0 ||
                                thread.getThreadType() == 1)
                                && thread.isVisible()) {
                            threads.add(thread);
                        }
                    }

                    if (!threads.isEmpty()) {
                        // The regular threads are ordered by recent activity before the sticky
                        // group is put in front of them.
                        Collections.sort(threads, ContactComparators.byRecentActivity());
                    }
                    if (!sticky.isEmpty()) {
                        Collections.sort(sticky, ContactComparators.byPinnedFirst());
                        // After sorting, only the last sticky thread is set muted and every other
                        // one is set unmuted; with three sticky threads, indexes 0 and 1 get false
                        // and index 2 gets true. This changes the thread objects held by the
                        // message manager.
                        for (int i = 0; i < sticky.size(); i++) {
                            boolean isLastItem = i == sticky.size() - 1;
                            sticky.get(i).setMuted(isLastItem);
                        }
                        // Sticky threads are inserted at index 0, so they always come before the
                        // regular ones.
                        threads.addAll(0, sticky);
                    }
                }

            } catch (Exception e) {
                // If the scan throws, the threads gathered so far are kept and the sticky group is
                // not prepended.
                LogHelper.logError("TabHomeUtils", e);
            }
        }

        final int MAX_QUICK_SIZE = 10;
        // The list is capped at ten entries; with 4 sticky and 12 regular threads the result is
        // the 4 sticky plus the first 6 regular ones.
        int maxQuickItem = Math.min(threads.size(), MAX_QUICK_SIZE);
        ArrayList<FeatureItem> quickList = new ArrayList<>();
        for (int i = 0; i < maxQuickItem; i++) {
            quickList.add(new FeatureItem(threads.get(i)));
        }

        LogHelper.logVerbose("TabHomeUtils", "[] getListQuickContacts take "
                + (System.currentTimeMillis() - startTime) + " ms");

        return quickList;
    }

    /**
     * Computes the width for list items based on screen size.
     */
    public static int getItemWidth() {
        // The short screen side is divided by 4.5 and truncated, so about four and a half items
        // fit across it; a 720 px side gives 160.
        double res = ApplicationController.getInstance().getScreenShortSide() /
                4.5;
        return (int) res;
    }

    /**
     * Opens a menu item's deep-link URL.
     */
    private static void openMenuDeeplink(BaseSlidingFragmentActivity activity, String deepLink) {
        ApplicationController app = ApplicationController.getInstance();
        // An empty deep link does nothing; otherwise it is sent through ReportApi with the
        // register phone number and the "home_menu" source tag.
        if (!TextUtils.isEmpty(deepLink)) {
            ReportApi.sendFakemoWithConfirm(app, activity, app.getSettingsManager().getRegisterInfo().getPhoneNumber(), deepLink, "home_menu");
        }
    }

    /**
     * Handles a button click in the register dialog.
     */
    private static void onRegisterDialogClick(BaseSlidingFragmentActivity activity,
                                              ApplicationController app, View v, Object data, int which) {
        // Only the 219 button opens the register deep link; any other value, including the cancel
        // button, just closes without action.
        switch (which) {
            case 219:
                final String deepLink = app.getSettingsManager().getRegisterInfo().getDeepLink();
                openMenuDeeplink(activity, deepLink);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the data challenge feature.
     */
    private static void openDataChallenge(UserSession accountManager, BaseSlidingFragmentActivity activity, String url,
                                          Object status) {
        // Storing true here makes later calls to openDataChallengeFeature open the screen directly
        // and skip the intro dialog.
        PrefManager.getInstance().put("PREF_SHOW_DIALOG_DATA_CHALLENGE", Boolean.TRUE);
        // Operator users get the dedicated challenge activity; everyone else gets the other
        // activity with the title and the rule URL under "POSITION".
        if (accountManager.isOperatorUser()) {
            activity.startActivity(new Intent(activity, DataChallengeActivity.class));
        } else {
            Intent intent = new Intent(activity, NonViettelActivity.class);
            intent.putExtra("TITLE", activity.getString(R.string.data_challenge_title));
            intent.putExtra("POSITION", url);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the data challenge feature, prompting the user if needed.
     */
    public static void openDataChallengeFeature(BaseSlidingFragmentActivity activity) {
        // A null activity makes the call a no-op, since every branch below needs it.
        if (activity == null) {
            return;
        }

        ApplicationController app = ApplicationController.getInstance();
        UserSession accountManager = app.getAccountManager();
        // Guests are sent to the login dialog before any settings are checked.
        if (accountManager.isGuest()) {
            activity.showLoginDialog();
        } else if (accountManager.isMochaActivated() && app.getSettingsManager().isDataChallengeEnabled()) {
            final String url = app.getSettingsManager().getConfigValue("melrotor.data.challenge.rule");
            // The flag defaults to false, so the first visit shows the intro dialog and only its
            // positive button sets the flag.
            boolean showDialog = PrefManager.getInstance().get("PREF_SHOW_DIALOG_DATA_CHALLENGE", Boolean.class, Boolean.FALSE);
            if (showDialog) {
                // Same routing as openDataChallenge, but the preference flag is not written again.
                if (accountManager.isOperatorUser()) {
                    activity.startActivity(new Intent(activity, DataChallengeActivity.class));
                } else {
                    Intent intent = new Intent(activity, NonViettelActivity.class);
                    intent.putExtra("TITLE", activity.getString(R.string.data_challenge_title));
                    intent.putExtra("POSITION", url);
                    activity.startActivity(intent);
                }
            } else {
                MessageDialog dialog = new MessageDialog(activity, true);
                // HTML is enabled so the message resource can carry markup.
                dialog.setHtmlEnabled(true);
                dialog.setTitleText(activity.getString(R.string.data_challenge_title));
                dialog.setMessageText(activity.getString(R.string.dialog_data_challenge_msg));
                dialog.setPositiveText(activity.getString(R.string.dialog_data_challenge_label));
                dialog.setPositiveCallback((object) -> openDataChallenge(accountManager, activity, url, object));
                dialog.show();
            }
        } else {
            // Reached when the account is not activated or the feature is disabled in settings.
            activity.showToastOnUi(R.string.e666_not_support_function);
        }
    }

    /**
     * Handles item selection and performs actions accordingly.
     */
    public static void onMenuItemClick(BaseSlidingFragmentActivity activity, MoreHomeItem item) {
        // Null arguments make the call a no-op.
        if (activity == null || item == null) {
            return;
        }

        ApplicationController application = ApplicationController.getInstance();
        // noinspection EnhancedSwitchMigration
        switch (item.getType()) {
            case 0:
                DeepLinkHandler.getInstance().tryOpenLink(activity, item.getDeepLink());
                break;

            case 1:
                // For guests each entry opens the intro deep link with its own ref value instead
                // of the feature itself.
                if (application.getAccountManager().isGuest()) {
                    DeepLinkHandler.getInstance().tryOpenLink(activity, "mocha://intro?ref=94");
                } else {
                    ActivityNavigator.openAvno(activity);
                }
                break;

            case 3:
                // When the camera permission is missing, this call only requests it with code 4
                // and does not open the scanner.
                if (PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
                    ActivityNavigator.openQrScanner(activity);
                } else {
                    PermissionUtils.requestPermissionWithSettings(
                            activity, Manifest.permission.CAMERA, 4);
                }
                break;

            case 4:
                if (application.getAccountManager().isGuest()) {
                    DeepLinkHandler.getInstance().tryOpenLink(activity, "mocha://intro?ref=95");
                } else {
                    ActivityNavigator.openChooseContactWithType(activity, 25);
                }
                break;

            case 5:
                if (application.getAccountManager().isGuest()) {
                    DeepLinkHandler.getInstance().tryOpenLink(activity, "mocha://intro?ref=93");
                } else {
                    LuckyWheelManager.getInstance(application).openListGames(activity);
                }
                break;

            case 6:
                if (application.getAccountManager().isGuest()) {
                    DeepLinkHandler.getInstance().tryOpenLink(activity, "mocha://intro?ref=92");
                } else {
                    AccumulateManager accManager = AccumulateManager.getInstance(application);
                    accManager.openGames(activity);
                }
                break;

            case 7:
                ActivityNavigator.openGames(activity);
                break;

            case 8:
                if (application.getAccountManager().isGuest()) {
                    DeepLinkHandler.getInstance().tryOpenLink(activity, "mocha://intro?ref=96");
                } else {
                    // Both location permissions are needed before the settings screen is opened
                    // with mode 14.
                    if (PermissionUtils.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                            PermissionUtils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ActivityNavigator.openSettings(activity, 14);
                    } else {
                        // Each missing permission is requested separately with the same code 2, so
                        // one tap can issue two requests.
                        if (PermissionUtils.isPermissionMissing(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            PermissionUtils.requestPermissionWithSettings(activity,
                                    Manifest.permission.ACCESS_FINE_LOCATION, 2);
                        }
                        if (PermissionUtils.isPermissionMissing(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            PermissionUtils.requestPermissionWithSettings(activity,
                                    Manifest.permission.ACCESS_COARSE_LOCATION, 2);
                        }
                    }
                }
                break;

            case 9:
                // Unlike the other guest checks here, feedback sends guests to the login dialog
                // rather than to an intro deep link.
                if (ApplicationController.getInstance().getAccountManager().isGuest()) {
                    activity.showLoginDialog();
                } else {
                    FeedbackActivity.start(activity);
                }
                break;

            case 10:
                showRegisterDialog(activity);
                break;

            case 11:
                ActivityNavigator.openSettings(activity, 20);
                break;

            case 14: {
                openTab(activity, HomeTabManager.TabType.tab_hot);
                break;
            }
            case 18: {
                openTab(activity, HomeTabManager.TabType.tab_security);
                break;
            }
            case 19:
                ActivityNavigator.openSavingHome(activity);
                break;

            case 22:
                // Type 22 items come from getWapTabItems and carry the wap tab's deep link.
                ModuleActivity.start(activity, item.getDeepLink());
                break;

            case 23: {
                String TITLE = application.getSettingsManager().getConfigValue("function.data.packages.title");
                if (TextUtils.isEmpty(TITLE)) {
                    TITLE = application.getResources().getString(R.string.title_list_data_packages);
                }
                // When the tapped item's title differs from the title configured now, a sticky
                // refresh event is posted first; because it is sticky, a subscriber that registers
                // after it is posted still receives it.
                if (!TITLE.equals(item.getTitle())) {
                    EventBus.getDefault().postSticky(new SavingUpdateEvent().setRefresh(true));
                }
                ActivityNavigator.openDataPackages(activity);
                break;
            }
            case 25: {
                openTab(activity, HomeTabManager.TabType.tab_my_viettel);
                break;
            }
            case 26: {
                openTab(activity, HomeTabManager.TabType.tab_selfcare);
                break;
            }
            case 27: {
                openDataChallengeFeature(activity);
                break;
            }
            case 28: {
                // showUmoneyDialog only shows something for guests and for non-operator users; for
                // operator users this tap has no visible effect.
                showUmoneyDialog(activity);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the given tab in the home module; shows "unsupported" if the tab is not enabled.
     */
    private static void openTab(BaseSlidingFragmentActivity activity, HomeTabManager.TabType tab) {
        // Delegates with a null parameter, so the tab is checked and opened without extra data.
        openTabWithParam(activity, tab, null);
    }

    /**
     * Opens a tab with parameters in the home module; shows "unsupported" if the tab is not enabled.
     */
    private static void openTabWithParam(BaseSlidingFragmentActivity activity,
                                         HomeTabManager.TabType tab, String param) {
        // A null activity or tab makes the call a no-op.
        if ((activity == null) || (tab == null)) {
            return;
        }

        ApplicationController application = ApplicationController.getInstance();
        // A disabled tab only shows the unsupported toast and is never opened.
        if (!HomeTabManager.isTabEnabled(tab, application)) {
            activity.showToastOnUi(R.string.e666_not_support_function);
            return;
        }

        // An active tab is opened in place through openTab; an enabled but inactive tab is opened
        // as a module tab, and the parameter is passed to both the check and the open call.
        if (HomeTabManager.getInstance(application).isTabActive(tab, param)) {
            DeepLinkHandler.getInstance().openTab(activity, tab, param);
        } else {
            DeepLinkHandler.getInstance().openModuleTab(activity, tab, param);
        }
    }

    public static void showUmoneyDialog(BaseSlidingFragmentActivity activity) {
        // Guests get a one-button dialog whose button, set as the negative one, opens the login
        // dialog when tapped.
        if (ApplicationController.getInstance().getAccountManager().isGuest()) {
            DialogConfirm confirmDialog = new DialogConfirm(activity, true);
            confirmDialog.setMessageText(activity.getResources().getString(R.string.u_Please_login_to_using_Umoney));
            confirmDialog.setNegativeText("Ok");
            confirmDialog.setNegativeCallback(new Callback() {
                @Override
                public void onResult(Object result) {
                    activity.showLoginDialog();
                }
            });
            confirmDialog.show();
        } else if (!ApplicationController.getInstance().getAccountManager().isOperatorUser()) {
            DialogConfirm confirmDialog = new DialogConfirm(activity, true);
            confirmDialog.setMessageText(activity.getResources().getString(R.string.u_Umoney_feature_do_not_support));
            confirmDialog.setNegativeText("Ok");
            confirmDialog.setNegativeCallback(new Callback() {
                @Override
                public void onResult(Object result) {
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Opens a wap tab with parameters, shows unsupported if not available
     */
    public static void openWapTab(BaseSlidingFragmentActivity activity, String param) {
        // The parameter is also passed to isTabActive, so whether the wap tab opens in place or as
        // a module can depend on it.
        openTabWithParam(activity, HomeTabManager.TabType.tab_wap, param);
    }
}
