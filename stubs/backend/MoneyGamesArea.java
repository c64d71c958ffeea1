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
    static final String CALLOUT = "/ReengBackendBiz/callout/";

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
    /** Captcha answers by sid, each good for one try. */
    private final Map<String, String> captchas = new LinkedHashMap<>();
    /** Lucky wheel turns left, by msisdn (a new account has the data file's first turns). */
    private final Map<String, Integer> turns = new LinkedHashMap<>();
    /** SOS asks for a turn: asker -> the numbers asked. */
    private final Map<String, List<String>> sos = new LinkedHashMap<>();
    /** The missions the wheel gave, oldest first: {msisdn, mission id}. */
    private final List<String[]> spins = new ArrayList<>();
    /** Points by msisdn (a new account has the data file's first points), and what each exchange took. */
    private final Map<String, Integer> points = new LinkedHashMap<>();
    private final List<JSONObject> exchanges = new ArrayList<>();
    /** Agency passwords set by their owners, by msisdn; the others have the carrier's first one. */
    private final Map<String, String> agencyPasswords = new LinkedHashMap<>();

    @Override
    public void register(BackendServer server) {
        this.server = server;
        // 47, 48: transfer in chat, the code sent by SMS
        server.route(BIZ + "lixi_genotp", this::lixiGenOtp);
        server.route(BIZ + "lixi_transfer_money", this::lixiTransfer);
        // 50: agency airtime transfer, its password and history
        server.route(CALLOUT + "createSession", this::agencySession);
        server.route(CALLOUT + "tranferMoney", this::agencyTransfer);
        server.route(CALLOUT + "changePass", this::agencyChangePass);
        server.route(CALLOUT + "getHistory", this::agencyHistory);
        // 51: saving statistics and history
        server.route(CALLOUT + "getSavingStatistic", r -> BackendServer.Reply.json(
                result(200, "OK").put("data", new JSONObject(BackendServer.data("money/saving_statistic.json")))));
        server.route(CALLOUT + "getSavingDetail", this::savingDetail);
        // 52: top up by scratch card, with a captcha; the AVNO scratch card
        server.route("/ReengBackendBiz/melrotor/getCaptcha", this::captcha);
        server.route("/money/captcha/*", this::captchaImage);
        server.route("/ReengBackendBiz/myviettel/paymentOnlineV2ForMocha", this::topUp);
        server.route(BIZ + "avno_payment_scratch_card", this::avnoScratchCard);
        // 53: data packages and offers
        server.route("/ReengBackendBiz/melrotor/checkKTTK", r -> BackendServer.Reply.json(
                result(200, "OK").put("data", melrotor().getJSONObject("account"))));
        server.route("/ReengBackendBiz/melrotor/getDataByType", r -> BackendServer.Reply.json(
                result(200, "OK").put("data", melrotor().optJSONArray(r.param("type", "")) == null
                        ? new org.json.JSONArray() : melrotor().getJSONArray(r.param("type")))));
        server.route("/ReengBackendBiz/melrotor/registerData", this::registerData);
        // 56: games list
        server.route(BIZ + "get_list_game", r -> BackendServer.Reply.json(
                result(200, "OK").put("lstGame", new org.json.JSONArray(BackendServer.data("money/games.json")))));
        // 58: points
        server.route("/ReengBackendBiz/accumulate/getListAccumulate/v5", this::accumulate);
        server.route(BIZ + "accumulate_convert", this::exchangePoints);
        // 57: lucky wheel and SOS
        server.route(BIZ + "lucky_wheel_get_budget", r -> sealed(r, result(200, "OK").put("lottpoint", turns(r.param("msisdn", "")))));
        server.route(BIZ + "lucky_wheel_spin", this::spin);
        server.route(BIZ + "lucky_wheel_sos_send", this::sosSend);
        server.route(BIZ + "lucky_wheel_sos_accept", this::sosAccept);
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

    // ------------------------------------------------------------------ 50

    public synchronized String agencyPassword(String msisdn) throws Exception {
        String password = agencyPasswords.get(msisdn);
        return password != null ? password
                : new JSONObject(BackendServer.data("money/agency.json")).getString("first_password");
    }

    /** A transfer (friend, amount, the agency password) or a password reset (the new one), confirmed by the code sent by SMS. */
    private synchronized BackendServer.Reply agencySession(BackendServer.Request r) throws Exception {
        String msisdn = r.param("msisdn", "");
        String type = r.param("type", "");
        JSONObject session = new JSONObject().put("msisdn", msisdn).put("type", type);
        if ("transfer".equals(type)) {
            long amount = number(r.param("amount"));
            if (amount <= 0 || r.param("friend", "").isEmpty()) {
                return sealed(r, result(400, "Số điện thoại hoặc số tiền không hợp lệ"));
            }
            if (!agencyPassword(msisdn).equals(r.param("password", ""))) {
                return sealed(r, result(401, "Mật khẩu đại lý không đúng"));
            }
            session.put("friend", r.param("friend")).put("amount", amount).put("note", r.param("note", ""));
        } else if ("reset_pass".equals(type) && !r.param("password", "").isEmpty()) {
            session.put("password", r.param("password"));
        } else {
            return sealed(r, result(400, "Yêu cầu không hợp lệ"));
        }
        String ssid = "AG" + System.nanoTime();
        String otp = otp();
        pending.put(ssid, session.put("otp", otp));
        sendSms(msisdn, "Ma xac thuc dai ly cua ban la " + otp);
        return sealed(r, result(200, "OK").put("ssid", ssid));
    }

    /** The session of that id and number confirmed with its code, or the reply that refuses it. */
    private Object confirmed(BackendServer.Request r, String type) throws Exception {
        JSONObject session = pending.get(r.param("ssid", ""));
        if (session == null || !type.equals(session.optString("type"))
                || !session.getString("msisdn").equals(r.param("msisdn", ""))) {
            return sealed(r, result(404, "Phiên giao dịch không tồn tại"));
        }
        if (!session.getString("otp").equals(r.param("otp", ""))) {
            return sealed(r, result(401, "Mã xác thực không đúng"));
        }
        pending.remove(r.param("ssid"));
        return session;
    }

    private synchronized BackendServer.Reply agencyTransfer(BackendServer.Request r) throws Exception {
        Object session = confirmed(r, "transfer");
        if (!(session instanceof JSONObject)) return (BackendServer.Reply) session;
        transfers.add(((JSONObject) session).put("code", paymentCode).put("created", System.currentTimeMillis()));
        return sealed(r, paymentResult());
    }

    private synchronized BackendServer.Reply agencyChangePass(BackendServer.Request r) throws Exception {
        Object session = confirmed(r, "reset_pass");
        if (!(session instanceof JSONObject)) return (BackendServer.Reply) session;
        agencyPasswords.put(r.param("msisdn"), ((JSONObject) session).getString("password"));
        return sealed(r, result(200, "Đổi mật khẩu đại lý thành công"));
    }

    /** The agency's paid transfers, newest first, twenty a page. */
    private synchronized BackendServer.Reply agencyHistory(BackendServer.Request r) throws Exception {
        org.json.JSONArray list = new org.json.JSONArray();
        int page = (int) Math.max(1, number(r.param("page")));
        int index = 0;
        for (int i = transfers.size() - 1; i >= 0; i--) {
            JSONObject t = transfers.get(i);
            if (!"transfer".equals(t.optString("type")) || t.getInt("code") != 200
                    || !t.getString("msisdn").equals(r.param("msisdn", ""))) continue;
            if (index++ / 20 + 1 != page) continue;
            list.put(new JSONObject().put("id", "AG" + i).put("name", t.getString("friend"))
                    .put("msisdn", t.getString("friend")).put("amount", String.valueOf(t.getLong("amount")))
                    .put("unit", "VND").put("last_avatar", "")
                    .put("created_date", new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date(t.getLong("created")))));
        }
        return sealed(r, result(200, "OK").put("lst_his", list));
    }

    // ------------------------------------------------------------------ 51

    private BackendServer.Reply savingDetail(BackendServer.Request r) throws Exception {
        JSONObject data = new JSONObject(BackendServer.data("money/saving_detail.json"));
        data.put("range_date", r.param("startDate", "") + " - " + r.param("endDate", ""));
        return BackendServer.Reply.json(result(200, "OK").put("data", data));
    }

    // ------------------------------------------------------------------ 52

    /** The answer of the last captcha the app was given (what the user reads off its picture). */
    public synchronized String lastCaptchaAnswer() {
        String answer = null;
        for (String a : captchas.values()) answer = a;
        return answer;
    }

    private synchronized String captchaAnswer(String sid) {
        return captchas.get(sid);
    }

    private synchronized BackendServer.Reply captcha(BackendServer.Request r) throws Exception {
        String sid = "CP" + System.nanoTime();
        captchas.put(sid, String.format("%04d", random.nextInt(10000)));
        String url = "http://" + r.headers.getOrDefault("host", "127.0.0.1:" + server.getPort()) + "/money/captcha/" + sid + ".png";
        return BackendServer.Reply.json(result(200, "OK").put("data", new JSONObject().put("sid", sid).put("url", url)));
    }

    /** The captcha's picture: its digits drawn on white. */
    private BackendServer.Reply captchaImage(BackendServer.Request r) throws Exception {
        String sid = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "");
        String answer = captchaAnswer(sid);
        if (answer == null) return BackendServer.Reply.status(404, "no such captcha");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(java.awt.Color.DARK_GRAY);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 26));
        g.drawString(answer, 20, 30);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return BackendServer.Reply.bytes(png.toByteArray(), "image/png");
    }

    /** A scratch card for a number, checked against the captcha (used once); the charge answers unpaid. */
    private synchronized BackendServer.Reply topUp(BackendServer.Request r) throws Exception {
        String answer = captchas.remove(r.param("sid", ""));
        if (answer == null || !answer.equals(r.param("captcha", ""))) {
            return BackendServer.Reply.json(result(400, "Mã xác nhận không đúng"));
        }
        if (r.param("cardcode", "").length() < 12) {
            return BackendServer.Reply.json(result(401, "Mã thẻ cào không hợp lệ"));
        }
        transfers.add(new JSONObject().put("type", "topup").put("msisdn", r.param("msisdn", ""))
                .put("receiver", r.param("receiveMsisdn", "")).put("card", r.param("cardcode")).put("code", paymentCode));
        return BackendServer.Reply.json(paymentResult());
    }

    private synchronized BackendServer.Reply avnoScratchCard(BackendServer.Request r) throws Exception {
        if (r.param("pincode", "").isEmpty() || r.param("serial", "").isEmpty()) {
            return BackendServer.Reply.json(result(401, "Mã thẻ hoặc số seri không hợp lệ"));
        }
        transfers.add(new JSONObject().put("type", "avno_card").put("msisdn", r.param("msisdn", ""))
                .put("card", r.param("pincode")).put("serial", r.param("serial")).put("code", paymentCode));
        return BackendServer.Reply.json(paymentResult());
    }

    // ------------------------------------------------------------------ 53

    private static JSONObject melrotor() throws Exception {
        return new JSONObject(BackendServer.data("money/melrotor.json"));
    }

    /** A data package bought: refused as unpaid unless a test set another answer. */
    private synchronized BackendServer.Reply registerData(BackendServer.Request r) throws Exception {
        if (r.param("pack_code", "").isEmpty()) return BackendServer.Reply.json(result(400, "Gói cước không hợp lệ"));
        transfers.add(new JSONObject().put("type", "data_package").put("msisdn", r.param("msisdn", ""))
                .put("pack_code", r.param("pack_code")).put("code", paymentCode));
        return BackendServer.Reply.json(paymentResult());
    }

    // ------------------------------------------------------------------ 57

    public synchronized int turns(String msisdn) throws Exception {
        Integer left = turns.get(msisdn);
        return left != null ? left : new JSONObject(BackendServer.data("money/lucky_wheel.json")).getInt("first_turns");
    }

    public synchronized List<String[]> spins() {
        return new ArrayList<>(spins);
    }

    /** One turn: the back end picks the mission; none left answers 201. */
    private synchronized BackendServer.Reply spin(BackendServer.Request r) throws Exception {
        String msisdn = r.param("msisdn", "");
        int left = turns(msisdn);
        if (left <= 0) return sealed(r, result(201, "Bạn đã hết lượt quay"));
        org.json.JSONArray missions = new JSONObject(BackendServer.data("money/lucky_wheel.json")).getJSONArray("missions");
        JSONObject mission = missions.getJSONObject(random.nextInt(missions.length()));
        turns.put(msisdn, left - 1);
        spins.add(new String[]{msisdn, String.valueOf(mission.getInt("id"))});
        return sealed(r, result(200, "OK").put("lottpoint", left - 1).put("data", mission));
    }

    private synchronized BackendServer.Reply sosSend(BackendServer.Request r) throws Exception {
        org.json.JSONArray asked = new org.json.JSONArray(r.param("otherMsisdns", "[]"));
        if (asked.length() == 0) return BackendServer.Reply.json(result(400, "Chưa chọn bạn bè"));
        List<String> list = sos.computeIfAbsent(r.param("msisdn", ""), k -> new ArrayList<>());
        for (int i = 0; i < asked.length(); i++) list.add(asked.getString(i));
        return BackendServer.Reply.json(result(200, "Đã gửi lời nhờ trợ giúp tới " + asked.length() + " bạn"));
    }

    /** A friend answers an SOS: the asker gets one more turn. */
    private synchronized BackendServer.Reply sosAccept(BackendServer.Request r) throws Exception {
        String asker = r.param("otherMsisdn", "");
        List<String> asked = sos.get(asker);
        if (asked == null || !asked.remove(r.param("msisdn", ""))) return BackendServer.Reply.json(result(404, "Không có lời nhờ trợ giúp"));
        turns.put(asker, turns(asker) + 1);
        return BackendServer.Reply.json(result(200, "OK"));
    }

    // ------------------------------------------------------------------ 58

    public synchronized int points(String msisdn) throws Exception {
        Integer p = points.get(msisdn);
        return p != null ? p : new JSONObject(BackendServer.data("money/accumulate.json")).getInt("first_point");
    }

    public synchronized void addPoints(String msisdn, int more) throws Exception {
        points.put(msisdn, points(msisdn) + more);
    }

    private synchronized BackendServer.Reply accumulate(BackendServer.Request r) throws Exception {
        String msisdn = r.param("msisdn", "");
        JSONObject data = new JSONObject(BackendServer.data("money/accumulate.json"));
        data.remove("first_point");
        org.json.JSONArray history = new org.json.JSONArray();
        for (JSONObject e : exchanges) {
            if (e.getString("msisdn").equals(msisdn)) history.put(e.getJSONObject("gift"));
        }
        data.put("point", String.valueOf(points(msisdn))).put("vtPoint", "0").put("listHis", history);
        return BackendServer.Reply.json(result(200, "OK").put("data", data));
    }

    /** A gift of the list for its points, when the account has them. */
    private synchronized BackendServer.Reply exchangePoints(BackendServer.Request r) throws Exception {
        String msisdn = r.param("msisdn", "");
        JSONObject gift = null;
        org.json.JSONArray groups = new JSONObject(BackendServer.data("money/accumulate.json")).getJSONArray("listGifChange");
        for (int i = 0; i < groups.length(); i++) {
            org.json.JSONArray cards = groups.getJSONObject(i).optJSONArray("lst_gif_card");
            for (int j = 0; cards != null && j < cards.length(); j++) {
                if (String.valueOf(cards.getJSONObject(j).getLong("id")).equals(r.param("id"))) gift = cards.getJSONObject(j);
            }
        }
        if (gift == null) return BackendServer.Reply.json(result(404, "Quà không tồn tại"));
        int cost = Integer.parseInt(gift.getString("point"));
        if (points(msisdn) < cost) return BackendServer.Reply.json(result(201, "Bạn không đủ điểm để đổi quà này"));
        points.put(msisdn, points(msisdn) - cost);
        exchanges.add(new JSONObject().put("msisdn", msisdn).put("gift", new JSONObject(gift.toString())
                .put("created_date", new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()))));
        return BackendServer.Reply.json(result(200, "Đổi quà thành công: " + gift.getString("title")).put("point", String.valueOf(points(msisdn))));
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
