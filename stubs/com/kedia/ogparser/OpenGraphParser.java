// Stand-in for com.kedia.ogparser (OpenGraphParser library): not the real library.
// Fetches the page and reads its og:* meta tags (title and description fall back to
// <title> and the description meta tag), then answers on the main thread.
package com.kedia.ogparser;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenGraphParser {
    private static final int MAX_BYTES = 512 * 1024;
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([a-zA-Z:_-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    private final OpenGraphCallback listener;
    private final boolean showNullOnEmpty;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OpenGraphParser(OpenGraphCallback listener, boolean showNullOnEmpty, Context context) {
        this.listener = listener;
        this.showNullOnEmpty = showNullOnEmpty;
        this.context = context;
    }

    public void parse(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final OpenGraphResult result = parseHtml(fetch(url), url);
                    if (showNullOnEmpty && result.getTitle() == null && result.getDescription() == null) {
                        postError("Null or empty response from the server");
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Application app = context == null ? null : (Application) context.getApplicationContext();
                            listener.onPostResponse(result, app);
                        }
                    });
                } catch (Exception e) {
                    postError(String.valueOf(e.getMessage()));
                }
            }
        }, "OpenGraphParser").start();
    }

    private void postError(final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private static String fetch(String address) throws Exception {
        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            address = "http://" + address;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0 && out.size() < MAX_BYTES) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    static OpenGraphResult parseHtml(String html, String url) {
        OpenGraphResult result = new OpenGraphResult();
        String description = null;
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String key = null;
            String content = null;
            Matcher attr = ATTR.matcher(meta.group());
            while (attr.find()) {
                String name = attr.group(1).toLowerCase();
                String value = attr.group(3) != null ? attr.group(3) : attr.group(4);
                if (name.equals("property") || name.equals("name")) {
                    key = value.toLowerCase();
                } else if (name.equals("content")) {
                    content = unescape(value);
                }
            }
            if (key == null || content == null) {
                continue;
            }
            switch (key) {
                case "og:title": result.setTitle(content); break;
                case "og:description": result.setDescription(content); break;
                case "og:image": result.setImage(content); break;
                case "og:url": result.setUrl(content); break;
                case "og:site_name": result.setSiteName(content); break;
                case "og:type": result.setType(content); break;
                case "description": description = content; break;
                default: break;
            }
        }
        if (result.getTitle() == null) {
            Matcher title = TITLE.matcher(html);
            if (title.find()) {
                result.setTitle(unescape(title.group(1).trim()));
            }
        }
        if (result.getDescription() == null) {
            result.setDescription(description);
        }
        if (result.getUrl() == null) {
            result.setUrl(url);
        }
        return result;
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
    }
}
