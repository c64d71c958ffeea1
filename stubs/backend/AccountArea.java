// Part of the back-end stand-in (stubs/backend), not the real service: Account and login, home (jobs 1-9, 67-70).
// Profiles and avatars are kept on the account that sign-in made; device ids, referrers
// and tab settings in memory; the home's banners and boxes come from data/account/home.json, its
// intro popups from data/account/popup_intro.json, the server's config that each login asks for
// (XmppServer, reeng:iq:config) from data/account/config.json, where a value that is a path names a
// page of this server (data/feed/pages.json, FeedMediaArea). The user info carries the account's
// states: a number of the carrier's own prefixes (data/money/data_challenge.json) is a subscriber,
// with call-out and virtual numbers. A change of number gets its code here; the XMPP login
// "changenumber" moves the account (Accounts).
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountArea implements BackendServer.Area {

    private BackendServer server;
    private final Map<String, byte[]> avatars = new LinkedHashMap<>();
    /** What the app sent to the device, campaign and change-of-number broadcast paths, oldest first. */
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> campaigns = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> broadcasts = Collections.synchronizedList(new ArrayList<>());

    /** The server's config, as each login gets it; a test may change a value before the login. */
    public final Map<String, String> config = Collections.synchronizedMap(new LinkedHashMap<>());

    @Override
    public void register(BackendServer server) {
        this.server = server;
        try {
            JSONObject values = new JSONObject(BackendServer.data("account/config.json"));
            for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // a path names a page of this server: the app gets it with the server's address
                String value = values.getString(key);
                config.put(key, value.startsWith("/") ? server.getBaseUrl() + value : value);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route("/ReengBackendBiz/api/get_user_info", this::getUserInfo);
        server.route("/ReengBackendBiz/api/set_user_info", this::setUserInfo);
        server.route("/ReengBackendBiz/api/avatar_upload", this::uploadAvatar);
        server.route("/ReengBackendBiz/api/set_device_id", r -> {
            devices.add(new LinkedHashMap<>(r.params));
            return BackendServer.Reply.code(200, "ok");
        });
        server.route("/ReengBackendBiz/v2/user/setting/onOffTab", r -> {
            if (account(r) == null) return BackendServer.Reply.code(401, "no such account");
            homeTabs.put(r.param("msisdn"), r.param("data", "notab"));
            return BackendServer.Reply.code(200, "ok");
        });
        // ChangeNumberActivity.requestOtp: a code for the new number, as sign-in issues one (OTP in the log)
        server.route("/ReengBackendBiz/api/gen_otp_international", r -> {
            String msisdn = r.param("username", "");
            if (msisdn.isEmpty()) return BackendServer.Reply.code(400, "no number");
            System.out.println("OTP for " + msisdn + ": " + server.area(SignInArea.class).issue(msisdn));
            return BackendServer.Reply.json(new JSONObject().put("code", 200).put("desc", "success").put("msisdn", msisdn));
        });
        // AvnoManager.requestBroadcastChangeNumber: the contacts told of the number, kept as sent
        server.route("/ReengBackendBiz/api/broadcast_change_number_avno", r -> {
            if (account(r) == null) return BackendServer.Reply.code(401, "no such account");
            JSONArray contacts = new JSONArray(r.param("contacts", "[]"));
            if (contacts.length() == 0) return BackendServer.Reply.code(400, "no contacts");
            broadcasts.add(new LinkedHashMap<>(r.params));
            return BackendServer.Reply.code(200, "Sent to " + contacts.length() + " contacts");
        });
        server.route("/ReengBackendBiz/api/get_home_content", r -> BackendServer.Reply.json(
                new JSONObject(BackendServer.data("account/home.json"))));
        // PopupManager.loadPopupIntro: the intro popup of a feature ("ref") from data/account/popup_intro.json,
        // for an account or a guest (no number)
        server.route("/ReengBackendBiz/api/get_popup_intro", r -> {
            if (!r.param("msisdn", "").isEmpty() && account(r) == null) return BackendServer.Reply.code(401, "no such account");
            JSONObject popup = new JSONObject(BackendServer.data("account/popup_intro.json")).optJSONObject(r.param("ref", ""));
            if (popup == null) return BackendServer.Reply.code(404, "no intro");
            return BackendServer.Reply.json(popup.put("code", 200));
        });
        server.route("/ReengBackendBiz/api/deeplink_campaign", r -> {
            campaigns.add(new LinkedHashMap<>(r.params));
            return BackendServer.Reply.code(200, "ok");
        });
    }

    /** The account of the number the app sent, or null. */
    private JSONObject account(BackendServer.Request r) {
        String msisdn = r.param("msisdn");
        return msisdn == null ? null : server.getAccounts().get(msisdn);
    }

    private BackendServer.Reply getUserInfo(BackendServer.Request r) throws Exception {
        JSONObject account = account(r);
        if (account == null) return BackendServer.Reply.code(401, "no such account");
        JSONObject reply = new JSONObject().put("code", 200);
        for (String key : new String[]{"name", "status", "gender", "birthdayStr", "lavatar", "email",
                "ic_front", "ic_back", "ic_number", "ic_date"}) {
            if (account.has(key)) reply.put(key, account.get(key));
        }
        // the account's states: a number of the carrier's own prefixes is its subscriber, with call-out and virtual numbers
        int subscriber = 0;
        JSONArray prefixes = new JSONObject(BackendServer.data("money/data_challenge.json")).getJSONArray("carrier_prefixes");
        for (int i = 0; i < prefixes.length(); i++) {
            if (account.getString("msisdn").startsWith(prefixes.getString(i))) subscriber = 1;
        }
        reply.put("operatorUser", subscriber).put("callout", subscriber).put("avno", subscriber);
        return BackendServer.Reply.json(reply);
    }

    private BackendServer.Reply setUserInfo(BackendServer.Request r) throws Exception {
        JSONObject account = account(r);
        if (account == null) return BackendServer.Reply.code(401, "no such account");
        JSONObject info = new JSONObject(r.param("info", "{}"));
        String name = info.optString("name").trim();
        if (name.isEmpty()) return BackendServer.Reply.code(400, "name is empty");
        for (String key : new String[]{"name", "gender", "birthdayStr", "status", "email"}) {
            if (info.has(key)) account.put(key, info.get(key));
        }
        JSONObject reply = new JSONObject().put("code", 200).put("name", account.getString("name"))
                .put("gender", account.optInt("gender"));
        if (account.has("birthdayStr")) reply.put("birthdayStr", account.getString("birthdayStr"));
        return BackendServer.Reply.json(reply);
    }

    private BackendServer.Reply uploadAvatar(BackendServer.Request r) throws Exception {
        JSONObject account = account(r);
        byte[] file = r.files.get("uploadfile");
        if (account == null) return BackendServer.Reply.code(401, "no such account");
        if (file == null || file.length == 0) return BackendServer.Reply.code(400, "no file");
        String version = String.valueOf(System.currentTimeMillis());
        synchronized (avatars) {
            avatars.put(account.getString("msisdn"), file);
        }
        account.put("lavatar", version);
        return BackendServer.Reply.json(new JSONObject().put("code", 200).put("lavatar", version));
    }

    /** The home tabs each number keeps on (onOffTab's "data"). */
    public final Map<String, String> homeTabs = Collections.synchronizedMap(new LinkedHashMap<>());

    /** The push token each number's device registered over XMPP (reeng:iq:gcm). */
    public final Map<String, String> pushTokens = Collections.synchronizedMap(new LinkedHashMap<>());

    public void keepPushToken(String msisdn, String regId) {
        if (regId == null || regId.isEmpty()) throw new IllegalArgumentException("no regId");
        pushTokens.put(msisdn, regId);
    }

    /** The avatar the account uploaded last, or null. */
    public byte[] avatarOf(String msisdn) {
        synchronized (avatars) {
            return avatars.get(msisdn);
        }
    }
}
