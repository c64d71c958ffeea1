/*
 * Static helpers shared across the app. They cover opening screens, web views, external apps and
 * links from an activity; routing URLs clicked inside a WebView; filling default body and header
 * values into Volley requests; formatting durations, compact counts, money amounts and phone
 * numbers; and small bitmap, pie chart and notification setup. The class keeps no instance state.
 * The only data it holds is the SUFFIXES table read by the two compact-number formatters;
 * everything else is read from PrefManager and the ApplicationController singleton.
 * appendRequestParams feeds addBodyParams and addHeaders, which only fill keys that are missing.
 * normalizeUrl fixes a URL's scheme and then adds tracking parameters through appendUuidParams,
 * and stripUuidParams removes them by rebuilding the same encoded values.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;


import com.android.volley.Request;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.WebViewNewActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.saving.model.SavingStatisticsModel;
import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.jalrolix.mocha35.R;

import prefs.PrefManager;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import app.chat.room.ReportApi;
import app.config.AppNameConfig;
import app.helper.AppConstants;
import app.helper.DeepLinkHandler;
import app.helper.DomainConfig;
import app.helper.ContactManager;
import app.helper.FileUtils;
import app.helper.TimeUtils;
import app.promo.AdsMainTab;
import com.jalrolix.mocha.restful.GsonRequest;
import com.jalrolix.mocha.restful.TextRequest;
import constants.MessageEnums;
import app.security.PinHasher;

/**
 * Every member is static, so the class is used without instances. The DefaultLocale suppression
 * covers locale-sensitive formatting such as the DecimalFormat in twoDigits.
 */
@SuppressLint("DefaultLocale")
public class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * Sorted map from unit size to suffix, shared by formatCompactNumber and formatShortCount. It
     * is filled once in the static block and only read afterwards.
     */
    private static final NavigableMap<Long, String> SUFFIXES = new TreeMap<>();

    static {
        // Keys are successive powers of 1000. floorEntry returns the largest key not above a
        // value, so 2_500_000 maps to 1_000_000 and "M". The "E" entry is the last one any long
        // can need, because Long.MAX_VALUE is about 9.2 times 10^18.
        SUFFIXES.put(1_000L, "k");
        SUFFIXES.put(1_000_000L, "M");
        SUFFIXES.put(1_000_000_000L, "G");
        SUFFIXES.put(1_000_000_000_000L, "T");
        SUFFIXES.put(1_000_000_000_000_000L, "P");
        SUFFIXES.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * TRẢ VỀ ANDROID ID CỦA HỆ THỐNG
     *
     * @return uuid
     */
    public static String getAndroidId() {
        String uuid = null;
        try {
            // Any exception from the settings lookup is swallowed, so this method never throws and
            // at worst returns an empty string.
            uuid = Settings.Secure.getString(ApplicationController.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        // A null id becomes "", so callers such as addHeaders can test it with isNotBlank and skip
        // the uuid header without a null check.
        return uuid == null ? "" : uuid;
    }

    /**
     * TRẢ VỀ UUID ĐƯỢC CẤU HÌNH
     *
     * @return uuid
     */
    public static String getUuidConfig() {
        // Reads the string stored under PREF_UUID_CONFIG. An absent value gives "", which
        // appendUuidParams and stripUuidParams treat as "skip the uuid parameter".
        String uuid = PrefManager.getInstance().getValue("PREF_UUID_CONFIG", String.class);
        LogHelper.logVerbose(TAG, "getUuidConfig uuid: " + uuid);
        return uuid == null ? "" : uuid;
    }

    /**
     * Thực hiện tìm kiếm tổng hợp trên giao diện chính
     *
     * @param activity
     */
    private static void openSearchAll(BaseSlidingFragmentActivity activity, int position) {
        // A null activity is ignored. The TYPE and POSITION extras are read by SearchAllActivity,
        // and POSITION is the value forwarded unchanged from openSearch.
        if (activity == null) return;
        Intent intent = new Intent(activity, SearchAllActivity.class);
        intent.putExtra("TYPE", 248);
        intent.putExtra("POSITION", position);
        activity.startActivity(intent);
    }

    /**
     * MỞ WEBVIEW VỚI CÁC THUỘC TÍNH CHỈ ĐỊNH
     *
     * @param mApplication
     * @param activity
     * @param data
     * @param title
     * @param orientation
     * @param fullscreen
     * @param percent
     */
    public static void openWebView(ApplicationController mApplication,
                                   BaseSlidingFragmentActivity activity,
                                   String data, String title,
                                   String orientation, String fullscreen,
                                   String percent, String close, String expand) {
        // Does nothing when the activity is finishing, so no intent is started on a closing
        // screen. An empty or null data string shows a generic error toast instead.
        if (mApplication == null || activity == null || activity.isFinishing()) return;
        if (TextUtils.isEmpty(data)) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        } else {
            Intent intent = new Intent(mApplication, WebViewNewActivity.class);
            intent.putExtra("data", data);
            intent.putExtra("webview_title", title);
            intent.putExtra("webview_orientation", orientation);
            // fullscreen and percent arrive as strings, and only the exact value "1" turns them
            // on; null, "0" or "true" all give false. orientation, close and expand are passed on
            // as raw strings for WebViewNewActivity to interpret.
            intent.putExtra("webview_fullscreen", "1".equals(fullscreen));
            intent.putExtra("webview_on_media", "1".equals(percent));
            intent.putExtra("webview_close", close);
            intent.putExtra("webview_expand", expand);
            activity.startIntent(intent, true);
        }
    }

    /**
     * MỞ WEBVIEW FULLSCREEN VỚI CÁC THUỘC TÍNH CHỈ ĐỊNH
     *
     * @param mApplication
     * @param activity
     * @param data
     * @param orientation
     * @param confirmBack
     */
    public static void openWebViewFullscreen(ApplicationController mApplication,
                                             BaseSlidingFragmentActivity activity,
                                             String data, String orientation,
                                             String close, String expand,
                                             boolean confirmBack) {
        if (mApplication == null || activity == null || activity.isFinishing()) return;
        if (TextUtils.isEmpty(data)) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        } else {
            Intent intent = new Intent(mApplication, WebViewNewActivity.class);
            intent.putExtra("data", data);
            // Unlike openWebView, fullscreen is always on and no title or media flag is sent. The
            // confirmBack flag is added as a boolean extra.
            intent.putExtra("webview_fullscreen", true);
            intent.putExtra("webview_orientation", orientation);
            intent.putExtra("webview_close", close);
            intent.putExtra("webview_expand", expand);
            intent.putExtra("webview_confirm_back", confirmBack);
            activity.startIntent(intent, true);
        }
    }

    /**
     * Phương thức dùng để ẩn thông tin khách hàng nhập vào
     *
     * @param input
     * @return maskedString
     */
    public static String maskString(String input) {
        // Null or empty input returns "" rather than a mask.
        if (TextUtils.isEmpty(input)) return "";
        int length = input.length();
        StringBuilder masked = new StringBuilder(input);
        // Keeps the leading characters and masks the tail. "0912345678" (length 10) becomes
        // "0912******", and "abcd" (length 4) becomes "a***". In both cases the output keeps the
        // input's length.
        if (length >= 6) {
            masked.replace(length - 6, length, "******");
        } else if (length < 6 && length >= 3) {
            masked.replace(length - 3, length, "***");
        } else {
            // Below three characters the whole value is replaced, so "ab" gives "***" and even its
            // true length is hidden.
            masked = new StringBuilder("***");
        }
        return masked.toString();
    }

    /**
     * KIỂM TRA ỨNG DỤNG ĐÃ ĐƯỢC CÀI ĐẶT TRÊN THIẾT BỊ HAY CHƯA
     *
     * @param context
     * @param packageName
     * @return true/false
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // An empty name returns false without asking PackageManager. getApplicationInfo throws
        // NameNotFoundException for an unknown package, which serves as the "not installed"
        // signal. On Android 11 and later the answer also depends on the package visibility the
        // app declares.
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * GIỮ NGUYÊN LOGIC isEmpty CŨ CỦA TEXTUTILS
     *
     * @param value
     */
    public static boolean isBlank(String value) {
        // Only null and zero-length strings count as blank; a string of spaces such as " " is not
        // blank here.
        return TextUtils.isEmpty(value);
    }

    /**
     * KIỂM TRA DANH SÁCH NULL HOẶC RỖNG
     *
     * @param list
     * @return true/false
     */
    public static <T> boolean isListEmpty(List<T> list) {
        // A null list and an empty list are treated the same.
        return list == null || list.isEmpty();
    }

    /**
     * KIỂM TRA CÓ CẦN YÊU CẦU QUYỀN OVERLAY HAY KHÔNG
     *
     * @param app
     * @return true/false
     */
    public static boolean shouldShowOverlayPrompt(ApplicationController app) {
        // Both conditions must hold: the overlay permission is missing, and the app's thread cache
        // is running or pending. app must not be null because it is dereferenced directly.
        return isOverlayPermissionMissing(app.getApplicationContext())
                && (app.getThreadCache().isRunning() || app.getThreadCache().isPending());
    }

    /**
     * KIỂM TRA ỨNG DỤNG CHƯA ĐƯỢC CẤP QUYỀN VẼ GIAO DIỆN OVERLAY (ANDROID 10 TRỞ LÊN)
     *
     * @param context
     * @return true/false
     */
    public static boolean isOverlayPermissionMissing(Context context) {
        // Below API 29 this always returns false, so shouldShowOverlayPrompt never asks on older
        // devices, whatever the permission state.
        return Build.VERSION.SDK_INT >= 29 && !Settings.canDrawOverlays(context);
    }

    /**
     * CHUYỂN THỜI GIAN SANG DẠNG ĐỒNG HỒ
     *
     * @param totalSeconds
     * @return format HH:mm:ss
     */
    public static String formatMillisClock(long totalSeconds) {
        // The argument is treated as milliseconds despite its name. The cast binds before the
        // division, so the value is cast to int, divided by 1000 and passed to formatHms. For
        // example, 125000 gives 125 seconds and "02:05".
        return formatHms((int) totalSeconds / 1000);
    }

    /**
     * KIỂM TRA CHUỖI CÓ GIÁ TRỊ HAY KHÔNG
     *
     * @param value
     * @return true/false
     */
    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    /**
     * KIỂM TRA DANH SÁCH CÓ PHẦN TỬ HAY KHÔNG
     *
     * @param list
     * @return true/false
     */
    public static <T> boolean isNotEmptyList(List<T> list) {
        return !isListEmpty(list);
    }

    /**
     * KIỂM TRA REFERENCE CÒN TỒN TẠI HAY KHÔNG
     *
     * @param reference
     * @return true/false
     */
    public static <T> boolean isReferenceAlive(WeakReference<T> reference) {
        // Returns false when the WeakReference object is null and also once its referent has been
        // garbage-collected.
        return reference != null && reference.get() != null;
    }

    /**
     * MỞ ỨNG DỤNG NẾU ĐÃ CÀI ĐẶT, NẾU CHƯA THÌ MỞ CH PLAY
     *
     * @param activity
     * @param packageName
     */
    public static void openAppOrStore(BaseSlidingFragmentActivity activity, String packageName) {
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
            }
            // NEW_TASK is added to whichever of the two intents was chosen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * MỞ MÀN HÌNH TÌM KIẾM TỔNG HỢP HOẶC MÀN HÌNH TỪKHÓA
     *
     * @param activity
     * @param position
     */
    public static void openSearch(BaseSlidingFragmentActivity activity,int position) {
        if (activity == null) return;
        // Forwards straight to openSearchAll; position ends up in the POSITION extra.
        openSearchAll(activity, position);
    }

    /**
     * MỞ LINK
     *
     * @param app
     * @param activity
     * @param url
     */
    public static void openLink(ApplicationController app,
                                BaseSlidingFragmentActivity activity, String url) {
        // Null app or activity and null or empty url are ignored. Any other URL is handed
        // unchanged to DomainConfig.openLinkDefault.
        if (app == null || activity == null || isBlank(url)) return;
        DomainConfig.openLinkDefault(app, activity, url);
    }

    /**
     * XỬ LÝ SỰ KIỆN KHI USER CLICK VÀO LINK TRÊN WEBVIEW
     */
    public static boolean handleOverrideUrl(
            BaseSlidingFragmentActivity activity,
            WebView view,
            String url) {
        // A true result means this method handled the URL by launching something or loading a
        // fallback. false means the caller should let the WebView handle it, and false is also
        // returned when a launch throws.
        if (activity == null || view == null || isBlank(url)) return false;
        LogHelper.logDebug(TAG, "processOnShouldOverrideUrlLoading url: " + url);
        // These schemes and the two Facebook hosts are given to whatever app is registered for
        // ACTION_VIEW. The prefix checks are case-sensitive, so a URL that only differs in letter
        // case falls through to the final false.
        if (url.startsWith("market://")
                || url.startsWith("vnd:youtube")
                || url.startsWith("tel:")
                || url.startsWith("mailto:")
                || url.startsWith("https://www.facebook.com")
                || url.startsWith("https://m.facebook.com")
                || url.startsWith("sms:")
                || url.startsWith("smsto:")
                || url.startsWith("mms:")
                || url.startsWith("mmsto:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else if (url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // only let web content start browsable activities, never an explicit component
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    view.stopLoading();
                    PackageManager packageManager = activity.getPackageManager();
                    // MATCH_DEFAULT_ONLY limits resolution to activities that accept
                    // CATEGORY_DEFAULT, the same set that startActivity can reach with an implicit
                    // intent.
                    ResolveInfo info = packageManager.resolveActivity(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);

                    if (info != null) {
                        activity.startActivity(intent);
                    } else {
                        // With no matching activity, the page's own fallback URL is loaded in the
                        // same WebView, and the method still reports the URL as handled.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        LogHelper.logVerbose(TAG, "WebView.loadUrl: " + fallbackUrl);
                        // LOAD FALLBACK URL
                        view.loadUrl(fallbackUrl);
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } else if (url.startsWith("mocha://")) {
            try {
                DeepLinkHandler.getInstance().tryOpenLink(activity, url);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * MỞ LINK HỢP LỆ
     *
     * @param mApplication
     * @param activity
     * @param url
     */
    public static boolean processOpenLink(ApplicationController mApplication,
                                          BaseSlidingFragmentActivity activity,
                                          String url) {
        LogHelper.logVerbose(TAG, "processOpenLink: " + url);
        if (mApplication == null || activity == null || activity.isFinishing()
                || isBlank(url)) return false;
        // The URL is trimmed before validation, so surrounding whitespace alone does not make it
        // fail.
        String nUrl = url.trim();
        if (URLUtil.isValidUrl(nUrl)) {
            openLink(mApplication, activity, nUrl);
            return true;
        } else {
            return false;
        }
    }

    /**
     * TÍNH SỐ TIỀN THEO PHẦN TRĂM, LÀM TRÒN XUỐNG HÀNG NGHÌN
     *
     * @param percent
     * @param balance
     * @return amount
     */
    public static int computeAmount(int percent, int balance) {
        // balance is first cut to whole thousands by integer division, then scaled by percent/100
        // and truncated, then multiplied back. For example, percent 10 and balance 25500 give 25,
        // then 2.5, then 2, and finally 2000. The result is always a multiple of 1000 and is
        // rounded toward zero.
        return ((int) (percent / 100.0 * (balance / 1000))) * 1000;
    }

    /**
     * ĐĂNG KÝ BROADCAST RECEIVER
     *
     * @param context
     * @param receiver
     * @param filter
     */
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver,
                                              IntentFilter filter) {
        // On API 26 and later the overload with flags is used and the receiver is registered as
        // exported, so broadcasts from other apps can reach it. Older versions use the overload
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * CHUYỂN ĐỔI THỜI GIAN SANG ĐỊNH DẠNG HHH:mm:ss
     *
     * @param secsIn
     * @return format strig HHH:mm:ss
     */
    public static String formatHms(int secsIn) {
        // Splits seconds into hours, minutes and seconds by integer division. For example, 3725
        // gives 1, 2 and 5.
        int hours = secsIn / 3600,
                remainder = secsIn % 3600,
                minutes = remainder / 60,
                seconds = remainder - minutes * 60;

        StringBuilder stb = new StringBuilder();
        // The hour field and its colon are printed only when hours are positive, so 3725 gives
        // "01:02:05" but 59 gives "00:59". Hours are not capped, so 360000 gives "100:00:00",
        // because twoDigits never truncates.
        if (hours > 0) {
            stb.append(twoDigits(hours));
            stb.append(':');
        }

        stb.append(twoDigits(minutes));
        stb.append(':');
        stb.append(twoDigits(seconds));
        return stb.toString();
    }

    /**
     * CHUYỂN ĐỔI THỜI GIAN THEO FORMAT MULTI LANG
     *
     * @param totalSeconds
     * @return format string
     */
    public static String formatLocalizedDuration(int totalSeconds) {
        // Uses the same split as formatHms, but each part is followed by a localized unit string
        // instead of a colon.
        int hours = totalSeconds / 3600;
        int remainder = totalSeconds % 3600;
        int minutes = remainder / 60;
        int seconds = remainder - minutes * 60;

        StringBuilder durationBuilder = new StringBuilder();

        // Hours and minutes are left out when zero, while seconds always appear. For example, 3605
        // prints the hour part and then the seconds part with no minute part.
        if (hours > 0) {
            durationBuilder.append(twoDigits(hours));
            durationBuilder.append(ApplicationController.getInstance().getString(R.string.hour));
        }

        if (minutes > 0) {
            durationBuilder.append(twoDigits(minutes));
            durationBuilder.append(ApplicationController.getInstance().getString(R.string.minues));
        }

        durationBuilder.append(twoDigits(seconds));
        durationBuilder.append(ApplicationController.getInstance().getString(R.string.second));

        return durationBuilder.toString();
    }

    /**
     * Cài margin (left/top/right/bottom) cho bất kỳ view nào
     */
    public static void setMargins(android.view.View v, int left, int top, int right, int bottom) {
        // A null view, or one whose layout params are not MarginLayoutParams or are not set yet,
        // is left unchanged. The values are raw pixels.
        if (v == null || !(v.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams))
            return;
        android.view.ViewGroup.MarginLayoutParams lp =
                (android.view.ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        // requestLayout is needed because changing the params object alone does not trigger a new
        // layout pass.
        v.requestLayout();
    }

    /**
     * CHUYỂN ĐỔI ĐỊNH DẠNG SỐ THÀNH ĐỊNH DẠNG 1.2k
     *
     * @param value
     * @return format String
     */
    public static String formatCompactNumber(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCompactNumber(Long.MIN_VALUE + 1);
        // Negative values are formatted as their magnitude with a leading minus, so -1500 gives
        // "-1.5k".
        if (value < 0) return "-" + formatCompactNumber(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // Any value of 1000 or more has a floor entry, because 1000 is the smallest key.
        Map.Entry<Long, String> e = SUFFIXES.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only when the leading part is a single digit and the tenths digit is
        // non-zero. A truncated value of 12 prints "1.2k", 10 prints "1k", and 150 prints "15k".
        // Extra digits are truncated, not rounded, so 1999 gives "1.9k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix :
                (truncated / 10) + suffix;
    }

    /**
     * Thêm các giá trị body params để add vào api
     *
     * @param data
     */
    public static void addBodyParams(Map<String, String> data) {
        // A null map is ignored.
        if (data == null) return;

        // A key counts as missing when get returns null, which covers both an absent key and one
        // mapped to null; existing values, even empty strings, are kept. Any exception during the
        // puts, such as UnsupportedOperationException from an unmodifiable map, is printed and
        // swallowed, so the keys after the failing one are not added.
        try {
            if (data.get("clientType") == null) {
                LogHelper.logVerbose(TAG, "body không có clientType nên bổ sung clientType: Android");
                data.put("clientType", "Android");
            } else {
                LogHelper.logVerbose(TAG, "body đã có clientType");
            }

            if (data.get("revision") == null) {
                LogHelper.logVerbose(TAG, "body không có revision nên bổ sung revision: " + AppConstants.PARAM_REVISION);
                data.put("revision", AppConstants.PARAM_REVISION);
            } else {
                LogHelper.logVerbose(TAG, "body đã có revision");
            }

            if (data.get("Platform") == null) {
                LogHelper.logVerbose(TAG, "body không có Platform nên bổ sung Platform: Mocha");
                data.put("Platform", "Mocha");
            } else {
                LogHelper.logVerbose(TAG, "body đã có Platform");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CHUYỂN ĐỔI THỜI GIAN SANG ĐỊNH DẠNG 00
     *
     * @param i
     * @return format string
     */
    public static String twoDigits(int i) {
        // The pattern forces at least two digits but does not limit how many: 5 gives "05", 42
        // gives "42" and 123 gives "123". A new DecimalFormat is built on each call, so no
        // instance is shared between threads.
        DecimalFormat df = new DecimalFormat("#00");
        return df.format(i);
    }

    /**
     * THÊM HEADER, BODY PARAMS CHO API
     *
     * @param request
     */
    public static void appendRequestParams(Request<?> request) {
        // Only TextRequest and GsonRequest are inspected. For any other Request both maps stay
        // null and the two helpers return at once. The helpers change the maps returned by
        // getParams and getHeaders in place; nothing is set back on the request.
        Map<String, String> body = null;
        Map<String, String> headers = null;
        try {
            if (request instanceof TextRequest) {
                body = ((TextRequest) request).getParams();
                headers = ((TextRequest) request).getHeaders();
            } else if (request instanceof GsonRequest) {
                body = ((GsonRequest<?>) request).getParams();
                headers = ((GsonRequest<?>) request).getHeaders();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            addBodyParams(body);
            addHeaders(headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs or updates the security provider through Google Play Services
     *
     * @param activity
     */
    public static void installSecurityProvider(BaseSlidingFragmentActivity activity,
                                               ApplicationController app) {
        try {
            // installIfNeeded runs synchronously on the calling thread and updates the platform
            // security provider through Google Play services.
            ProviderInstaller.installIfNeeded(app);
        } catch (GooglePlayServicesRepairableException e) {
            // A repairable failure builds Play services' error dialog for the reported status code
            // with request code 0. A device without Play services only logs a message.
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), activity, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            LogHelper.logInfo("SecurityException", "Google Play Services not available.");
        }
    }

    /**
     * Thêm các giá trị header params để add vào api
     *
     * @param headers
     */
    public static void addHeaders(Map<String, String> headers) {
        // A null map is ignored. Each header below is filled only when absent or mapped to null,
        // and only with a non-blank value. A missing stored IP, country code or Android ID
        // therefore leaves that header out rather than sending it empty.
        if (headers == null) return;
        try {
            // CHÈN VÀO THAM SỐ, NẾU TRONG HEADER ĐÃ CÓ THÌ THÔI
            // TRƯỜNG HỢP KHÁC ĐƯỢC THÊM VÀO
            if (headers.get("Media-IP") == null) {
                String ipAddress = PrefManager.getInstance().getValue("PREF_CLIENT_IP", String.class);
                LogHelper.logVerbose(TAG, "header không có Media-IP nên bổ sung ipAddress: " + ipAddress);
                if (isNotBlank(ipAddress)) {
                    headers.put("Media-IP", ipAddress);
                }
            } else {
                LogHelper.logVerbose(TAG, "header đã có Media-IP");
            }

            // CHÈN VÀO THAM SỐ, NẾU TRONG HEADER ĐÃ CÓ THÌ THÔI
            // TRƯỜNG HỢP KHÁC ĐƯỢC THÊM VÀO
            if (headers.get("Media-CC") == null) {
                String countryCode = PrefManager.getInstance().getValue("PREF_CLIENT_COUNTRY_CODE", String.class);
                LogHelper.logVerbose(TAG, "header không có Media-CC nên bổ sung countryCode: " + countryCode);
                if (isNotBlank(countryCode)) {
                    headers.put("Media-CC", countryCode);
                }
            } else {
                LogHelper.logVerbose(TAG, "header đã có Media-CC");
            }

            // BỔ SUNG UUID NẾU CHƯA CÓ
            if (headers.get("uuid") == null) {
                // This uuid is the device's Android ID, not the PREF_UUID_CONFIG value that
                // appendUuidParams puts into URLs.
                String uuid = getAndroidId();
                LogHelper.logVerbose(TAG, "header không có uuid nên bổ sung uuid: " + uuid);
                if (isNotBlank(uuid)) {
                    headers.put("uuid", uuid);
                }
            } else {
                LogHelper.logVerbose(TAG, "header đã có uuid");
            }

            // APPNAME is the only header added without a blank check.
            if (headers.get("APPNAME") == null) {
                headers.put("APPNAME", AppNameConfig.APP_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HIỂN THỊ ADS ĐỊNH CLICK MAIN TAB CHO DATA SAU
     *
     * @param application
     * @param activity
     * @param url
     */
    public static void showAdsMainTab(ApplicationController application,
                                      BaseSlidingFragmentActivity activity, String url,
                                      String numberFashasAds) {
        // Null application or activity does nothing.
        if (application == null || activity == null) return;
        // The ad shows at most once a day: when TimeUtils.isToday accepts the stored display
        // timestamp, the method stops before touching any other state.
        if (TimeUtils.isToday(PrefManager.getInstance().getValue("PREF_HISTORY_SHOW_ADS_MAIN_TAB",
                Long.class))) return;
        PrefManager.getInstance().remove("PREF_INDEX_SHOW_ADS_MAIN_TAB");
        application.setForeground(false);
        if (application.isForeground()) return;
        String index = PrefManager.getInstance().getValue("PREF_INDEX_SHOW_ADS_MAIN_TAB",
                    String.class);
        if (!AppUtils.isBlank(index)) return;
        // The configured list is stored in preferences and read back for the generic type
        // ArrayList<AdsMainTab> through a Gson TypeToken.
        ArrayList<AdsMainTab> listConfig = PrefManager.getInstance().getObject(
                "PREF_LIST_ADS_MAIN_TAB",
                new TypeToken<ArrayList<AdsMainTab>>() {
                }.getType());
        if (isNotEmptyList(listConfig)) {
            AdsMainTab adsMainTab = null;
            for (AdsMainTab item : listConfig) {
                // The first enabled, non-null entry whose tab equals url is chosen, so url must
                // not be null. For the "wap" tab the entry's number must also equal
                // numberFashasAds, so a blank numberFashasAds never matches a wap entry.
                if (item != null
                        && item.isEnabled()
                        && url.equals(item.getTab())) {
                    // với tab wap cần khớp thêm số thứ tự ads
                    if ("wap".equalsIgnoreCase(url)) {
                        if (isNotBlank(numberFashasAds) && numberFashasAds.equals(item.getNumber())) {
                            adsMainTab = item;
                            break;
                        }
                    } else {
                        adsMainTab = item;
                        break;
                    }
                }
            }
            // On a match, the current time is saved so the daily check above blocks further ads.
            // The tab is then appended to the stored index string with a "|" separator, and
            // ReportApi.confirmShare is called with the chosen entry.
            if (adsMainTab != null) {
                application.setForeground(true);
                // ghi lại thời gian hiển thị ads
                PrefManager.getInstance().putValue("PREF_HISTORY_SHOW_ADS_MAIN_TAB",
                                System.currentTimeMillis());
                // lưu lại những index mà kh hiển thị nữa
                PrefManager.getInstance().putValue("PREF_INDEX_SHOW_ADS_MAIN_TAB",
                                index + url + "|");
                ReportApi.confirmShare(application, activity, adsMainTab, url);
            }
        }
    }

    /**
     * THÊM UUID CONFIG VÀO URL
     *
     * @param url
     * @return
     */
    private static String appendUuidParams(String url) {
        // Blank input is returned as it is.
        if (isBlank(url))
            return url;

        // A blank config uuid skips only the uuid parameter; the two user-based parameters below
        // are still considered.
        final String uuid = getUuidConfig();
        if (isNotBlank(uuid)) {
            try {
                if (!url.contains("uuid=")) {
                    if (url.contains("?")) {
                        url += "&uuid=" + Uri.encode(uuid);
                    } else {
                        url += "?uuid=" + Uri.encode(uuid);
                    }
                }
            } catch (Exception e) {
            }
        }
        // mcuid carries PinHasher's hash of the current account's user id, URL-encoded with the
        // same Uri.encode that stripUuidParams relies on to find it again.
        final String cuid = PinHasher.hash(ApplicationController.getInstance().getAccountManager().getUserId());
        if (isNotBlank(cuid)) {
            try {
                if (!url.contains("mcuid=")) {
                    if (url.contains("?")) {
                        url += "&mcuid=" + Uri.encode(cuid);
                    } else {
                        url += "?mcuid=" + Uri.encode(cuid);
                    }
                }
            } catch (Exception e) {
            }
        }
        // mcapp=mocha is added under the same condition as mcuid, a non-blank hash of the user id,
        // so both are present or both are absent.
        if (isNotBlank(PinHasher.hash(ApplicationController.getInstance().getAccountManager().getUserId()))) {
            try {
                if (!url.contains("mcapp=")) {
                    if (url.contains("?")) {
                        url += "&" + "mcapp=" + "mocha";
                    } else {
                        url += "?" + "mcapp=" + "mocha";
                    }
                }
            } catch (Exception e) {
            }
        }
        return url;
    }

    /**
     * BỎ DẤU TIẾNG VIỆT
     *
     * @param str
     * @return khong dau
     */
    public static String removeVietnameseTones(String str) {
        // str must not be null, because toCharArray is called directly. Each listed character code
        // is mapped one-for-one to an unaccented ASCII letter, and every other character is copied
        // unchanged. The result therefore always has the same length as the input.
        char[] arrChar = str.toCharArray();
        char[] result = new char[arrChar.length];
        for (int i = 0; i < arrChar.length; i++) {
            switch (arrChar[i]) {
                case 224:
                case 225:
                case 226:
                case 227:
                case 259:
                case 462:
                case 515:
                case 7841:
                case 7843:
                case 7845:
                case 7847:
                case 7849:
                case 7851:
                case 7853:
                case 7855:
                case 7857:
                case 7859:
                case 7861:
                case 7863:
                    result[i] = 'a';
                    break;
                case 232:
                case 233:
                case 234:
                case 519:
                case 7865:
                case 7867:
                case 7869:
                case 7871:
                case 7873:
                case 7875:
                case 7877:
                case 7879:
                    result[i] = 'e';
                    break;
                case 200:
                case 201:
                case 202:
                case 518:
                case 7864:
                case 7866:
                case 7868:
                case 7870:
                case 7872:
                case 7874:
                case 7876:
                case 7878:
                    result[i] = 'E';
                    break;
                case 204:
                case 205:
                case 296:
                case 7880:
                case 7882:
                    result[i] = 'I';
                    break;
                case 236:
                case 237:
                case 297:
                case 7881:
                case 7883:
                    result[i] = 'i';
                    break;
                case 242:
                case 243:
                case 244:
                case 245:
                case 417:
                case 527:
                case 7885:
                case 7887:
                case 7889:
                case 7891:
                case 7893:
                case 7895:
                case 7897:
                case 7899:
                case 7901:
                case 7903:
                case 7905:
                case 7907:
                    result[i] = 'o';
                    break;
                case 210:
                case 211:
                case 212:
                case 213:
                case 416:
                case 526:
                case 7884:
                case 7886:
                case 7888:
                case 7890:
                case 7892:
                case 7894:
                case 7896:
                case 7898:
                case 7900:
                case 7902:
                case 7904:
                case 7906:
                    result[i] = 'O';
                    break;
                case 249:
                case 250:
                case 361:
                case 432:
                case 7909:
                case 7911:
                case 7913:
                case 7915:
                case 7917:
                case 7919:
                case 7921:
                    result[i] = 'u';
                    break;
                case 217:
                case 218:
                case 360:
                case 431:
                case 7908:
                case 7910:
                case 7912:
                case 7914:
                case 7916:
                case 7918:
                case 7920:
                    result[i] = 'U';
                    break;
                case 192:
                case 193:
                case 194:
                case 195:
                case 258:
                case 461:
                case 514:
                case 7840:
                case 7842:
                case 7844:
                case 7846:
                case 7848:
                case 7850:
                case 7852:
                case 7854:
                case 7856:
                case 7858:
                case 7860:
                case 7862:
                    result[i] = 'A';
                    break;
                case 221:
                case 7922:
                case 7924:
                case 7926:
                case 7928:
                    result[i] = 'Y';
                    break;
                case 253:
                case 7923:
                case 7925:
                case 7927:
                case 7929:
                    result[i] = 'y';
                    break;
                case 137:
                case 208:
                case 272:
                    result[i] = 'D';
                    break;
                case 273:
                    result[i] = 'd';
                    break;
                default:
                    result[i] = arrChar[i];
                    break;
            }
        }
        return new String(result);
    }

    /**
     * CHUYỂN DIMEN RESOURCE SANG PIXEL THEO densityDpi
     *
     * @param resDimen
     * @return int pixcels
     */
    public static int resDimenToPx(int resDimen, Resources resources) {
        // getDimension already returns pixels. Dividing by density converts back to dp, and the
        // int cast truncates any fraction.
        DisplayMetrics displaymetrics = resources.getDisplayMetrics();
        int pixels = (int) (resources.getDimension(resDimen) / displaymetrics.density);
        int densityDpi = displaymetrics.densityDpi;
        // The whole-dp value is scaled by densityDpi/160 and rounded. At density 2.0 (densityDpi
        // 320), a 33 px dimension gives 16 dp and then 32 px, so fractional dp are lost.
        return Math.round(((float) (pixels * densityDpi) / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int dpToPxWithResources(int dp, Resources resources) {
        float density = resources.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5, then 5.0, then 5.
        return (int) ((dp) * density + 0.5f);
    }

    public static int dpToPx(float dp) {
        DisplayMetrics displaymetrics = ApplicationController.getInstance().
                getResources().getDisplayMetrics();
        // Uses densityDpi/160 rather than the density field and rounds with Math.round. 1.5 dp at
        // densityDpi 480 gives 4.5, which rounds to 5. Resources come from the application
        // singleton, so no context is needed.
        return Math.round(dp * displaymetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void setupPieChart(
            Context context,
            SavingStatisticsModel.Statistics statistics,
            PieChart pieChart,
            boolean addTextCenter) {
        // Null arguments leave the chart untouched.
        if (context == null || statistics == null || pieChart == null) {
            return;
        }

        pieChart.setUsePercentValues(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawEntryLabels(false);

        // The hole radius is a percentage of the chart radius. With slices not drawn under the
        // hole, only the outer ring of each slice is visible.
        pieChart.setHoleRadius(70f);
        // Không cho click vào hiệu ứng
        pieChart.setHighlightPerTapEnabled(false);
        // Không cho xoay vòng
        pieChart.setRotationEnabled(false);
        pieChart.setTransparentCircleRadius(30f);
        pieChart.setTransparentCircleColor(Color.GRAY);
        pieChart.setDrawSlicesUnderHole(false);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        // The legend is configured but then disabled, so no legend is drawn.
        l.setEnabled(false);

        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // When total is zero or negative, no entries are added. The chart gets an empty data set
        // and draws no slices, and the center-text state from any earlier call stays as it was.
        if (statistics.getTotal() > 0) {
            if (addTextCenter) {
                pieChart.setDrawCenterText(true);
            } else {
                pieChart.setDrawCenterText(false);
            }

            if (addTextCenter && !TextUtils.isEmpty(statistics.getTotalText())) {
                SpannableString s = new SpannableString(statistics.getTotalText());
                s.setSpan(new RelativeSizeSpan(1.0f), 0, s.length(), 0);
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
                s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.bg_mocha)),
                        0, s.length(), 0);
                pieChart.setCenterText(s);
            }
            // Each positive category adds one entry and one color in the same order, keeping the
            // two lists index-aligned for setColors. A category with zero saving gets no slice.
            if (statistics.getCallOutSavingInt() > 0) {
                entries.add(new PieEntry(statistics.getCallOutSavingInt(), ""));
                colors.add(Color.rgb(102, 51, 204));
            }
            if (statistics.getSmsOutSavingInt() > 0) {
                entries.add(new PieEntry(statistics.getSmsOutSavingInt(), ""));
                colors.add(Color.rgb(255, 102, 51));
            }
            if (statistics.getOtherSavingInt() > 0) {
                entries.add(new PieEntry(statistics.getOtherSavingInt(), ""));
                colors.add(Color.rgb(117, 214, 113));
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);
        data.setHighlightEnabled(false);

        // setData replaces any earlier data. Clearing highlights and invalidating make the chart
        // redraw from the new data set.
        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);

        pieChart.invalidate();

        // dung lai gia tri moi vao thi hinh moi dc chay
        if (statistics.shouldAnimate()) {
            // The flag is cleared before animating, so a given statistics object animates only on
            // its first setup and later redraws of it are static.
            statistics.setAnimate(false);
            pieChart.animateXY(1400, 1400);
        }
    }

    public static void setFileIcon(String fileName, ImageView viewIcon) {
        // The returned extension is matched exactly against lowercase literals. Anything else,
        // including an empty extension, gets the generic icon.
        String ext = FileUtils.getFileExtension(fileName);
        switch (ext) {
            case "doc":
            case "docx":
                viewIcon.setImageResource(R.drawable.ic_v5_file_doc);
                break;
            case "rar":
                viewIcon.setImageResource(R.drawable.ic_v5_file_rar);
                break;
            case "zip":
                viewIcon.setImageResource(R.drawable.ic_v5_file_zip);
                break;
            case "ppt":
            case "pptx":
                viewIcon.setImageResource(R.drawable.ic_v5_file_ppt);
                break;
            case "xls":
            case "xlsx":
                viewIcon.setImageResource(R.drawable.ic_v5_file_xls);
                break;
            case "mp3":
            case "wav":
                viewIcon.setImageResource(R.drawable.ic_v5_file_music);
                break;
            case "mp4":
                viewIcon.setImageResource(R.drawable.ic_v5_file_video);
                break;
            case "pdf":
                viewIcon.setImageResource(R.drawable.ic_v5_file_pdf);
                break;
            case "xml":
                viewIcon.setImageResource(R.drawable.ic_v5_file_xml);
                break;
            case "txt":
                viewIcon.setImageResource(R.drawable.ic_v5_file_text);
                break;
            default:
                viewIcon.setImageResource(R.drawable.ic_v5_file_other);
        }
    }

    // TRẢ VỀ TRUE NẾU CẢ HAI ĐỐI TƯỢNG NULL
    // TRẢ VỀ TRUE NẾU CẢ HAI ĐỐI TƯỢNG CÙNG THAM CHIẾU
    // TRẢ VỀ TRUE NẾU HAI ĐỐI TƯỢNG EQUALS
    // TRẢ VỀ FALSE NẾU MỘT TRONG HAI ĐỐI TƯỢNG NULL
    public static boolean isEqualSafe(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * take out phone body (without the 84 prefix)
     *
     * @param phone with other param
     * @return phone
     */
    public static String getPhoneBody(String phone) {
        // Normalizes first so the number starts with "84", then drops those two characters. For
        // example, "0912345678" becomes "84912345678" and then "912345678". Input shorter than
        // three characters normalizes to "", so the result is "".
        String phoneTmp = normalizePhoneNumber(phone);
        if (phoneTmp.length() < 3) return "";
        else return phoneTmp.substring(2);
    }

    /**
     * RÚT GỌN 0084, 084, 010..., 849..., 7... THÀNH 84***
     *
     * @param phone
     * @return phone
     */
    public static String normalizePhoneNumber(String phone) {
        // Null, empty and one- or two-character inputs return "" at once.
        if (phone == null
                || "".equals(phone)
                || phone.length() < 3) return "";

        // The loop rewrites the prefix until the number starts with "84". "084..." loses its
        // leading zero, any other "0..." has the zero replaced by "84", and a number with neither
        // prefix gets "84" prepended. Each pass produces a string starting with "84" or
        // "84"-after-one-more-step, so the loop ends. Examples: "0912345678" becomes
        // "84912345678", "0849123" becomes "849123", and "912345678" becomes "84912345678".
        while (true) {
            if (phone.length() <= 0) {
                break;
            } else if (phone.startsWith("084")) {
                phone = phone.substring(1);

            } else if (phone.startsWith("0")) {
                phone = "84" + phone.substring(1);

            } else if (phone.startsWith("84")) {
                break;
            } else {
                phone = "84" + phone;
            }
        }
        // trim can only remove trailing whitespace here, because the string always starts with
        // "84".
        return phone.trim();
    }

    /**
     * CHUẨN HÓA URL VÀ THÊM UUID CỦA CONFIG
     */
    public static String normalizeUrl(String url) {
        if (isNotBlank(url)) {
            if (url.startsWith("Http://")) {
                url = url.replaceFirst("Http://", "http://");
            } else if (url.startsWith("Https://")) {
                url = url.replaceFirst("Https://", "https://");
            } else if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            // render url thành luôn có param uuid
            return appendUuidParams(url);
        } else {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        // Returns -1 when the package lookup fails.
        int verCode = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                // versionCode is the older int field. On API 28 and later the long version code
                // may also hold a major part that this value leaves out.
                verCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * CREATE NOTIFICATION CHANNEL
     */
    public static String createNotificationChannel(Context context) {
        // Before Android 8.0 no channel is created and "" is returned, so callers must accept an
        // empty id.
        String channelId = "";
        // KHAI BAO SU DUNG NOTIFICATION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id comes from the application singleton with a fixed argument, so every call
            // targets the same channel.
            channelId = ApplicationController.getInstance().getNotificationChannelName(2147483646);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(channelId) != null) {
                // channel existed => delete and recreate
                notificationManager.deleteNotificationChannel(channelId);
            }

            // Low importance means notifications on this channel make no sound. The channel is
            // deleted before it is created, so the light color and lock-screen settings built here
            // replace those of any existing channel with this id. Re-creating an existing channel
            // would otherwise change little more than its name.
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            // set show light edge screen when receive notification
            mChannel.setLightColor(Color.WHITE);
            // set display notification or not on locked screen
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.deleteNotificationChannel(channelId);
            notificationManager.createNotificationChannel(mChannel);
        }
        return channelId;
    }

    public static int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 every PendingIntent must state its mutability, and this variant
            // makes it immutable. Earlier versions instead cancel any matching PendingIntent and
            // create a new one.
            return PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntent.FLAG_CANCEL_CURRENT;
        }
    }

    public static int getPendingIntentFlagsLegacy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Mutable variant for Android 12 and later, for PendingIntents whose intent must be
            // filled in when sent. Earlier versions update the extras of an existing matching
            // PendingIntent.
            return PendingIntent.FLAG_MUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    public static int getCallIconRes(int mode, int detailAction) {
        // 3: cuộc gọi nhỡ / không nghe máy
        if (detailAction == 3) {
            // The failure check comes before the mode check, so a failed outgoing call still shows
            // the failure icon. Any mode other than 1 shows the incoming icon.
            return R.drawable.ic_call_fail;
        }
        // 1: cuộc gọi đi
        return mode == 1 ? R.drawable.ic_call_out : R.drawable.ic_call_in;
    }

    /**
     * REMOVE UUID CONFIG
     */
    public static String stripUuidParams(String url) {
        // Blank input returns "", not the input itself.
        if (isBlank(url)) return "";

        final String uuid = getUuidConfig();
        if (isNotBlank(uuid)) {
            try {
                String uudiChild = "uuid=" + Uri.encode(uuid);
                if (url.contains(uudiChild)) {
                    String child = "?" + uudiChild;
                    if (url.endsWith(child)) {
                        url = url.replace(child, "");
                    }
                    child = "&" + uudiChild;
                    if (url.endsWith(child)) {
                        url = url.replace(child, "");
                    }
                    child = "?" + uudiChild + "&";
                    if (url.contains(child)) {
                        url = url.replace(child, "?");
                    }
                    child = "&" + uudiChild + "&";
                    if (url.contains(child)) {
                        url = url.replace(child, "&");
                    }
                }
            } catch (Exception e) {
            }
        }

        // The hash is recomputed from the current user id, so only an mcuid value appended for the
        // same account is removed.
        final String cuid = PinHasher.hash(ApplicationController.getInstance().getAccountManager().getUserId());
        if (isNotBlank(cuid)) {
            try {
                String uudiChild = "mcuid=" + Uri.encode(cuid);
                if (url.contains(uudiChild)) {
                    String child = "?" + uudiChild;
                    if (url.endsWith(child)) {
                        url = url.replace(child, "");
                    }
                    child = "&" + uudiChild;
                    if (url.endsWith(child)) {
                        url = url.replace(child, "");
                    }
                    child = "?" + uudiChild + "&";
                    if (url.contains(child)) {
                        url = url.replace(child, "?");
                    }
                    child = "&" + uudiChild + "&";
                    if (url.contains(child)) {
                        url = url.replace(child, "&");
                    }
                }
            } catch (Exception e) {
            }
        }

        try {
            // mcapp=mocha is removed using the same four placements, with no condition on the user
            // id.
            if (url.contains("mcapp=mocha")) {
                String child = "?" + "mcapp=mocha";
                if (url.endsWith(child)) {
                    url = url.replace(child, "");
                }
                child = "&" + "mcapp=mocha";
                if (url.endsWith(child)) {
                    url = url.replace(child, "");
                }
                child = "?" + "mcapp=mocha" + "&";
                if (url.contains(child)) {
                    url = url.replace(child, "?");
                }
                child = "&" + "mcapp=mocha" + "&";
                if (url.contains(child)) {
                    url = url.replace(child, "&");
                }
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * CHUYỂN ĐỔI GIÁ TRỊ SANG PHẦN TRĂM
     *
     * @param value
     * @param total
     * @return percent
     */
    public static int computePercent(long value, long total) {
        // Both inputs are scaled down to thousands with truncation before dividing, so 2500 of
        // 10000 becomes 2 of 10 and returns 20, not 25. The final cast truncates the percentage
        // toward zero.
        value = (int) (value / 1000);
        total = (int) (total / 1000);
        double percent = (double) value / (double) total * 100;
        return (int) ((Double) percent).doubleValue();
    }

    // SCALE BITMAP TO NEW WIDTH AND HEIGHT (STRETCHED/COMPRESSED)
    public static Bitmap scaleBitmap(Bitmap src, int newWidth, int newHeight) {
        int outWidth = src.getWidth();
        int outHeight = src.getHeight();
        // Each axis is scaled independently, so the aspect ratio is not kept: 200x100 scaled to
        // 100x100 uses 0.5 horizontally and 1.0 vertically.
        float scaleX = (float) newWidth / outWidth;
        float scaleY = (float) newHeight / outHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Filtering is off, so scaled pixels are not smoothed. createBitmap may return the source
        // object itself when the matrix is the identity.
        return Bitmap.createBitmap(src, 0, 0, outWidth, outHeight, matrix, false);
    }

    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        // The result is drawn into a new ARGB_8888 bitmap of the same size, and the input bitmap
        // is left unchanged.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = radius;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        // This rounded rectangle serves only as an alpha mask; its color never shows in the
        // result.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the mask is opaque, so the corners outside the
        // rounded rectangle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Any mode other than 2 or 3, including 1, gets the plain call title.
     */
    public static String getCallStateTitle(Resources res, int mode) {
        // 2: callout, 3: video call
        if (mode == 2) {
            return res.getString(R.string.title_mocha_callout);
        } else if (mode == 3) {
            return res.getString(R.string.call_state_mocha_video);
        } else {
            return res.getString(R.string.call_state_mocha);
        }
    }

    /**
     * A base text is chosen from the direction and the mode, then detailAction 3 to 6 may replace
     * it; other detailAction values keep the mode text. A null direction is treated as incoming,
     * because only send takes the first branch.
     */
    public static String getCallStateText(Resources res, MessageEnums.MessageDirection direction, int mode, int detailAction) {
        String callState;
        if (direction == MessageEnums.MessageDirection.send) {
            if (mode == 2) {
                callState = res.getString(R.string.caller_call_out_state_call);  // callout
            } else if (mode == 3) {
                callState = res.getString(R.string.caller_call_video_state_call);  // video call
            } else {
                callState = res.getString(R.string.caller_call_state_call);
            }

            if (detailAction == 3) {  // không nghe máy
                callState = res.getString(R.string.caller_call_state_miss);
            } else if (detailAction == 5) {  // bận
                callState = res.getString(R.string.caller_call_state_busy);
            } else if (detailAction == 4) {  // hủy cuộc gọi
                callState = res.getString(R.string.caller_call_state_cancelled);
            } else if (detailAction == 6) {  // từ chối
                // A rejected outgoing callout (mode 2) is shown as a failure rather than a
                // rejection.
                callState = res.getString(mode == 2 ? R.string.caller_call_state_fail : R.string.caller_call_state_reject);
            }
        } else {
            if (mode == 2) {
                callState = res.getString(R.string.callee_call_state_call);  // callout
            } else if (mode == 3) {
                callState = res.getString(R.string.callee_call_video_state_call);  // video call
            } else {
                callState = res.getString(R.string.callee_call_state_call);
            }

            if (detailAction == 3) {  // không nghe máy
                callState = res.getString(R.string.callee_call_state_miss);
            } else if (detailAction == 5) {  // bận
                callState = res.getString(R.string.call_state_busy);
            } else if (detailAction == 4) {  // cuộc gọi nhỡ
                callState = res.getString(R.string.call_state_miss_call);
            } else if (detailAction == 6) {  // từ chối
                callState = res.getString(R.string.callee_call_state_reject);
            }
        }
        return callState;
    }

    /**
     * Same computation as formatCompactNumber for non-negative counts, for example 2500 gives
     * "2.5k". Negative counts, including Long.MIN_VALUE, are handed to formatCompactNumber.
     */
    public static String formatShortCount(long count) {
        if (count == Long.MIN_VALUE) return formatCompactNumber(Long.MIN_VALUE + 1);
        if (count < 0) return "-" + formatCompactNumber(-count);
        if (count < 1000) return Long.toString(count);
        Map.Entry<Long, String> e = SUFFIXES.floorEntry(count);
        Long divideBy = e.getKey();
        String suffix = e.getValue();
        long truncated = count / (divideBy / 10);
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /** A number for display, e.g. for a tag or contact without a name. */
    public static String formatPhoneNumber(String msisdn) {
        return ContactManager.getInstance().getPrettyNumber(msisdn);
    }

    /**
     * Alias of isNotEmptyList, with the same handling of null.
     */
    public static <T> boolean isNotEmpty(List<T> list) {
        return isNotEmptyList(list);
    }

    /**
     * Alias of isReferenceAlive, so a cleared referent also gives false.
     */
    public static <T> boolean hasReference(WeakReference<T> reference) {
        return isReferenceAlive(reference);
    }

    /**
     * Alias of openLink, with the same null and blank checks.
     */
    public static void openUrl(ApplicationController app, BaseSlidingFragmentActivity activity, String url) {
        openLink(app, activity, url);
    }

    /**
     * Alias of getCallStateTitle.
     */
    public static String getCallStatusText(Resources res, int mode) {
        return getCallStateTitle(res, mode);
    }

    /**
     * Alias of getCallIconRes, so detailAction 3 still takes priority over mode.
     */
    public static int getCallStatusIcon(int mode, int detailAction) {
        return getCallIconRes(mode, detailAction);
    }

    /**
     * Alias of formatHms, so hours appear only when they are positive.
     */
    public static String formatDuration(int seconds) {
        return formatHms(seconds);
    }

    public static void openDeepLink(BaseSlidingFragmentActivity activity, String link) {
        DeepLinkHandler.getInstance().tryOpenLink(activity, link);
    }
}
