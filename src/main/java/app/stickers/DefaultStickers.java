package app.stickers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.jalrolix.mocha.database.model.StickerItem;

import java.io.InputStream;

import app.util3.LogHelper;

/**
 * The built-in stickers (collection -1, drawn and played from the app's assets) and the emoticon
 * table (a code typed in text, and the asset image drawn for it), both read from tab-separated
 * tables in the assets: sticker/default.tsv (item id, image, voice) and emoticon/default.tsv
 * (code, image). Downloaded collections come from StickerManager.
 */
public class DefaultStickers {
    private static final String TAG = "DefaultStickers";
    public static final String ASSET_URI = "file:///android_asset/";

    /** Built-in stickers, each with its image and voice paths under assets. */
    private static final StickerItem[] STICKERS = readStickers();
    /** Emoticon codes and, at the same index, the asset path of each one's image. */
    public static final String[] EMOTICON_CODES = readColumn("emoticon/default.tsv", 0);
    public static final String[] EMOTICON_PATHS = readColumn("emoticon/default.tsv", 1);

    private DefaultStickers() {
    }

    /** The rows of a tab-separated table in the assets, each split into its columns; none if absent. */
    private static java.util.List<String[]> readTable(String asset) {
        java.util.List<String[]> rows = new java.util.ArrayList<>();
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(
                com.jalrolix.mocha.app.ApplicationController.self().getAssets().open(asset), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty()) {
                    rows.add(line.split("\t"));
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "table " + asset, e);
        }
        return rows;
    }

    private static String[] readColumn(String asset, int column) {
        java.util.List<String[]> rows = readTable(asset);
        String[] values = new String[rows.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = rows.get(i)[column];
        }
        return values;
    }

    private static StickerItem[] readStickers() {
        java.util.List<String[]> rows = readTable("sticker/default.tsv");
        StickerItem[] stickers = new StickerItem[rows.size()];
        for (int i = 0; i < stickers.length; i++) {
            String[] row = rows.get(i);
            stickers[i] = new StickerItem(-1, Integer.parseInt(row[0]));
            stickers[i].setImagePath(row[1]);
            stickers[i].setVoicePath(row[2]);
        }
        return stickers;
    }

    public static StickerItem[] getStickers() {
        return STICKERS.clone();
    }

    /** The built-in sticker with this id, or null when there is none. */
    public static StickerItem getDefaultSticker(int stickerId) {
        for (StickerItem item : STICKERS) {
            if (item.getItemId() == stickerId) {
                return item;
            }
        }
        return null;
    }

    /** An asset path as a uri Glide can load; a uri that already names its scheme is kept. */
    public static String getAssetUri(String uri) {
        if (TextUtils.isEmpty(uri) || uri.contains("://")) {
            return uri;
        }
        return ASSET_URI + (uri.startsWith("/") ? uri.substring(1) : uri);
    }

    public static String getEmoticonCode(String path) {
        for (int i = 0; i < EMOTICON_PATHS.length; i++) {
            if (EMOTICON_PATHS[i].equals(path)) {
                return EMOTICON_CODES[i];
            }
        }
        return null;
    }

    /**
     * The text as typed: each emoticon image in it is turned back into its code (an image of
     * unknown source keeps the characters under it).
     */
    public static String getRawText(CharSequence text) {
        if (text == null) {
            return "";
        }
        if (!(text instanceof Spanned)) {
            return text.toString();
        }
        Spanned spanned = (Spanned) text;
        ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        if (spans.length == 0) {
            return text.toString();
        }
        StringBuilder sb = new StringBuilder();
        int index = 0;
        java.util.Arrays.sort(spans, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
        for (ImageSpan span : spans) {
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            if (start < index) {
                continue;
            }
            String code = getEmoticonCode(span.getSource());
            if (code == null) {
                continue;
            }
            sb.append(spanned, index, start).append(code);
            index = end;
        }
        sb.append(spanned, index, spanned.length());
        return sb.toString();
    }

    /** HTML text where each emoticon code becomes an img tag whose source is the emoticon's path. */
    public static String toEmoticonHtml(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String source = text.toString();
        StringBuilder result = new StringBuilder();
        int index = 0;
        while (index < source.length()) {
            int match = -1;
            for (int i = 0; i < EMOTICON_CODES.length && match < 0; i++) {
                if (!EMOTICON_CODES[i].isEmpty() && source.startsWith(EMOTICON_CODES[i], index)) {
                    match = i;
                }
            }
            if (match >= 0) {
                result.append("<img src=\"").append(EMOTICON_PATHS[match]).append("\"/>");
                index += EMOTICON_CODES[match].length();
            } else {
                result.append(TextUtils.htmlEncode(String.valueOf(source.charAt(index))));
                index++;
            }
        }
        return result.toString();
    }

    /** The emoticon's code drawn as its image, sized to the text, ready to insert in an EditText. */
    public static Spanned getEmoticonSpanned(Context context, String path, float textSize) {
        String code = getEmoticonCode(path);
        SpannableString spannable = new SpannableString(code == null ? path : code);
        Drawable drawable = getEmoticonDrawable(context, path, (int) textSize);
        if (drawable != null) {
            spannable.setSpan(new ImageSpan(drawable, path), 0, spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** The emoticon image at this asset path, bounded to a square of the given size; null if absent. */
    public static Drawable getEmoticonDrawable(Context context, String path, int size) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        try (InputStream in = context.getAssets().open(path)) {
            Drawable drawable = Drawable.createFromStream(in, path);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
            }
            return drawable;
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "emoticon " + path, e);
            return null;
        }
    }
}
