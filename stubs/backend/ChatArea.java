// Part of the back-end stand-in (stubs/backend), not the real service: Chat between two people (jobs 10-22).
// Keeps the polls the app creates and the votes it sends, keeps the photos and files of chat
// messages that accounts upload and serves them back at the link it answered, and serves a web
// page with Open Graph tags on loopback for link previews. Keeps each group's master key, the
// first one a member sends (job 18). Keeps the conversations and the messages that accounts delete
// at the server (job 14).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatArea implements BackendServer.Area {

    /** Polls by id, in the JSON keys PollManager.parsePoll reads. */
    private final Map<String, JSONObject> polls = new LinkedHashMap<>();
    private final Map<String, String> pollGroups = new LinkedHashMap<>();
    /** Chat media by the path it is served at. */
    private final Map<String, byte[]> media = new LinkedHashMap<>();
    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/ReengBackendBiz/poll/create/v2", this::createPoll);
        server.route("/ReengBackendBiz/poll/vote/v2", this::vote);
        server.route("/ReengBackendBiz/poll/addMore/V2", this::addOptions);
        server.route("/ReengBackendBiz/poll/setStatusPoll/v1", this::setStatus);
        server.route("/ReengBackendBiz/poll/find/byId/v2", this::findPoll);
        server.route("/ReengBackendBiz/masterKey/update", this::updateMasterKey);
        server.route("/api/media/upload-v2", this::uploadMedia);
        server.route("/ReengBackendBiz/delete-message/delete", this::deleteConversation);
        server.route("/ReengBackendBiz/restore/del_message", this::deleteMessage);
        server.route("/chat/media/*", request -> {
            byte[] bytes = media(request.path);
            return bytes == null ? BackendServer.Reply.status(404, "no such file") : BackendServer.Reply.bytes(bytes, "application/octet-stream");
        });
        server.route("/chat/page.html", request -> BackendServer.Reply.text("<html><head><title>Trang</title>"
                + "<meta property=\"og:title\" content=\"Phở ngon Hà Nội\">"
                + "<meta property=\"og:description\" content=\"Mười quán phở nên thử\">"
                + "<meta property=\"og:image\" content=\"" + server.getBaseUrl() + "/chat/pho.jpg\">"
                + "<meta property=\"og:site_name\" content=\"Ẩm thực\"></head><body>phở</body></html>",
                "text/html; charset=utf-8"));
    }

    /** Per group (room id): the key time and the master key that a member sent first. */
    public final Map<String, JSONObject> masterKeys = new LinkedHashMap<>();

    /**
     * A member's key for the group, signed with its token: kept when the group has none yet (200),
     * otherwise the group's key is answered for the member to take (208).
     */
    private synchronized BackendServer.Reply updateMasterKey(BackendServer.Request request) throws Exception {
        BackendServer.Reply refused = refused(request);
        if (refused != null) return refused;
        String room = request.param("roomId", "");
        String keyTime = request.param("keytime", "");
        String key = request.param("gkey", "");
        String token = server.getAccounts().get(request.param("msisdn")).getString("token");
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(token.getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA1"));
        String signed = java.util.Base64.getEncoder().encodeToString(mac.doFinal((request.param("msisdn") + room + keyTime + key
                + token + request.param("timestamp", "")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        if (!signed.equals(request.param("security"))) return BackendServer.Reply.code(403, "bad signature");
        if (masterKeys.containsKey(room)) {
            return BackendServer.Reply.json(new JSONObject(masterKeys.get(room).toString()).put("code", 208));
        }
        if (room.isEmpty() || key.isEmpty()) return BackendServer.Reply.code(400, "no group or key");
        masterKeys.put(room, new JSONObject().put("keytime", keyTime).put("gkey", key));
        return BackendServer.Reply.json(new JSONObject().put("code", 200));
    }

    /** The poll as the server keeps it, for a test that looks at what the app sent. */
    public synchronized JSONObject poll(String id) {
        return polls.get(id);
    }

    /** The bytes kept at a media path, or null. */
    public synchronized byte[] media(String path) {
        return media.get(path);
    }

    /** Keeps a file an account sends in a chat; its path is the link the other side downloads. */
    public synchronized String store(String msisdn, String name, byte[] bytes) {
        String path = "/chat/media/" + msisdn + "/" + (media.size() + 1) + "_" + name;
        media.put(path, bytes);
        return path;
    }

    /**
     * A chat photo, file or voice mail (or a feedback's photo): answered with errorCode 0, its name (desc) and link, as
     * MediaUploader reads them, and its code (the link where it is kept), which FeedbackActivity sends with the feedback.
     */
    private BackendServer.Reply uploadMedia(BackendServer.Request request) throws Exception {
        JSONObject account = server.getAccounts().get(request.param("msisdn", ""));
        byte[] file = request.files.get("uploadfile");
        if (account == null || !account.getString("token").equals(request.param("token"))) {
            return BackendServer.Reply.json(new JSONObject().put("errorCode", 401).put("desc", "not signed in"));
        }
        if (file == null || file.length == 0) {
            return BackendServer.Reply.json(new JSONObject().put("errorCode", 402).put("desc", "no file"));
        }
        String name = System.currentTimeMillis() + "." + request.param("type", "file");
        String link = store(request.param("msisdn"), name, file);
        return BackendServer.Reply.json(new JSONObject().put("errorCode", 0).put("desc", name)
                .put("link", link).put("thumb", link).put("code", link));
    }

    /** What accounts deleted at the server: "account chat|groupchat thread isDeleteAll" and "account to message isLocal". */
    private final List<String> deleted = new ArrayList<>();

    public synchronized List<String> deleted() {
        return new ArrayList<>(deleted);
    }

    /** A conversation's messages, of a person (chat) or a group (groupchat). */
    private synchronized BackendServer.Reply deleteConversation(BackendServer.Request request) {
        BackendServer.Reply refused = refused(request);
        if (refused != null) return refused;
        String type = request.param("type", "");
        String thread = request.param("threadId", "");
        if (!type.equals("chat") && !type.equals("groupchat") || thread.isEmpty()) {
            return BackendServer.Reply.code(400, "no conversation");
        }
        deleted.add(request.param("msisdn") + " " + type + " " + thread + " " + request.param("isDeleteAll", "0"));
        return BackendServer.Reply.code(200, "ok");
    }

    /** One message, sent by the account (from) to a person or group (to). */
    private synchronized BackendServer.Reply deleteMessage(BackendServer.Request request) {
        String from = request.param("from", "");
        if (server.getAccounts().get(from) == null) return BackendServer.Reply.code(401, "not signed in");
        String message = request.param("msgid", "");
        if (message.isEmpty() || request.param("to", "").isEmpty()) return BackendServer.Reply.code(400, "no message");
        deleted.add(from + " " + request.param("to") + " " + message + " " + request.param("isLocal", "0"));
        return BackendServer.Reply.code(200, "ok");
    }

    /** The signed-in account that sent the request, or a refusal the app's parser reads as an error. */
    private BackendServer.Reply refused(BackendServer.Request request) {
        String msisdn = request.param("msisdn");
        if (msisdn == null || server.getAccounts().get(msisdn) == null) {
            return BackendServer.Reply.code(401, "not signed in");
        }
        return null;
    }

    private static BackendServer.Reply ok(JSONObject poll) throws Exception {
        return BackendServer.Reply.json(new JSONObject().put("code", 200).put("data", poll));
    }

    private synchronized BackendServer.Reply createPoll(BackendServer.Request request) throws Exception {
        BackendServer.Reply refused = refused(request);
        if (refused != null) return refused;
        JSONArray titles = new JSONArray(request.param("options", "[]"));
        if (request.param("title", "").trim().isEmpty() || titles.length() < 2) {
            return BackendServer.Reply.code(400, "a poll needs a title and two options");
        }
        String id = "poll" + (polls.size() + 1);
        JSONArray options = new JSONArray();
        for (int i = 0; i < titles.length(); i++) {
            options.put(new JSONObject().put("id", id + "-" + (i + 1)).put("title", titles.getString(i))
                    .put("voters", new JSONArray()));
        }
        JSONObject poll = new JSONObject().put("id", id).put("title", request.param("title"))
                .put("creator", request.param("msisdn"))
                .put("choice", Integer.parseInt(request.param("choice", "1")))
                .put("anonymous", Integer.parseInt(request.param("anonymous", "0")))
                .put("enableAddVote", Integer.parseInt(request.param("enableAddVote", "0")))
                .put("createdAt", System.currentTimeMillis())
                .put("expireAt", Long.parseLong(request.param("expireAt", "0")))
                .put("pin", Integer.parseInt(request.param("pin", "0"))).put("close", 0)
                .put("options", options).put("selected", new JSONArray());
        polls.put(id, poll);
        pollGroups.put(id, request.param("groupId"));
        return ok(poll);
    }

    private synchronized BackendServer.Reply vote(BackendServer.Request request) throws Exception {
        BackendServer.Reply refused = refused(request);
        if (refused != null) return refused;
        JSONObject poll = polls.get(request.param("pollId", ""));
        if (poll == null) return BackendServer.Reply.code(404, "no such poll");
        String voter = request.param("msisdn");
        List<String> chosen = strings(new JSONArray(request.param("optionNewIds", "[]")));
        JSONArray options = poll.getJSONArray("options");
        JSONArray selected = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            List<String> voters = strings(option.getJSONArray("voters"));
            voters.remove(voter);
            if (chosen.contains(option.getString("id"))) {
                voters.add(voter);
                selected.put(new JSONObject().put("optionId", option.getString("id")));
            }
            option.put("voters", new JSONArray(voters));
        }
        return ok(new JSONObject(poll.toString()).put("selected", selected));
    }

    private synchronized BackendServer.Reply addOptions(BackendServer.Request request) throws Exception {
        BackendServer.Reply refused = refused(request);
        if (refused != null) return refused;
        JSONObject poll = polls.get(request.param("pollId", ""));
        if (poll == null) return BackendServer.Reply.code(404, "no such poll");
        JSONArray titles = new JSONArray(request.param("options", "[]"));
        JSONArray options = poll.getJSONArray("options");
        JSONArray added = new JSONArray();
        for (int i = 0; i < titles.length(); i++) {
            JSONObject option = new JSONObject().put("id", poll.getString("id") + "-" + (options.length() + 1))
                    .put("title", titles.getString(i)).put("voters", new JSONArray());
            options.put(option);
            added.put(option);
        }
        return ok(new JSONObject(poll.toString()).put("options", added));
    }

    private synchronized BackendServer.Reply setStatus(BackendServer.Request request) throws Exception {
        BackendServer.Reply refused = refused(request);
        if (refused != null) return refused;
        JSONObject poll = polls.get(request.param("pollId", ""));
        if (poll == null) return BackendServer.Reply.code(404, "no such poll");
        int status = Integer.parseInt(request.param("statusType", "0"));
        if (status == 0 || status == 1) {
            poll.put("pin", status);
        } else {
            poll.put("close", 1);
        }
        return ok(poll);
    }

    private synchronized BackendServer.Reply findPoll(BackendServer.Request request) throws Exception {
        BackendServer.Reply refused = refused(request);
        if (refused != null) return refused;
        JSONObject poll = polls.get(request.param("pollId", ""));
        return poll == null ? BackendServer.Reply.code(404, "no such poll") : ok(poll);
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getString(i));
        return out;
    }
}
