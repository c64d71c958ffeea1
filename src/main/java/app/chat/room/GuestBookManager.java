/*
 * Keeps guest-book state for the app and sends the network requests that load and change guest
 * books, pages, templates, songs and votes, reporting each result through the small callback
 * interfaces declared here. Every call except uploadFile first checks for a network. It then signs
 * the account number, the request's own fields, the token and a timestamp with the account token,
 * and queues the request through RequestQueueManager. A reply code of 200 counts as success; any
 * other code, a Volley error or a parse exception counts as failure. Several successful loads
 * cache their lists in the singleton's fields, and the getters return those lists, so a getter
 * gives null or stale data until its load has succeeded. The instance also holds the book and page
 * open in the editor, plus page sizes fixed at construction for the editor layout.
 */
package app.chat.room;

import android.content.Intent;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;
import app.message.UserSession;
import app.util3.LogHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import model.memory.BackgroundInfo;
import model.memory.Memory;
import model.memory.MemorySummary;
import model.memory.Page;
import model.memory.Song;
import model.memory.Template;
import model.memory.TemplateResponse;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class GuestBookManager {

    /**
     * Result of assignPage and voteBook, which carry no data back. onError receives -2 when there
     * is no network, -1 on a Volley error or an unparsable reply, or else the server's own code.
     */
    public interface AssignCallback {
        void onError(int code);

        void onSuccess();
    }

    /**
     * Result of loadBookDetail. onSuccess is reached only for a 200 reply whose book has at least
     * one page; any other reply goes to onError with the code read.
     */
    public interface BookDetailCallback {
        void onError(int code);

        void onSuccess(Memory book);
    }

    /**
     * Result of loadBooks, which hands the parsed list to onSuccess whether or not it also caches
     * it in books.
     */
    public interface BookListCallback {
        void onError(int code);

        void onSuccess(ArrayList<Memory> books);
    }

    /**
     * Result of loads whose data is stored in fields and read back through getters (pages, songs,
     * templates, themes), so onSuccess carries nothing.
     */
    public interface ListCallback {
        void onError(int code);

        void onSuccess();
    }

    /**
     * Result of the POST calls that send data. Each side receives the server's desc text when the
     * reply has one, else the request_send_error string.
     */
    public interface MessageCallback {
        void onError(String message);

        void onSuccess(String message);
    }

    /**
     * Result of loadTemplateDetail, with the whole 200 reply mapped onto a TemplateResponse.
     */
    public interface TemplateCallback {
        void onError(int code);

        void onSuccess(TemplateResponse template);
    }

    /**
     * Result of loadVoteDetail. The two ints are the reply's vote_total and is_vote, each 0 when
     * absent.
     */
    public interface VoteDetailCallback {
        void onError(int code);

        void onSuccess(int voteTotal, int isVote);
    }

    /**
     * Result of loadVotes, with the parsed lstVote entries in reply order.
     */
    public interface VoteListCallback {
        void onError(int code);

        void onSuccess(ArrayList<MemorySummary> votes);
    }

    private static final String TAG = "GuestBookManager";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GuestBookManager instance;
    private final ApplicationController app;
    /**
     * Filled by loadBooks only when onlyMine is true, so it holds the user's own books. It stays
     * null until then, and updateBook edits its entries in place.
     */
    private ArrayList<Memory> books = null;
    /**
     * A flag that callers set and read through setBusy and isBusy; no method here checks it.
     */
    private boolean busy = false;
    /**
     * Book being viewed or edited, set by setCurrentBook. saveBookInfo copies its saved fields
     * onto it, and loadThemes and isCurrentBookEmpty read its pages.
     */
    private Memory currentBook;
    /** The page open in the editor. */
    private Page currentGuestBook;
    /**
     * Set and read only through setEnabled and isEnabled.
     */
    private boolean enabled = false;
    /**
     * Half of pageHeight, returned by getCenterY as the vertical centre of a page.
     */
    private final int halfPageHeight;
    private final int halfPageWidth;
    /**
     * Default sticker width in pixels, read from guest_book_item_default. getEmoHeight scales
     * heights against it.
     */
    private final int itemDefaultSize;
    /**
     * Distinct page backgrounds collected by loadThemes. Each call replaces the list, so a list
     * already taken from getThemes does not change.
     */
    private ArrayList<BackgroundInfo> items = new ArrayList();
    private final int minSize;
    /**
     * Returned by getStickerCategories; this class itself adds nothing to it.
     */
    private ArrayList<Object> pendingItems = new ArrayList();
    /**
     * Usable page height in pixels, computed once in the constructor.
     */
    private final int pageHeight;
    /**
     * Pages assigned to the user, set by loadPagesAssigned. It is null before the first successful
     * load and an empty list when the reply has no lst_result.
     */
    private ArrayList<Page> pages = null;
    private final int pageWidth;
    private final Resources resources;
    /**
     * Songs from loadMusics. It starts empty, and getSongs swaps in an empty list if it is ever
     * null.
     */
    private ArrayList<Song> songs = new ArrayList();
    /**
     * Templates from loadTemplates; null until that call succeeds.
     */
    private ArrayList<Template> templates;
    /**
     * Cached by loadVotes when save is 1 and type is 0; getVoteList returns it for any type other
     * than 1.
     */
    private ArrayList<MemorySummary> voteListPrimary;
    /**
     * Cached by loadVotes when save is 1 and type is not 0; getVoteList returns it for type 1.
     */
    private ArrayList<MemorySummary> voteListSecondary;

    /**
     * Private because getInstance is the only way to get an instance. All sizes are read once
     * here, so a later change to screen or resources is not picked up.
     */
    private GuestBookManager(ApplicationController application) {
        this.app = application;
        this.resources = application.getResources();
        this.itemDefaultSize = this.resources.getDimensionPixelOffset(R.dimen.guest_book_item_default);
        // The page fills the long side of the screen minus the status bar and action bar. For
        // example, a long side of 1920 with a 72 status bar and a 168 action bar gives 1680.
        this.pageHeight = application.getScreenLongSide() - application.getStatusBarHeight() - this.resources.getDimensionPixelOffset(R.dimen.action_bar_height);
        // Multiplying by 1.0 makes the page square, so with a height of 1680 the width is also
        // 1680 and both halves are 840.
        this.pageWidth = (int) ((float) this.pageHeight * 1.0F);
        this.halfPageWidth = this.pageWidth / 2;
        this.halfPageHeight = this.pageHeight / 2;
        this.minSize = this.resources.getDimensionPixelOffset(R.dimen.guest_min_size);
        LogHelper.logDebug(TAG, "pageWidth: " + this.pageWidth + "***" + this.pageHeight);
    }

    /**
     * Builds a new book id from the account number and the current time. For example, msisdn 12345
     * at time 1000 gives 01_12345_1000, so two ids made by one account within the same time
     * reading are equal.
     */
    private String buildIdMemory(String msisdn) {
        return "01_" + msisdn + "_" + TimeUtils.getCurrentTime();
    }

    /**
     * Maps each entry of the reply's lstVote array to a MemorySummary, returning an empty list
     * when the key is missing or the array is empty. A non-array value makes the getAsJsonArray
     * cast throw; the caller's catch turns that into error -1.
     */
    private ArrayList<MemorySummary> parseVotes(JsonObject object) throws JsonSyntaxException {
        ArrayList list = new ArrayList();
        if (object.has("lstVote")) {
            JsonArray array = object.getAsJsonArray("lstVote");
            if (array != null && array.size() > 0) {
                int size = array.size();
                Gson gson = new Gson();

                for (int i = 0; i < size; ++i) {
                    list.add(gson.fromJson(array.get(i), MemorySummary.class));
                }
            }
        }

        return list;
    }

    /**
     * Same pattern as parseVotes but reads lst_result into Memory objects. loadBooks relies on
     * getting an empty list, never null, for a 200 reply with no books.
     */
    private ArrayList<Memory> parseBooks(JsonObject object) throws JsonSyntaxException {
        ArrayList list = new ArrayList();
        if (object.has("lst_result")) {
            JsonArray array = object.getAsJsonArray("lst_result");
            if (array != null && array.size() > 0) {
                int size = array.size();
                Gson gson = new Gson();

                for (int i = 0; i < size; ++i) {
                    list.add(gson.fromJson(array.get(i), Memory.class));
                }
            }
        }

        return list;
    }

    /**
     * Reads lst_song into Song objects. The list returned is never null, so assigning it to songs
     * keeps getSongs from needing its null fallback.
     */
    private ArrayList<Song> parseSongs(JsonObject object) throws JsonSyntaxException {
        ArrayList list = new ArrayList();
        if (object.has("lst_song")) {
            JsonArray array = object.getAsJsonArray("lst_song");
            if (array != null && array.size() > 0) {
                int size = array.size();
                Gson gson = new Gson();

                for (int i = 0; i < size; ++i) {
                    list.add(gson.fromJson(array.get(i), Song.class));
                }
            }
        }

        return list;
    }

    /**
     * Takes the array itself, not the reply, because loadPagesAssigned has already pulled out
     * lst_result. A null or empty array yields an empty list.
     */
    private ArrayList<Page> parsePages(JsonArray array) throws JsonSyntaxException {
        ArrayList list = new ArrayList();
        if (array != null && array.size() > 0) {
            int size = array.size();
            Gson gson = new Gson();

            for (int i = 0; i < size; ++i) {
                list.add(gson.fromJson(array.get(i), Page.class));
            }
        }

        return list;
    }

    /**
     * Reads lst_template into Template objects, or returns an empty list when the key is missing
     * or the array is empty.
     */
    private ArrayList<Template> parseTemplates(JsonObject object) throws JsonSyntaxException {
        ArrayList list = new ArrayList();
        if (object.has("lst_template")) {
            JsonArray array = object.getAsJsonArray("lst_template");
            if (array != null && array.size() > 0) {
                int size = array.size();
                Gson gson = new Gson();

                for (int i = 0; i < size; ++i) {
                    list.add(gson.fromJson(array.get(i), Template.class));
                }
            }
        }

        return list;
    }

    /**
     * Shared POST path for the three save calls: type 0 comes from saveNewBook, 1 from savePage
     * and 2 from saveBookInfo. json is the serialized Memory and is sent as json_string. The
     * offline check reports through the callback at once, without queuing anything.
     */
    private void sendSaveRequest(String json, String idMemory, int type, GuestBookManager.MessageCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            callback.onError(this.resources.getString(R.string.request_send_error));
        } else {
            String url = DomainConfig.getInstance(this.app).getUrl(AppConstants.UrlKey.BOOK_SAVE);
            TextRequest request = new TextRequest(Request.Method.POST, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestSave response: " + response);
                    // msg starts as the generic error text and is replaced by desc when the reply
                    // has one. The same msg then goes to whichever callback runs, including the
                    // catch branch when parsing fails after desc was read.
                    String msg = resources.getString(R.string.request_send_error);

                    try {
                        JsonObject json = (new JsonParser()).parse(response).getAsJsonObject();
                        int code = -1;
                        if (json.has("code")) {
                            code = json.get("code").getAsInt();
                        }
                        if (json.has("desc")) {
                            msg = json.get("desc").getAsString();
                        }
                        if (code == 200) {
                            callback.onSuccess(msg);
                        } else {
                            callback.onError(msg);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(msg);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(resources.getString(R.string.request_send_error));
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    UserSession account = app.getAccountManager();
                    long currentTime = TimeUtils.getCurrentTime();
                    String phone = account.getMsisdn();
                    String idMem = idMemory;
                    String token = account.getToken();
                    // signature over the request fields, keyed with the user token
                    String security = SecurityUtils.sign(app, phone + idMem + type + json + token + currentTime, account.getToken());
                    HashMap<String, String> params = new HashMap();
                    params.put("msisdn", account.getMsisdn());
                    params.put("id_memory", idMemory);
                    params.put("type", String.valueOf(type));
                    params.put("json_string", json);
                    // The timestamp sent must be the same currentTime that went into the
                    // signature, which is why it is read once above and reused here.
                    params.put("timestamp", String.valueOf(currentTime));
                    params.put("security", security);
                    return params;
                }
            };
            // Every save shares the tag saveDetail, so cancelRequest("saveDetail") cancels all
            // pending saves at once.
            RequestQueueManager.getInstance(this.app).addRequest(request, "saveDetail", false);
        }

    }

    /**
     * Synchronized so that two threads cannot both create an instance. The app argument is used
     * only on the first call; later calls ignore it.
     */
    public static synchronized GuestBookManager getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new GuestBookManager(app);
        }

        return instance;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Starts GuestBookActivity with fragment type 1 and the contact number and name as extras.
     * openGuestBook sends the same type without them, and openGuestBookList sends type 2.
     */
    public void openBookFragment(BaseSlidingFragmentActivity activity, String number, String name) {
        Intent intent = new Intent(activity, GuestBookActivity.class);
        intent.putExtra("main_fragment_type", 1);
        intent.putExtra("main_fragment_number", number);
        intent.putExtra("main_fragment_name", name);
        activity.startActivity(intent);
    }

    public void openGuestBook(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, GuestBookActivity.class);
        intent.putExtra("main_fragment_type", 1);
        activity.startActivity(intent);
    }

    public void openGuestBookList(BaseSlidingFragmentActivity activity) {
        Intent intent = new Intent(activity, GuestBookActivity.class);
        intent.putExtra("main_fragment_type", 2);
        activity.startActivity(intent);
    }

    /**
     * Assigns page number pages of book idMemory to the numbers in phones by POST. The values are
     * copied into final locals so the getParams override below can read them when the body is
     * built.
     */
    public void assignPage(final String idMemory, int pages, String phones,
                           final GuestBookManager.AssignCallback callback) {
        final int page = pages;
        final String phonenum = phones;
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            callback.onError(-2);
        } else {
            String url = DomainConfig.getInstance(this.app).getUrl(AppConstants.UrlKey.BOOK_ASSIGN_PAGE);
            TextRequest request = new TextRequest(Request.Method.POST, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestAssignFriend response: " + response);

                    try {
                        JsonObject json = (new JsonParser()).parse(response).getAsJsonObject();
                        int code = -1;
                        if (json.has("code")) {
                            code = json.get("code").getAsInt();
                        }

                        if (code == 200) {
                            callback.onSuccess();
                        } else {
                            callback.onError(code);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(-1);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(-1);
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    UserSession account = app.getAccountManager();
                    long currentTime = TimeUtils.getCurrentTime();
                    String phone = account.getMsisdn();
                    String idMem = idMemory;
                    int p = page;
                    String t = phonenum;
                    String token = account.getToken();
                    // Signed order is msisdn, id, page, phones string, token and time.
                    // String.valueOf on the phones string gives the text null when it is null, and
                    // that value both appears in the signed string and is sent as assigned.
                    String security = SecurityUtils.sign(app, phone + idMem + p + t + token + currentTime, account.getToken());
                    HashMap<String, String> params = new HashMap();
                    params.put("msisdn", account.getMsisdn());
                    params.put("id_memory", idMemory);
                    params.put("id_page", String.valueOf(page));
                    params.put("assigned", String.valueOf(phonenum));
                    params.put("timestamp", String.valueOf(currentTime));
                    params.put("security", security);
                    LogHelper.logDebug(TAG, "requestAssignFriend: " + params.toString());
                    return params;
                }
            };
            RequestQueueManager.getInstance(this.app).addRequest(request, "assign", false);
        }
    }

    /**
     * Fetches one book by GET. Owner, id, time and signature are placed into the configured URL
     * template by String.format in that positional order. The signature is built from the raw
     * values, and only its encoded form goes into the URL.
     */
    public void loadBookDetail(final String idMemory, final GuestBookManager.BookDetailCallback callback) {
        UserSession account = app.getAccountManager();
        if (!NetworkUtils.isNetworkAvailable(app)) {
            callback.onError(-2);
        } else {
            String owner = SecurityUtils.encode(account.getMsisdn());
            long currentTime = TimeUtils.getCurrentTime();
            String phone = account.getMsisdn();
            String token = account.getToken();
            String security = SecurityUtils.encode(SecurityUtils.sign(app, phone + idMemory + token + currentTime,
                    account.getToken()));
            String url = String.format(DomainConfig.getInstance(app).getUrl(AppConstants.UrlKey.BOOK_GET_BOOK_DETAIL),
                    new Object[]{owner, SecurityUtils.encode(idMemory), currentTime, security});
            TextRequest request = new TextRequest(Request.Method.GET, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestGetBookDetail response: " + response);

                    try {
                        JsonObject json = (new JsonParser()).parse(response).getAsJsonObject();
                        int code = -1;
                        if (json.has("code")) {
                            code = json.get("code").getAsInt();
                        }

                        // A 200 reply must also carry lst_result as an object, and the parsed book
                        // must have pages. For example, a 200 reply whose book has an empty page
                        // list ends in onError(200), not onSuccess.
                        if (code == 200 && json.has("lst_result")) {
                            JsonObject json1 = json.getAsJsonObject("lst_result");
                            Memory ev = (new Gson()).fromJson(json1, Memory.class);
                            if (ev.getPages() != null && !ev.getPages().isEmpty()) {
                                callback.onSuccess(ev);
                                return;
                            }
                        }

                        callback.onError(code);
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(-1);
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(-1);
                }
            });
            RequestQueueManager.getInstance(app).addRequest(request, "getBookDetail", false);
        }
    }

    /**
     * Fetches the book list for idUser, which is signed between the account number and the token.
     * When onlyMine is true the result also replaces the books cache that updateBook edits.
     */
    public void loadBooks(final String idUser, final boolean onlyMine, final GuestBookManager.BookListCallback callback) {
        UserSession account = this.app.getAccountManager();
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            callback.onError(-2);
        } else {
            long currentTime = TimeUtils.getCurrentTime();
            String phone = account.getMsisdn();
            String token = account.getToken();
            String security = SecurityUtils.encode(SecurityUtils.sign(this.app, phone + idUser + token + currentTime,
                    account.getToken()));
            String url = String.format(DomainConfig.getInstance(this.app).getUrl(AppConstants.UrlKey.BOOK_GET_LIST_BOOK),
                    new Object[]{SecurityUtils.encode(account.getMsisdn()), SecurityUtils.encode(idUser), currentTime, security});
            TextRequest request = new TextRequest(Request.Method.GET, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestGetListBooks response: " + response);

                    try {
                        JsonObject json = (new JsonParser()).parse(response).getAsJsonObject();
                        int code = -1;
                        if (json.has("code")) {
                            code = json.get("code").getAsInt();
                        }

                        if (code == 200) {
                            // parseBooks never returns null, so a 200 reply without lst_result
                            // still gives onSuccess an empty list and, with onlyMine, clears the
                            // cache.
                            ArrayList ev = parseBooks(json);
                            if (onlyMine) {
                                books = ev;
                            }

                            callback.onSuccess(ev);
                        } else {
                            callback.onError(code);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(-1);
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(-1);
                }
            });
            RequestQueueManager.getInstance(this.app).addRequest(request, "getBooks", false);
        }
    }

    /**
     * Loads the pages assigned to the current account into pages. The signature covers only
     * msisdn, token and time because the request has no other fields.
     */
    public void loadPagesAssigned(final GuestBookManager.ListCallback callback) {
        UserSession account = this.app.getAccountManager();
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            callback.onError(-2);
        } else {
            String phone = SecurityUtils.encode(account.getMsisdn());
            long currentTime = TimeUtils.getCurrentTime();
            String phoneLog = account.getMsisdn();
            String token = account.getToken();
            String security = SecurityUtils.encode(SecurityUtils.sign(this.app, phoneLog + token + currentTime,
                    account.getToken()));
            String url = String.format(DomainConfig.getInstance(this.app).getUrl(AppConstants.UrlKey.BOOK_GET_PAGES_ASSIGNED),
                    new Object[]{phone, currentTime, security});
            TextRequest request = new TextRequest(Request.Method.GET, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestGetMyPagesAssigned response: " + response);

                    try {
                        JsonObject json = (new JsonParser()).parse(response).getAsJsonObject();
                        int code = -1;
                        if (json.has("code")) {
                            code = json.get("code").getAsInt();
                        }

                        if (code == 200) {
                            // A 200 reply without lst_result still sets an empty list, so getPages
                            // is non-null after any successful load.
                            if (json.has("lst_result")) {
                                JsonArray array = json.getAsJsonArray("lst_result");
                                pages = parsePages(array);
                            } else {
                                pages = new ArrayList();
                            }

                            callback.onSuccess();
                        } else {
                            callback.onError(code);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(-1);
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(-1);
                }
            });
            RequestQueueManager.getInstance(this.app).addRequest(request, "getPagesAssign", false);
        }
    }

    /**
     * Lists votes for a type and save flag. The tag carries both values, for example type 1 with
     * save 0 gives requestListVotes10, and it is cancelled before sending so that only the newest
     * request per pair stays queued. The cancel runs even when the network check then fails.
     */
    public void loadVotes(final int type, final int save, final GuestBookManager.VoteListCallback callback) {
        String tag = "requestListVotes" + type + save;
        this.cancelRequest(tag);
        UserSession account = this.app.getAccountManager();
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            callback.onError(-2);
        } else {
            String phone = SecurityUtils.encode(account.getMsisdn());
            long currentTime = TimeUtils.getCurrentTime();
            String phoneLog = account.getMsisdn();
            String token = account.getToken();
            String security = SecurityUtils.encode(SecurityUtils.sign(this.app, phoneLog + type + save + token + currentTime, account.getToken()));
            String url = String.format(DomainConfig.getInstance(this.app).getUrl(AppConstants.UrlKey.BOOK_VOTE_GET_LIST),
                    new Object[]{phone, type, save, currentTime, security});
            TextRequest request = new TextRequest(Request.Method.GET, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestListVotes response: " + response);

                    try {
                        JsonObject object = (new JsonParser()).parse(response).getAsJsonObject();
                        int code = -1;
                        if (object.has("code")) {
                            code = object.get("code").getAsInt();
                        }

                        if (code == 200) {
                            ArrayList votes = parseVotes(object);
                            // Only save 1 writes a cache. Type 0 goes to voteListPrimary and any
                            // other type to voteListSecondary, while the callback gets the list in
                            // every 200 case.
                            if (save == 1) {
                                if (type == 0) {
                                    voteListPrimary = votes;
                                } else {
                                    voteListSecondary = votes;
                                }
                            }

                            callback.onSuccess(votes);
                        } else {
                            callback.onError(code);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(-1);
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(-1);
                }
            });
            RequestQueueManager.getInstance(this.app).addRequest(request, tag, false);
        }
    }

    /**
     * Loads the song list into songs and signals completion without data; callers then read
     * getSongs.
     */
    public void loadMusics(final GuestBookManager.ListCallback callback) {
        UserSession account = this.app.getAccountManager();
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            callback.onError(-2);
        } else {
            long currentTime = TimeUtils.getCurrentTime();
            String phone = account.getMsisdn();
            String token = account.getToken();
            String security = SecurityUtils.encode(SecurityUtils.sign(this.app, phone + token + currentTime,
                    account.getToken()));
            String url = String.format(DomainConfig.getInstance(this.app).getUrl(AppConstants.UrlKey.BOOK_GET_MUSIC),
                    new Object[]{SecurityUtils.encode(account.getMsisdn()), currentTime, security});
            TextRequest request = new TextRequest(Request.Method.GET, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestMusics response: " + response);

                    try {
                        JsonObject json = (new JsonParser()).parse(response).getAsJsonObject();
                        int ton = -1;
                        if (json.has("code")) {
                            ton = json.get("code").getAsInt();
                        }

                        if (ton == 200) {
                            // A 200 reply replaces the cached songs even when it has no lst_song,
                            // leaving an empty list.
                            songs = parseSongs(json);
                            callback.onSuccess();
                        } else {
                            callback.onError(ton);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(-1);
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(-1);
                }
            });
            RequestQueueManager.getInstance(this.app).addRequest(request, "getMusics", false);
        }
    }

    /**
     * Sends a status change for one page of a book. The parameter actions is sent as status and
     * phones as type, both as integers, with the page number as id_page.
     */
    public void processBook(final String idMemory, int pages, int actions, int phones,
                            final MessageCallback callback) {
        final int page = pages;
        final int action = actions;
        final int type = phones;
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            callback.onError(this.resources.getString(R.string.request_send_error));
        } else {
            String url = DomainConfig.getInstance(this.app).getUrl(AppConstants.UrlKey.BOOK_PROCESS_BOOK);
            TextRequest request = new TextRequest(Request.Method.POST, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestProcess response: " + response);
                    String msg = resources.getString(R.string.request_send_error);

                    try {
                        JsonObject json = (new JsonParser()).parse(response).getAsJsonObject();
                        int code = -1;
                        if (json.has("code")) {
                            code = json.get("code").getAsInt();
                        }

                        if (json.has("desc")) {
                            msg = json.get("desc").getAsString();
                        }

                        if (code == 200) {
                            callback.onSuccess(msg);
                        } else {
                            callback.onError(msg);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(msg);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(resources.getString(R.string.request_send_error));
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    UserSession account = app.getAccountManager();
                    long currentTime = TimeUtils.getCurrentTime();
                    String phone = account.getMsisdn();
                    String idMem = idMemory;
                    int p = page;
                    int a = action;
                    int t = type;
                    String token = account.getToken();
                    // Signed order is msisdn, id, page, status, type, token and time, which
                    // matches the fields put into the form below.
                    String security = SecurityUtils.sign(app, phone + idMem + p + a + t + token + currentTime, account.getToken());
                    HashMap<String, String> params = new HashMap();
                    params.put("msisdn", account.getMsisdn());
                    params.put("id_memory", idMemory);
                    params.put("id_page", String.valueOf(page));
                    params.put("status", String.valueOf(action));
                    params.put("type", String.valueOf(type));
                    params.put("timestamp", String.valueOf(currentTime));
                    params.put("security", security);
                    return params;
                }
            };
            RequestQueueManager.getInstance(this.app).addRequest(request, "process", false);
        }
    }

    /**
     * Saves a book's header fields with an empty page list as save type 2. Only after the server
     * accepts them are the same values copied onto currentBook, so a failed save leaves the local
     * book unchanged; the books cache is not touched.
     */
    public void saveBookInfo(final String idMemory, final int status, final String name, final String lop,
                             final Song song, final int isPublic, @NonNull final GuestBookManager.MessageCallback callback) {
        UserSession account = this.app.getAccountManager();
        Memory book = new Memory();
        book.setName(name);
        book.setLop(lop);
        book.setIdMemory(idMemory);
        book.setOwner(account.getMsisdn());
        book.setPages(new ArrayList());
        book.setSong(song);
        book.setIsPublic(isPublic);
        book.setStatus(status);
        String json = (new Gson()).toJson(book);
        LogHelper.logDebug(TAG, "requestSaveBookInfo info: " + json);
        this.sendSaveRequest(json, idMemory, 2, new GuestBookManager.MessageCallback() {
            @Override
            public void onSuccess(String msg) {
                // currentBook is changed only if one is set; the callback still runs either way.
                if (currentBook != null) {
                    currentBook.setStatus(status);
                    currentBook.setName(name);
                    currentBook.setLop(lop);
                    currentBook.setIsPublic(isPublic);
                    currentBook.setSong(song);
                }

                callback.onSuccess(msg);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Serializes the whole book, pages included, and sends it as save type 0. Its id, usually from
     * createBookFromTemplate, is sent beside the JSON and signed.
     */
    public void saveNewBook(Memory book, GuestBookManager.MessageCallback callback) {
        String json = (new Gson()).toJson(book);
        LogHelper.logDebug(TAG, "requestSaveNewBook info: " + json);
        this.sendSaveRequest(json, book.getIdMemory(), 0, callback);
    }

    /**
     * Wraps the single page in an otherwise empty Memory so that the JSON has the same shape as a
     * book, then sends it as save type 1 under the page's own book id.
     */
    public void savePage(Page pages, GuestBookManager.MessageCallback callback) {
        ArrayList list = new ArrayList();
        list.add(pages);
        Memory book = new Memory();
        book.setPages(list);
        String json = (new Gson()).toJson(book);
        LogHelper.logDebug(TAG, "requestSavePage info: " + json);
        this.sendSaveRequest(json, pages.getIdMemory(), 1, callback);
    }

    /**
     * Loads one template by id and maps the entire 200 reply onto TemplateResponse, whose pages
     * and song createBookFromTemplate later uses.
     */
    public void loadTemplateDetail(int templateId, final GuestBookManager.TemplateCallback callback) {
        UserSession account = this.app.getAccountManager();
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            callback.onError(-2);
        } else {
            String phone = SecurityUtils.encode(account.getMsisdn());
            long currentTimne = TimeUtils.getCurrentTime();
            String phoneLog = account.getMsisdn();
            String token = account.getToken();
            String security = SecurityUtils.encode(SecurityUtils.sign(this.app, phoneLog + templateId + token + currentTimne, account.getToken()));
            String url = String.format(DomainConfig.getInstance(this.app).getUrl(AppConstants.UrlKey.BOOK_GET_TEMPLATE_DETAIL),
                    new Object[]{phone, templateId, currentTimne, security});
            TextRequest request = new TextRequest(Request.Method.GET, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestTemplateDetail response: " + response);

                    try {
                        JsonObject json = (new JsonParser()).parse(response).getAsJsonObject();
                        int message = -1;
                        if (json.has("code")) {
                            message = json.get("code").getAsInt();
                        }

                        if (message == 200) {
                            TemplateResponse template = (new Gson()).fromJson(json, TemplateResponse.class);
                            callback.onSuccess(template);
                        } else {
                            callback.onError(message);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(-1);
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(-1);
                }
            });
            // This shares the tag getTemplates with loadTemplates, so cancelling that tag cancels
            // both kinds of request.
            RequestQueueManager.getInstance(this.app).addRequest(request, "getTemplates", false);
        }
    }

    /**
     * Loads the template list into templates; getTemplates stays null until this succeeds.
     */
    public void loadTemplates(final GuestBookManager.ListCallback callback) {
        UserSession account = this.app.getAccountManager();
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            callback.onError(-2);
        } else {
            String phone = SecurityUtils.encode(account.getMsisdn());
            long currentTime = TimeUtils.getCurrentTime();
            String phoneLog = account.getMsisdn();
            String token = account.getToken();
            String security = SecurityUtils.encode(SecurityUtils.sign(this.app, phoneLog + token + currentTime,
                    account.getToken()));
            String url = String.format(DomainConfig.getInstance(this.app).getUrl(AppConstants.UrlKey.BOOK_GET_TEMPLATES),
                    new Object[]{phone, currentTime, security});
            TextRequest request = new TextRequest(Request.Method.GET, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestTemplates response: " + response);

                    try {
                        JsonObject json = (new JsonParser()).parse(response).getAsJsonObject();
                        int code = -1;
                        if (json.has("code")) {
                            code = json.get("code").getAsInt();
                        }

                        if (code == 200) {
                            templates = parseTemplates(json);
                            callback.onSuccess();
                        } else {
                            callback.onError(code);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(-1);
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(-1);
                }
            });
            RequestQueueManager.getInstance(this.app).addRequest(request, "getTemplates", false);
        }
    }

    /**
     * Casts the user's vote for a book by POST. The signature covers msisdn, id, token and time.
     */
    public void voteBook(final String idMemory, final GuestBookManager.AssignCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            callback.onError(-2);
        } else {
            String url = DomainConfig.getInstance(this.app).getUrl(AppConstants.UrlKey.BOOK_VOTE);
            TextRequest request = new TextRequest(Request.Method.POST, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestVoteBook response: " + response);

                    try {
                        JsonObject json = (new JsonParser()).parse(response).getAsJsonObject();
                        int code = -1;
                        if (json.has("code")) {
                            code = json.get("code").getAsInt();
                        }

                        if (code == 200) {
                            callback.onSuccess();
                            return;
                        }

                        callback.onError(code);
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(-1);
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(-1);
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    UserSession account = app.getAccountManager();
                    long currentTime = TimeUtils.getCurrentTime();
                    String phone = account.getMsisdn();
                    String idMem = idMemory;
                    String token = account.getToken();
                    String security = SecurityUtils.sign(app, phone + idMem + token + currentTime,
                            account.getToken());
                    HashMap<String, String> params = new HashMap();
                    params.put("msisdn", account.getMsisdn());
                    params.put("id_memory", idMemory);
                    params.put("timestamp", String.valueOf(currentTime));
                    params.put("security", security);
                    return params;
                }
            };
            RequestQueueManager.getInstance(this.app).addRequest(request, "vote", false);
        }
    }

    /**
     * Reads the vote count and the user's own vote flag for a book by GET, with the id encoded in
     * the URL but signed raw.
     */
    public void loadVoteDetail(String idMemory, final GuestBookManager.VoteDetailCallback callback) {
        final UserSession account = this.app.getAccountManager();
        if (!NetworkUtils.isNetworkAvailable(this.app)) {
            callback.onError(-2);
        } else {
            String phone = SecurityUtils.encode(account.getMsisdn());
            long currentTime = TimeUtils.getCurrentTime();
            String phoneLog = account.getMsisdn();
            String token = account.getToken();
            String security = SecurityUtils.encode(SecurityUtils.sign(this.app, phoneLog + idMemory + token
                    + currentTime, account.getToken()));
            String url = String.format(DomainConfig.getInstance(this.app).getUrl(AppConstants.UrlKey.BOOK_VOTE_GET_DETAIL),
                    new Object[]{phone, SecurityUtils.encode(idMemory), currentTime, security});
            TextRequest request = new TextRequest(Request.Method.GET, url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogHelper.logVerbose(TAG, "requestVoteDetail response: " + response);

                    try {
                        JsonObject json = (new JsonParser()).parse(response).getAsJsonObject();
                        int code = -1;
                        if (json.has("code")) {
                            code = json.get("code").getAsInt();
                        }

                        // A missing data object or field leaves its value at 0. For example, a
                        // reply of {"code":200,"data":{"vote_total":5}} gives onSuccess(5, 0).
                        if (code == 200) {
                            int isvote = 0;
                            int voteTotal = 0;
                            if (json.has("data")) {
                                JsonObject data = json.getAsJsonObject("data");
                                isvote = 0;
                                voteTotal = 0;
                                if (data.has("vote_total")) {
                                    voteTotal = data.get("vote_total").getAsInt();
                                }

                                if (data.has("is_vote")) {
                                    isvote = data.get("is_vote").getAsInt();
                                }
                            }

                            callback.onSuccess(voteTotal, isvote);
                        } else {
                            callback.onError(code);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "Exception:", e);
                        callback.onError(-1);
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.logInfo(TAG, "onErrorResponse" + volleyError.toString());
                    callback.onError(-1);
                }
            });
            RequestQueueManager.getInstance(this.app).addRequest(request, "getVoteDetail", false);
        }
    }

    /**
     * Stores the book and numbers its pages from 0 in list order, so three pages get indexes 0, 1
     * and 2. The book must not be null, since its pages are read straight away.
     */
    public void setCurrentBook(Memory book) {
        this.currentBook = book;
        if (this.currentBook.getPages() != null) {
            int index = 0;

            Page p;
            // The index is set in the loop's update clause, after next has assigned p, so every
            // page is numbered, including the last.
            for (Iterator it = this.currentBook.getPages().iterator(); it.hasNext(); p.setIndex(index++)) {
                p = (Page) it.next();
            }
        }

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void updateBook(Memory book, boolean updatePages) {
        if (this.books != null) {
            // Nothing happens when books is null, meaning loadBooks has not cached the user's
            // list, or when no entry matches.
            Iterator it = this.books.iterator();

            // only the first book with the same id is updated
            Memory existing;
            do {
                if (!it.hasNext()) {
                    return;
                }

                existing = (Memory) it.next();
            } while (existing.getIdMemory() == null || !existing.getIdMemory().equals(book.getIdMemory()));

            existing.setLop(book.getLop());
            existing.setName(book.getName());
            // The pages (cover first) are copied only when asked; lop and name are always copied.
            if (updatePages) {
                existing.setPages(book.getPages());
            }
        }
    }

    /**
     * Cancels every queued request carrying the given tag, for example the per-pair tag that
     * loadVotes builds.
     */
    public void cancelRequest(String tag) {
        RequestQueueManager.getInstance(this.app).cancelRequests(tag);
    }

    /**
     * Turns a fetched template into a new unsaved book owned by the current account, with a fresh
     * id, a default name built from the account name, an empty lop, public and unlocked. It must
     * be passed to saveNewBook to reach the server.
     */
    public Memory createBookFromTemplate(TemplateResponse templateResponse) {
        UserSession account = this.app.getAccountManager();
        String idMemory = buildIdMemory(account.getMsisdn());
        String bookName = String.format(this.resources.getString(R.string.guest_book_default_name),
                new Object[]{account.getName()});
        int index = 1;

        Page p;
        // Numbers the template's pages from 1 and stamps each with the new id before they are
        // attached, so three pages get page numbers 1, 2 and 3. This differs from setCurrentBook,
        // whose indexes start at 0.
        for (Iterator it = templateResponse.getTemplates().iterator(); it.hasNext(); p.setPageNumber(index++)) {
            p = (Page) it.next();
            p.setIdMemory(idMemory);
        }

        Memory book = new Memory();
        book.setName(bookName);
        book.setLop("");
        book.setIdMemory(idMemory);
        book.setIsPublic(1);
        book.setIsLock(0);
        book.setOwner(account.getMsisdn());
        book.setPages(templateResponse.getTemplates());
        book.setSong(templateResponse.getSong());
        return book;
    }

    public Memory getCurrentBook() {
        return currentBook;
    }

    /**
     * Type 1 selects the secondary list and any other value the primary one. Either may be null if
     * loadVotes has not cached it with save 1.
     */
    public ArrayList<MemorySummary> getVoteList(int type) {
        return type == 1 ? voteListSecondary : voteListPrimary;
    }

    /**
     * Never returns null, so callers can iterate without checking even before loadMusics has run.
     */
    public ArrayList<Song> getSongs() {
        if (songs == null) {
            songs = new ArrayList();
        }

        return songs;
    }

    /**
     * Null until loadBooks succeeds with onlyMine true.
     */
    public ArrayList<Memory> getBooks() {
        return books;
    }

    public ArrayList<Page> getPages() {
        return pages;
    }

    public ArrayList<Template> getTemplates() {
        return templates;
    }

    /**
     * Treats no book, no page list and an empty page list alike as empty.
     */
    public boolean isCurrentBookEmpty() {
        boolean empty = true;
        if (currentBook == null) {
            empty = true;
        } else if (currentBook.getPages() == null) {
            empty = true;
        } else {
            empty = currentBook.getPages().isEmpty();
        }

        return empty;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Page getCurrentGuestBook() {
        return currentGuestBook;
    }

    public void setCurrentGuestBook(Page page) {
        this.currentGuestBook = page;
    }

    public int getMinStickerSize() {
        return minSize;
    }

    /**
     * Returns the computed page width, not the device width; the constructor makes it equal to the
     * page height.
     */
    public int getScreenWidth() {
        return pageWidth;
    }

    public int getScreenHeight() {
        return pageHeight;
    }

    /**
     * Half the page width, for centring items on a page.
     */
    public int getCenterX() {
        return halfPageWidth;
    }

    public int getCenterY() {
        return halfPageHeight;
    }

    public int getEmoWidth() {
        return itemDefaultSize;
    }

    /** The height that keeps the sticker's proportions at the default width. */
    public int getEmoHeight(int width, int height) {
        // The multiplication happens before the integer division. With a default of 120, a 200 by
        // 100 sticker gives 120 * 100 / 200 = 60. A width of 0 or less returns the default instead
        // of dividing by zero.
        return width <= 0 ? itemDefaultSize : itemDefaultSize * height / width;
    }

    public ArrayList<BackgroundInfo> getThemes() {
        return items;
    }

    /** The themes are the backgrounds of the current book's pages, each once. */
    public void loadThemes(ListCallback callback) {
        // Runs synchronously, so the callback fires before this method returns. When several pages
        // share a background path, the first page's BackgroundInfo is kept.
        items = new ArrayList();
        if (currentBook != null && currentBook.getPages() != null) {
            ArrayList<String> paths = new ArrayList();
            for (Page page : currentBook.getPages()) {
                BackgroundInfo info = page.getBackgroundInfo();
                if (info != null && info.getPath() != null && !paths.contains(info.getPath())) {
                    paths.add(info.getPath());
                    items.add(info);
                }
            }
        }
        // Error -1 means no page had a background with a path, including when there is no current
        // book.
        if (items.isEmpty()) {
            callback.onError(-1);
        } else {
            callback.onSuccess();
        }
    }

    public ArrayList<Object> getStickerCategories() {
        return pendingItems;
    }

    /** No sticker list is served for the guest book: the editor reports it as an error. */
    public void loadStickerCategories(ListCallback callback) {
        callback.onError(-1);
    }

    /**
     * Uploads an image as the OnMedia images are, on the caller's thread; returns its path under the
     * image domain, as the server gives it, or null when the upload fails.
     */
    public String uploadFile(File file) {
        UserSession account = app.getAccountManager();
        String url = DomainConfig.getInstance(app).getImageUrl(AppConstants.UrlKey.UPLOAD_IMAGE_SOCIAL_ONMEDIA);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("msisdn", account.getMsisdn())
                .addFormDataPart("type", "image")
                .addFormDataPart("token", account.getToken())
                .addFormDataPart("uploadfile", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        try (okhttp3.Response response = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(url)
                .addHeader("mocha-api", account.getApiKey()).post(body).build()).execute()) {
            JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
            // Success needs both a link and an errorCode of 0. A reply without errorCode makes get
            // return null and throw, which the catch turns into a null result.
            if (json.has("link") && json.get("errorCode").getAsInt() == 0) {
                return json.get("link").getAsString();
            }
        } catch (Exception e) {
            LogHelper.logError(TAG, "uploadFile", e);
        }
        return null;
    }
}
