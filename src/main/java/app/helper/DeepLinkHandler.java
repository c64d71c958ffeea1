package app.helper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ViettelIQActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.chat.qr_add_member.QRAddGroupActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.util.Locale;

import org.json.JSONObject;

import app.contacts.HomeTabManager;
import app.dialog.DialogConfirm;
import app.util3.AppUtils;
import app.util3.LogHelper;
import http.ResponseCallback;

/**
 * Opens links. App links (mocha://, mocha35://) go to the screen of the app that declares them
 * (e.g. mocha://home/message opens the message tab); web links open in the in-app browser.
 */
public class DeepLinkHandler {

    private static final String TAG = "DeepLinkHandler";
    private static final String SCHEME = "mocha";
    private static final String SCHEME_APP = "mocha35";
    private static final String HOME_LINK = "mocha://home/";

    private static DeepLinkHandler instance;

    public static synchronized DeepLinkHandler getInstance() {
        if (instance == null) {
            instance = new DeepLinkHandler();
        }
        return instance;
    }

    public static boolean isAppLink(String link) {
        if (TextUtils.isEmpty(link)) return false;
        String scheme = Uri.parse(link.trim()).getScheme();
        return SCHEME.equalsIgnoreCase(scheme) || SCHEME_APP.equalsIgnoreCase(scheme);
    }

    /** An app link opens its screen, a web link the in-app browser, anything else an app for it. */
    public void tryOpenLink(BaseSlidingFragmentActivity activity, String link) {
        if (activity == null || activity.isFinishing()) return;
        if (TextUtils.isEmpty(link)) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }
        String url = link.trim();
        LogHelper.logVerbose(TAG, "tryOpenLink: " + url);
        if (isAppLink(url)) {
            openUri(activity, url);
        } else if (URLUtil.isNetworkUrl(url)) {
            AppUtils.processOpenLink(ApplicationController.getInstance(), activity, url);
        } else {
            ActivityNavigator.openUri(activity, Uri.parse(url));
        }
    }

    public void openDeepLink(BaseSlidingFragmentActivity activity, String link) {
        tryOpenLink(activity, link);
    }

    /**
     * The home screen was opened with an app link (the manifest routes mocha:// and mocha35:// to
     * it): opens the screen the link names. A home link switches the tab; the others carry what
     * they open in "ref".
     */
    public void handleIntent(HomeActivityV2 home, Intent intent) {
        Uri uri = intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) ? null : intent.getData();
        if (home == null || uri == null || !isAppLink(uri.toString()) || TextUtils.isEmpty(uri.getHost())) return;
        LogHelper.logVerbose(TAG, "handleIntent: " + uri);
        ApplicationController app = ApplicationController.getInstance();
        String host = uri.getHost().toLowerCase(Locale.US);
        String ref = uri.getQueryParameter("ref");
        switch (host) {
            case "home":
                if ("game".equalsIgnoreCase(uri.getLastPathSegment())) {
                    ActivityNavigator.openGames(home);
                    break;
                }
                HomeTabManager.TabType tab = homeTab(uri.getLastPathSegment());
                if (tab != null && !home.selectTab(tab)) openModuleTab(home, tab, ref);
                break;
            case "lucky_wheel":
                // the lucky wheel and its points (R.string.deep_link_lucky_wheel*, the games list's play buttons)
                LuckyWheelManager.getInstance(app).openListGames(home);
                break;
            case "lucky_wheel_accumulate":
                AccumulateManager.getInstance(app).openGames(home);
                break;
            case "vietteliq":
                ViettelIQActivity.start(home, ref);
                break;
            case "onmedia":
                // the comments of the page in "ref" (WebViewNewActivity's comment button)
                if (!TextUtils.isEmpty(ref)) ActivityNavigator.openOnMedia(home, ref, 9, -1, false);
                break;
            case "campaign":
                // the contact picker that invites friends to the campaign "ref"
                home.startIntent(new Intent(home, ChooseContactActivity.class).putExtra("action_type", 36)
                        .putExtra("deeplink_campaign", ref), true);
                break;
            case "wepapp":
                // a web app's shortcut: its page in the module screen, as its home item opens it
                if (!TextUtils.isEmpty(ref)) ModuleActivity.start(home, ref);
                break;
            case "backup":
                home.startIntent(new Intent(home, com.jalrolix.mocha.activity.BackupActivity.class), true);
                break;
            case "intro":
                // the intro of a feature, which the home's cells open for a guest (TabHomeUtils)
                PopupManager.getInstance().loadPopupIntro(app, ref, new ResponseCallback() {
                    @Override
                    public void onSuccess(String body) throws Exception {
                        // the intro of "ref" that the server gives: its title and text in a popup
                        JSONObject popup = new JSONObject(body);
                        if (popup.optInt("code") != 200 || home.isFinishing()) return;
                        new DialogConfirm(home, true).setTitleText(popup.optString("title"))
                                .setMessageText(popup.optString("desc")).setPositiveText(home.getString(R.string.ok)).show();
                    }
                });
                break;
            case "update":
                ActivityNavigator.openMarketApp(home, home.getPackageName());
                break;
            case "mochavideo":
                handleMochaVideo(app, home, ref);
                break;
            case "join_group":
                // a group's join link (its QR code, QRGroupFragment): the group's join screen
                Bundle group = new Bundle();
                group.putString("key_groupid", uri.getQueryParameter("groupId"));
                home.startIntent(new Intent(home, QRAddGroupActivity.class).putExtra("TYPE", 2).putExtra("DATA", group), true);
                break;
            default:
                // survey, netnews, musickeeng: the page in "ref"
                if (!TextUtils.isEmpty(ref) && !isAppLink(ref)) AppUtils.processOpenLink(app, home, ref);
                break;
        }
    }

    /** The tab a home link names: the tab's own name, or the name the app's links give it. */
    private static HomeTabManager.TabType homeTab(String name) {
        if (TextUtils.isEmpty(name)) return null;
        switch (name.toLowerCase(Locale.US)) {
            case "message":
                return HomeTabManager.TabType.tab_chat;
            case "onmedia":
                return HomeTabManager.TabType.tab_hot;
            case "tiin":
                return HomeTabManager.TabType.tab_tiins;
            default:
                try {
                    return HomeTabManager.TabType.valueOf("tab_" + name.toLowerCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return null;
                }
        }
    }

    /** Starts the screen of this app that handles the app link. */
    public void openUri(BaseSlidingFragmentActivity activity, String link) {
        if (activity == null || TextUtils.isEmpty(link)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim()));
        intent.setPackage(activity.getPackageName());
        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            LogHelper.logVerbose(TAG, "no screen for " + link);
            activity.showToastOnUi(R.string.e667_device_not_support_function);
            return;
        }
        activity.startIntent(intent, true);
    }

    /** A link to a video of the app's video service: played in the in-app browser. */
    public void handleMochaVideo(ApplicationController app, BaseSlidingFragmentActivity activity, String url) {
        if (app == null || activity == null || TextUtils.isEmpty(url)) return;
        DomainConfig.openLinkDefault(app, activity, url.trim());
    }

    /** The link of a deep-link message was tapped. */
    public void handleSchemaString(BaseSlidingFragmentActivity activity, String link, String itemsText,
                                   ChatMessage2 message) {
        tryOpenLink(activity, link);
    }

    /** Opens the chat thread of an official account, creating it when there is none yet. */
    public void openThreadForUser(ApplicationController app, BaseSlidingFragmentActivity activity,
                                  String serverId, String name, String avatarUrl) {
        if (app == null || activity == null || TextUtils.isEmpty(serverId)) return;
        ActivityNavigator.openThread(activity,
                app.getMessageManager().findOrCreateOfficialThread(serverId, name, avatarUrl, 0));
    }

    public void openOfficialAccount(ApplicationController app, BaseSlidingFragmentActivity activity,
                                    String serverId, String name, String avatarUrl) {
        openThreadForUser(app, activity, serverId, name, avatarUrl);
    }

    private static String tabLink(HomeTabManager.TabType tab, String param) {
        String link = HOME_LINK + tab.name().toLowerCase(Locale.US).replaceFirst("^tab_", "");
        if (!TextUtils.isEmpty(param)) {
            link += "?ref=" + Uri.encode(param);
        }
        return link;
    }

    /** Switches the home screen to the tab (an active tab of the home). */
    public void openTab(BaseSlidingFragmentActivity activity, HomeTabManager.TabType tab, String param) {
        if (activity == null || tab == null) return;
        openUri(activity, tabLink(tab, param));
    }

    /**
     * Opens a tab that is not on the home screen in its own module screen: the module's page of the
     * tab (ModuleActivity.openModule: 18 security, 25 the carrier's account), the wap tab's WapHomeFragment.
     * A tab that has no page here (social, music, video...) opens nothing, as its tab in the bar.
     */
    public void openModuleTab(BaseSlidingFragmentActivity activity, HomeTabManager.TabType tab, String param) {
        if (activity == null || tab == null) return;
        if (tab == HomeTabManager.TabType.tab_security || tab == HomeTabManager.TabType.tab_my_viettel) {
            activity.startIntent(new Intent(activity, ModuleActivity.class)
                    .putExtra("TYPE", tab == HomeTabManager.TabType.tab_security ? 18 : 25), true);
        } else if (tab == HomeTabManager.TabType.tab_wap) {
            ModuleActivity.start(activity, tabLink(tab, param));
        }
    }
}
