/*
 * Reads an input stream to its end and returns its contents as a byte array.
 */
package app.model;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads into a 1024-byte buffer until read returns -1. An empty stream gives a zero-length
     * array, and any IOException gives null. The input stream is closed in every case, so callers
     * must not reuse it.
     */
    public static byte[] readAll(InputStream in) {
        byte[] bytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int count = 0;
        try {
            while ((count = in.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            bytes = baos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bytes = null;
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        } finally {
            try {
                in.close();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }
}
