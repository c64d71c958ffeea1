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

    public synchronized Map<String, JSONObject> all() {
        return new LinkedHashMap<>(byNumber);
    }
}
