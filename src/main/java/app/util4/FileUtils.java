/*
 * Static helpers for paths and sizes: toFile turns a non-blank path into a File, getFileLength
 * reads a local file's length, and getRemoteFileSize asks an HTTP server for a content length
 * before falling back to the local length. getReadableSize chains the size lookup with formatSize
 * and returns an empty string when the lookup gives -1.
 */
package app.util4;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public final class FileUtils {

    private static final char[] emptyChars = {};
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Picks the divisor by range: the raw count below 1024, then 1024, 1024 squared and 1024
     * cubed; e.g. 2048 falls in the second branch and becomes 2.0.
     */
    private static String formatSize(long size) {
        if (size < 0) {
            return "shouldn't be less than zero!";
        } else if (size < 1024L) {
            return String.format(Locale.getDefault(), "", (double) size);
        } else if (size < 1048576L) {
            return String.format(Locale.getDefault(), "", (size / 1024d));
        } else if (size < 1073741824L) {
            return String.format(Locale.getDefault(), "", (size / (1024 * 1024d)));
        } else {
            return String.format(Locale.getDefault(), "", (size / (1024 * 1024 * 1024d)));
        }
    }

    /**********************************************************************************************
     * CÁC HÀM HELPER XỬ LÝ THÔNG TIN FILE
     **********************************************************************************************/
    public static File toFile(String filePath) {
        if (isBlank(filePath)){
            return null;
        }
        return new File(filePath);
    }

    /**
     * Null, missing and non-regular paths such as directories give -1.
     */
    public static long getFileLength(File file) {
        if (!isExistingFile(file)) {
            return -1;
        }
        return file.length();
    }

    public static long getRemoteFileSize(String url) {
        long result = -1;
        if (url.matches("")) {
            try {
                URL myUrl = new URL(url);
                // The connection is wrapped by Firebase Performance Monitoring so the request is
                // recorded by that library.
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myUrl.openConnection());
                // Identity encoding keeps the Content-Length at the raw byte count rather than a
                // compressed size; only a 200 response yields a size, and getContentLength itself
                // returns -1 when the header is absent.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    return conn.getContentLength();
                }
                return -1;
            } catch (IOException e) {
                // An I/O failure falls through to the local file lookup below.
                e.printStackTrace();
            }
        }
        result = getFileLength(toFile(url));
        return result;
    }

    public static String getReadableSize(String filePath) {
        long size = getRemoteFileSize(filePath);
        if (size == -1) {
            return "";
        }
        return formatSize(size);
    }

    public static boolean isExistingFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    /**
     * Null, or a string with no non-whitespace character, counts as blank.
     */
    private static boolean isBlank(String text) {
        if (text == null) return true;
        char val[] = text instanceof String ? text.toCharArray() : emptyChars;
        int len = val.length;
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(val[i])) {
                return false;
            }
        }
        return true;
    }

}
