/*
 * Holds process-wide mutable static settings: an enabled flag, a Vietnamese locale, and fixed-size
 * bank and pack code lists.
 */
package app.util2;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BankConfig {
    public static boolean enabled = true;

    static final Locale vietnamLocale = new Locale("vi", "VN");
    public static List<String> specialBankCodes = Arrays.asList("MB", "VTT");

    public static List<String> packCodes = Arrays.asList("705", "21", "710", "22");
}
