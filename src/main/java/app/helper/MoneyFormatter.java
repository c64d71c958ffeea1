/*
 * Static text helpers used across the app, plus a lazily created singleton for the few instance
 * methods (Unicode conversion and link checks). Money formatting goes through one grouping pattern
 * with '.' between thousands. The many alias methods only forward to a single implementation, so
 * changing that implementation changes every alias. The number parsers never throw: blank or
 * malformed text gives the caller's default. Accent removal, tag stripping and URL normalising
 * produce text for comparing or searching. The clipboard and contact helpers need a Context and
 * return an empty string when it is missing.
 */
package app.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import app.message.ContactBusiness;

/**
 * Text helpers: money amounts with thousands grouping ("1.000.000"), number parsing with
 * defaults, Vietnamese accent removal for search, HTML display text and the clipboard.
 */
public class MoneyFormatter {

    /**
     * Matches the combining marks that NFD decomposition splits off accented letters, so removing
     * them leaves only the base letters.
     */
    private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    /**
     * Any run from '<' to the next '>'; a '<' with no later '>' is left in the text.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");
    /**
     * A plain integer with an optional minus sign and no leading zero, e.g. "1500" or "-20";
     * "0123" and "0" do not match, which keeps numbers such as phone numbers out of grouping.
     */
    private static final Pattern AMOUNT = Pattern.compile("^-?[1-9][0-9]*$");
    /**
     * Digits with an optional leading '+'; getNumberType removes spaces before testing against it.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]+$");
    private static final String ELLIPSIS = "...";

    private static MoneyFormatter instance;

    /**
     * Created on the first call; the synchronized lock keeps two threads from each building an
     * instance.
     */
    public static synchronized MoneyFormatter getInstance() {
        if (instance == null) {
            instance = new MoneyFormatter();
        }
        return instance;
    }

    // ---- money

    private static DecimalFormat moneyFormat() {
        // Locale.US symbols give a fixed base, then the separators are replaced, so the output is
        // the same whatever the device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        // The pattern has no fraction digits, so a double is rounded to a whole number with
        // DecimalFormat's default HALF_EVEN mode: 1234.5 gives "1.234" and 1235.5 gives "1.236";
        // -1500 gives "-1.500".
        return new DecimalFormat("#,###", symbols);
    }

    /** 1000000 gives "1.000.000". */
    public static String formatMoney(long amount) {
        // A fresh DecimalFormat on every call means no formatter instance is shared between
        // threads.
        return moneyFormat().format(amount);
    }

    public static String formatMoney(double amount) {
        return moneyFormat().format(amount);
    }

    /** An amount in text, grouped; text that is not a number is returned as it is. */
    public static String formatMoney(String amount) {
        if (TextUtils.isEmpty(amount)) return "";
        // Both separators are dropped before parsing, so "1.000.000" and "1,000,000" both give
        // "1.000.000".
        String digits = amount.trim().replace(".", "").replace(",", "");
        try {
            return formatMoney(Long.parseLong(digits));
        } catch (NumberFormatException e) {
            // Text that is not a number, or that is too large for a long, comes back unchanged and
            // untrimmed.
            return amount;
        }
    }

    public static String formatAmount(String amount) {
        return formatMoney(amount);
    }

    public static String formatAmount(long amount) {
        return formatMoney(amount);
    }

    /**
     * Groups a plain amount; any other text (a phone number with its leading 0, a title) is
     * returned unchanged.
     */
    public static String format(String text) {
        if (text == null) return "";
        String t = text.trim();
        // Only text matching AMOUNT is grouped: "25000" gives "25.000", while "0912345678" starts
        // with 0 and is returned as given.
        if (AMOUNT.matcher(t).matches()) {
            return formatMoney(t);
        }
        // The original text is returned, not the trimmed copy.
        return text;
    }

    public static String format(long amount) {
        return formatMoney(amount);
    }

    public static String format(double amount) {
        return formatMoney(amount);
    }

    /** Reads an amount typed with grouping separators, e.g. "10.000" gives 10000. */
    public static long parseAmount(String text, long defaultValue) {
        if (TextUtils.isEmpty(text)) return defaultValue;
        // Every character except digits and '-' is removed first, so "10.000 đ" gives 10000; a '-'
        // left in the middle, as in "1-2", fails parsing and gives the default.
        return parseLong(text.replaceAll("[^0-9-]", ""), defaultValue);
    }

    // ---- numbers

    public static long parseLong(String text, long defaultValue) {
        if (TextUtils.isEmpty(text)) return defaultValue;
        try {
            // Trimmed because Long.parseLong rejects surrounding spaces; a value out of the long
            // range also falls back to the default.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        if (TextUtils.isEmpty(text)) return defaultValue;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) {
        if (TextUtils.isEmpty(text)) return defaultValue;
        try {
            // Unlike the integer parsers, this accepts forms such as "1e3" and "NaN".
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseIdOrDefault(String id, long defaultValue) {
        return parseLong(id, defaultValue);
    }

    /** 0 when the text is a number (digits, optionally after a +), 1 otherwise. */
    public static int getNumberType(String text) {
        if (text == null) return 1;
        // Inner spaces are removed, so "+84 912 345 678" gives 0, while a dash or a dot gives 1.
        String t = text.trim().replace(" ", "");
        return PHONE.matcher(t).matches() ? 0 : 1;
    }

    public static int getInputType(String text) {
        return getNumberType(text);
    }

    /**
     * Returns the same 0/1 type as getNumberType, not a parsed number.
     */
    public static int parse(String text) {
        return getNumberType(text);
    }

    // ---- accents and normalising

    /** "Nguyễn Văn Đức" gives "Nguyen Van Duc". */
    public static String removeAccent(String text) {
        if (text == null) return "";
        // NFD splits 'ễ' into 'e' plus combining marks that DIACRITICS removes; 'đ' and 'Đ' do not
        // decompose, hence the explicit replacements.
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return DIACRITICS.matcher(decomposed).replaceAll("")
                .replace('đ', 'd').replace('Đ', 'D');
    }

    public static String removeAccents(String text) {
        return removeAccent(text);
    }

    public static String removeDiacritics(String text) {
        return removeAccent(text);
    }

    public static String normalize(String text) {
        return removeAccent(text);
    }

    public static String normalizeText(String text) {
        if (text == null) return "";
        // Every run of whitespace, including tabs and newlines, becomes one space.
        return text.trim().replaceAll("\\s+", " ");
    }

    public static String normalizeKeyword(String text) {
        // Whitespace is collapsed, accents are removed, then the text is lowercased: "  Đức   Anh
        // " gives "duc anh".
        return removeAccent(normalizeText(text)).toLowerCase(Locale.US);
    }

    public String convertUnicode(String text) {
        return removeAccent(text);
    }

    public String convertToUnicode(String text) {
        return removeAccent(text);
    }

    // ---- html and display text

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Null is treated as empty text; the one-argument Html.fromHtml is deprecated from API 24,
        // hence the suppression.
        return Html.fromHtml(html == null ? "" : html);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        return Html.fromHtml(html == null ? "" : html, imageGetter, tagHandler);
    }

    /** Text that may hold HTML markup, ready for a TextView. */
    public static Spanned formatText(String text) {
        return fromHtml(text);
    }

    public static Spanned toStyledText(String text) {
        return fromHtml(text);
    }

    public static CharSequence toDisplayText(String text) {
        return fromHtml(text);
    }

    public static String escapeText(String text) {
        // htmlEncode turns &, <, >, and quotes into entities, so the text cannot add markup when
        // later passed to fromHtml.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    /** The name escaped and put in bold, for HTML text. */
    public static String formatBold(String text) {
        // Escaping happens before wrapping, so only the added tags are read as markup: "A<B" gives
        // "<b>A&lt;B</b>".
        return "<b>" + escapeText(text) + "</b>";
    }

    /** Strips markup so only plain text remains. */
    public static String toRawText(String text) {
        if (text == null) return "";
        // Only tags are removed; entities such as &amp; stay as they are, and the result is
        // trimmed.
        return HTML_TAG.matcher(text).replaceAll("").trim();
    }

    public static String getRawText(String text) {
        return toRawText(text);
    }

    public static String cleanText(String text) {
        // Tags are stripped before whitespace collapses, so gaps left by removed tags end up as
        // single spaces.
        return normalizeText(toRawText(text));
    }

    public static String getDisplayTitle(String text) {
        return cleanText(text);
    }

    public static String truncate(String text, int maxLength) {
        if (text == null) return "";
        if (maxLength <= 0 || text.length() <= maxLength) return text;
        // The ellipsis comes after maxLength characters, so the result can be maxLength + 3 long:
        // ("abcdef", 4) gives "abcd...". A maxLength of 0 or less returns the text whole.
        return text.substring(0, maxLength) + ELLIPSIS;
    }

    /** The name of a number in the device contacts, else the number itself. */
    public static String getDisplayName(Context context, String number) {
        if (TextUtils.isEmpty(number)) return "";
        String name = null;
        try {
            // Reading contacts without the permission throws SecurityException; it is swallowed
            // and the number is shown instead.
            name = ContactBusiness.getContactNameByNumber(context, number);
        } catch (SecurityException ignored) {
        }
        return TextUtils.isEmpty(name) ? number : name;
    }

    // ---- links

    public static String encode(String text) {
        if (text == null) return "";
        try {
            // URLEncoder uses form encoding, so a space becomes '+' rather than %20. UTF-8 is
            // always available, so the catch only satisfies the checked exception.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** The URL without scheme, "www.", trailing slash or fragment, to compare links. */
    public static String normalizeUrl(String url) {
        if (url == null) return "";
        String u = url.trim();
        int hash = u.indexOf('#');
        if (hash >= 0) u = u.substring(0, hash);
        u = u.replaceFirst("^(?i)https?://", "").replaceFirst("^(?i)www\\.", "");
        while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
        return u.toLowerCase(Locale.US);
    }

    /** A web link that opens the in-app video player. */
    public boolean isMochaVideoLink(String url) {
        Uri uri = toUri(url);
        if (uri == null || uri.getHost() == null) return false;
        String host = uri.getHost().toLowerCase(Locale.US);
        // True for any host beginning with "video." or for a host exactly equal to the literal;
        // that literal is compared with the host as parsed, not the lowercased copy.
        return "mochavideo".equals(uri.getHost()) || host.startsWith("video.");
    }

    /** A link the app opens itself: its own scheme or a web link carrying a deep link. */
    public boolean isSupportedLink(String url) {
        Uri uri = toUri(url);
        if (uri == null) return false;
        // The app's own scheme is matched ignoring case; any other link qualifies only when
        // getDeepLink finds a non-empty deeplink parameter.
        return "mocha".equalsIgnoreCase(uri.getScheme()) || !TextUtils.isEmpty(getDeepLink(url));
    }

    /** The app link a URL stands for: itself for mocha://, else its "deeplink" parameter. */
    public String getDeepLink(String url) {
        Uri uri = toUri(url);
        if (uri == null) return null;
        if ("mocha".equalsIgnoreCase(uri.getScheme())) return url;
        // getQueryParameter throws on opaque URIs such as "mailto:x", so only hierarchical ones
        // are queried; the value comes back decoded.
        if (uri.isHierarchical()) return uri.getQueryParameter("deeplink");
        return null;
    }

    private static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // Uri.parse does not validate, so any non-empty text gives a Uri; callers check its scheme
        // or host instead.
        return Uri.parse(url.trim());
    }

    // ---- clipboard

    public static void copyToClipboard(Context context, String text) {
        if (context == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The label is only a description for the system; null is copied as empty text.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static String getClipboardText(Context context) {
        if (context == null) return "";
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // An absent clipboard service, no clip, or a clip with no items all give "".
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip() == null
                || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns a URI or intent item into text, so clips that are not plain text
        // still give a string.
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
