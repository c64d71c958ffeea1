// Part of the back-end stand-in (stubs/backend), not the real service: Calls, call history and the security centre (jobs 33-37, 63).
// It keeps what the app sends (call logs, free number, firewall mode and lists, ID card images,
// the card also on the account) and answers reads from it; security logs (each answered once),
// news, virtual numbers and packages come from data/calls/ (an agency of data/money/agency.json
// is offered the airtime transfer). Every purchase (packages, virtual numbers, a change of free
// number) answers unpaid.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallsSecurityArea implements BackendServer.Area {

    private static final String BIZ = "/ReengBackendBiz";
    private static final String UNPAID = "Payment not completed: the purchase was not paid.";

    /** Call logs and quality logs the app sent, as "path: parameters". */
    public final List<String> callLogs = Collections.synchronizedList(new ArrayList<>());
    /** Per number: the free number chosen for call-out. */
    public final Map<String, String> freeNumbers = Collections.synchronizedMap(new HashMap<>());
    /** Per number: the security settings (sms_firewall_mode and the three lists). */
    public final Map<String, JSONObject> security = Collections.synchronizedMap(new HashMap<>());
    /** The numbers whose security logs were fetched. */
    private final java.util.Set<String> logsFetched = Collections.synchronizedSet(new java.util.HashSet<>());
    /** Per number: ID card images uploaded (front 1, back 2). */
    public final Map<String, Map<String, byte[]>> idCards = Collections.synchronizedMap(new HashMap<>());

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        // call logs and quality logs (job 33)
        for (String path : new String[]{BIZ + "/api/logger_call", BIZ + "/api/logger_call_quality",
                BIZ + "/call_logger/*"}) {
            server.route(path, r -> {
                callLogs.add(r.path + ": " + r.params + (r.body.length > 0 && r.params.isEmpty() ? r.text() : ""));
                return BackendServer.Reply.code(200, "OK");
            });
        }
        // group conference (job 34): answered encrypted with the caller's number, as the app decrypts it
        server.route(BIZ + "/callgroup/getToken", r -> {
            String msisdn = r.param("msisdn", "");
            String groupId = r.param("groupId", "");
            if (groupId.isEmpty()) return BackendServer.Reply.code(400, "no group");
            JSONObject data = new JSONObject().put("token", "jwt-" + Integer.toHexString((msisdn + groupId).hashCode()))
                    .put("room", "group" + groupId.replaceAll("[^A-Za-z0-9]", "")).put("domain", server.getBaseUrl() + "/meet")
                    .put("resolution", 360).put("status", 0);
            return BackendServer.Reply.text(encrypt(data.toString(), msisdn), "text/plain; charset=utf-8");
        });
        // call history balance and call-out (jobs 35, 36)
        server.route(BIZ + "/callout/getBalance", r -> BackendServer.Reply.json(
                new JSONObject().put("code", 200).put("balance", balance(r.param("msisdn", "")))));
        server.route(BIZ + "/api/call_subscription_get_remain", r -> {
            String free = freeNumbers.get(r.param("msisdn", ""));
            JSONObject data = new JSONObject().put("remain_time", balance(r.param("msisdn", "")))
                    .put("change_sub_price", "5,000 VND to change the free number")
                    .put("free_phone_number", free == null ? new JSONArray() : new JSONArray().put(free));
            return BackendServer.Reply.json(new JSONObject().put("code", 200).put("data", data));
        });
        server.route(BIZ + "/api/call_subscription_set_free_from_calloutguide", r -> {
            String msisdn = r.param("msisdn", "");
            String contact = r.param("contact", "");
            if (contact.isEmpty()) return BackendServer.Reply.code(400, "No number chosen.");
            // the first free number is free; changing it is charged, and the charge ends unpaid
            if (freeNumbers.containsKey(msisdn)) return BackendServer.Reply.code(402, UNPAID);
            freeNumbers.put(msisdn, contact);
            return BackendServer.Reply.code(200, contact + " is now your free number.");
        });
        server.route(BIZ + "/api/callout_get_info", r -> {
            JSONObject data = new JSONObject(BackendServer.data("calls/callout_info.json"));
            data.put("balance_callout", balance(r.param("msisdn", "")));
            // an agency (data/money/agency.json) transfers airtime where the others top up
            String agencies = new JSONObject(BackendServer.data("money/agency.json")).getJSONArray("agencies").toString();
            if (agencies.contains('"' + r.param("msisdn", "") + '"')) data.put("is_tranfer", 1);
            return BackendServer.Reply.json(new JSONObject().put("code", "200").put("data", data));
        });
        server.route(BIZ + "/api/callout_register_package", r -> BackendServer.Reply.code(402, UNPAID));
        server.route(BIZ + "/api/callout_register_free", r -> BackendServer.Reply.code(402, UNPAID));
        server.route(BIZ + "/api/callout_cancel_package", r -> BackendServer.Reply.code(200, "Package cancelled."));
        // virtual numbers (job 37)
        server.route(BIZ + "/api/avno_suggest", r -> BackendServer.Reply.json(new JSONObject().put("code", 200)
                .put("listSuggestion", numbers(""))));
        server.route(BIZ + "/api/avno_search", r -> {
            String key = r.param("virtual_number", "");
            if (key.isEmpty()) return BackendServer.Reply.code(400, "Enter a number to search.");
            return BackendServer.Reply.json(new JSONObject().put("code", 200).put("listSearch", numbers(key)));
        });
        server.route(BIZ + "/avno/createOtp", r -> BackendServer.Reply.json(new JSONObject().put("result", 200)
                .put("error_msg", "A code was sent to your phone.").put("session_id", "avno-" + System.nanoTime())));
        server.route(BIZ + "/avno/buyVirtualNumberByOTPCode", r -> BackendServer.Reply.code(402, UNPAID));
        server.route(BIZ + "/avno/buyPackageByOTPCode", r -> BackendServer.Reply.code(402, UNPAID));
        server.route(BIZ + "/api/avno_payment_scratch_card", r -> BackendServer.Reply.code(402, UNPAID));
        server.route(BIZ + "/api/avno_upload_ic", r -> {
            if (r.files.isEmpty()) return BackendServer.Reply.code(400, "No image.");
            String msisdn = r.param("msisdn", "");
            String side = r.param("type", "1");
            byte[] image = r.files.values().iterator().next();
            idCards.computeIfAbsent(msisdn, k -> new HashMap<>()).put(side, image);
            String link = server.getBaseUrl() + "/ic/" + msisdn + "_" + side + ".jpg";
            // the card is kept on the account, which the user info answers, with what the server
            // reads off it: the number on the front, the issue date on the back (the stand-in reads
            // no picture: a number from the front's bytes, the day of the back's upload)
            JSONObject account = server.getAccounts().get(msisdn);
            if (account != null && "1".equals(side)) {
                account.put("ic_front", link).put("ic_number", String.format("%09d", Math.floorMod(Arrays.hashCode(image), 1_000_000_000)));
            } else if (account != null) {
                account.put("ic_back", link).put("ic_date", new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()));
            }
            return BackendServer.Reply.json(new JSONObject().put("code", 200).put("link", link));
        });
        server.route(BIZ + "/api/avno_remove_ic", r -> {
            String msisdn = r.param("msisdn", "");
            boolean front = "1".equals(r.param("type", "1"));
            idCards.getOrDefault(msisdn, new HashMap<>()).remove(front ? "1" : "2");
            JSONObject account = server.getAccounts().get(msisdn);
            if (account != null) account.put(front ? "ic_front" : "ic_back", "").put(front ? "ic_number" : "ic_date", "");
            return BackendServer.Reply.code(200, "Removed.");
        });
        // security centre (job 63)
        server.route(BIZ + "/mobilesecurity/getconfig", r -> BackendServer.Reply.json(
                new JSONObject().put("code", 200).put("data", settings(r.param("msisdn", "")))));
        // the app asks with no paging or last id and adds each answer to the logs it keeps: an
        // answer holds the logs caught since the last fetch, here the data file's logs at first
        server.route(BIZ + "/mobilesecurity/getlog", r -> BackendServer.Reply.json(new JSONObject().put("code", 200)
                .put("data", logsFetched.add(r.param("msisdn", ""))
                        ? new JSONArray(BackendServer.data("calls/security_logs.json")) : new JSONArray())));
        server.route(BIZ + "/mobilesecurity/getNews", r -> BackendServer.Reply.json(new JSONObject().put("code", 200)
                .put("lst_news", new JSONArray(BackendServer.data("calls/security_news.json")))));
        server.route(BIZ + "/mobilesecurity/fw", r -> {
            String mode = r.param("mode", "");
            if (!mode.equals("0") && !mode.equals("1")) return BackendServer.Reply.code(400, "Bad mode.");
            settings(r.param("msisdn", "")).put("sms_firewall_mode", mode);
            return BackendServer.Reply.code(200, "OK");
        });
        keepList("fwwhitelist", "whitelist", "sms_firewall_whitelist");
        keepList("spblacklist", "blacklist", "sms_spam_blacklist");
        keepList("spwhitelist", "whitelist", "sms_spam_whitelist");
    }

    private void keepList(String path, String param, String key) {
        server.route(BIZ + "/mobilesecurity/" + path, r -> {
            String text = r.param(param, "").replace("[", "").replace("]", "");
            JSONArray list = new JSONArray();
            for (String number : text.split(",")) {
                if (!number.trim().isEmpty() && !number.trim().equals("null")) list.put(number.trim());
            }
            settings(r.param("msisdn", "")).put(key, list);
            return BackendServer.Reply.code(200, "OK");
        });
    }

    /** The security settings kept for that number, made on first use. */
    public JSONObject settings(String msisdn) {
        return security.computeIfAbsent(msisdn, k -> {
            try {
                return new JSONObject().put("sms_firewall_mode", "0").put("sms_firewall_whitelist", new JSONArray())
                        .put("sms_spam_whitelist", new JSONArray()).put("sms_spam_blacklist", new JSONArray());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String balance(String msisdn) {
        return "30 minutes";
    }

    /** The virtual numbers of the data file that contain the key. */
    private static JSONArray numbers(String key) throws Exception {
        JSONArray all = new JSONArray(BackendServer.data("calls/avno_numbers.json"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("virtualNumber").contains(key)) out.put(all.getJSONObject(i));
        }
        return out;
    }

    /** The app's SecurityUtils.decrypt scheme: Base64 of a random IV and AES-CBC with SHA-256(key)'s first 16 bytes. */
    static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, all, 16, body.length);
        return Base64.getEncoder().encodeToString(all);
    }
}
