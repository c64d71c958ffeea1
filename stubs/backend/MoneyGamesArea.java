// Part of the back-end stand-in (stubs/backend), not the real service: Money, carrier services and games (jobs 47-59); payments answer unpaid or refused.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class MoneyGamesArea implements BackendServer.Area {

    static final String BIZ = "/ReengBackendBiz/api/";

    private final SecureRandom random = new SecureRandom();
    private BackendServer server;

    /** What a payment, transfer, top-up or gift confirmed with the right code answers: refused as unpaid unless a test sets another answer. */
    private volatile int paymentCode = 402;

    /** The SMS this server sent, oldest first: {msisdn, text}. */
    private final List<String[]> sms = new ArrayList<>();
    /** Transfers waiting for their code, by request id. */
    private final Map<String, JSONObject> pending = new LinkedHashMap<>();
    /** Transfers confirmed with the right code, with the answer given. */
    private final List<JSONObject> transfers = new ArrayList<>();

    @Override
    public void register(BackendServer server) {
        this.server = server;
        // 47, 48: transfer in chat, the code sent by SMS
        server.route(BIZ + "lixi_genotp", this::lixiGenOtp);
        server.route(BIZ + "lixi_transfer_money", this::lixiTransfer);
    }

    // ------------------------------------------------------------------ for tests

    /** Sets what confirmed payments answer (a test's own call; 402 = unpaid, the default). */
    public void answerPayments(int code) {
        paymentCode = code;
    }

    /** The last SMS sent to that number, or null. */
    public synchronized String lastSms(String msisdn) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i)[0].equals(msisdn)) return sms.get(i)[1];
        }
        return null;
    }

    public synchronized List<JSONObject> transfers() {
        return new ArrayList<>(transfers);
    }

    // ------------------------------------------------------------------ 47, 48

    private synchronized BackendServer.Reply lixiGenOtp(BackendServer.Request r) throws Exception {
        String msisdn = r.param("msisdn", "");
        long amount = number(r.param("amount"));
        if (amount <= 0 || r.param("receiver", "").isEmpty()) {
            return sealed(r, result(400, "Số tiền hoặc người nhận không hợp lệ"));
        }
        String requestId = "LX" + System.nanoTime();
        String otp = otp();
        pending.put(requestId, new JSONObject().put("msisdn", msisdn).put("receiver", r.param("receiver"))
                .put("amount", amount).put("content", r.param("transContent", "")).put("otp", otp));
        sendSms(msisdn, "Ma xac thuc chuyen tien cua ban la " + otp);
        return sealed(r, result(200, "OK").put("requestId", requestId));
    }

    private synchronized BackendServer.Reply lixiTransfer(BackendServer.Request r) throws Exception {
        JSONObject transfer = pending.get(r.param("requestId", ""));
        if (transfer == null || !transfer.getString("msisdn").equals(r.param("msisdn", ""))) {
            return sealed(r, result(404, "Giao dịch không tồn tại"));
        }
        if (!transfer.getString("otp").equals(r.param("otp", ""))) {
            return sealed(r, result(401, "Mã xác thực không đúng"));
        }
        pending.remove(r.param("requestId"));
        transfers.add(transfer.put("code", paymentCode));
        return sealed(r, paymentResult());
    }

    // ------------------------------------------------------------------ shared

    private JSONObject paymentResult() throws Exception {
        return paymentCode == 200 ? result(200, "Giao dịch thành công")
                : result(paymentCode, "Giao dịch chưa được thanh toán");
    }

    static JSONObject result(int code, String desc) throws Exception {
        return new JSONObject().put("code", code).put("desc", desc);
    }

    private synchronized void sendSms(String msisdn, String text) {
        sms.add(new String[]{msisdn, text});
    }

    private String otp() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static long number(String text) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The token of the account whose msisdn the request names, or null. */
    private String key(BackendServer.Request r) {
        String msisdn = r.param("msisdn", r.param("username", ""));
        JSONObject account = server.getAccounts().get(msisdn);
        return account == null ? null : account.optString("token", null);
    }

    /** The reply encrypted as the app's SecurityUtils.decrypt reads it, keyed with the account's token. */
    private BackendServer.Reply sealed(BackendServer.Request r, JSONObject body) throws Exception {
        String key = key(r);
        if (key == null) return BackendServer.Reply.json(body);
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(body.toString().getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, all, 16, sealed.length);
        return BackendServer.Reply.text(Base64.getEncoder().encodeToString(all), "text/plain; charset=utf-8");
    }
}
