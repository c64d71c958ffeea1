/*
 * Creates, pins and enables launcher shortcuts that open a home tab or a web-app feed item in
 * HomeActivityV2 through a deep-link URI. Tab shortcuts are built by buildShortcutInfo from a
 * fixed shortcut id, which getShortcutId derives from a tab type; feed shortcuts are built by
 * buildWebShortcutInfo once Glide has loaded the item's image. Both pin paths first look the id up
 * with findPinnedShortcut and then request a new pin, re-enable a disabled one, or toast that it
 * already exists. The add, pin and enable methods catch and drop every exception, so callers get
 * no signal of failure.
 */
package app.helper;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.pm.ShortcutManagerCompat;

import app.contacts.HomeTabManager;
import app.hometab.FeedItem;
import toast.ToastUtil;
import app.util3.AppUtils;
import app.util3.LogHelper;
import com.bumptech.glide.Glide;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShortcutHelper {

    private static final List<String> SHORTCUT_IDS = Arrays.asList(
            "video_shortcut_id",
            "news_shortcut_id",
            "music_shortcut_id",
            "movies_shortcut_id",
            "dating_shortcut_id",
            "onmedia_shortcut_id"
            );

    /**
     * Publishes a dynamic shortcut for a known tab id. Below API 25 (N_MR1) it returns at once;
     * the ShortcutInfo comes from buildShortcutInfo, and any exception is swallowed.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void addDynamicShortcut(String shortcutId, @NonNull Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                return;
            }

            final ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);
            ShortcutInfo shortcutInfo = buildShortcutInfo(shortcutId, context);
            if (shortcutManager != null) {
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));
            }

        } catch (Exception e) {
        }

    }

    /**
     * Asks the launcher to pin a tab shortcut when pinning is supported. A new shortcut is built
     * with buildShortcutInfo and requested with a broadcast PendingIntent (request code 0) that
     * wraps createShortcutResultIntent, which the system sends once the pin succeeds. An existing
     * pin is re-enabled if it is disabled and otherwise reported with the exists toast.
     * Unsupported launchers get a fixed English toast, and any exception is swallowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void requestPinShortcut(String shortcutId, Context mContext) {
        try {
            final ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(mContext)) {
                ShortcutInfo pinShortcutInfo = findPinnedShortcut(shortcutId, mContext);
                if (pinShortcutInfo == null) {
                    ShortcutInfo pinShortcut = buildShortcutInfo(shortcutId, mContext);

                    // The pin request needs the manager itself; without one nothing is requested
                    // and no toast is shown.
                    if (shortcutManager != null) {
                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcut);
                        PendingIntent successCallback = PendingIntent.getBroadcast(mContext,
                                /* request code */ 0, pinnedShortcutCallbackIntent, AppUtils.getPendingIntentFlagsLegacy());
                        shortcutManager.requestPinShortcut(pinShortcut, successCallback.getIntentSender());
                    }
                } else if (!pinShortcutInfo.isEnabled()) {
                    enableShortcut(shortcutId, mContext);
                } else {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.add_short_cut_exists));
                }
            } else {
                ToastUtil.showToast(mContext, "Not support pin shortcut");
            }
        } catch (Exception e) {}

    }


    /**
     * Uses the same pin flow as requestPinShortcut for a feed item, whose id doubles as the
     * shortcut id. The icon is first fetched as a 200 by 200 bitmap through Glide, and the pin
     * request is made in onResourceReady, which may run after this method returns and so outside
     * its try block.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void requestPinShortcutWithImage(FeedItem feedItem, Context context) {
        try {
            final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                ShortcutInfo pinShortcutInfo = findPinnedShortcut(feedItem.getId(), context);
                if (pinShortcutInfo == null) {
                    RequestOptions requestOptions = new RequestOptions()
                            .error(R.drawable.ic_home_more_default)
                            .placeholder(R.drawable.ic_home_more_default);
                    Glide.with(context)
                            .asBitmap()
                            .load(feedItem.getImageUrl())
                            .apply(requestOptions)
                            .into(new SimpleTarget<Bitmap>(200, 200) {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    ShortcutInfo pinShortcut = buildWebShortcutInfo(feedItem, context, resource);
                                    if (shortcutManager != null) {
                                        Intent intent = shortcutManager.createShortcutResultIntent(pinShortcut);
                                        IntentSender successCallback = PendingIntent.getBroadcast(context,
                                                /* request code */ 0,
                                                intent,
                                                AppUtils.getPendingIntentFlagsLegacy()).getIntentSender();
                                        shortcutManager.requestPinShortcut(pinShortcut, successCallback);
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    LogHelper.logDebug("MochaShortcutManager", "download Image onLoadFailed");
                                }
                            });
                } else if (!pinShortcutInfo.isEnabled()) {
                    enableShortcut(feedItem.getId(), context);
                } else {
                    ToastUtil.showToast(context, context.getString(R.string.add_short_cut_exists));
                }
            } else {
                Toast.makeText(ApplicationController.getInstance(), "Not support pin shortcut", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {}
    }

    /**
     * Returns true only when the API is at least 25, the launcher supports pin requests, and a
     * pinned shortcut with this id exists and is enabled; a pinned but disabled shortcut counts as
     * not pinned. Unlike the request methods, this method catches no exceptions.
     */
    public static boolean isShortcutPinned(String shortcutId, Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(mContext)) {
                ShortcutInfo pinShortcutInfo = findPinnedShortcut(shortcutId, mContext);
                return pinShortcutInfo != null && pinShortcutInfo.isEnabled();
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Maps a home tab to an id that buildShortcutInfo recognises; any other tab type yields a
     * string that matches no case there, so building from it gives null.
     */
    public static String getShortcutId(HomeTabManager.TabType tabType) {
        switch (tabType) {
            case tab_video:
                return "video_shortcut_id";
            case tab_movie:
                return "movies_shortcut_id";
            case tab_music:
                return "music_shortcut_id";
            case tab_news:
                return "news_shortcut_id";
            case tab_stranger:
                return "dating_shortcut_id";
            case tab_hot:
                return "onmedia_shortcut_id";
            case tab_tiins:
                return "tiin_shortcut_id";
            default:
                return "";
        }
    }

    /**
     * Builds the shortcut for one of seven fixed ids. Every case creates an ACTION_VIEW intent to
     * HomeActivityV2 whose data is a home deep link naming the tab, with a drawable icon and the
     * tab's string as both short and long label. For example, music_shortcut_id gives a home/music
     * link and the tab_music label. Any other id matches no case, and the method returns null.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static ShortcutInfo buildShortcutInfo(String shortcutId, Context mContext) {
        Icon icon;
        ShortcutInfo shortcutInfo = null;
        Intent intent;
        switch (shortcutId) {
            case "movies_shortcut_id":
                intent = new Intent(mContext, HomeActivityV2.class);
                intent.setAction(Intent.ACTION_VIEW);
                // setFlags is used rather than addFlags, so CLEAR_TASK is the only flag this
                // intent carries.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse("mocha://home/movie"));
                icon = Icon.createWithResource(mContext, R.drawable.ic_fun_movie_pngl);
                shortcutInfo = new ShortcutInfo.Builder(mContext, shortcutId)
                        .setShortLabel(mContext.getString(R.string.tab_movie))
                        .setLongLabel(mContext.getString(R.string.tab_movie))
                        .setIcon(icon)
                        .setIntent(intent)
                        .build();
                break;
            case "video_shortcut_id":
                intent = new Intent(mContext, HomeActivityV2.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse("mocha://home/video"));
                icon = Icon.createWithResource(mContext, R.drawable.ic_fun_video_png);
                shortcutInfo = new ShortcutInfo.Builder(mContext, shortcutId)
                        .setShortLabel(mContext.getString(R.string.tab_video))
                        .setLongLabel(mContext.getString(R.string.tab_video))
                        .setIcon(icon)
                        .setIntent(intent)
                        .build();
                break;

            case "music_shortcut_id":
                intent = new Intent(mContext, HomeActivityV2.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse("mocha://home/music"));
                icon = Icon.createWithResource(mContext, R.drawable.ic_fun_music_png);
                shortcutInfo = new ShortcutInfo.Builder(mContext, shortcutId)
                        .setShortLabel(mContext.getString(R.string.tab_music))
                        .setLongLabel(mContext.getString(R.string.tab_music))
                        .setIcon(icon)
                        .setIntent(intent)
                        .build();
                break;

            case "news_shortcut_id":
                intent = new Intent(mContext, HomeActivityV2.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse("mocha://home/news"));
                icon = Icon.createWithResource(mContext, R.drawable.ic_fun_netnews_png);
                shortcutInfo = new ShortcutInfo.Builder(mContext, shortcutId)
                        .setShortLabel(mContext.getString(R.string.tab_news))
                        .setLongLabel(mContext.getString(R.string.tab_news))
                        .setIcon(icon)
                        .setIntent(intent)
                        .build();
                break;
            case "dating_shortcut_id":
                intent = new Intent(mContext, HomeActivityV2.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The dating id opens the stranger tab, with the stranger icon and label.
                intent.setData(Uri.parse("mocha://home/stranger"));
                icon = Icon.createWithResource(mContext, R.drawable.ic_fun_hot_stranger_png);
                shortcutInfo = new ShortcutInfo.Builder(mContext, shortcutId)
                        .setShortLabel(mContext.getString(R.string.tab_stranger))
                        .setLongLabel(mContext.getString(R.string.tab_stranger))
                        .setIcon(icon)
                        .setIntent(intent)
                        .build();
                break;
            // The onmedia id is what getShortcutId returns for the hot tab, yet it deep-links to
            // the onmedia path with the tab_onmedia label.
            case "onmedia_shortcut_id":
                intent = new Intent(mContext, HomeActivityV2.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse("mocha://home/onmedia"));
                icon = Icon.createWithResource(mContext, R.drawable.ic_fun_social_png);
                shortcutInfo = new ShortcutInfo.Builder(mContext, shortcutId)
                        .setShortLabel(mContext.getString(R.string.tab_onmedia))
                        .setLongLabel(mContext.getString(R.string.tab_onmedia))
                        .setIcon(icon)
                        .setIntent(intent)
                        .build();
                break;
            case "tiin_shortcut_id":
                intent = new Intent(mContext, HomeActivityV2.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse("mocha://home/tiin"));
                icon = Icon.createWithResource(mContext, R.drawable.ic_fun_tiin_png);
                shortcutInfo = new ShortcutInfo.Builder(mContext, shortcutId)
                        .setShortLabel(mContext.getString(R.string.tab_tiin))
                        .setLongLabel(mContext.getString(R.string.tab_tiin))
                        .setIcon(icon)
                        .setIntent(intent)
                        .build();
                break;


        }
        return shortcutInfo;
    }

    /**
     * Builds a web-app shortcut for a feed item: the item id is the shortcut id, the title and
     * description are the short and long labels, and the downloaded bitmap becomes the icon.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static ShortcutInfo buildWebShortcutInfo(FeedItem info, Context mContext, Bitmap resource) {
        Intent intent;
        ShortcutInfo shortcutInfo;
        intent = new Intent(mContext, HomeActivityV2.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Deep link to the web app: wepapp?ref=<ref>&title=<title>
        try {
            // Ref and title are URL-encoded as UTF-8 so characters such as & or = in them cannot
            // break the query string; for example, a title A&B becomes A%26B.
            intent.setData(Uri.parse("mocha://wepapp?ref="
                    + URLEncoder.encode(info.getRef(), "UTF-8") + "&title=" + URLEncoder.encode(info.getTitle(), "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected to run; if it
            // did, the intent would keep no data URI.
            e.printStackTrace();
        }
        shortcutInfo = new ShortcutInfo.Builder(mContext, info.getId())
                .setShortLabel(info.getTitle())
                .setLongLabel(info.getDescription())
                .setIcon(Icon.createWithBitmap(resource))
                .setIntent(intent)
                .build();
        return shortcutInfo;
    }

    /**
     * Re-enables a shortcut by id, which the pin methods do when findPinnedShortcut returns a
     * disabled pin. Below API 25 it does nothing, and exceptions from the manager are swallowed.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void enableShortcut(String shortcutId, @NonNull Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                return;
            }

            final ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);

            if(shortcutManager != null) {
                shortcutManager.enableShortcuts(Collections.singletonList(shortcutId));
            }

        } catch (Exception e) {
        }

    }


    /**
     * Scans the launcher's pinned shortcuts for an exact id match and returns the first one found.
     * It returns null when there is no ShortcutManager or no match, which callers treat as not yet
     * pinned.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo findPinnedShortcut(String shortcutId, Context context) {
        final ShortcutManager shortcutManager =
                context.getSystemService(ShortcutManager.class);
        if(shortcutManager != null) {
            for (ShortcutInfo shortcutInfo : shortcutManager.getPinnedShortcuts()) {
                if (shortcutInfo.getId().equals(shortcutId)) {
                    return shortcutInfo;
                }
            }
        }
        return null;
    }

}
