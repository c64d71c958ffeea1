// Part of the back-end stand-in (stubs/backend): the accounts that sign-in made, shared by every
// area and by the XMPP server's login.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Accounts {

    private final Map<String, JSONObject> byNumber = new LinkedHashMap<>();

    /** The account of that number, made on first use, with a fresh token. */
    public synchronized JSONObject create(String msisdn) {
        JSONObject account = byNumber.get(msisdn);
        if (account == null) {
            account = new JSONObject();
            try {
                account.put("msisdn", msisdn).put("token", UUID.randomUUID().toString().replace("-", ""));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            byNumber.put(msisdn, account);
        }
        return account;
    }

    /** The account of that number, or null. */
    public synchronized JSONObject get(String msisdn) {
        return byNumber.get(msisdn);
    }

    /** The account whose number and token these are, or null. */
    public synchronized JSONObject check(String msisdn, String token) {
        JSONObject account = byNumber.get(msisdn);
        return account != null && account.optString("token").equals(token) ? account : null;
    }

    /** Moves the account of oldNumber (checked by its token) to newNumber, a number with no account; null if refused. */
    public synchronized JSONObject changeNumber(String oldNumber, String token, String newNumber) {
        JSONObject account = check(oldNumber, token);
        if (account == null || byNumber.containsKey(newNumber)) return null;
        byNumber.remove(oldNumber);
        try {
            account.put("msisdn", newNumber);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        byNumber.put(newNumber, account);
        return account;
    }

    public synchronized Map<String, JSONObject> all() {
        return new LinkedHashMap<>(byNumber);
    }
}
