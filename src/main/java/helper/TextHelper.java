package helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import app.helper.MoneyFormatter;

/**
 * Text helpers of the in-app browser: the address of a page without its fragment, a page title
 * taken from its host while the real title is unknown, the plain text of a comment and copying a
 * link.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /**
     * The trimmed address without its "#..." fragment, so the same page always gives the same url.
     */
    public static String cleanUrl(String url) {
        if (url == null) return "";
        String cleaned = url.trim();
        int hash = cleaned.indexOf('#');
        if (hash >= 0) {
            cleaned = cleaned.substring(0, hash);
        }
        return cleaned;
    }

    /**
     * The host of the page without "www.", e.g. "news.example.com" for
     * "https://www.news.example.com/a/b"; the url itself when it has no host.
     */
    public static String getTitleFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String host = Uri.parse(url.trim()).getHost();
        if (TextUtils.isEmpty(host)) return url;
        host = host.toLowerCase(Locale.US);
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    public static String getRawText(String text) {
        return MoneyFormatter.getRawText(text);
    }

    public static void copyToClipboard(Context context, String text) {
        MoneyFormatter.copyToClipboard(context, text);
    }
}
