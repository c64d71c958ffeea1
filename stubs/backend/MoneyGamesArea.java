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
    /** The wheel's mission each account has still to do, by msisdn. */
    private final Map<String, JSONObject> missionsToDo = new LinkedHashMap<>();
    /** SOS asks for a turn: asker -> the numbers asked. */
    private final Map<String, List<String>> sos = new LinkedHashMap<>();
    /** The missions the wheel gave, oldest first: {msisdn, mission id}. */
    private final List<String[]> spins = new ArrayList<>();
    /** Points by msisdn (a new account has the data file's first points), and what each exchange took. */
    private final Map<String, Integer> points = new LinkedHashMap<>();
    private final List<JSONObject> exchanges = new ArrayList<>();
    /** Viettel++ points by msisdn; exchanges waiting for their code, by transId; the day each account's online reward was given. */
    private final Map<String, Integer> vtPoints = new LinkedHashMap<>();
    private final Map<String, JSONObject> vtPending = new LinkedHashMap<>();
    private final Map<String, String> onlineRewards = new LinkedHashMap<>();
    /** Shakes answered today and Women's Day gifts given, by msisdn. */
    private final Map<String, Integer> shakes = new LinkedHashMap<>();
    private final Map<String, JSONObject> womenGifts = new LinkedHashMap<>();
    /** Data challenge invitations, oldest first. */
    private final List<JSONObject> invitations = new ArrayList<>();
    /** Quiz answers by msisdn: question id -> answer id; and who still plays (no wrong answer yet). */
    private final Map<String, Map<String, String>> iqAnswers = new LinkedHashMap<>();
    private final Map<String, Boolean> iqPlaying = new LinkedHashMap<>();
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
                result(200, "OK").put("data", carrierAccount())));
        server.route("/ReengBackendBiz/melrotor/getDataByType", r -> BackendServer.Reply.json(
                result(200, "OK").put("data", melrotor().optJSONArray(r.param("type", "")) == null
                        ? new org.json.JSONArray() : melrotor().getJSONArray(r.param("type")))));
        server.route("/ReengBackendBiz/melrotor/registerData", this::registerData);
        server.route("/ReengBackendBiz/data/getInfo", r -> BackendServer.Reply.json(
                result(200, "OK").put("label_extend", dataPackages().getString("label_extend"))
                        .put("result", dataPackages().getJSONArray("result"))));
        // 54: data challenge
        String xhbh = "/ReengBackendBiz/myviettel/xhbh/v1/";
        server.route(xhbh + "register", r -> BackendServer.Reply.json(xhbh(0, "Đăng ký thành công")));
        server.route(xhbh + "list/msisdn", this::invitable);
        server.route(xhbh + "data/package", r -> BackendServer.Reply.json(xhbh(0, "OK").put("dataPackages",
                new JSONObject(BackendServer.data("money/data_challenge.json")).getJSONArray("dataPackages").toString())));
        server.route(xhbh + "invite", this::invite);
        server.route(xhbh + "total/commission", this::totalCommission);
        server.route(xhbh + "history", this::invitations);
        server.route(xhbh + "detail/commission", this::invitations);
        // 55: live quiz (replies encrypted with the account's key)
        String iq = "/ReengBackendBiz/game/vtiq/";
        server.route(iq + "sub/v1", this::iqGame);
        server.route(iq + "getSub", r -> sealed(r, iqCounts(result(200, "OK"))));
        server.route(iq + "answer/v1", this::iqAnswer);
        server.route(iq + "getStat/v1", this::iqStat);
        server.route(iq + "getReport", this::iqReport);
        server.route(iq + "breakHeart", r -> sealed(r, result(209, "Bạn không còn mạng")));
        // 56: games list
        server.route(BIZ + "get_list_game", r -> BackendServer.Reply.json(
                result(200, "OK").put("lstGame", new org.json.JSONArray(BackendServer.data("money/games.json")))));
        // 58: points
        server.route("/ReengBackendBiz/accumulate/getListAccumulate/v5", this::accumulate);
        server.route(BIZ + "accumulate_convert", this::exchangePoints);
        server.route("/ReengBackendBiz/accumulate/convertPointToViettelAdd", this::pointsToViettelPlus);
        // 59: shake game, Women's Day gift
        server.route(BIZ + "game_shake", this::shake);
        server.route(BIZ + "get_gift_women", this::giftWomen);
        // 57: lucky wheel and SOS
        server.route(BIZ + "lucky_wheel_get_budget", r -> sealed(r, result(200, "OK").put("lottpoint", turns(r.param("msisdn", "")))));
        server.route(BIZ + "lucky_wheel_spin", this::spin);
        server.route(BIZ + "lucky_wheel_sos_send", this::sosSend);
        server.route(BIZ + "lucky_wheel_sos_accept", this::sosAccept);
        // 49: BankPlus wallet (app/net/PaymentApi: every call posts a signed form to postData)
        server.route("/PaymentAPI/webresources/postData", this::bankPlus);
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
        // the file's days are the first page; the pages after it are empty
        if (number(r.param("page")) > 0) data.put("saving_details", new org.json.JSONArray());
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

    /** The subscriber's account: its monthly package, registered today, ends on this day next month. */
    private static JSONObject carrierAccount() throws Exception {
        JSONObject account = melrotor().getJSONObject("account");
        java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy");
        account.getJSONArray("info").getJSONObject(0).put("RegisterDate", java.time.LocalDate.now().format(day) + " 00:00:00")
                .put("ExpireDate", java.time.LocalDate.now().plusMonths(1).format(day) + " 23:59:59");
        return account;
    }

    /** The carrier's data packages in their boxes (data/getInfo): registered by SMS (type 2) or by a link (type 1); type 0 is closed. */
    private static JSONObject dataPackages() throws Exception {
        return new JSONObject(BackendServer.data("money/data_packages.json"));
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

    /** The numbers an account asked for a turn (SOS). */
    public synchronized List<String> sosAsked(String msisdn) {
        return new ArrayList<>(sos.getOrDefault(msisdn, new ArrayList<>()));
    }

    /**
     * One turn: the wheel's slots come in turn for each account; none left answers 201. A prize
     * (a slot without btnGuide) is given with the spin, its turns at once; a mission's turns wait
     * until the account does it (missionDone).
     */
    private synchronized BackendServer.Reply spin(BackendServer.Request r) throws Exception {
        String msisdn = r.param("msisdn", "");
        int left = turns(msisdn);
        if (left <= 0) return sealed(r, result(201, "Bạn đã hết lượt quay"));
        org.json.JSONArray missions = new JSONObject(BackendServer.data("money/lucky_wheel.json")).getJSONArray("missions");
        int given = 0;
        for (String[] spin : spins) if (spin[0].equals(msisdn)) given++;
        JSONObject mission = missions.getJSONObject(given % missions.length());
        left--;
        if (mission.has("btnGuide")) missionsToDo.put(msisdn, mission);
        else left += mission.optInt("turns");
        turns.put(msisdn, left);
        spins.add(new String[]{msisdn, String.valueOf(mission.getInt("id"))});
        return sealed(r, result(200, "OK").put("lottpoint", left).put("data", mission));
    }

    /** The account did what its wheel mission asked (the back end saw it): the mission's turns are its. */
    public synchronized void missionDone(String msisdn, int id) throws Exception {
        JSONObject mission = missionsToDo.get(msisdn);
        if (mission == null || mission.getInt("id") != id) return;
        missionsToDo.remove(msisdn);
        turns.put(msisdn, turns(msisdn) + mission.optInt("turns"));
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
        data.remove("online_point");
        org.json.JSONArray history = new org.json.JSONArray();
        for (JSONObject e : exchanges) {
            if (e.getString("msisdn").equals(msisdn)) history.put(e.getJSONObject("gift"));
        }
        data.put("point", String.valueOf(points(msisdn))).put("vtPoint", String.valueOf(vtPoints.getOrDefault(msisdn, 0)))
                .put("listHis", history);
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

    public synchronized int vtPoints(String msisdn) {
        return vtPoints.getOrDefault(msisdn, 0);
    }

    /**
     * Points to Viettel++, one for one: asked without a code, it sends one by SMS and answers 202
     * with the exchange's transId; a wrong code answers 202 again, the right one moves the points.
     */
    private synchronized BackendServer.Reply pointsToViettelPlus(BackendServer.Request r) throws Exception {
        String msisdn = r.param("msisdn", "");
        long amount = number(r.param("vtPoint"));
        if (amount <= 0) return BackendServer.Reply.json(result(400, "Số điểm không hợp lệ"));
        if (points(msisdn) < amount) return BackendServer.Reply.json(result(201, "Bạn không đủ điểm để đổi"));
        JSONObject exchange = vtPending.get(r.param("transId", ""));
        if (exchange == null || !exchange.getString("msisdn").equals(msisdn) || exchange.getLong("amount") != amount) {
            String transId = "VT" + System.nanoTime();
            String otp = otp();
            vtPending.put(transId, new JSONObject().put("msisdn", msisdn).put("amount", amount).put("otp", otp));
            sendSms(msisdn, "Ma xac thuc doi diem Viettel++ cua ban la " + otp);
            return BackendServer.Reply.json(result(202, "Mã xác thực đã gửi tới số của bạn").put("data", new JSONObject().put("transId", transId)));
        }
        if (!exchange.getString("otp").equals(r.param("otp", ""))) {
            return BackendServer.Reply.json(result(202, "Mã xác thực không đúng, mời nhập lại")
                    .put("data", new JSONObject().put("transId", r.param("transId"))));
        }
        vtPending.remove(r.param("transId"));
        points.put(msisdn, points(msisdn) - (int) amount);
        vtPoints.put(msisdn, vtPoints(msisdn) + (int) amount);
        return BackendServer.Reply.json(result(200, "Đã đổi " + amount + " điểm sang Viettel++").put("point", String.valueOf(points(msisdn))));
    }

    /**
     * The daily online reward (the XMPP server's reeng:iq:bonus): the first claim of a day adds the
     * data file's points; {earned, total}, total being the claims already taken that day (0 when
     * this one is granted).
     */
    public synchronized int[] onlineReward(String msisdn) throws Exception {
        String today = java.time.LocalDate.now().toString();
        if (today.equals(onlineRewards.get(msisdn))) return new int[]{0, 1};
        onlineRewards.put(msisdn, today);
        int earned = new JSONObject(BackendServer.data("money/accumulate.json")).getInt("online_point");
        addPoints(msisdn, earned);
        return new int[]{earned, 0};
    }

    // ------------------------------------------------------------------ 59

    public synchronized int shakes(String msisdn) {
        return shakes.getOrDefault(msisdn, 0);
    }

    public synchronized JSONObject womenGift(String msisdn) {
        return womenGifts.get(msisdn);
    }

    /** A shake's prize, picked by the back end, up to the data file's shakes a day. */
    private synchronized BackendServer.Reply shake(BackendServer.Request r) throws Exception {
        String msisdn = r.param("msisdn", "");
        JSONObject game = new JSONObject(BackendServer.data("money/shake.json"));
        if (shakes(msisdn) >= game.getInt("shakes_a_day")) return sealed(r, result(201, "Bạn đã hết lượt lắc hôm nay"));
        shakes.put(msisdn, shakes(msisdn) + 1);
        org.json.JSONArray prizes = game.getJSONArray("prizes");
        return sealed(r, result(200, "OK").put("data", prizes.getJSONObject(random.nextInt(prizes.length()))));
    }

    /** One gift an account, picked by the back end. */
    private synchronized BackendServer.Reply giftWomen(BackendServer.Request r) throws Exception {
        String msisdn = r.param("msisdn", "");
        if (womenGifts.containsKey(msisdn)) return sealed(r, result(201, "Bạn đã nhận quà 8/3 rồi"));
        org.json.JSONArray gifts = new JSONObject(BackendServer.data("money/gift_women.json")).getJSONArray("gifts");
        JSONObject gift = gifts.getJSONObject(random.nextInt(gifts.length()));
        womenGifts.put(msisdn, gift);
        return sealed(r, result(200, "OK").put("data", gift));
    }

    // ------------------------------------------------------------------ 54

    static JSONObject xhbh(int errorCode, String message) throws Exception {
        return new JSONObject().put("errorCode", errorCode).put("message", message);
    }

    public synchronized List<JSONObject> invitations() {
        return new ArrayList<>(invitations);
    }

    /** The numbers of the list that the carrier serves (its prefixes in the data file). */
    private BackendServer.Reply invitable(BackendServer.Request r) throws Exception {
        org.json.JSONArray prefixes = new JSONObject(BackendServer.data("money/data_challenge.json")).getJSONArray("carrier_prefixes");
        org.json.JSONArray ok = new org.json.JSONArray();
        for (String number : r.param("listMsisdn", "").split(",")) {
            for (int i = 0; i < prefixes.length(); i++) {
                if (!number.trim().isEmpty() && number.trim().startsWith(prefixes.getString(i))) {
                    ok.put(number.trim());
                    break;
                }
            }
        }
        return BackendServer.Reply.json(xhbh(0, "OK").put("listIsdn", ok.toString()));
    }

    private synchronized BackendServer.Reply invite(BackendServer.Request r) throws Exception {
        if (r.param("msisdn_b", "").isEmpty() || r.param("datapackage", "").isEmpty()) {
            return BackendServer.Reply.json(xhbh(2, "Thiếu số thuê bao hoặc gói cước"));
        }
        for (JSONObject i : invitations) {
            if (i.getString("msisdn_a").equals(r.param("msisdn_a", "")) && i.getString("isdnB").equals(r.param("msisdn_b"))) {
                return BackendServer.Reply.json(xhbh(3, "Bạn đã mời thuê bao này"));
            }
        }
        invitations.add(new JSONObject().put("msisdn_a", r.param("msisdn_a", "")).put("isdnB", r.param("msisdn_b"))
                .put("dataPackage", r.param("datapackage")).put("status", "0").put("commision", "0")
                .put("invitationTime", new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date())));
        return BackendServer.Reply.json(xhbh(0, "Đã gửi lời mời tới " + r.param("msisdn_b")));
    }

    /** Commission comes only from invitations the friend paid for; the stand-in's friends pay none. */
    private synchronized BackendServer.Reply totalCommission(BackendServer.Request r) throws Exception {
        long total = 0;
        for (JSONObject i : invitations) {
            if (i.getString("msisdn_a").equals(r.param("msisdn_a", ""))) total += Long.parseLong(i.getString("commision"));
        }
        return BackendServer.Reply.json(xhbh(0, "OK").put("totalCommision", String.valueOf(total)));
    }

    private synchronized BackendServer.Reply invitations(BackendServer.Request r) throws Exception {
        org.json.JSONArray list = new org.json.JSONArray();
        String me = r.param("msisdn_a", r.param("msisdn_check", r.param("msisdn", "")));
        for (JSONObject i : invitations) {
            if (i.getString("msisdn_a").equals(me)) list.put(i);
        }
        return BackendServer.Reply.json(xhbh(0, "OK").put("totalRecords", list.length()).put("totalCommisions", 0)
                .put("invitations", list.toString()));
    }

    // ------------------------------------------------------------------ 55

    private static JSONObject quiz() throws Exception {
        return new JSONObject(BackendServer.data("money/quiz.json"));
    }

    public synchronized Map<String, String> iqAnswers(String msisdn) {
        return new LinkedHashMap<>(iqAnswers.getOrDefault(msisdn, new LinkedHashMap<>()));
    }

    public synchronized boolean iqPlaying(String msisdn) {
        return iqPlaying.getOrDefault(msisdn, true);
    }

    /** A new match: no answers yet, and every account plays again. */
    public synchronized void newIqMatch() {
        iqAnswers.clear();
        iqPlaying.clear();
    }

    /** The question without its answer: what the players see. */
    private static JSONObject shown(JSONObject question) throws Exception {
        JSONObject q = new JSONObject(question.toString());
        q.remove("correctId");
        return q;
    }

    private synchronized JSONObject iqCounts(JSONObject reply) throws Exception {
        int players = 0;
        for (boolean p : iqPlaying.values()) if (p) players++;
        return reply.put("numPlayer", players).put("numViewer", iqPlaying.size() - players);
    }

    /** The live counters a game event carries: players still in, and viewers (players out, and accounts that only watch). */
    public synchronized JSONObject iqLiveCounts(java.util.Collection<String> watching) throws Exception {
        JSONObject counts = iqCounts(new JSONObject());
        for (String msisdn : watching) if (!iqPlaying.containsKey(msisdn)) counts.put("numViewer", counts.getInt("numViewer") + 1);
        return counts;
    }

    /** The game: its first question came on a second ago. */
    private synchronized BackendServer.Reply iqGame(BackendServer.Request r) throws Exception {
        JSONObject game = quiz();
        if (!game.getString("gameId").equals(r.param("gameId"))) return sealed(r, result(404, "Trò chơi không tồn tại"));
        iqPlaying.putIfAbsent(r.param("msisdn", ""), true);
        long now = System.currentTimeMillis();
        JSONObject first = game.getJSONArray("questions").getJSONObject(0);
        return sealed(r, iqCounts(result(200, "OK").put("matchId", game.getString("matchId"))
                .put("numQuestion", game.getJSONArray("questions").length()).put("displayTime", game.getInt("displayTime"))
                .put("answerTime", game.getInt("answerTime")).put("startTime", now - 1000L * game.getInt("displayTime") - 1000)
                .put("serverTime", now).put("isPlay", iqPlaying(r.param("msisdn", "")) ? 1 : 0).put("hearts", 0)
                .put("currentQuestion", shown(first).toString())));
    }

    private JSONObject question(String id) throws Exception {
        org.json.JSONArray questions = quiz().getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            if (questions.getJSONObject(i).getString("id").equals(id)) return questions.getJSONObject(i);
        }
        return null;
    }

    private JSONObject after(String id) throws Exception {
        org.json.JSONArray questions = quiz().getJSONArray("questions");
        for (int i = 0; i + 1 < questions.length(); i++) {
            if (questions.getJSONObject(i).getString("id").equals(id)) return questions.getJSONObject(i + 1);
        }
        return null;
    }

    /** An answer: kept, and a wrong one ends the player's run (the back end decides, not the app). */
    private synchronized BackendServer.Reply iqAnswer(BackendServer.Request r) throws Exception {
        String msisdn = r.param("msisdn", "");
        JSONObject q = question(r.param("questId", ""));
        if (q == null) return sealed(r, result(205, "Câu hỏi đã đổi"));
        iqAnswers.computeIfAbsent(msisdn, k -> new LinkedHashMap<>()).put(q.getString("id"), r.param("selected", ""));
        if (!q.getString("correctId").equals(r.param("selected", ""))) iqPlaying.put(msisdn, false);
        JSONObject next = after(q.getString("id"));
        JSONObject reply = iqCounts(result(200, "OK")).put("serverTime", System.currentTimeMillis());
        if (next != null) reply.put("nextQuestion", shown(next).toString());
        return sealed(r, reply);
    }

    /** A question's answer and how many picked each choice. */
    private synchronized BackendServer.Reply iqStat(BackendServer.Request r) throws Exception {
        JSONObject q = question(r.param("questId", ""));
        if (q == null) return sealed(r, result(205, "Câu hỏi đã đổi"));
        JSONObject stat = shown(q);
        org.json.JSONArray choices = stat.getJSONArray("listResponse");
        for (int i = 0; i < choices.length(); i++) {
            int n = 0;
            for (Map<String, String> a : iqAnswers.values()) if (choices.getJSONObject(i).getString("id").equals(a.get(q.getString("id")))) n++;
            choices.getJSONObject(i).put("stat", n);
        }
        JSONObject next = after(q.getString("id"));
        JSONObject reply = iqCounts(result(200, "OK")).put("correctId", q.getString("correctId"))
                .put("currentQuestion", stat.toString()).put("serverTime", System.currentTimeMillis());
        if (next != null) reply.put("nextQuestion", shown(next).toString());
        return sealed(r, reply);
    }

    /** The winners: those who answered every question right. */
    private synchronized BackendServer.Reply iqReport(BackendServer.Request r) throws Exception {
        org.json.JSONArray winners = new org.json.JSONArray();
        int total = quiz().getJSONArray("questions").length();
        for (Map.Entry<String, Boolean> p : iqPlaying.entrySet()) {
            if (p.getValue() && iqAnswers.getOrDefault(p.getKey(), new LinkedHashMap<>()).size() == total) {
                winners.put(new JSONObject().put("msisdn", p.getKey()).put("name", p.getKey()));
            }
        }
        return sealed(r, iqCounts(result(200, "OK")).put("numWinner", winners.length()).put("listWinner", winners.toString()));
    }

    // ------------------------------------------------------------------ shared

    /** BankPlus accounts registered here, by msisdn; OTPs waiting, by otpId. */
    private final Map<String, JSONObject> bpAccounts = new LinkedHashMap<>();
    private final Map<String, String> bpOtps = new LinkedHashMap<>();
    /** BankPlus payments, gifts and transfers confirmed, with the answer given. */
    private final List<JSONObject> bpPayments = new ArrayList<>();

    public synchronized List<JSONObject> bankPlusPayments() {
        return new ArrayList<>(bpPayments);
    }

    /**
     * Checks the form's secure_hash as ApiConverterFactory signs it (SDK prefix + values by field name, HMAC-SHA1 with the SDK key,
     * Base64 with its line break). The form is read as the app writes it: fields joined by '&', values as they are.
     */
    private synchronized BackendServer.Reply bankPlus(BackendServer.Request r) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        StringBuilder signed = new StringBuilder(com.obritec.sdk.BplusSdk.h());
        form.keySet().stream().filter(k -> !k.equals("secure_hash")).sorted().forEach(k -> signed.append(form.get(k)));
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(com.obritec.sdk.BplusSdk.g().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String hash = Base64.getEncoder().encodeToString(mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8))) + "\n";
        if (!hash.equals(form.get("secure_hash"))) return bpReply(401, "99", "Chữ ký không hợp lệ", null);
        String msisdn = form.getOrDefault("msisdn", ""), cmd = form.getOrDefault("cmd", "");
        JSONObject account = bpAccounts.get(msisdn), bp = new JSONObject(BackendServer.data("money/bankplus.json"));
        switch (cmd) {
            case "register": case "requestPayment": case "giftOtp": case "transfer": {
                if (form.get("otp") != null) break; // a transfer confirmed with its OTP
                String otpId = "otp-" + random.nextInt(1000000), code = otp();
                bpOtps.put(otpId, code);
                sendSms(msisdn, "BankPlus OTP: " + code);
                return bpReply(200, "00", "OK", new JSONObject().put("otpId", otpId).put("needOtp", "1"));
            }
            case "confirmRegister": {
                if (!form.getOrDefault("otp", "").equals(bpOtps.remove(form.getOrDefault("otpId", "")))) return bpReply(200, "05", "Mã OTP không đúng", null);
                String bank = form.getOrDefault("bankCode", ""), number = form.getOrDefault("accountNumber", msisdn);
                JSONObject created = new JSONObject().put("phone", msisdn).put("vttCardNumber", "9704" + msisdn)
                        .put("giftBanks", bp.getJSONArray("giftBanks")).put("giftMoneySources", bp.getJSONArray("giftMoneySources"))
                        .put("banks", new org.json.JSONArray().put(new JSONObject().put("name", form.get("name")).put("bankCode", bank)
                                .put("accountNumber", number).put("activeStatus", "0").put("pinStatus", "1")));
                if ("VTT".equals(bank)) {
                    org.json.JSONArray sources = new org.json.JSONArray();
                    for (int i = 0; i < bp.getJSONArray("vttSources").length(); i++) {
                        sources.put(new JSONObject(bp.getJSONArray("vttSources").getJSONObject(i).toString()).put("bankCode", bank).put("accountNumber", msisdn).put("accountName", form.get("name")));
                    }
                    created.put("vttAccount", sources);
                }
                bpAccounts.put(msisdn, created);
                return bpReply(200, "00", "OK", null);
            }
            case "getAccount":
                return account == null ? bpReply(404, "01", "Tài khoản chưa đăng ký", null) : bpReply(200, "00", "OK", account);
            case "activeAccount": case "setupPin": case "setDefaultBank":
                if (account == null) return bpReply(404, "01", "Tài khoản chưa đăng ký", null);
                account.getJSONArray("banks").getJSONObject(0).put("activeStatus", "1");
                return bpReply(200, "00", "OK", null);
            case "getFee":
                if (number(form.get("amount")) > bp.getLong("transactionLimit")) return bpReply(200, "31", "Số tiền vượt hạn mức giao dịch", null);
                return bpReply(200, "00", "OK", new JSONObject().put("fee", 0));
            case "getMerchant":
                return bpReply(200, "00", "OK", bp.getJSONObject("merchant"));
            default:
        }
        if (!"confirmPayment".equals(cmd) && !"gift".equals(cmd) && !"transfer".equals(cmd))
            return bpReply(400, "98", "Yêu cầu không hợp lệ", null);
        if (!form.getOrDefault("otp", "").equals(bpOtps.remove(form.getOrDefault("otpId", "")))) return bpReply(200, "05", "Mã OTP không đúng", null);
        bpPayments.add(new JSONObject(form).put("code", paymentCode));
        return paymentCode == 200 ? bpReply(200, "00", "Giao dịch thành công", new JSONObject().put("originalRequestId", form.getOrDefault("orderId", "")))
                : bpReply(paymentCode, "02", "Giao dịch chưa được thanh toán", null);
    }

    private static BackendServer.Reply bpReply(int status, String code, String message, JSONObject data) throws Exception {
        return BackendServer.Reply.json(new JSONObject().put("response", new JSONObject().put("status", status).put("code", code)
                .put("message", message)).put("data", data == null ? JSONObject.NULL : data));
    }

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
