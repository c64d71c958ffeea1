// Part of the back-end stand-in (stubs/backend), not the real service: My profile, settings, backup and tools (jobs 60-62, 64-66).
// Settings: auto_sms_out and setting_receive_smsout keep each number's SMS settings. My profile: change_status keeps my status; profile (album) and cover images are kept and served
// back at the link their reply gives (a picture over 512 KB is refused, 413). Feedback, error reports and log uploads are kept as sent (received(path)) and answered with the
// code the app's parser looks for. Chat backups: upload_v2 keeps the uploaded file per number; list_v2 (also read by job 3's restore)
// answers that number's crypt key and iv and its files, each with the number that uploaded it (the restore
// decrypts with this key only when that is its own number), download_v2 serves a kept file.
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsToolsArea implements BackendServer.Area {

    /** A backup file kept for a number. */
    public static class Backup {
        public final String id;
        public final String msisdn;
        public final byte[] file;
        public final long createdDate;
        public final String clientType;
        public final String revision;
        public final String synDesktop;

        Backup(String msisdn, byte[] file, Request request) {
            this.id = UUID.randomUUID().toString();
            this.msisdn = msisdn;
            this.file = file;
            this.createdDate = System.currentTimeMillis();
            this.clientType = request.param("clientType", "");
            this.revision = request.param("revision", "0");
            this.synDesktop = request.param("synDesktop", "0");
        }
    }

    private final List<Backup> backups = new ArrayList<>();
    private final List<Request> received = new ArrayList<>();
    private final Map<String, String> statuses = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private final Map<String, String[]> cryptKeys = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> smsSettings = new LinkedHashMap<>();

    private BackendServer server;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.route("/ReengBackendBiz/backupmessage/upload_v2", this::uploadBackup);
        server.route("/ReengBackendBiz/backupmessage/list_v2", this::listBackups);
        server.route("/ReengBackendBiz/backupmessage/download_v2", this::downloadBackup);
        server.route("/ReengBackendBiz/api/change_status", this::changeStatus);
        server.route("/ReengBackendBiz/api/image_profile_upload_url", this::uploadImage);
        server.route("/ReengBackendBiz/api/image_cover_upload_url", this::uploadImage);
        server.route("/ReengBackendBiz/profile_image/*", this::image);
        server.route("/ReengBackendBiz/api/auto_sms_out", request -> smsSetting(request, "autoConvertSms"));
        server.route("/ReengBackendBiz/api/setting_receive_smsout", request -> smsSetting(request, "allowReceiveSms"));
        keep(server, "/ReengBackendBiz/user/feedback/send", Reply.code(200, "ok"));
        keep(server, "/ReengBackendBiz/api/log_error", Reply.code(200, "ok"));
        keep(server, "/ReengBackendBiz/api/report_error", Reply.code(200, "ok"));
        keep(server, "/ReengBackendBiz/api/send_log_kpi", Reply.code(200, "ok"));
        keep(server, "/ReengBackendBiz/api/log_share_fb", Reply.code(200, "ok"));
        keep(server, "/ReengBackendBiz/api/upload_log_debug", Reply.text("{\"errorCode\":0}", "application/json"));
    }

    private void keep(BackendServer server, String path, Reply reply) {
        server.route(path, request -> {
            synchronized (this) {
                received.add(request);
            }
            return reply;
        });
    }

    /** The status kept for a number, or null. */
    public synchronized String status(String msisdn) {
        return statuses.get(msisdn);
    }

    /** An SMS setting (autoConvertSms, allowReceiveSms) a number set, "1" or "0", or null. */
    public synchronized String smsSetting(String msisdn, String name) {
        return smsSettings.getOrDefault(msisdn, new LinkedHashMap<>()).get(name);
    }

    private synchronized Reply smsSetting(Request request, String name) throws Exception {
        String msisdn = request.param("msisdn", ""), value = request.param(name, "");
        if (msisdn.isEmpty() || !(value.equals("0") || value.equals("1"))) return Reply.json(new JSONObject().put("code", 400));
        smsSettings.computeIfAbsent(msisdn, m -> new LinkedHashMap<>()).put(name, value);
        return Reply.json(new JSONObject().put("code", 200));
    }

    /** The profile and cover images kept, by id. */
    public synchronized Map<String, byte[]> images() {
        return new LinkedHashMap<>(images);
    }

    private synchronized Reply changeStatus(Request request) throws Exception {
        String msisdn = request.param("msisdn", "");
        if (msisdn.isEmpty()) return Reply.code(400, "no msisdn");
        statuses.put(msisdn, request.param("status") == null ? "" : request.param("status"));
        server.area(MoneyGamesArea.class).missionDone(msisdn, 20); // the lucky wheel's "update your status"
        return Reply.json(new JSONObject().put("code", 200).put("status", statuses.get(msisdn)));
    }

    private synchronized Reply uploadImage(Request request) throws Exception {
        byte[] file = request.files.get("uploadfile");
        if (file == null || file.length == 0) return Reply.json(new JSONObject().put("errorCode", 400).put("desc", "no file"));
        if (file.length > 512 * 1024) return Reply.status(413, "picture too large");
        String id = UUID.randomUUID().toString();
        images.put(id, file);
        String link = "http://" + request.headers.get("host") + "/ReengBackendBiz/profile_image/" + id;
        return Reply.json(new JSONObject().put("errorCode", 200).put("desc", id).put("link", link));
    }

    private synchronized Reply image(Request request) {
        byte[] image = images.get(request.path.substring(request.path.lastIndexOf('/') + 1));
        return image == null ? Reply.status(404, "no such image") : Reply.bytes(image, "image/jpeg");
    }

    /** What the app sent to a path, oldest first. */
    public synchronized List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        for (Request request : received) if (request.path.equals(path)) list.add(request);
        return list;
    }

    /** The backups kept for a number, oldest first. */
    public synchronized List<Backup> backups(String msisdn) {
        List<Backup> list = new ArrayList<>();
        for (Backup backup : backups) if (backup.msisdn.equals(msisdn)) list.add(backup);
        return list;
    }

    private synchronized Reply uploadBackup(Request request) {
        String msisdn = request.param("msisdn");
        byte[] file = request.files.get("uploadfile");
        if (msisdn == null || msisdn.isEmpty() || file == null || file.length == 0) {
            return Reply.code(400, "no file");
        }
        Backup backup = new Backup(msisdn, file, request);
        backups.add(backup);
        return Reply.code(200, backup.id);
    }

    private synchronized Reply listBackups(Request request) throws Exception {
        String msisdn = request.param("msisdn", "");
        String[] crypt = cryptKeys.computeIfAbsent(msisdn, m -> new String[]{randomBase64(32), randomBase64(16)});
        JSONArray files = new JSONArray();
        for (Backup backup : backups(msisdn)) {
            files.put(new JSONObject().put("id", backup.id).put("capacity", backup.file.length)
                    .put("created_date", backup.createdDate).put("client_type", backup.msisdn)
                    .put("revision", backup.revision));
        }
        return Reply.json(new JSONObject().put("code", 200).put("crypt_key", crypt[0]).put("crypt_iv", crypt[1])
                .put("lstFile", files));
    }

    private static String randomBase64(int bytes) {
        byte[] random = new byte[bytes];
        new java.security.SecureRandom().nextBytes(random);
        return java.util.Base64.getEncoder().encodeToString(random);
    }

    private synchronized Reply downloadBackup(Request request) {
        String id = request.param("id", "");
        for (Backup backup : backups(request.param("msisdn", ""))) {
            if (backup.id.equals(id)) return Reply.bytes(backup.file, "application/octet-stream");
        }
        return Reply.status(404, "no such backup");
    }
}
