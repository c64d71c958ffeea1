// Part of the back-end stand-in (stubs/backend), not the real service: Groups, contacts and people (jobs 23-32).
// It keeps each account's contact book, block list, groups and follows as the app sends them, and
// answers from them; replies the app decrypts are sealed with the app's SecurityUtils scheme
// (AES/CBC, IV first, key = SHA-256 of the account's token). Official accounts come from
// data/groups/officials.json.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

public class GroupsContactsArea implements BackendServer.Area {

    private static final String API = "/ReengBackendBiz/api/";

    private Accounts accounts;
    /** msisdn -> the numbers of its contact book, with the name saved for each. */
    private final Map<String, Map<String, String>> books = new LinkedHashMap<>();
    /** msisdn -> the numbers it blocks. */
    private final Map<String, Set<String>> blocks = new LinkedHashMap<>();
    /** Invitations by SMS: msisdn -> the numbers invited. */
    private final Map<String, Set<String>> invited = new LinkedHashMap<>();
    /** Accepted strangers: msisdn -> the numbers accepted. */
    private final Map<String, Set<String>> accepted = new LinkedHashMap<>();
    /** Followed official rooms: msisdn -> room ids. */
    private final Map<String, Set<String>> follows = new LinkedHashMap<>();
    /** Reports of room messages, as sent. */
    private final JSONArray reports = new JSONArray();

    @Override
    public void register(BackendServer server) {
        accounts = server.getAccounts();
        server.route(API + "set_contact", r -> keepContacts(r, true));
        server.route(API + "add_contact", r -> keepContacts(r, false));
        server.route(API + "remove_contact", this::removeContacts);
        server.route(API + "get_contact", this::contactsInfo);
        server.route(API + "get_profile_url", this::profile);
        server.route(API + "get_fortune", this::fortune);
        server.route(API + "get_blocklist_v5", this::blockList);
        server.route(API + "set_blocklist_v5", this::setBlockList);
        server.route(API + "search_user_mocha", this::searchUser);
        server.route("/ReengBackendBiz/invitation/sendInviteSms/v2", this::inviteSms);
        server.route(API + "inapp_check_free_sms", this::freeSms);
        server.route(API + "anonymous_detail", this::anonymousDetail);
        server.route(API + "accept_stranger_keeng", this::acceptStranger);
        server.route(API + "get_social_friends", this::socialList);
        server.route(API + "get_list_officer_account", r -> officials(r, ""));
        server.route(API + "search_officer_account", r -> officials(r, r.param("keyword", "")));
        server.route(API + "room_chat_follow", this::follow);
        server.route(API + "report_room", this::report);
        server.route(API + "feedback_get_default_v2", r -> feedback(r, null));
        server.route(API + "feedback_send_key_v2", r -> feedback(r, r.param("key", "")));
        server.route(API + "get_list_group", this::groupList);
        server.route(API + "get_group_document", this::groupDocuments);
        server.route("/ReengBackendBiz/invite-group/getGroupDetails", this::groupDetails);
        server.route("/ReengBackendBiz/invite-group/addPendingMember", this::addPending);
        server.route("/ReengBackendBiz/invite-group/getPendingMembers", this::pendingMembers);
        server.route("/ReengBackendBiz/invite-group/setAction", this::memberAction);
        server.route("/ReengBackendBiz/invite-group/setApprovals", this::approvals);
        server.route("/ReengBackendBiz/settingApp/setGroupPermission", this::groupPermission);
        server.route("/api/group/upload-v2", this::groupAvatarUpload);
        server.route(API + "avatar_group_download", this::groupAvatar);
    }

    // ------------------------------------------------------------------ contacts (job 27)

    private Reply keepContacts(Request r, boolean replace) throws Exception {
        String me = r.param("msisdn");
        JSONObject account = accounts.get(me);
        if (account == null) return Reply.code(401, "no such account");
        JSONArray sent = new JSONArray(r.param("contacts", "[]"));
        JSONArray answer = new JSONArray();
        synchronized (books) {
            Map<String, String> book = books.computeIfAbsent(me, k -> new LinkedHashMap<>());
            if (replace) book.clear();
            for (int i = 0; i < sent.length(); i++) {
                JSONObject item = sent.getJSONObject(i);
                String number = item.optString("msisdn");
                book.put(number, item.optString("name"));
                answer.put(profileOf(number));
            }
        }
        return sealed(account, new JSONObject().put("code", 200).put("timestamps", System.currentTimeMillis())
                .put("contacts", answer));
    }

    private Reply removeContacts(Request r) throws Exception {
        JSONObject account = accounts.get(r.param("msisdn"));
        if (account == null) return Reply.code(401, "no such account");
        JSONArray sent = new JSONArray(r.param("contacts", "[]"));
        synchronized (books) {
            Map<String, String> book = books.computeIfAbsent(r.param("msisdn"), k -> new LinkedHashMap<>());
            for (int i = 0; i < sent.length(); i++) book.remove(sent.getJSONObject(i).optString("cmsisdn"));
        }
        return sealed(account, new JSONObject().put("code", 200));
    }

    private Reply contactsInfo(Request r) throws Exception {
        JSONObject account = accounts.get(r.param("msisdn"));
        if (account == null) return Reply.code(401, "no such account");
        JSONArray asked = new JSONArray(r.param("contacts", "[]"));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < asked.length(); i++) answer.put(profileOf(asked.getJSONObject(i).optString("cmsisdn")));
        return sealed(account, new JSONObject().put("code", 200).put("timestamps", System.currentTimeMillis())
                .put("contacts", answer));
    }

    /** The numbers in that account's contact book at the server, with their names. */
    public Map<String, String> contactsOf(String msisdn) {
        synchronized (books) {
            return new LinkedHashMap<>(books.getOrDefault(msisdn, new LinkedHashMap<>()));
        }
    }

    /**
     * A number as the app's Contact.parseFromJson reads it: state 1 when it has an account here,
     * with the end-to-end key its device published, if any.
     */
    private JSONObject profileOf(String number) throws Exception {
        JSONObject account = accounts.get(number);
        JSONObject profile = new JSONObject().put("msisdn", number).put("state", account == null ? 0 : 1);
        if (account != null) {
            for (String key : new String[]{"name", "status", "gender", "birthdayStr", "lavatar", "e2e_prekey"}) {
                if (account.has(key)) profile.put(key, account.get(key));
            }
        }
        return profile;
    }

    // ------------------------------------------------------------------ profile, horoscope (job 28)

    private Reply profile(Request r) throws Exception {
        JSONObject account = accounts.get(r.param("msisdn"));
        if (account == null) return Reply.code(401, "no such account");
        String number = r.param("number", "");
        if (accounts.get(number) == null) return sealed(account, new JSONObject().put("code", 404));
        return sealed(account, new JSONObject().put("code", 200).put("contacts", new JSONArray().put(profileOf(number))));
    }

    /** A fixed reading for the two birthdays: the same pair always gets the same percent. */
    private Reply fortune(Request r) throws Exception {
        if (accounts.get(r.param("msisdn")) == null) return Reply.code(401, "no such account");
        String pair = r.param("birthday_msisdn", "") + "|" + r.param("birthday_friend", "");
        int percent = 50 + Math.floorMod(pair.hashCode(), 50);
        return Reply.json(new JSONObject().put("code", 200).put("percent", String.valueOf(percent))
                .put("content", percent >= 75 ? "A good match: the stars favour you two." : "An ordinary match: patience helps."));
    }

    // ------------------------------------------------------------------ block list (job 29)

    private Reply blockList(Request r) throws Exception {
        JSONObject account = accounts.get(r.param("msisdn"));
        if (account == null) return Reply.code(401, "no such account");
        return sealed(account, new JSONObject().put("code", 200).put("blockChat", new JSONArray(blockedBy(r.param("msisdn")))));
    }

    /** blocklist: [{"msisdn": n, "status": 1 to block, 0 to unblock}, ...]; answered in plain JSON. */
    private Reply setBlockList(Request r) throws Exception {
        String me = r.param("msisdn");
        if (accounts.get(me) == null) return Reply.code(401, "no such account");
        JSONArray list = new JSONArray(r.param("blocklist", "[]"));
        synchronized (blocks) {
            Set<String> mine = blocks.computeIfAbsent(me, k -> new LinkedHashSet<>());
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (item.optInt("status") == 1) mine.add(item.optString("msisdn"));
                else mine.remove(item.optString("msisdn"));
            }
        }
        return Reply.code(200, "ok");
    }

    /** The numbers that account blocks. */
    public Set<String> blockedBy(String msisdn) {
        synchronized (blocks) {
            return new LinkedHashSet<>(blocks.getOrDefault(msisdn, new LinkedHashSet<>()));
        }
    }

    // ------------------------------------------------------------------ find, invite, free SMS (job 30)

    /** Accounts whose number or name holds the text, ten a page. */
    private Reply searchUser(Request r) throws Exception {
        String me = r.param("msisdn");
        JSONObject account = accounts.get(me);
        if (account == null) return Reply.code(401, "no such account");
        String text = r.param("content", "").toLowerCase();
        int page = Integer.parseInt(r.param("page", "0"));
        JSONArray found = new JSONArray();
        int skip = Math.max(page - 1, 0) * 10;
        for (Map.Entry<String, JSONObject> other : accounts.all().entrySet()) {
            if (other.getKey().equals(me)) continue;
            if (!other.getKey().contains(text) && !other.getValue().optString("name").toLowerCase().contains(text)) continue;
            if (skip-- > 0) continue;
            if (found.length() == 10) break;
            found.put(profileOf(other.getKey()));
        }
        return sealed(account, new JSONObject().put("code", 200).put("listStrangerSearch", found));
    }

    /** receivers: a JSON array of numbers; numbers that already use the app are refused as invalid. */
    private Reply inviteSms(Request r) throws Exception {
        String me = r.param("msisdn");
        if (accounts.get(me) == null) return Reply.code(401, "no such account");
        JSONArray receivers = new JSONArray(r.param("receivers", "[]"));
        JSONArray users = new JSONArray();
        synchronized (invited) {
            Set<String> mine = invited.computeIfAbsent(me, k -> new LinkedHashSet<>());
            for (int i = 0; i < receivers.length(); i++) {
                String number = receivers.getString(i);
                if (accounts.get(number) != null) users.put(number);
                else mine.add(number);
            }
        }
        JSONObject answer = new JSONObject().put("code", 200);
        if (users.length() > 0) answer.put("invalidUser", users).put("invalidUserDesc", "%s already use the app");
        return Reply.json(answer);
    }

    /** The numbers that account invited by SMS. */
    public Set<String> invitedBy(String msisdn) {
        synchronized (invited) {
            return new LinkedHashSet<>(invited.getOrDefault(msisdn, new LinkedHashSet<>()));
        }
    }

    /** Free in-app SMS to a friend who does not use the app: five a day, offered by a register popup. */
    private Reply freeSms(Request r) throws Exception {
        if (accounts.get(r.param("msisdn")) == null) return Reply.code(401, "no such account");
        String friend = r.param("friend", "");
        if (accounts.get(friend) != null) return Reply.json(new JSONObject().put("code", 200).put("type", 0));
        return Reply.json(new JSONObject().put("code", 200).put("type", 1).put("sms_remain", 5)
                .put("popup_content", r.param("name", friend) + " does not use the app yet: send free SMS?")
                .put("popup_confirm", "Register for 5 free SMS a day?").put("fake_mo_cmd", "FREESMS"));
    }

    // ------------------------------------------------------------------ strangers (job 31)

    private Reply anonymousDetail(Request r) throws Exception {
        JSONObject account = accounts.get(r.param("from"));
        if (account == null) return Reply.code(401, "no such account");
        String number = r.param("to", "");
        JSONObject other = accounts.get(number);
        if (other == null) return sealed(account, new JSONObject().put("code", 404));
        return sealed(account, new JSONObject().put("code", 200).put("to_nickname", other.optString("name", number))
                .put("to_lavatar", other.optString("lavatar", "")).put("from_nickname", r.param("appId", "mocha")));
    }

    /** from, from_name, to; answered with errorCode, as the app reads it. */
    private Reply acceptStranger(Request r) throws Exception {
        String me = r.param("from");
        String number = r.param("to");
        if (accounts.get(me) == null || number == null || accounts.get(number) == null) {
            return Reply.json(new JSONObject().put("errorCode", 404));
        }
        synchronized (accepted) {
            accepted.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(number);
        }
        return Reply.json(new JSONObject().put("errorCode", 200));
    }

    /**
     * A social list (StrangerManager.requestSocialFriends) of the other accounts: type 1 those this
     * account accepted, 2 those who accepted it and wait, 3 the rest; "limit" a page, the page
     * token is the next page's offset; each a user (user_type 0), not an official account.
     */
    private Reply socialList(Request r) throws Exception {
        String me = r.param("msisdn", "");
        if (accounts.get(me) == null) return Reply.json(new JSONObject().put("code", 401));
        int type = Integer.parseInt(r.param("type", "1"));
        Set<String> mine = acceptedBy(me);
        JSONArray numbers = new JSONArray();
        for (String number : accounts.all().keySet()) {
            boolean waiting = acceptedBy(number).contains(me) && !mine.contains(number);
            if (number.equals(me) || (type == 1) != mine.contains(number) || (type == 2) != waiting) continue;
            numbers.put(number);
        }
        int from = r.param("page", "").isEmpty() ? 0 : Integer.parseInt(r.param("page"));
        int to = Math.min(numbers.length(), from + Integer.parseInt(r.param("limit", "20")));
        JSONArray page = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject person = people(new JSONArray().put(numbers.getString(i))).getJSONObject(0);
            page.put(person.put("isMochaUser", 1).put("user_type", 0).put("status", accounts.get(numbers.getString(i)).optString("status")));
        }
        return Reply.json(new JSONObject().put("code", 200).put("data", page).put("page", String.valueOf(to)));
    }

    /** The strangers that account accepted. */
    public Set<String> acceptedBy(String msisdn) {
        synchronized (accepted) {
            return new LinkedHashSet<>(accepted.getOrDefault(msisdn, new LinkedHashSet<>()));
        }
    }

    // ------------------------------------------------------------------ official accounts, room chat (job 32)

    private JSONArray officialData() throws Exception {
        return new JSONObject(BackendServer.data("groups/officials.json")).getJSONArray("officials");
    }

    private JSONObject official(String id) throws Exception {
        JSONArray all = officialData();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("serviceId").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    /** The official accounts (those whose name holds the keyword), in the "listOffical" key the app reads. */
    private Reply officials(Request r, String keyword) throws Exception {
        if (accounts.get(r.param("msisdn")) == null) return Reply.code(401, "no such account");
        JSONArray all = officialData();
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.getString("alias").toLowerCase().contains(keyword.toLowerCase())) list.put(item);
        }
        return Reply.json(new JSONObject().put("code", 200).put("listOffical", list));
    }

    private Reply follow(Request r) throws Exception {
        String me = r.param("msisdn");
        JSONObject room = official(r.param("roomId", ""));
        if (accounts.get(me) == null) return Reply.code(401, "no such account");
        if (room == null) return Reply.code(404, "no such room");
        int followers;
        synchronized (follows) {
            follows.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(room.getString("serviceId"));
            followers = room.optInt("follows");
            for (Set<String> rooms : follows.values()) if (rooms.contains(room.getString("serviceId"))) followers++;
        }
        return Reply.json(new JSONObject().put("code", 200).put("roomOnline", followers).put("follow", 1)
                .put("msgPoster", room.optString("description")));
    }

    /** The rooms that account follows. */
    public Set<String> followedBy(String msisdn) {
        synchronized (follows) {
            return new LinkedHashSet<>(follows.getOrDefault(msisdn, new LinkedHashSet<>()));
        }
    }

    private Reply report(Request r) throws Exception {
        if (accounts.get(r.param("reporter")) == null) return Reply.code(401, "no such account");
        synchronized (reports) {
            reports.put(new JSONObject(r.params));
        }
        return Reply.code(200, "reported");
    }

    /** The room reports received, as sent. */
    public JSONArray reports() throws Exception {
        synchronized (reports) {
            return new JSONArray(reports.toString());
        }
    }

    /** An official account's quick actions and keywords; a key sent must be one of them. */
    private Reply feedback(Request r, String key) throws Exception {
        if (accounts.get(r.param("msisdn")) == null) return Reply.code(401, "no such account");
        JSONObject room = official(r.param("official", ""));
        if (room == null) return Reply.code(404, "no such account");
        JSONObject data = new JSONObject().put("keyword", room.getJSONArray("keyword")).put("actions", room.getJSONArray("actions"));
        if (key != null && !contains(room.getJSONArray("keyword"), key)) return Reply.code(404, "no such key");
        return Reply.json(new JSONObject().put("code", 200).put("data", data));
    }

    // ------------------------------------------------------------------ groups (jobs 23-26)

    /** id -> the group as the server keeps it: name, owners, members, pending, asked (when each request came), approvals, permission, avatar, documents. */
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();

    /** Records a group (its creation over XMPP, or a test's). Returns it. */
    public JSONObject group(String id, String name, String owner, String... members) throws Exception {
        synchronized (groups) {
            JSONObject group = groups.get(id);
            if (group == null) {
                group = new JSONObject().put("id", id).put("owners", new JSONArray().put(owner))
                        .put("members", new JSONArray().put(owner)).put("pending", new JSONArray()).put("asked", new JSONObject())
                        .put("approvals", 0).put("permission", "").put("avatar_date", "").put("documents", new JSONArray());
                groups.put(id, group);
            }
            group.put("name", name);
            for (String member : members) if (!contains(group.getJSONArray("members"), member)) group.getJSONArray("members").put(member);
            return group;
        }
    }

    /** Forgets every group, so that a test (or its rerun) starts with none that an earlier one made. */
    public void forgetGroups() {
        synchronized (groups) {
            groups.clear();
        }
    }

    /** The group of that id, or null. */
    public JSONObject group(String id) {
        synchronized (groups) {
            return groups.get(id);
        }
    }

    /** The members of that group, or none. */
    public java.util.List<String> members(String id) {
        java.util.List<String> list = new java.util.ArrayList<>();
        synchronized (groups) {
            JSONArray members = groups.containsKey(id) ? groups.get(id).optJSONArray("members") : new JSONArray();
            for (int i = 0; i < members.length(); i++) list.add(members.optString(i));
        }
        return list;
    }

    /**
     * A group request over XMPP (MessageManager.sendGroupRequest) from that account to the group
     * addressed (none for "create", which makes the group with its creator as owner). Returns the
     * group; throws when refused.
     */
    public JSONObject groupRequest(String me, String groupId, Map<String, String> params) throws Exception {
        String action = params.getOrDefault("action", "");
        String members = params.getOrDefault("members", "");
        if (action.equals("create")) {
            if (params.getOrDefault("name", "").isEmpty()) throw new IllegalArgumentException("no name");
            return group("g" + Long.toHexString(System.nanoTime()), params.get("name"), me,
                    members.isEmpty() ? new String[0] : members.split(","));
        }
        JSONObject group = group(groupId == null ? "" : groupId);
        if (group == null) throw new IllegalArgumentException("no such group");
        synchronized (groups) {
            if (!contains(group.getJSONArray("members"), me)) throw new IllegalStateException("not a member");
            boolean admin = contains(group.getJSONArray("owners"), me);
            String member = params.getOrDefault("member", "");
            switch (action) {
                case "rename":
                    group.put("name", params.getOrDefault("name", group.getString("name")));
                    break;
                case "invite":
                    if (!admin) throw new IllegalStateException("not an admin");
                    for (String number : members.split(",")) {
                        if (!number.isEmpty() && !contains(group.getJSONArray("members"), number)) group.getJSONArray("members").put(number);
                    }
                    break;
                case "kick":
                    if (!admin || !contains(group.getJSONArray("members"), member)) throw new IllegalStateException("not an admin or no such member");
                    remove(group.getJSONArray("members"), member);
                    remove(group.getJSONArray("owners"), member);
                    break;
                case "leave":
                    remove(group.getJSONArray("members"), me);
                    remove(group.getJSONArray("owners"), me);
                    break;
                case "role":
                    if (!admin || !contains(group.getJSONArray("members"), member)) throw new IllegalStateException("not an admin or no such member");
                    remove(group.getJSONArray("owners"), member);
                    if ("admin".equals(params.get("role"))) group.getJSONArray("owners").put(member);
                    break;
                default:
                    throw new IllegalArgumentException("unknown action " + action);
            }
        }
        return group;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) if (value.equals(array.optString(i))) return true;
        return false;
    }

    private static void remove(JSONArray array, String value) {
        for (int i = array.length() - 1; i >= 0; i--) if (value.equals(array.optString(i))) array.remove(i);
    }

    private JSONArray people(JSONArray numbers) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < numbers.length(); i++) {
            JSONObject account = accounts.get(numbers.getString(i));
            list.put(new JSONObject().put("msisdn", numbers.getString(i))
                    .put("name", account == null ? numbers.getString(i) : account.optString("name", numbers.getString(i))));
        }
        return list;
    }

    /** The groups that account is a member of, in the keys GroupListLoader reads. */
    private Reply groupList(Request r) throws Exception {
        String me = r.param("msisdn");
        JSONObject account = accounts.get(me);
        if (account == null) return Reply.code(401, "no such account");
        JSONArray list = new JSONArray();
        synchronized (groups) {
            for (JSONObject group : groups.values()) {
                if (!contains(group.getJSONArray("members"), me)) continue;
                list.put(new JSONObject().put("id", group.getString("id")).put("name", group.getString("name"))
                        .put("avatar", group.getString("avatar_date")).put("lst_user", people(group.getJSONArray("members"))));
            }
        }
        return sealed(account, new JSONObject().put("code", 200).put("lst_result", list));
    }

    /** Records a document shared in a group. */
    public void addDocument(String groupId, String name, String description) throws Exception {
        synchronized (groups) {
            groups.get(groupId).getJSONArray("documents").put(new JSONObject().put("name", name).put("desc", description));
        }
    }

    private Reply groupDocuments(Request r) throws Exception {
        JSONObject group = group(r.param("groupId", ""));
        if (group == null) return Reply.code(404, "no such group");
        synchronized (groups) {
            if (!contains(group.getJSONArray("members"), r.param("userId", ""))) return Reply.code(403, "not a member");
            return Reply.json(new JSONObject().put("code", 200).put("objects_info", group.getJSONArray("documents")));
        }
    }

    /** What the join screen shows: subject, owners, avatar and whether the asker already waits (state 1). */
    private Reply groupDetails(Request r) throws Exception {
        JSONObject account = accounts.get(r.param("msisdn"));
        if (account == null) return Reply.code(401, "no such account");
        JSONObject group = group(r.param("groupId", ""));
        if (group == null) return sealed(account, new JSONObject().put("code", 404));
        synchronized (groups) {
            int state = contains(group.getJSONArray("pending"), r.param("msisdn")) ? 1 : 0;
            return sealed(account, new JSONObject().put("code", 200).put("subject", group.getString("name"))
                    .put("owner", people(group.getJSONArray("owners"))).put("state", state)
                    .put("avatar_path", "/ReengBackendBiz/api/avatar_group_download?groupId=" + group.getString("id")));
        }
    }

    /** A join request (by QR) or members invited by a member; with approvals on they wait for an admin. */
    private Reply addPending(Request r) throws Exception {
        String me = r.param("msisdn");
        if (accounts.get(me) == null) return Reply.code(401, "no such account");
        JSONObject group = group(r.param("groupId", ""));
        if (group == null) return Reply.json(new JSONObject().put("code", 404).put("errorCode", 1));
        String invited = r.param("listNewMember", me);
        synchronized (groups) {
            for (String number : invited.split(",")) {
                if (number.isEmpty() || contains(group.getJSONArray("members"), number)) continue;
                if (!contains(group.getJSONArray("pending"), number)) {
                    group.getJSONArray("pending").put(number);
                    group.getJSONObject("asked").put(number, System.currentTimeMillis());
                }
            }
        }
        return Reply.json(new JSONObject().put("code", 200).put("errorCode", 0));
    }

    private Reply pendingMembers(Request r) throws Exception {
        JSONObject account = accounts.get(r.param("msisdn"));
        if (account == null) return Reply.code(401, "no such account");
        JSONObject group = group(r.param("groupId", ""));
        if (group == null) return sealed(account, new JSONObject().put("code", 404));
        synchronized (groups) {
            if (!contains(group.getJSONArray("owners"), r.param("msisdn"))) return sealed(account, new JSONObject().put("code", 403));
            JSONArray pending = people(group.getJSONArray("pending"));
            for (int i = 0; i < pending.length(); i++) {
                pending.getJSONObject(i).put("time", group.getJSONObject("asked").optLong(pending.getJSONObject(i).getString("msisdn")));
            }
            return sealed(account, new JSONObject().put("code", 200).put("pendingMembers", pending));
        }
    }

    /** Tells a group's members of a change (the XMPP server's notice): a member let in, a new avatar. */
    public interface Notices {
        void tell(JSONObject group, String action, String by, String member) throws Exception;
    }

    private Notices notices;

    public void setNotices(Notices notices) {
        this.notices = notices;
    }

    /** An owner approves (1) or refuses (0) a join request; the members are told of one let in. */
    private Reply memberAction(Request r) throws Exception {
        JSONObject group = group(r.param("groupId", ""));
        if (accounts.get(r.param("msisdn")) == null || group == null) return Reply.code(404, "no such group");
        String member = r.param("member", "");
        synchronized (groups) {
            if (!contains(group.getJSONArray("owners"), r.param("msisdn"))) return Reply.code(403, "not an admin");
            if (!contains(group.getJSONArray("pending"), member)) return Reply.code(404, "no such request");
            remove(group.getJSONArray("pending"), member);
            if ("1".equals(r.param("action"))) group.getJSONArray("members").put(member);
        }
        if ("1".equals(r.param("action")) && notices != null) notices.tell(group, "join", null, member);
        return Reply.json(new JSONObject().put("code", 200).put("errorCode", 0));
    }

    private Reply approvals(Request r) throws Exception {
        JSONObject group = group(r.param("groupId", ""));
        if (group == null) return Reply.code(404, "no such group");
        synchronized (groups) {
            if (!contains(group.getJSONArray("owners"), r.param("msisdn", ""))) return Reply.code(403, "not an admin");
            group.put("approvals", Integer.parseInt(r.param("enable", "0")));
        }
        return Reply.code(200, "ok");
    }

    /** The admin permission bits of a group, as AdminPermissionActivity sends them. */
    private Reply groupPermission(Request r) throws Exception {
        JSONObject group = group(r.param("group_id", ""));
        if (group == null) return Reply.code(404, "no such group");
        synchronized (groups) {
            if (!contains(group.getJSONArray("owners"), r.param("user", ""))) return Reply.code(403, "not an admin");
            group.put("permission", r.param("data", ""));
        }
        return Reply.code(200, "ok");
    }

    private final Map<String, byte[]> groupAvatars = new LinkedHashMap<>();

    /** A group avatar uploaded by a member: kept, its date handed back as the avatar stamp, and the members told. */
    private Reply groupAvatarUpload(Request r) throws Exception {
        JSONObject group = group(r.param("groupid", ""));
        byte[] image = r.files.get("uploadfile");
        if (accounts.get(r.param("msisdn")) == null || group == null || image == null) return Reply.code(404, "no such group");
        String date = String.valueOf(System.currentTimeMillis());
        synchronized (groups) {
            if (!contains(group.getJSONArray("members"), r.param("msisdn"))) return Reply.code(403, "not a member");
            groupAvatars.put(group.getString("id"), image);
            group.put("avatar_date", date);
        }
        if (notices != null) notices.tell(group, "groupAvatar", r.param("msisdn"), null);
        return Reply.json(new JSONObject().put("code", 200).put("avatar_date", date));
    }

    private Reply groupAvatar(Request r) {
        byte[] image;
        synchronized (groups) {
            image = groupAvatars.get(r.param("groupId", ""));
        }
        return image == null ? Reply.status(404, "no avatar") : Reply.bytes(image, "image/jpeg");
    }

    // ------------------------------------------------------------------ sealing

    /** The reply encrypted for that account, as SecurityUtils.decrypt reads it. */
    static Reply sealed(JSONObject account, JSONObject body) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(account.getString("token").getBytes(StandardCharsets.UTF_8)), 16);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] text = cipher.doFinal(body.toString().getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + text.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(text, 0, all, 16, text.length);
        return Reply.text(Base64.getEncoder().encodeToString(all), "text/plain; charset=utf-8");
    }
}
