// Part of the back-end stand-in (stubs/backend), not the real service: Feed, video, music, stickers, web, guest book and search (jobs 38-46).
// Keeps the OnMedia posts, actions and notifications that the app sends (seeded from data/feed/),
// and serves the content that only a server holds (videos, songs, stickers...) from data/feed/.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedMediaArea implements BackendServer.Area {

    private static final String OM = "/onMediaBackendBiz/onmedia/";

    /** Every post and share, newest first. */
    private final List<JSONObject> feeds = new ArrayList<>();
    /** Comments of each post, by the post's url, oldest first. */
    private final Map<String, List<JSONObject>> comments = new HashMap<>();
    /** Who liked each post, by its url. */
    private final Map<String, Set<String>> likes = new HashMap<>();
    /** Notifications of each account, newest first. */
    private final Map<String, List<JSONObject>> notifies = new HashMap<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private int nextId = 100;

    @Override
    public void register(BackendServer server) {
        try {
            seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.route(OM + "getUserTimeline/v3", this::timeline);
        server.route(OM + "actionApp/v6", this::action);
        server.route(OM + "getTimelineByFeedid", r -> feedList(r, false));
        server.route(OM + "getDetailNotify/v1", r -> feedList(r, true));
        server.route(OM + "getListComment", this::commentList);
        server.route(OM + "getNotifies/v1", this::notifies);
        server.route(OM + "getNumberNotifies", r -> BackendServer.Reply.json(ok().put("number", unread.getOrDefault(r.param("msisdn"), 0))));
        server.route("/ReengBackendBiz/api/upload_image_social_onmedia", r -> uploadSocialImage(r, server.getAccounts()));
        server.route("/ReengBackendBiz/api/get_list_video_discovery", this::discovery);
        server.route("/ReengBackendBiz/api/get_all_sticker", this::stickers);
        server.route("/ReengBackendBiz/api/download_sticker_collection", this::stickerArchive);
        server.route("/feed/stickers/*", r -> BackendServer.Reply.bytes(ICON, "image/png"));
        server.route("/feed/web/*", this::page);
        server.route("/ReengBackendBiz/api/sponsor_read_success", this::sponsorRead);
        server.route("/ReengBackendBiz/api/book_get_templates", r -> BackendServer.Reply.json(new JSONObject()
                .put("code", 200).put("lst_template", new JSONObject(BackendServer.data("feed/guestbook.json")).get("lst_template"))));
        server.route("/ReengBackendBiz/api/book_get_template_detail", r -> {
            JSONObject detail = new JSONObject(BackendServer.data("feed/guestbook.json")).getJSONObject("details").optJSONObject(r.param("id", ""));
            return detail == null ? BackendServer.Reply.code(404, "No such template") : BackendServer.Reply.json(detail.put("code", 200));
        });
        server.route("/ReengBackendBiz/api/book_save", this::saveBook);
        server.route("/ReengBackendBiz/api/book_get_list_book", this::listBooks);
        server.route("/ReengBackendBiz/api/book_vote", this::voteBook);
        guestBookPages(server);
        server.route("/KeengWSRestful/ws/common/getSong", r -> music(r, false));
        server.route("/KeengWSRestful/ws/common/getAlbum", r -> music(r, true));
        server.route("/feed/images/*", r -> BackendServer.Reply.bytes(uploads.getOrDefault(r.path, new byte[0]), "image/jpeg"));
        server.route("/feed/media/*", r -> {
            java.io.File file = BackendServer.dataFile(r.path.substring(1));
            return file.isFile() ? BackendServer.Reply.bytes(java.nio.file.Files.readAllBytes(file.toPath()), "image/jpeg")
                    : BackendServer.Reply.status(404, "no such file");
        });
    }

    private final Map<String, byte[]> uploads = new HashMap<>();

    private void seed() throws Exception {
        JSONArray seed = new JSONArray(BackendServer.data("feed/timeline.json"));
        for (int i = 0; i < seed.length(); i++) feeds.add(seed.getJSONObject(i));
    }

    // ------------------------------------------------------------------ OnMedia

    private synchronized BackendServer.Reply timeline(BackendServer.Request r) throws Exception {
        String me = r.param("msisdn");
        String friend = r.param("friend", me);
        String after = r.param("row_start", "");
        int num = Integer.parseInt(r.param("num", "20"));
        JSONArray data = new JSONArray();
        boolean started = after.isEmpty();
        for (JSONObject feed : feeds) {
            if (!friend.equals(feed.getJSONObject("user_info").optString("msisdn"))) continue;
            if (!started) {
                started = after.equals(feed.optString("base64RowID"));
                continue;
            }
            if (data.length() < num) data.put(forUser(feed, me));
        }
        return BackendServer.Reply.json(ok().put("data", data));
    }

    /** The post as that account sees it: whether it liked it, and the counts kept here. */
    private JSONObject forUser(JSONObject feed, String me) throws Exception {
        JSONObject copy = new JSONObject(feed.toString());
        String url = feed.getJSONObject("content").optString("url");
        Set<String> liked = likes.getOrDefault(url, new HashSet<>());
        copy.put("is_like", liked.contains(me) ? 1 : 0);
        copy.getJSONObject("content").put("like", feed.getJSONObject("content").optLong("like") + liked.size());
        copy.getJSONObject("content").put("comment", comments.getOrDefault(url, new ArrayList<>()).size());
        return copy;
    }

    private JSONObject post(String url) throws Exception {
        for (JSONObject feed : feeds) {
            if ("POST".equals(feed.optString("action_type")) && url.equals(feed.getJSONObject("content").optString("url"))) {
                return feed;
            }
        }
        return null;
    }

    private synchronized BackendServer.Reply action(BackendServer.Request r) throws Exception {
        String me = r.param("msisdn");
        String url = r.param("url", "");
        String type = r.param("action_type", "");
        if (url.isEmpty() || !r.params.containsKey("security")) {
            return BackendServer.Reply.code(400, "missing url or security");
        }
        JSONObject user = new JSONObject(r.param("userinfo", "{}"));
        if (!user.has("msisdn")) user.put("msisdn", me);
        JSONObject content = new JSONObject(r.param("content", "{}"));
        long now = System.currentTimeMillis();
        JSONObject feed = post(url);
        String rowId = newRowId();
        JSONObject reply = ok();
        switch (type) {
            case "POST":
                content.put("url", url).put("stamp", now);
                feeds.add(0, new JSONObject().put("base64RowID", rowId).put("user_info", user).put("content", content)
                        .put("action_type", "POST").put("user_status", "").put("stamp", now));
                break;
            case "EDIT":
                if (feed == null) return BackendServer.Reply.code(404, "no such post");
                feed.put("content", content.put("url", url));
                break;
            case "DELETE":
                if (feed != null) feeds.remove(feed);
                break;
            case "LIKE":
            case "UNLIKE":
                if (feed == null) return BackendServer.Reply.code(404, "no such post");
                Set<String> liked = likes.computeIfAbsent(url, k -> new HashSet<>());
                if ("LIKE".equals(type)) liked.add(me);
                else liked.remove(me);
                break;
            case "COMMENT":
                if (feed == null) return BackendServer.Reply.code(404, "no such post");
                comments.computeIfAbsent(url, k -> new ArrayList<>()).add(new JSONObject().put("base64RowID", rowId)
                        .put("user_info", user).put("content", feed.getJSONObject("content")).put("action_type", "COMMENT")
                        .put("user_status", r.param("status", "")).put("comment", r.param("status", "")).put("stamp", now)
                        .put("url_sub_comment", r.param("url_sub_comment", "")).put("is_reply", !r.param("url_sub_comment", "").isEmpty()));
                reply.put("id_cmt_local", content.optString("id_cmt_local"));
                break;
            case "SHARE":
                if (feed == null) return BackendServer.Reply.code(404, "no such post");
                JSONObject shared = feed.getJSONObject("content");
                shared.put("share", shared.optLong("share") + 1);
                feeds.add(0, new JSONObject().put("base64RowID", rowId).put("user_info", user).put("content", shared)
                        .put("action_type", "SHARE").put("user_status", r.param("status", "")).put("stamp", now));
                break;
            default:
                return BackendServer.Reply.code(400, "unknown action " + type);
        }
        if (feed != null && !"DELETE".equals(type) && !"UNLIKE".equals(type)) {
            String owner = feed.getJSONObject("user_info").optString("msisdn");
            if (!owner.equals(me)) {
                notifies.computeIfAbsent(owner, k -> new ArrayList<>()).add(0, new JSONObject().put("base64RowID", rowId)
                        .put("feed_id", feed.optString("base64RowID"))
                        // the post's content with its owner, whose post the line is about
                        .put("content", new JSONObject(feed.getJSONObject("content").toString()).put("userInfo", feed.getJSONObject("user_info")))
                        .put("user_info", user).put("msisdn", me).put("action_type", type)
                        .put("user_status", r.param("status", "")).put("stamp", now).put("active", 1)
                        .put("body", notifyBody(user, type, r.param("status", ""))));
                unread.merge(owner, 1, Integer::sum);
            }
        }
        return BackendServer.Reply.json(reply.put("base64RowID", rowId));
    }

    /** A post and its comments by the post's row id; for a notification's row id, the post it is about. */
    private synchronized BackendServer.Reply feedList(BackendServer.Request r, boolean byNotify) throws Exception {
        String rowId = r.param("row_id", "");
        String me = r.param("msisdn");
        if (byNotify) {
            for (JSONObject n : notifies.getOrDefault(me, new ArrayList<>())) {
                if (rowId.equals(n.optString("base64RowID"))) rowId = n.optString("feed_id");
            }
        }
        JSONArray data = new JSONArray();
        for (JSONObject feed : feeds) {
            if (rowId.equals(feed.optString("base64RowID"))) {
                data.put(forUser(feed, me));
                for (JSONObject c : comments.getOrDefault(feed.getJSONObject("content").optString("url"), new ArrayList<>())) {
                    data.put(c);
                }
            }
        }
        return BackendServer.Reply.json(ok().put("data", data));
    }

    /** A post's comments by its url (or the replies to its comment url_sub_comment), newest first, ten after the comment row_start. */
    private synchronized BackendServer.Reply commentList(BackendServer.Request r) throws Exception {
        if (r.param("security", "").isEmpty()) return BackendServer.Reply.code(401, "unsigned");
        List<JSONObject> all = comments.getOrDefault(r.param("url", ""), new ArrayList<>());
        String after = r.param("row_start", "");
        JSONArray data = new JSONArray();
        boolean started = after.isEmpty();
        String parent = r.param("url_sub_comment", "");
        for (int i = all.size() - 1; i >= 0 && data.length() < 10; i--) {
            if (!parent.equals(all.get(i).optString("url_sub_comment"))) continue;
            if (started) data.put(all.get(i));
            else started = after.equals(all.get(i).optString("base64RowID"));
        }
        return BackendServer.Reply.json(ok().put("data", data));
    }

    private synchronized BackendServer.Reply notifies(BackendServer.Request r) throws Exception {
        String me = r.param("msisdn");
        unread.put(me, 0);
        JSONArray data = new JSONArray();
        for (JSONObject n : notifies.getOrDefault(me, new ArrayList<>())) {
            // the post's content with its owner, and its counts as they are now
            JSONObject feed = post(n.getJSONObject("content").optString("url"));
            data.put(feed == null ? n : new JSONObject(n.toString())
                    .put("content", forUser(feed, me).getJSONObject("content").put("userInfo", feed.getJSONObject("user_info"))));
        }
        return BackendServer.Reply.json(ok().put("data", data));
    }

    /** A notification for that account, as the server keeps it when someone acts on its post. */
    public synchronized List<JSONObject> getNotifies(String msisdn) {
        return new ArrayList<>(notifies.getOrDefault(msisdn, new ArrayList<>()));
    }

    /** The comments and replies of a post kept here, by the post's url, oldest first. */
    public synchronized List<JSONObject> getComments(String url) {
        return new ArrayList<>(comments.getOrDefault(url, new ArrayList<>()));
    }

    /** The posts kept here, newest first. */
    public synchronized List<JSONObject> getFeeds() {
        return new ArrayList<>(feeds);
    }

    /**
     * A status's picture, from a signed-in account (its token, and the mocha-api key header that
     * its requests carry), up to 512 KB.
     */
    private synchronized BackendServer.Reply uploadSocialImage(BackendServer.Request r, Accounts accounts) throws Exception {
        byte[] file = r.files.get("uploadfile");
        if (accounts.check(r.param("msisdn", ""), r.param("token", "")) == null || !r.headers.containsKey("mocha-api")) {
            return BackendServer.Reply.status(401, "not signed in");
        }
        if (file == null || file.length == 0) {
            return BackendServer.Reply.json(new JSONObject().put("errorCode", 402).put("desc", "no file"));
        }
        if (file.length > 512 * 1024) return BackendServer.Reply.status(413, "picture too large");
        String path = "/feed/images/" + newRowId() + ".jpg";
        uploads.put(path, file);
        // a path under the image domain, which the app puts in front of it
        String link = path.substring(1);
        return BackendServer.Reply.json(new JSONObject().put("errorCode", 0).put("desc", "")
                .put("link", link).put("thumb", link).put("ratio", 1.0));
    }

    /** The line the server writes for the post's owner; none for a like, which the app words itself. */
    private static String notifyBody(JSONObject user, String type, String status) {
        String who = user.optString("name", "");
        if (who.isEmpty()) who = user.optString("msisdn");
        switch (type) {
            case "LIKE": return "";
            case "SHARE": return who + " shared your post";
            case "COMMENT": return who + " commented on your post: " + status;
            default: return who + " updated your post";
        }
    }

    // ------------------------------------------------------------------ video

    /** A page of ten discovery videos; their paths are made full on this server. */
    private BackendServer.Reply discovery(BackendServer.Request r) throws Exception {
        JSONArray all = new JSONArray(BackendServer.data("feed/discovery.json"));
        int page = Integer.parseInt(r.param("page", "1"));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(all.length(), page * 10); i++) {
            data.put(full(r, all.getJSONObject(i), "thumb", "android_path", "netnews_link"));
        }
        return BackendServer.Reply.json(new JSONObject().put("error_code", 200).put("data", data));
    }

    /** The item with those keys' paths made into this server's URLs. */
    private static JSONObject full(BackendServer.Request r, JSONObject item, String... keys) throws Exception {
        for (String key : keys) {
            String value = item.optString(key);
            if (value.startsWith("/")) item.put(key, base(r) + value);
        }
        return item;
    }

    private static String base(BackendServer.Request r) {
        return "http://" + r.headers.getOrDefault("host", "127.0.0.1");
    }

    // ------------------------------------------------------------------ stickers

    /** Collections as the store lists them, without their sticker lists; a test may publish an update. */
    private JSONObject stickerStore;

    private synchronized JSONObject stickerStore() throws Exception {
        if (stickerStore == null) stickerStore = new JSONObject(BackendServer.data("feed/stickers.json"));
        return stickerStore;
    }

    /** Raises a collection's server stamp, as publishing new stickers in it would. */
    public synchronized void updateStickerCollection(int id) throws Exception {
        JSONArray all = stickerStore().getJSONArray("stickerCollection");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getInt("id") == id) c.put("last_server_update", c.getLong("last_server_update") + 100);
        }
    }

    private synchronized BackendServer.Reply stickers(BackendServer.Request r) throws Exception {
        if (r.param("security", "").isEmpty()) return BackendServer.Reply.code(401, "unsigned");
        JSONObject reply = new JSONObject(stickerStore().toString()).put("code", 200);
        JSONArray all = reply.getJSONArray("stickerCollection");
        for (int i = 0; i < all.length(); i++) all.getJSONObject(i).remove("stickers");
        return BackendServer.Reply.json(reply);
    }

    /** The collection as a zip: info.json listing its stickers and one image a sticker (a GIF for a gif sticker). */
    private synchronized BackendServer.Reply stickerArchive(BackendServer.Request r) throws Exception {
        JSONArray all = stickerStore().getJSONArray("stickerCollection");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (!String.valueOf(c.getInt("id")).equals(r.param("id"))) continue;
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("info.json"));
                zip.write(new JSONObject().put("stickerCollection", new JSONArray().put(c)).toString().getBytes(StandardCharsets.UTF_8));
                JSONArray items = c.getJSONArray("stickers");
                for (int j = 0; j < items.length(); j++) {
                    boolean gif = "gif".equals(items.getJSONObject(j).optString("item_type"));
                    zip.putNextEntry(new java.util.zip.ZipEntry(items.getJSONObject(j).getInt("itemid") + (gif ? ".gif" : ".png")));
                    zip.write(gif ? GIF : PNG);
                }
            }
            return BackendServer.Reply.bytes(bytes.toByteArray(), "application/zip");
        }
        return BackendServer.Reply.status(404, "no such collection");
    }

    /** A 48x48 PNG (an orange disc), the icon of every collection here (its icon_path), as the store and the sticker panel's tab show it. */
    private static final byte[] ICON = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAmElEQVR42u3aOw6AMAwE0fTcv+WW1HAClEA+9m7GEv28DmxKYYzmOo+75ZGMTofpDQ+DjA5fCpkdPw2xKnwKJCp+CCI6vhshDcgS/wuRLf4zQhqQNb4ZIQ3IHl9FAIgEqMS/IgAAAAAAAABpAO9CADb5JvD/pGQrwW7IcDu373JXfr1uceCwODHZHPkszqw2h26bXw2YznkAFhCZ+r/WntQAAAAASUVORK5CYII=");

    /** A 1x1 GIF, the picture of every gif sticker here. */
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    /** A 1x1 PNG, the picture of every other sticker here. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    // ------------------------------------------------------------------ music

    /** A song, or an album with its song list, by id, with its media links on this server. */
    private BackendServer.Reply music(BackendServer.Request r, boolean album) throws Exception {
        JSONObject all = new JSONObject(BackendServer.data("feed/songs.json"));
        Map<String, JSONObject> songs = new HashMap<>();
        JSONArray list = all.getJSONArray("songs");
        for (int i = 0; i < list.length(); i++) {
            JSONObject song = full(r, list.getJSONObject(i), "media_url");
            songs.put(song.getString("id"), song);
        }
        String id = r.param("id", "");
        if (!album) {
            return songs.containsKey(id) ? BackendServer.Reply.json(new JSONObject().put("data", songs.get(id)))
                    : BackendServer.Reply.json(new JSONObject().put("error", "no such song"));
        }
        JSONArray albums = all.getJSONArray("albums");
        for (int i = 0; i < albums.length(); i++) {
            JSONObject a = albums.getJSONObject(i);
            if (!id.equals(a.getString("id"))) continue;
            JSONArray songList = new JSONArray();
            JSONArray ids = (JSONArray) a.remove("songs");
            for (int j = 0; j < ids.length(); j++) songList.put(songs.get(ids.getString(j)));
            return BackendServer.Reply.json(new JSONObject().put("data", a.put("song_list", songList)));
        }
        return BackendServer.Reply.json(new JSONObject().put("error", "no such album"));
    }

    // ------------------------------------------------------------------ web

    /** Which sponsored pages each account has read. */
    private final Map<String, Set<String>> sponsorReads = new HashMap<>();

    private BackendServer.Reply page(BackendServer.Request r) throws Exception {
        JSONObject pages = new JSONObject(BackendServer.data("feed/pages.json"));
        String name = r.path.substring("/feed/web/".length());
        return pages.has(name) ? BackendServer.Reply.text(pages.getString(name), "text/html; charset=utf-8")
                : BackendServer.Reply.status(404, "no such page");
    }

    private synchronized BackendServer.Reply sponsorRead(BackendServer.Request r) throws Exception {
        String id = r.param("id", "");
        if (id.isEmpty() || r.param("security", "").isEmpty()) return BackendServer.Reply.code(400, "no sponsored page");
        if (!sponsorReads.computeIfAbsent(r.param("msisdn"), k -> new HashSet<>()).add(id)) {
            return BackendServer.Reply.code(201, "This page was already read");
        }
        return BackendServer.Reply.code(200, "Thanks for reading: your points are on the way");
    }

    public synchronized Set<String> getSponsorReads(String msisdn) {
        return new HashSet<>(sponsorReads.getOrDefault(msisdn, new HashSet<>()));
    }

    // ------------------------------------------------------------------ guest book

    /** Books by id, in the order they were made; votes of each book: when each voter voted. */
    private final Map<String, JSONObject> books = new java.util.LinkedHashMap<>();
    private final Map<String, Map<String, Long>> votes = new HashMap<>();

    /** Type 0 a new book, 1 a page of a book, 2 the book's info. */
    private synchronized BackendServer.Reply saveBook(BackendServer.Request r) throws Exception {
        String me = r.param("msisdn");
        JSONObject sent = new JSONObject(r.param("json_string", "{}"));
        String id = r.param("id_memory", "");
        String type = r.param("type", "0");
        if ("0".equals(type)) {
            if (sent.optString("name").isEmpty()) return BackendServer.Reply.code(400, "A book needs a name");
            if (id.isEmpty()) id = "book-" + (nextId++);
            books.put(id, sent.put("id_memory", id).put("owner", me));
            return BackendServer.Reply.code(200, "Your book is saved");
        }
        JSONObject book = books.get(id);
        // a page assigned to a friend is saved by that friend too
        boolean mine = book != null && (me.equals(book.optString("owner")) || "1".equals(type) && assignedTo(book, sent, me));
        if (!mine) return BackendServer.Reply.code(404, "No such book of yours");
        if ("1".equals(type)) {
            JSONArray pages = book.optJSONArray("lst_page");
            if (pages == null) book.put("lst_page", pages = new JSONArray());
            JSONArray sentPages = sent.optJSONArray("lst_page");
            for (int i = 0; sentPages != null && i < sentPages.length(); i++) {
                JSONObject page = sentPages.getJSONObject(i);
                int at = 0;
                while (at < pages.length() && pages.getJSONObject(at).optInt("page") != page.optInt("page")) at++;
                pages.put(at, page);
            }
        } else {
            for (java.util.Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"lst_page".equals(key)) book.put(key, sent.get(key));
            }
        }
        return BackendServer.Reply.code(200, "Saved");
    }

    private synchronized BackendServer.Reply listBooks(BackendServer.Request r) throws Exception {
        String owner = r.param("id_user", r.param("msisdn"));
        JSONArray list = new JSONArray();
        for (JSONObject book : books.values()) {
            if (owner.equals(book.optString("owner"))) list.put(book);
        }
        return BackendServer.Reply.json(new JSONObject().put("code", 200).put("lst_result", list));
    }

    private synchronized BackendServer.Reply voteBook(BackendServer.Request r) throws Exception {
        String id = r.param("id_memory", "");
        if (!books.containsKey(id)) return BackendServer.Reply.code(404, "No such book");
        if (votes.computeIfAbsent(id, k -> new HashMap<>()).putIfAbsent(r.param("msisdn"), System.currentTimeMillis()) != null) {
            return BackendServer.Reply.code(201, "Already voted");
        }
        return BackendServer.Reply.code(200, "Voted");
    }

    private void guestBookPages(BackendServer server) {
        server.route("/ReengBackendBiz/api/book_assign_page", this::assignPage);
        server.route("/ReengBackendBiz/api/book_get_pages_assigned", this::pagesAssigned);
        server.route("/ReengBackendBiz/api/book_get_music", r -> BackendServer.Reply.json(new JSONObject()
                .put("code", 200).put("lst_song", new JSONObject(BackendServer.data("feed/guestbook.json")).get("lst_song"))));
        server.route("/ReengBackendBiz/api/book_get_book_detail", this::bookDetail);
        server.route("/ReengBackendBiz/api/book_vote_get_detail", this::voteDetail);
        server.route("/ReengBackendBiz/api/book_vote_get_list", this::voteList);
    }

    /** Any account's book by its id, as a preview or the vote list opens it. */
    private synchronized BackendServer.Reply bookDetail(BackendServer.Request r) throws Exception {
        JSONObject book = books.get(r.param("id_memory", ""));
        return book == null ? BackendServer.Reply.code(404, "No such book")
                : BackendServer.Reply.json(new JSONObject().put("code", 200).put("lst_result", book));
    }

    /** A book's votes, and whether the account asking has voted for it. */
    private synchronized BackendServer.Reply voteDetail(BackendServer.Request r) throws Exception {
        String id = r.param("id_memory", "");
        if (!books.containsKey(id)) return BackendServer.Reply.code(404, "No such book");
        Map<String, Long> voters = votes.getOrDefault(id, new HashMap<>());
        return BackendServer.Reply.json(new JSONObject().put("code", 200).put("data", new JSONObject()
                .put("vote_total", voters.size()).put("is_vote", voters.containsKey(r.param("msisdn")) ? 1 : 0)));
    }

    /** The books by their votes, most first, ten a page: type 0 counts this week's votes, 1 all. */
    private synchronized BackendServer.Reply voteList(BackendServer.Request r) throws Exception {
        long since = "0".equals(r.param("type", "1")) ? System.currentTimeMillis() - 7L * 24 * 3600 * 1000 : 0;
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject book : books.values()) {
            int count = 0;
            for (long at : votes.getOrDefault(book.getString("id_memory"), new HashMap<>()).values()) if (at >= since) count++;
            // a book's picture is its first page's, unless it has one of its own
            JSONArray pages = book.optJSONArray("lst_page");
            String cover = pages == null || pages.length() == 0 ? "" : pages.getJSONObject(0).optString("preview");
            ranked.add(new JSONObject().put("id_memory", book.getString("id_memory")).put("owner_name", book.optString("owner"))
                    .put("preview", book.optString("preview", cover)).put("vote_total", count));
        }
        ranked.sort((a, b) -> b.optInt("vote_total") - a.optInt("vote_total"));
        int page = Integer.parseInt(r.param("page", "1"));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(ranked.size(), page * 10); i++) list.put(ranked.get(i));
        return BackendServer.Reply.json(new JSONObject().put("code", 200).put("lstVote", list));
    }

    /** Whether every page sent is one the book assigns to that account. */
    private static boolean assignedTo(JSONObject book, JSONObject sent, String msisdn) throws Exception {
        JSONArray sentPages = sent.optJSONArray("lst_page");
        for (int i = 0; sentPages != null && i < sentPages.length(); i++) {
            JSONObject page = page(book, sentPages.getJSONObject(i).optInt("page"));
            if (page == null || !msisdn.equals(page.optString("assigned"))) return false;
        }
        return sentPages != null;
    }

    private static JSONObject page(JSONObject book, int number) throws Exception {
        JSONArray pages = book.optJSONArray("lst_page");
        for (int i = 0; pages != null && i < pages.length(); i++) {
            if (pages.getJSONObject(i).optInt("page") == number) return pages.getJSONObject(i);
        }
        return null;
    }

    private synchronized BackendServer.Reply assignPage(BackendServer.Request r) throws Exception {
        JSONObject book = books.get(r.param("id_memory", ""));
        if (book == null || !r.param("msisdn").equals(book.optString("owner"))) return BackendServer.Reply.code(404, "No such book of yours");
        JSONObject page = page(book, Integer.parseInt(r.param("id_page", "-1")));
        if (page == null) return BackendServer.Reply.code(404, "No such page");
        page.put("assigned", r.param("assigned", ""));
        return BackendServer.Reply.code(200, "Assigned");
    }

    /** The pages of every book that are assigned to the account, with the book owner's name. */
    private synchronized BackendServer.Reply pagesAssigned(BackendServer.Request r) throws Exception {
        String me = r.param("msisdn");
        JSONArray list = new JSONArray();
        for (JSONObject book : books.values()) {
            JSONArray pages = book.optJSONArray("lst_page");
            for (int i = 0; pages != null && i < pages.length(); i++) {
                if (me.equals(pages.getJSONObject(i).optString("assigned"))) {
                    list.put(new JSONObject(pages.getJSONObject(i).toString()).put("owner_name", book.optString("owner")));
                }
            }
        }
        return BackendServer.Reply.json(new JSONObject().put("code", 200).put("lst_result", list));
    }

    /** A book kept here, as last saved. */
    public synchronized JSONObject getBook(String bookId) {
        return books.get(bookId);
    }

    public synchronized int getVotes(String bookId) {
        return votes.getOrDefault(bookId, new HashMap<>()).size();
    }

    // ------------------------------------------------------------------ helpers

    private String newRowId() {
        return Base64.getEncoder().encodeToString(("row-" + (nextId++)).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 200).put("currentTimeServer", System.currentTimeMillis());
    }
}
