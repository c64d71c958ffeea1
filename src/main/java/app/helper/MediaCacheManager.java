package app.helper;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.Locale;

/**
 * Remembers the playable media URL found for a feed link, so the feed can play it inline the
 * next time, and tells links of the short-video site apart.
 */
public class MediaCacheManager {

    private static final String SIEU_HAI_HOST = "sieuhai.tv";
    private static final int MAX_ENTRIES = 200;

    private static MediaCacheManager instance;
    private final LruCache<String, String> mediaUrls = new LruCache<>(MAX_ENTRIES);

    public static synchronized MediaCacheManager getInstance() {
        if (instance == null) {
            instance = new MediaCacheManager();
        }
        return instance;
    }

    public void put(String link, String mediaUrl) {
        if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(mediaUrl)) {
            mediaUrls.put(link, mediaUrl);
        }
    }

    public String get(String link) {
        return TextUtils.isEmpty(link) ? null : mediaUrls.get(link);
    }

    public boolean isCached(String link) {
        return get(link) != null;
    }

    /** A link of sieuhai.tv (or one of its subdomains). */
    public boolean isSieuHaiLink(String link) {
        if (TextUtils.isEmpty(link)) return false;
        String host = Uri.parse(link.trim()).getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.US);
        return host.equals(SIEU_HAI_HOST) || host.endsWith("." + SIEU_HAI_HOST);
    }
}
