/*
 * Holds the server addresses the app talks to and builds request URLs and web-view intents from
 * them. The single instance made by getInstance reads each domain from shared preferences in its
 * constructor. When a preference is absent it falls back to hard-coded defaults that getDomainFor
 * picks using the account's VIP flag, and most getters re-read preferences when their field is
 * empty. updateDomainsFromSubscription parses a server JSON reply and passes it to the setters,
 * which update both the field and its preference. API paths come from Firebase Remote Config; they
 * are loaded into urlMap on the first lookup and joined to a domain by getFileUrl and getImageUrl.
 */
package app.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.WebViewNewActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.chat.room.SecurityUtils;
import app.xmpp.XmppManager;
import app.util3.AppUtils;
import app.util3.LogHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainConfig {
    private static final String TAG = "DomainConfig";

    /**
     * Used only to reach the application object in updateDomainsFromSubscription; the singleton
     * keeps whatever context the first getInstance call passed.
     */
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * One editor is shared by all setters; each apply writes that setter's change, and any other
     * edit pending on the same editor, to the preferences asynchronously.
     */
    private final SharedPreferences.Editor editor;
    /**
     * Assigned in loadUrlMap, so it stays null until the first map load.
     */
    private FirebaseRemoteConfig configManager;

    // Mocha domain
    private String fileDomain;
    private String messageDomain;
    private String onMediaDomain;
    private String imageDomain;
    private String otpDomain;
    /**
     * The V1 domains and the function domains below keep their scheme both in the field and in
     * preferences, so nothing is prefixed when they are read or set.
     */
    private String fileDomainV1;
    private String imageDomainV1;
    private String onMediaDomainV1;

    // function domain
    private String mcVideoDomain; // watchvideo
    private String kmusicDomain; // kmusic
    private String kmusicSearchDomain; //kmusicSearch (Tìm kiếm bài hát)
    private String kmoviesDomain; // kmovies
    private String netnewsDomain; // netnews
    private String tiinDomain; // tiin

    // Keeng domain
    private String keengServiceDomain;
    private String keengMediaDomain;
    private String keengImageDomain;

    /**
     * Maps UrlKey constant names to API paths taken from Remote Config; it stays empty until
     * getMappedUrl first needs it, and loadUrlMap then replaces it with a new map.
     */
    private HashMap<String, String> urlMap = new HashMap<>();
    private static DomainConfig instance;

    /**
     * prefs must be assigned before initDomains and initKeengDomains run, since both read every
     * value from it; after this constructor all domain fields hold either a stored or a default
     * value.
     */
    private DomainConfig(Context context) {
        this.context = context;
        prefs = ApplicationController.getInstance().getPreferences();
        // the thread is created but never started; the url map is loaded lazily in getMappedUrl
        new Thread(this::loadUrlMap);
        editor = prefs.edit();
        initDomains();  //  mocha domain
        initKeengDomains(); // keeng domain
    }

    /**
     * Opens the in-app web view with the full-screen, confirm-on-back and payment flags. It does
     * nothing when the application or activity is null or the activity is finishing, and shows the
     * generic error toast for a null or empty URL.
     */
    public static void showWebView(ApplicationController appContext, BaseSlidingFragmentActivity activity, String url) {
        if (appContext == null || activity == null || activity.isFinishing()) return;
        if (TextUtils.isEmpty(url)) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }
        Intent intent = new Intent(appContext, WebViewNewActivity.class);
        intent.putExtra("data", url);
        intent.putExtra("webview_fullscreen", true);
        intent.putExtra("webview_confirm_back", true);
        intent.putExtra("webview_payment", true);
        activity.startIntent(intent, true);
    }

    /**
     * Passes the URL to AppUtils.openWebView with every optional argument set to an empty string.
     */
    public static void openLinkDefaultAlt(ApplicationController app, BaseSlidingFragmentActivity activity, String url) {
        AppUtils.openWebView(app, activity, url, "", "", "", "", "", "");

    }

    /**
     * Same delegation as openLinkDefaultAlt, with every optional argument empty.
     */
    public static void openLinkDefault(ApplicationController app, BaseSlidingFragmentActivity activity, String url) {
        AppUtils.openWebView(app, activity, url, "", "", "", "", "", "");

    }

    /**
     * Starts the web view in sponsor mode, passing the sponsor id, timeout and amount as extras.
     * An empty URL or sponsor id, or a timeout or amount of zero or less, shows the generic error
     * toast instead; for example, timeout 30 with amount 0 is rejected.
     */
    public static void showSponsorWebView(ApplicationController appContext, BaseSlidingFragmentActivity activity, String url, String sponsorId, int timeout, int amount) {
        if (appContext == null || activity == null || activity.isFinishing()) return;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sponsorId) || timeout <= 0 || amount <= 0) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }
        Intent intent = new Intent(appContext, WebViewNewActivity.class);
        intent.putExtra("data", url);
        intent.putExtra("webview_sponsor", true);
        intent.putExtra("sponsor_id", sponsorId);
        intent.putExtra("sponsor_time_out", timeout);
        intent.putExtra("sponsor_amount", amount);
        activity.startIntent(intent, true);
    }

    //-------------------------------------------------------------MOCHA_DOMAIN--------------------------------------------------------------------------------------------

    // mocha domain
    private void initDomains() {
        // Stays false, and so selects the non-VIP defaults, when the application or its account
        // manager is not yet available.
        boolean isVip = false;
        if (ApplicationController.getInstance() != null && ApplicationController.getInstance().getAccountManager() != null) {
            isVip = ApplicationController.getInstance().getAccountManager().isVip();
        }

        fileDomain = "http://" + prefs.getString("pref_domain_file", "api.service.example:80");
        onMediaDomain = "http://" + prefs.getString("pref_domain_on_media", "api.service.example:80");
        imageDomain = "http://" + prefs.getString("pref_domain_image", "api.service.example:80");
        // The message domain is read without adding a scheme.
        messageDomain = prefs.getString("pref_domain_message", "msg.service.example:5224");

        // getDomainFor is evaluated on every call as the fallback argument, but a value already
        // stored under the key, such as one written by setFileDomainV1 and the other setters, is
        // returned instead.
        otpDomain = prefs.getString("pref_domain_otp", getDomainFor("OTP", isVip));
        fileDomainV1 = prefs.getString("pref_domain_file_v1", getDomainFor("FILE", isVip));
        imageDomainV1 = prefs.getString("pref_domain_image_v1", getDomainFor("IMAGE", isVip));
        onMediaDomainV1 = prefs.getString("pref_domain_on_media_v1", getDomainFor("ON_MEDIA", isVip));
        mcVideoDomain = prefs.getString("pref_domain_mcvideo", getDomainFor("MC_VIDEO", isVip));
        kmusicDomain = prefs.getString("pref_domain_kmusic", getDomainFor("KMUSIC", isVip));
        kmusicSearchDomain = prefs.getString("pref_domain_kmusic_search", getDomainFor("KMUSIC_SEARCH", isVip));
        kmoviesDomain = prefs.getString("pref_domain_kmovies", getDomainFor("KMOVIES", isVip));
        netnewsDomain = prefs.getString("pref_domain_netnews", getDomainFor("NETNEWS", isVip));
        tiinDomain = prefs.getString("pref_domain_tiin", getDomainFor("TIIN", isVip));

        LogHelper.logDebug(TAG, "initDomain" +
                "\nfullDomainFile: " + fileDomain +
                "\nfullDomainOnMedia: " + onMediaDomain +
                "\nfullDomainImage: " + imageDomain +
                "\nfullDomainMsg: " + messageDomain +
                "\n--------------------" +
                "\nfullDomainGenOtp: " + otpDomain +
                "\ndomainFileV1: " + fileDomainV1 +
                "\ndomainImageV1: " + imageDomainV1 +
                "\ndomainOnMediaV1: " + onMediaDomainV1 +
                "\ndomainMochaVideo: " + mcVideoDomain +
                "\ndomainKeengMusic: " + kmusicDomain +
                "\ndomainKeengMusicSearch: " + kmusicSearchDomain +
                "\ndomainKeengMovies: " + kmoviesDomain +
                "\ndomainNetnews: " + netnewsDomain +
                "\ndomainTiin: " + tiinDomain);
    }


    //-------------------------------------------------------------KEENG_DOMAIN----------------------------------------------------------------------------------------------

    private void initKeengDomains() {
        keengServiceDomain = "http://" + prefs.getString("domain.service.keeng_v2", "service.media.example:8080");
        keengMediaDomain = "http://" + prefs.getString("domain.media2.keeng_v2", "media2.media.example:8081");
        keengImageDomain = "http://" + prefs.getString("domain.image.keeng_v2", "image.media.example");

        LogHelper.logDebug(TAG, "initDomainKeeng" +
                "\nfullDomainServiceKeeng: " + keengServiceDomain +
                "\nfullDomainMediaKeeng: " + keengMediaDomain +
                "\nfullDomainImageKeeng: " + keengImageDomain);
    }

    //-------------------------------------------------------------PARSE_API_CONFIG-----------------------------------------------------------------------------------------

    private void loadUrlMap() {
        // The start time only feeds the debug log at the end.
        long start_time = System.currentTimeMillis();
        configManager = FirebaseRemoteConfig.getInstance();

        // Each config key names a Remote Config parameter whose value is a JSON object of
        // key-to-path pairs. All objects are merged into one map, so a key found in two objects
        // keeps the value from the later parameter.
        String[] domainArr = SecurityUtils.getConfigKeys();
        this.urlMap = new HashMap<>();
        for (int i = 0; i < domainArr.length; i++) {
            try {
                // A parameter with no value comes back from Remote Config as an empty string,
                // which is not valid JSON; the outer catch skips only that parameter and the loop
                // moves on to the next.
                String configJson = configManager.getString(SecurityUtils.getConfigKeys()[i]);
                JSONObject object = new JSONObject(configJson);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = null;
                    try {
                        // If the value cannot be read as a string, the key is still stored, with a
                        // null value, because the put runs in the finally block.
                        value = object.getString(key);
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                    } finally {
                        LogHelper.logVerbose(TAG, key + " - " + value);
                        this.urlMap.put(key, value);
                    }
                }
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
            }
        }
        LogHelper.logDebug(TAG, "[perform] initHashMapUrl take: " + (System.currentTimeMillis() - start_time));
    }

    /**
     * Normalizes the link through AppUtils, converts it with toUri and passes the resulting Uri,
     * which may be null, to ActivityNavigator. A finishing activity gets nothing, and an empty URL
     * gets the generic error toast.
     */
    public static void openResolvedUrl(BaseSlidingFragmentActivity activity, String url) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            return;
        }
        url = AppUtils.normalizeUrl(url);
        DomainConfig domainConfig = DomainConfig.getInstance(activity);
        Uri uri = domainConfig.toUri(url);
        ActivityNavigator.openUri(activity, uri);
    }

    public Uri toUri(String linkUrl) {
        Uri uri = null;
        try {
            if (linkUrl.startsWith("http:") || linkUrl.startsWith("https:") || linkUrl.startsWith("mocha:")) {
                uri = Uri.parse(linkUrl);
            } else {
                String linkUrl2 = normalizeUrl(linkUrl);
                if (!TextUtils.isEmpty(linkUrl2)) {
                    uri = Uri.parse(linkUrl2);
                } else {
                    uri = Uri.parse("http://" + linkUrl);
                }

            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
        return uri;
    }

    /**
     * Returns the string form of a java.net.URL, or null when the text has no recognised protocol
     * or is otherwise malformed.
     */
    private String normalizeUrl(String inUrl) {
        try {
            URL url = new URL(inUrl);
            return url.toString();
        } catch (MalformedURLException e) {
            LogHelper.logInfo(TAG, "MalformedURLException", e);
        }
        return null;
    }

    /**
     * Loads the map on the calling thread the first time it is needed. If Remote Config yields no
     * entries, the map stays empty and every later call tries the load again. A key missing from
     * the map gives null.
     */
    public String getMappedUrl(AppConstants.UrlKey key) {
        if (urlMap.isEmpty()) {
            loadUrlMap();
        }
        return urlMap.get(key.name());
    }

    //------------------------------------------------------------FULL_DOMAIN_WITH_PARSE_PATH------------------------------------------------------------------------------------

    public String getFileUrl(AppConstants.UrlKey key) {
        String path = getMappedUrl(key);
        String domain = getFileDomainV1();
        return domain + path;
    }

    /**
     * Same joining as getFileUrl, but on the V1 image domain.
     */
    public String getImageUrl(AppConstants.UrlKey key) {
        String path = getMappedUrl(key);
        String domain = getImageDomainV1();
        return domain + path;
    }

    /** The full URL of an API: the file domain, which serves the backend, and the API's path. */
    public String getUrl(AppConstants.UrlKey key) {
        return getFileUrl(key);
    }

    /**
     * Gives the same result as getUrl and getFileUrl.
     */
    public String getDomainUrl(AppConstants.UrlKey key) {
        return getFileUrl(key);
    }

    /** The domain of the backend APIs (the file domain). */
    public String getBaseUrl() {
        return getFileDomainV1();
    }

    /**
     * Returns the V1 file domain, not the legacy fileDomain field; getDefaultFileDomain returns
     * that one.
     */
    public String getFileDomain() {
        return getFileDomainV1();
    }

    /**
     * Same as getFileDomain: the V1 file domain.
     */
    public String getDomainFile() {
        return getFileDomainV1();
    }

    /** host:port of the XMPP server. */
    public String getXmppAddress() {
        return getMessageDomainHost();
    }

    /**
     * Same result as getMessageDomainHost. An empty field triggers a re-read of all domains, and
     * one fixed address inside the host is swapped for another before returning.
     */
    public String getMessageUrl() {
        if (TextUtils.isEmpty(messageDomain)) {
            initDomains();
        }
        if (messageDomain.contains("203.0.113.10")) {
            return messageDomain.replace("203.0.113.10", "203.0.113.20");
        }
        return messageDomain;
    }


    /**
     * Looks up the path first, then prefixes the Keeng service domain; an endpoint with no case in
     * getServicePath gets an empty path, so the result is the bare domain.
     */
    public String getKeengServiceUrl(AppConstants.MediaEndpoint mediaEndpoint) {
        String servicePath = getServicePath(mediaEndpoint);
        if (TextUtils.isEmpty(keengServiceDomain)) {
            initDomains();
        }
        return keengServiceDomain + servicePath;
    }

    /**
     * Each endpoint's path can be overridden by a preference named exactly after the enum
     * constant, otherwise the built-in default is used; endpoints without a case return an empty
     * string.
     */
    public String getServicePath(AppConstants.MediaEndpoint mediaEndpoint) {
        String mediaPath;
        switch (mediaEndpoint) {
            case SERVICE_GET_SONG:
                mediaPath = prefs.getString("SERVICE_GET_SONG", "/KeengWSRestful/ws/common/getSong");
                break;
            case SERVICE_GET_TOP_SONG:
                mediaPath = prefs.getString("SERVICE_GET_TOP_SONG", "/KeengWSRestful/ws/internal/mocha/getSongMocha");
                break;
            case SERVICE_GET_ALBUM:
                mediaPath = prefs.getString("SERVICE_GET_ALBUM", "/KeengWSRestful/ws/common/getAlbum");
                break;
            case SERVICE_GET_SONG_UPLOAD:
                mediaPath = prefs.getString("SERVICE_GET_SONG_UPLOAD", "/KeengWSRestful/ws/internal/mocha/getSongUpload");
                break;
            case MEDIA2_SEARCH_SUGGESTION:
                mediaPath = prefs.getString("MEDIA2_SEARCH_SUGGESTION", "/solr/mbartists/select/");
                break;
            case MEDIA_UPLOAD_SONG:
                mediaPath = prefs.getString("MEDIA_UPLOAD_SONG", "http://upload.media.example:8089/uploadv4.php");
                break;
            default:
                mediaPath = "";
        }
        return mediaPath;
    }

    public String getOtpUrl(AppConstants.UrlKey urlKey) {
        if (TextUtils.isEmpty(otpDomain)) {
            initDomains();
        }
        // The path comes from the Remote Config parameter url_gen_otp; when that is empty or
        // unset, the built-in path is used, and it is appended to otpDomain, which includes its
        // scheme.
        String otpPath = FirebaseRemoteConfig.getInstance().getString("url_gen_otp");
        if (TextUtils.isEmpty(otpPath)) {
            otpPath = "/ReengBackendBiz/genotp/v33";
        }
        return otpDomain + otpPath;
    }


    // -----------------------------------------------------------------CHECK_DOMAIN------------------------------------------------------------------------------------------

    // returns true only when the message or on-media domain changed
    public boolean setDomains(String domainFile, String domainMsg, String domainOnMedia, String domainImg, String publicRsaKey) {
        boolean isDomainChange = false;

        if (!TextUtils.isEmpty(publicRsaKey)) {
            // The RSA key is saved whenever it is non-empty, with no comparison against the stored
            // one and no effect on the returned flag.
            editor.putString("PREF_PUBLIC_RSA_KEY", publicRsaKey).apply();
        }

        if (!TextUtils.isEmpty(domainFile)) {
            String currentDomainFile = "http://" + domainFile;
            if (!currentDomainFile.equals(fileDomain)) {
                fileDomain = currentDomainFile;
                editor.putString("pref_domain_file", domainFile).apply();
            }
        }

        if (!TextUtils.isEmpty(domainMsg) && !domainMsg.equals(messageDomain)) {
            isDomainChange = true;
            messageDomain = domainMsg;
            editor.putString("pref_domain_message", messageDomain).apply();
        }

        if (!TextUtils.isEmpty(domainOnMedia)) {
            String currentDomainOnMedia = "http://" + domainOnMedia;
            if (!currentDomainOnMedia.equals(onMediaDomain)) {
                isDomainChange = true;
                onMediaDomain = currentDomainOnMedia;
                editor.putString("pref_domain_on_media", domainOnMedia).apply();
            }
        }

        if (!TextUtils.isEmpty(domainImg)) {
            String currentDomainImg = "http://" + domainImg;
            if (!currentDomainImg.equals(imageDomain)) {
                imageDomain = currentDomainImg;
                editor.putString("pref_domain_image", domainImg).apply();
            }
        }
        return isDomainChange;

    }

    /**
     * Uses the same compare-and-store rule as setDomains for the three Keeng domains, but reports
     * nothing about changes.
     */
    public void setKeengDomains(String kservice, String kmedia, String kimage) {

        if (!TextUtils.isEmpty(kservice)) {
            String currentKService = "http://" + kservice;
            if (!currentKService.equals(keengServiceDomain)) {
                keengServiceDomain = currentKService;
                editor.putString("domain.service.keeng_v2", kservice).apply();
            }
        }

        if (!TextUtils.isEmpty(kmedia)) {
            String currentKMedia = "http://" + kmedia;
            if (!currentKMedia.equals(keengMediaDomain)) {
                keengMediaDomain = currentKMedia;
                editor.putString("domain.media2.keeng_v2", kmedia).apply();
            }
        }

        if (!TextUtils.isEmpty(kimage)) {
            String currentKImage = "http://" + kimage;
            if (!currentKImage.equals(keengImageDomain)) {
                keengImageDomain = currentKImage;
                editor.putString("domain.image.keeng_v2", kimage).apply();
            }
        }
    }


    /**
     * Stores the value as given, scheme included, and returns true only for a non-empty value that
     * differs from the current field. Each setter below follows this same rule with its own field
     * and preference key.
     */
    public boolean setFileDomainV1(String domain) {
        boolean changed = false;
        if (!TextUtils.isEmpty(domain) && !domain.equals(fileDomainV1)) {
            changed = true;
            fileDomainV1 = domain;
            if (editor != null) {
                editor.putString("pref_domain_file_v1", fileDomainV1).apply();
            }
        }
        return changed;
    }

    /**
     * The new value is used by getImageUrl from the next call on.
     */
    public boolean setImageDomainV1(String domain) {
        boolean changed = false;
        if (!TextUtils.isEmpty(domain) && !domain.equals(imageDomainV1)) {
            changed = true;
            imageDomainV1 = domain;
            if (editor != null) {
                editor.putString("pref_domain_image_v1", imageDomainV1).apply();
            }
        }
        return changed;
    }

    /**
     * Read back by getOnMediaDomainV1, which re-reads preferences only when this field is empty.
     */
    public boolean setOnMediaDomainV1(String domain) {
        boolean changed = false;
        if (!TextUtils.isEmpty(domain) && !domain.equals(onMediaDomainV1)) {
            changed = true;
            onMediaDomainV1 = domain;
            if (editor != null) {
                editor.putString("pref_domain_on_media_v1", onMediaDomainV1).apply();
            }
        }
        return changed;
    }

    public boolean setMcVideoDomain(String domain) {
        boolean changed = false;
        if (!TextUtils.isEmpty(domain) && !domain.equals(mcVideoDomain)) {
            changed = true;
            mcVideoDomain = domain;
            if (editor != null) {
                editor.putString("pref_domain_mcvideo", mcVideoDomain).apply();
            }
        }
        return changed;
    }

    public boolean setKmusicDomain(String domain) {
        boolean changed = false;
        if (!TextUtils.isEmpty(domain) && !domain.equals(kmusicDomain)) {
            changed = true;
            kmusicDomain = domain;
            if (editor != null) {
                editor.putString("pref_domain_kmusic", kmusicDomain).apply();
            }
        }
        return changed;
    }

    /**
     * A value set here replaces the search default, which getDomainFor gives as the same host for
     * VIP and non-VIP accounts.
     */
    public boolean setKmusicSearchDomain(String domain) {
        boolean changed = false;
        if (!TextUtils.isEmpty(domain) && !domain.equals(kmusicSearchDomain)) {
            changed = true;
            kmusicSearchDomain = domain;
            if (editor != null) {
                editor.putString("pref_domain_kmusic_search", kmusicSearchDomain).apply();
            }
        }
        return changed;
    }

    public boolean setKmoviesDomain(String domain) {
        boolean changed = false;
        if (!TextUtils.isEmpty(domain) && !domain.equals(kmoviesDomain)) {
            changed = true;
            kmoviesDomain = domain;
            if (editor != null) {
                editor.putString("pref_domain_kmovies", kmoviesDomain).apply();
            }
        }
        return changed;
    }

    public boolean setNetnewsDomain(String domain) {
        boolean changed = false;
        if (!TextUtils.isEmpty(domain) && !domain.equals(netnewsDomain)) {
            changed = true;
            netnewsDomain = domain;
            if (editor != null) {
                editor.putString("pref_domain_netnews", netnewsDomain).apply();
            }
        }
        return changed;
    }

    public boolean setTiinDomain(String domain) {
        boolean changed = false;
        if (!TextUtils.isEmpty(domain) && !domain.equals(tiinDomain)) {
            changed = true;
            tiinDomain = domain;
            if (editor != null) {
                editor.putString("pref_domain_tiin", tiinDomain).apply();
            }
        }
        return changed;
    }

    //--------------------------------------------------------GET_DOMAIN_FROM_SUBSCRIPTION------------------------------------------------------------------------------------
    public void updateDomainsFromSubscription(String detectSubscription) {
        // Expects a JSON object. ssl and sml are applied before the domain section, and only the
        // first entry of subscription_package is used. Missing keys give null through optString,
        // and the setters ignore null, so a reply can update any subset of domains. Any parse or
        // type error stops the rest of the update, keeps changes already applied, and is only
        // logged.
        try {
            JSONObject object = new JSONObject(detectSubscription);

            // update ssl
            int ssl = object.optInt("ssl", -1);
            ApplicationController application = (ApplicationController) context.getApplicationContext();
            // Passed on as read, which is -1 when the key is absent.
            application.getAccountManager().setSsl(ssl);

            // sml
            int sml = object.optInt("sml", 0);
            // Only the value 1 turns sml on; 0, 2 or a missing key turn it off.
            application.getAccountManager().setSml(sml == 1);

            // update dm
            if (object.has("subscription_package")) {
                JSONArray subsArray = object.getJSONArray("subscription_package");
                boolean isDomainChange;
                if (subsArray != null && subsArray.length() > 0) {
                    LogHelper.logInfo(TAG, "updateDomain from detectSubscription ----------");
                    LogHelper.logVerbose(TAG, "detectSubscription: " + detectSubscription);
                    JSONObject subscription = subsArray.getJSONObject(0);
                    if (subscription != null) {
                        // The RSA key argument is empty, so this path never changes the stored
                        // key.
                        isDomainChange = setDomains(
                                subscription.optString("domain_file", null),
                                subscription.optString("domain_msg", null),
                                subscription.optString("domain_on_media", null),
                                subscription.optString("domain_img", null), "");
                        setKeengDomains(
                                subscription.optString("kservice", null),
                                subscription.optString("kmedia", null),
                                subscription.optString("kimage", null)
                                );
                        setFileDomainV1(subscription.optString("domain_file_v1", null));
                        setImageDomainV1(subscription.optString("domain_img_v1", null));
                        setOnMediaDomainV1(subscription.optString("domain_on_media_v1", null));
                        setMcVideoDomain(subscription.optString("domain_mcvideo", null));
                        setKmusicDomain(subscription.optString("domain_kmusic", null));
                        setKmusicSearchDomain(subscription.optString("domain_kmusic_search", null));
                        setKmoviesDomain(subscription.optString("domain_kmovies", null));
                        setNetnewsDomain(subscription.optString("domain_netnews", null));
                        setTiinDomain(subscription.optString("domain_tiin", null));
                        // Only a change to the message or on-media domain reconfigures the chat
                        // client. File, image, Keeng and V1 changes reach callers through the
                        // getters, which return the updated fields.
                        if (isDomainChange) {
                            XmppManager xmppManager = application.getChatClient();
                            if (xmppManager != null) {
                                xmppManager.changeConfig();
                            }
                        }
                    }
                } else {
                    LogHelper.logDebug(TAG, "subsArray: notfound");
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "detecteSubscription", e);
        }
    }

    /**
     * Adds the encrypted phone number and the platform to a video link so the video server can
     * tell who is watching; an empty URL gives null.
     */
    public Uri buildVideoUri(ApplicationController application, String url) {
        LogHelper.logVerbose(TAG, "watch video originUrl: " + url);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String phoneNumber = application.getAccountManager().getPhoneNumber();
        StringBuilder builder = new StringBuilder(url);
        Uri videoUri = Uri.parse(url);
        // With no phone number on the account, the link is returned parsed but unchanged.
        if (TextUtils.isEmpty(phoneNumber)) {
            return videoUri;
        }

        if (TextUtils.isEmpty(videoUri.getQuery())) {
            builder.append("?")
                    .append("mocha_msisdn")
                    .append("=")
                    .append(SecurityUtils.encrypt(phoneNumber))
                    .append("&")
                    .append("mocha_type")
                    .append("=")
                    .append("android");
            LogHelper.logVerbose(TAG, "watch video after ?:" + builder.toString());
            return Uri.parse(builder.toString());
        } else {
            // With an existing query, the parameters are appended after & only when neither one is
            // already present; if either exists, the original link is returned unchanged.
            if (TextUtils.isEmpty(videoUri.getQueryParameter("mocha_msisdn")) &&
                    TextUtils.isEmpty(videoUri.getQueryParameter("mocha_type"))) {
                builder.append("&")
                        .append("mocha_msisdn")
                        .append("=")
                        .append(SecurityUtils.encrypt(phoneNumber))
                        .append("&")
                        .append("mocha_type")
                        .append("=")
                        .append("android");
                LogHelper.logVerbose(TAG, "watch video after &:" + builder.toString());
                return Uri.parse(builder.toString());
            }
        }
        return videoUri;
    }

    /**
     * Puts a slash between the V1 file domain and the relative path, so a/b.jpg becomes the domain
     * followed by /a/b.jpg; a null or empty path gives null.
     */
    public String getFileUrlWithPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return getFileDomainV1() + "/" + url;
    }


    //-------------------------------------------------------------GET_DOMAIN_DATA-------------------------------------------------------------------------------------------

    public String getDomainFor(String api, boolean isVip) {

        // Gives the built-in default for an API name, choosing the VIP host when isVip is true;
        // KMUSIC_SEARCH has one host for both. Null or unrecognised names return an empty string.
        if (api == null) {
            return "";
        }

        switch (api) {

            case "OTP":  // gen OTP
                return isVip ? "http://vip2.service.example:8088" :
                        "https://ssl.service.example";

            case "FILE":
                return isVip ? "http://vip2.service.example:8088" :
                        "https://ssl.service.example";

            case "IMAGE":
                return isVip ? "http://pv.service.example:80" :
                        "https://ssl.service.example";

            case "ON_MEDIA":
                return isVip ? "http://pvip.service.example:8088" :
                        "https://ssl.service.example";

            case "MC_VIDEO":
                return isVip ? "http://pvip.service.example:8088" :
                        "https://ssl.service.example";

            case "KMUSIC":
                return isVip ? "http://pvip.service.example:8088" :
                        "https://ssl.service.example";

            case "KMUSIC_SEARCH":
                return "http://search.media.example:80";

            case "KMOVIES":
                return isVip ? "http://pvip.service.example:8088" :
                        "http://api.service.example:80";

            case "NETNEWS":
                return isVip ? "http://pvip.service.example:8088" :
                        "http://api.service.example:80";

            case "TIIN":
                return isVip ? "http://pvip.service.example:8088" :
                        "http://api.service.example:80";
        }

        return "";
    }

    public String getFileDomainV1() {
        // initDomains reassigns every Mocha and function domain field from preferences, not just
        // this one, so any field changed since start is refreshed at the same time.
        if (TextUtils.isEmpty(fileDomainV1)) {
            initDomains();
        }
        return fileDomainV1;
    }

    public String getDefaultFileDomain() {
        return fileDomain;
    }

    public String getImageDomainV1() {
        if (TextUtils.isEmpty(imageDomainV1)) {
            initDomains();
        }
        return imageDomainV1;
    }

    /**
     * Same behaviour as getKeengImageHost: re-reads only the three Keeng domains when the field is
     * empty.
     */
    public String getKeengImageDomain() {
        if (TextUtils.isEmpty(keengImageDomain)) {
            initKeengDomains();
        }
        return keengImageDomain;
    }


    public String getImageDomain() {
        return imageDomain;
    }

    /**
     * Kmovies
     */

    public String getKmoviesDomain() {
        if (TextUtils.isEmpty(kmoviesDomain)) {
            initDomains();
        }
        return kmoviesDomain;
    }


    /**
     * KMusic
     */

    public String getKmusicDomain() {
        if (TextUtils.isEmpty(kmusicDomain)) {
            initDomains();
        }
        return kmusicDomain;
    }

    public String getKeengImageHost() {
        if (TextUtils.isEmpty(keengImageDomain)) {
            initKeengDomains();
        }
        return keengImageDomain;
    }

    /**
     * KMusicSearch (Tìm kiếm bài hát)
     */
    public String getKmusicSearchDomain() {
        if (TextUtils.isEmpty(kmusicSearchDomain)) {
            initDomains();
        }
        return kmusicSearchDomain;
    }


    public String getKeengMediaDomain() {
        if (TextUtils.isEmpty(keengMediaDomain)) {
            initKeengDomains();
        }
        return keengMediaDomain;
    }

    /**
     * Returns host:port without a scheme. A fixed address inside it is replaced by another in the
     * returned string, while the stored field stays unchanged.
     */
    public String getMessageDomainHost() {
        if (TextUtils.isEmpty(messageDomain)) {
            initDomains();
        }
        if (messageDomain.contains("203.0.113.10")) {
            return messageDomain.replace("203.0.113.10", "203.0.113.20");
        }
        return messageDomain;

    }

    /**
     * MochaVideo
     */

    public String getMcVideoDomain() {
        if (TextUtils.isEmpty(mcVideoDomain)) {
            initDomains();
        }
        return mcVideoDomain;
    }

    /**
     * Netnews
     */

    public String getNetnewsDomain() {
        if (TextUtils.isEmpty(netnewsDomain)) {
            initDomains();
        }
        return netnewsDomain;
    }

    /**
     * Returns the field with no re-read, unlike most getters here.
     */
    public String getOtpDomain() {
        return otpDomain;
    }

    public String getOnMediaDomainV1() {
        if (TextUtils.isEmpty(onMediaDomainV1)) {
            initDomains();
        }
        return onMediaDomainV1;
    }

    public String getOnMediaDomain() {
        return onMediaDomain;
    }

    public String getKeengServiceDomain() {
        if (TextUtils.isEmpty(keengServiceDomain)) {
            initKeengDomains();
        }
        return keengServiceDomain;
    }

    /**
     * Tiin
     */
    public String getTiinDomain() {
        if (TextUtils.isEmpty(tiinDomain)) {
            initDomains();
        }
        return tiinDomain;
    }


    /**
     * Creates the instance on the first call and returns the same one after that; synchronized so
     * two concurrent first calls cannot build two instances, and the context passed to later calls
     * is ignored.
     */
    public static synchronized DomainConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DomainConfig(context);
        }
        return instance;
    }

}
