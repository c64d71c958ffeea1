/*
 * Static helpers for Android screens: generic list search and mapping over small callback
 * interfaces, circular drawables, an HMAC-SHA1 signature, input checks that focus a field and show
 * a toast, and string formatting for phone and account numbers. The list helpers chain together:
 * findFirst wraps a Predicate as a PairMatcher for findItem, which takes the index from
 * indexOfMatch. buildSupportedAccounts reads the merchant from MerchantStore, so the store must be
 * populated before it is called. Several formatters first strip the default locale's currency
 * symbol, commas, dots and whitespace before grouping digits.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.obritec.sdk.model.server.res.Account;
import com.obritec.sdk.model.server.res.Merchant;
import com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SignatureException;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.store.MerchantStore;
import app.model.BankAccountEntry;

public class AppUtils {

    /**
     * One shared Gson instance, handed out by getGson so callers reuse it instead of building
     * their own.
     */
    private static Gson gson = new Gson();
    private static String emptyText="";

    /**
     * Linear scan returning the first index whose element the matcher accepts against other, or -1
     * when none does or the list is empty.
     */
    public static <T, U> int indexOfMatch(
        @NonNull List<T> list,
        @Nullable U other,
        @NonNull PairMatcher<T, U> matcher
    ) {
        for (int i = 0; i < list.size(); ++i) {
            if (matcher.matches(list.get(i), other)) return i;
        }

        return -1;
    }

    public static RoundedBitmapDrawable circularDrawableFromResource(
        Context c,
        @DrawableRes int id
    ) {
        Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), id);

        return toCircularDrawable(c.getResources(), bitmap);
    }

    /**
     * setCircular clips the bitmap to a circle, and anti-aliasing smooths the clipped edge.
     */
    public static RoundedBitmapDrawable toCircularDrawable(
        Resources resources,
        Bitmap bitmap
    ) {
        RoundedBitmapDrawable output = RoundedBitmapDrawableFactory.create(resources, bitmap);

        output.setCircular(true);
        output.setAntiAlias(true);

        return output;
    }

    public static Gson getGson() {
        return gson;
    }

    public interface Predicate<T> {
        boolean test(T candidate);
    }

    public static <T> T findFirst(
        @NonNull List<T> list,
        @NonNull Predicate<T> pred
    ) {
        // The predicate ignores the second argument, so null is passed as the value to compare
        // against.
        return findItem(list, null, new AppUtils.PairMatcher<T, Object>() {
            @Override
            public boolean matches(T candidate, Object other) {
                return pred.test(candidate);
            }
        });
    }

    /**
     * Keys the MAC with the key string's bytes in the platform default charset, signs value the
     * same way, and Base64-encodes the digest; Base64.DEFAULT ends the output with a line break.
     * Any failure, such as a null argument, comes back as a SignatureException carrying the
     * cause's message.
     */
    public static String hmacSha1(String value, String key)
            throws SignatureException
    {
        String type = "HmacSHA1";
        try {
            SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
            Mac mac = Mac.getInstance(type);
            mac.init(secret);

            byte[] bytes = mac.doFinal(value.getBytes());

            return new String(Base64.encode(bytes, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }

    /**
     * A null throwable yields an empty string rather than an exception.
     */
    public static String stackTraceToString(@Nullable Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (throwable != null) {
            throwable.printStackTrace(pw);
        }

        return sw.toString();
    }

    /**
     * Builds list rows for the banks the current merchant supports, keeping the order of accounts
     * and skipping any bank code not in the merchant's supportedBanks.
     */
    public static List<BankAccountEntry> buildSupportedAccounts(
            Account account,
            List<Account.AccountInfo> accounts
    ) {
        List<BankAccountEntry> result = new ArrayList<>();
        Merchant merchant = MerchantStore.getMerchant();

        for (Account.AccountInfo info : accounts) {
            // Include only supported banks
            if (! merchant.supportedBanks.contains(info.getBankCode()))
                continue;

            // A "VTT" entry adds every entry returned by account.getVttAccount() instead of one
            // row built from info.
            if (info.getBankCode().equals("VTT")) {
                result.addAll(account.getVttAccount());
            }
            else {

                // Other banks get one unselected row with no outAccount, carrying the bank code,
                // the source info and its pack.
                BankAccountEntry entry = new BankAccountEntry();
                entry.bankCode = info.getBankCode();
                entry.accountInfo = info;
                entry.outAccount = null;
                entry.selected = false;
                entry.pack = info.getPack();

                result.add(entry);
            }
        }

        return result;
    }

    public interface PairMatcher<T, U> {
        boolean matches(T candidate, U other);
    }

    public interface Mapper<T, U> {
        U map(T item);
    }

    public static <T, U> List<U> mapList(
            @NonNull List<T> list,
            @NonNull Mapper<T, U> mapper
    ) {
        List<U> newList = new ArrayList<>(list.size());

        for (T item : list) {
            newList.add(mapper.map(item));
        }

        return newList;
    }

    public static void showErrorById(EditText editText, @StringRes int id) {
        showError(editText, editText.getContext().getString(id));
    }

    /**
     * Focus is requested before the toast so the field being complained about becomes active;
     * focusable-in-touch-mode lets it keep focus under touch input.
     */
    public static void showError(EditText editText, String message) {
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);

        Toast.makeText(editText.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so true only means
        // one exists, not that it can reach anything.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null;
    }

    public static boolean isEmptyText(EditText editText){
        return editText==null || isBlank(editText.getText().toString().trim());
    }

    /**
     * Treats null, whitespace-only text and the literal word "null" in any case as blank, so "
     * NULL " counts as blank.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null ||
                TextUtils.isEmpty(text.toString().trim()) ||
                "null".equalsIgnoreCase(text.toString().trim());
    }

    /**
     * Accepts a leading 0 followed by 9 or 10 digits, or a leading 84 followed by 9 or 10 digits.
     * For example, "0912345678" passes, while "912345678" and "+84912345678" fail. A null phone
     * throws inside the try and yields false.
     */
    public static boolean isValidPhone(String phone) {
        try {
            Pattern pattern = Pattern.compile("^0[0-9]{9,10}$");

            if (pattern.matcher(phone).find())
                return true;
            pattern = Pattern.compile("^84[0-9]{9,10}$");
            return pattern.matcher(phone).find();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the first match or null, so a null result is ambiguous if the list itself holds null
     * elements.
     */
    @Nullable
    public static <T, U> T findItem(
        @NonNull List<T> list,
        @Nullable U other,
        @NonNull PairMatcher<T, U> matcher
    ) {
        int i = indexOfMatch(list, other, matcher);

        return i == -1 ? null : list.get(i);
    }

    /**
     * Removes currency symbol, commas, dots, whitespace and dashes, then inserts dashes before the
     * last three and six digits. "12345" becomes "12-345" and "1234567" becomes "1-234-567", but
     * longer input is grouped only in its last six digits, so "1234567890" becomes "1234-567-890".
     * Fewer than four characters are returned as is.
     */
    public static String formatAccountNumber(String inAmount) {

        if (isBlank(inAmount))
            return "";
        else
            inAmount = inAmount.replaceAll(String.format ("[%s,.\\s]",
                    NumberFormat.getCurrencyInstance().getCurrency().getSymbol()), "") ;

        String amount = inAmount.replaceAll ("-", "").trim();
        int length = amount.length();

        if (length >= 4) {
                amount = length<7 ?
                        amount.substring (0, length - 3) + "-" +
                                amount.substring (length - 3, length) :
                        amount.substring (0, length - 6)+ "-" +
                                amount.substring (length - 6, length - 3)+ "-" +
                                amount.substring (length - 3, length);
            }
        return amount;

    }

    /**
     * Text containing a dot is returned unchanged. Seven or more characters keep the first and
     * last three around "...", so "1234567" gives "123...567". Four to six characters keep only
     * the last three, so "12345" gives "...345", and three or fewer come back unchanged.
     */
    public static String ellipsizeMiddle(String inAmount) {

        if (isBlank(inAmount))
            return "...";

        if(inAmount.contains("."))return inAmount;

        int length = inAmount.length();

        if (length >= 7) {
            return inAmount.substring (0, 3)+""+
                    "..."+inAmount.substring (length - 3, length);
        }else if (length <= 3) {
            return inAmount;
        }else{
            return ""+"..."+inAmount.substring (length - 3, length);
        }
    }

    /**
     * After the same stripping as formatAccountNumber, four or more characters collapse to ".."
     * plus the last three, so "123456" gives "..456".
     */
    public static String abbreviateTail(String inAmount) {

        if (isBlank(inAmount))
            return "";
        else
            inAmount = inAmount.replaceAll(String.format ("[%s,.\\s]",
                    NumberFormat.getCurrencyInstance().getCurrency().getSymbol()), "") ;

        String amount = inAmount.replaceAll ("-", "").trim();
        int length = amount.length();

        if (length >= 4) {
            return ".." + amount.substring (length - 3, length);
        }
        return amount;
    }
    /**
     * Strips separators, then rewrites a leading 84 as 0 or prefixes 0 when no 0 is present. For
     * example, "+84 912 345 678" becomes "84912345678" and then "0912345678", and "912345678"
     * becomes "0912345678".
     */
    public static String normalizePhone(String mobile) {

        if (mobile == null || "".equals(mobile))
            return "";

        mobile = stripPhoneSymbols(mobile.trim());
        String result = mobile;

        if (result.startsWith("84")) {
            result = result.replaceFirst("84", "0");
        }
        else if (! result.startsWith("0")) {
            result = "0" + result;
        }

        return result;
    }

    public static String removeDiacritics(String inputString) {
        // NFD splits accented letters into a base letter plus combining marks, which the pattern
        // then deletes. Đ and đ have no such decomposition, so they are mapped by hand before the
        // listed punctuation is removed.
        inputString = Normalizer.normalize(inputString, Normalizer.Form.NFD);

        String pattern = "\\p{InCombiningDiacriticalMarks}+";
        Pattern p = Pattern.compile(pattern);
        return p.matcher(inputString).replaceAll("")
                .replace("Đ", "D")
                .replace("đ", "d")
                .replaceAll( "[!@#$%^&*(),\\-+=]", "" );
    }

    public static String formatGroupedDots(String accountNo) {
        if (accountNo == null || "".equals(accountNo))
            return "";
        else
            accountNo = accountNo.replaceAll(String.format ("[%s,.\\s]",
                    NumberFormat.getCurrencyInstance().getCurrency().getSymbol()), "") ;

        String account = accountNo.replaceAll ("-", "").replace(".", "");
        int length = account.length();

        if (length >= 4) {
            account = length < 7 ? account.substring(0, length - 3) + "." + account.substring(length - 3, length)
                    : length < 10 ? account.substring(0, length - 6) + "." + account.substring(length - 6, length - 3) + "." + account.substring(length - 3, length)
                        : account.substring(0, length - 9)+ "." + account.substring(length - 9, length - 6) + "." + account.substring(length - 6, length - 3) + "." + account.substring(length - 3, length);
        }

        return account;
    }

    /**
     * Character.isDigit also accepts non-ASCII Unicode digits, which are kept as they are.
     */
    public static String digitsOnly(String input) {
        StringBuilder sb = new StringBuilder();
        final int inLen = input.length();

        for (int i = 0; i < inLen; ++i) {
            char ch = input.charAt(i);

            if (Character.isDigit(ch))
                sb.append(ch);
        }

        return sb.toString();
    }

    private static String stripPhoneSymbols(String phone) {
        return phone
                .replace(" ", "")
                .replace("+", "")
                .replace("-", "")
                .replace("(", "")
                .replace(")", "")
                .replace("/", "")
                .replace("*", "")
                .replace(",", "")
                .replace("#", "")
                .replace(";", "")
                .replace(".", "")
                .replace("\\|", "");
    }
}
