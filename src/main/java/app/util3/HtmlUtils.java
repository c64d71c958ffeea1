package app.util3;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Markup checks for text typed by the user (group names and the like).
 */
public class HtmlUtils {

    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");

    /** True when the text holds something that reads as an HTML tag, e.g. "<b>" or "</a>". */
    public static boolean containsHtmlTag(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return HTML_TAG.matcher(text).find();
    }
}
