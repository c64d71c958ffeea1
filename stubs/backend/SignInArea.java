// Part of the back-end stand-in (stubs/backend), not the real service: sign-in by SMS code (job 1).
// A code asked for a number is written to this server's log ("OTP for <number>: <code>"), where a
// text message would bring it; the XMPP server (XmppServer) accepts it once as that number's login.
package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignInArea implements BackendServer.Area {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();

    @Override
    public void register(BackendServer server) {
        // RegisterFragment.requestOtp, at DomainConfig.getOtpUrl
        server.route("/ReengBackendBiz/genotp/v33", request -> {
            String msisdn = request.param("username", "");
            if (msisdn.isEmpty()) return BackendServer.Reply.code(400, "no number");
            String code = issue(msisdn);
            System.out.println("OTP for " + msisdn + ": " + code);
            return BackendServer.Reply.json(new JSONObject().put("code", 200).put("desc", "success")
                    .put("msisdn", msisdn).put("countDown", 60));
        });
        // CaptchaApi: no captcha is asked for here
        server.route("/ReengBackendBiz/genotp/captcha/*", request -> BackendServer.Reply.code(200, "success"));
    }

    /** A fresh six-digit code for the number, replacing any earlier one. */
    public synchronized String issue(String msisdn) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(msisdn, code);
        return code;
    }

    /** True, once, for the code last issued to that number. */
    public synchronized boolean useCode(String msisdn, String code) {
        if (code == null || !code.equals(codes.get(msisdn))) return false;
        codes.remove(msisdn);
        return true;
    }

    /** The code issued to that number and not yet used, or null (what the SMS would show). */
    public synchronized String pendingCode(String msisdn) {
        return codes.get(msisdn);
    }
}
