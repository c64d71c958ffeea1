/*
 * Produces random alphanumeric strings: each of the length characters is drawn uniformly from the
 * 62 digits and letters by one shared java.util.Random.
 */
package app.helper;

import java.util.Random;

public class RandomStringUtils {
    static Random random;

    static {
        random = new Random();
    }

    public static String randomString(int length) {

        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder stringBuilder = new StringBuilder(length);

        for (int i = 0; i < length; i++)
            stringBuilder.append(chars.charAt(random.nextInt(chars.length())));

        return stringBuilder.toString();
    }
}
