package jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.HomeTabManager;
import app.start.AppStart;
import backend.BackendServer;
import backend.LocalServers;
import backend.XmppServer;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: the program as Robolectric starts it, its servers on this machine, a signed-in account. */
public final class Jobs {

    private Jobs() {
    }

    /** The application, on a host set up as a phone (AppStart.phone), once its start-up load is done. */
    public static ApplicationController app() throws InterruptedException {
        ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
        AppStart.phone(app);
        for (int i = 0; i < 200 && !app.isDataReady(); i++) Thread.sleep(50);
        assertTrue("the start-up load finished", app.isDataReady());
        return app;
    }

    /** The back end on this machine, with the program pointed at it (the README's -Dstart.servers). */
    public static BackendServer backend() throws Exception {
        return LocalServers.start(app()).getBackend();
    }

    /** An account made at the back end and kept by the program, as sign-in leaves it. */
    public static UserInfo2 signIn(String msisdn) throws Exception {
        JSONObject account = backend().getAccounts().create(msisdn);
        UserInfo2 user = new UserInfo2();
        user.setJidNumber(msisdn);
        user.setToken(account.getString("token"));
        app().getAccountManager().saveUserInfo(user);
        return user;
    }

    /**
     * A second account, made at the back end as sign-in makes it, and its own XMPP client (upstream
     * Smack, no TLS) logged in to the XMPP server with its token; disconnect it when done.
     */
    public static XMPPConnection xmppClient(String msisdn) throws Exception {
        JSONObject account = backend().getAccounts().create(msisdn);
        XmppServer xmpp = LocalServers.start(app()).getXmpp();
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", xmpp.getPort(), XmppServer.DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        // a loaded machine answers the login steps slower than Smack's default five seconds
        org.jivesoftware.smack.SmackConfiguration.setPacketReplyTimeout(20000);
        XMPPConnection client = new XMPPConnection(config);
        client.connect();
        // the server's login mechanisms come just after the stream opens
        for (int i = 0; i < 250 && !client.getSASLAuthentication().hasNonAnonymousAuthentication(); i++) Thread.sleep(20);
        client.login(msisdn, account.getString("token"), "test");
        return client;
    }

    /** The app signed in as this account and logged in to the XMPP server by its token, as the chat service connects it. */
    public static ApplicationController connect(String msisdn) throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        signIn(msisdn);
        return session();
    }

    /**
     * The signed-in account's session starts: the app logs in to the XMPP server by the account's
     * token, as the chat service does, and gets the server's config with it.
     */
    public static ApplicationController session() throws Exception {
        ApplicationController app = app();
        app.getXmppManager().connectByToken(app, app.getAccountManager().getJidNumber(), app.getAccountManager().getToken(), "", null);
        assertTrue("the app is logged in to the XMPP server", app.getXmppManager().isAuthenticated());
        return app;
    }

    /**
     * The home screen where sign-in ends for the signed-in, active account that has a name: its
     * session started (with the server's config), then the login screen's check of the account
     * (with its states from the server), which goes on to the home.
     */
    public static HomeActivityV2 home() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the account's reader, the home's tabs and the lucky wheel's manager are singletons that would keep an earlier test's application
        for (Class<?> singleton : new Class<?>[]{app.chat.room.UserInfoApi.class, app.contacts.HomeTabManager.class,
                app.helper.LuckyWheelManager.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        session();
        Activity home = AppStart.start(LoginActivity.class.getName(), null);
        assertTrue("the home screen opens, not " + home, home instanceof HomeActivityV2);
        return (HomeActivityV2) home;
    }

    /** Taps the cell of the home dashboard's feature grid that bears this title and returns it; null if the grid has none. */
    public static View tapFeature(HomeActivityV2 home, String title) throws InterruptedException {
        RecyclerView boxes = home.getSupportFragmentManager().findFragmentByTag("tab_home").requireView()
                .findViewById(R.id.recycler_view);
        idleUntil(() -> boxes.getAdapter() != null && boxes.getAdapter().getItemCount() > 0);
        for (int i = 0; i < boxes.getAdapter().getItemCount(); i++) {
            boxes.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View box = boxes.getLayoutManager().findViewByPosition(i);
            RecyclerView grid = box == null ? null : box.findViewById(R.id.recycler_view);
            View cell = grid == null ? null : row(grid, title);
            if (cell != null) {
                // the cells drop a tap that comes within 800 ms of the screen's start
                View target = cell.findViewById(R.id.layout_line_01);
                tap(target);
                return target;
            }
        }
        return null;
    }

    /** Sends a stanza, as written, from a test's own XMPP client. */
    public static void send(XMPPConnection from, String xml) {
        from.sendPacket(new Packet() {
            @Override
            public String toXML() {
                return xml;
            }
        });
    }

    /** The messages a friend's client gets, past the typing events that the chat input sends (they carry a receipt of type error). */
    public static PacketCollector inbox(XMPPConnection friend) {
        return friend.createPacketCollector(p -> p instanceof Message && p.getExtension("received", "urn:xmpp:receipts") == null);
    }

    /** The text of an element of the app's message stanza (content_type, media...), as a friend's client got it. */
    public static String element(Message message, String name) {
        return ((DefaultPacketExtension) message.getExtension(name, "jabber:client")).getValue("text");
    }

    /** The chat screen of a one-to-one thread. */
    public static ChatActivity openChat(ApplicationController app, ThreadModel thread) {
        Intent open = new Intent(app, ChatActivity.class).putExtra("id", thread.getThreadId()).putExtra("THREAD_IS_GROUP", 0);
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }

    /**
     * The chat of a thread as a user opens it: the program started (signed in, as the login leaves
     * the account, it lands on the home), the chat tab's thread list, a tap on the thread's row.
     */
    public static ChatActivity chatFromHome(ThreadModel thread) throws Exception {
        return chatFromHome(app().getMessageManager().resolveThreadName(thread));
    }

    /** The chat of the thread that the home's thread list shows under this name, opened as chatFromHome(thread). */
    public static ChatActivity chatFromHome(String name) throws Exception {
        ApplicationController application = app();
        String me = application.getAccountManager().getJidNumber();
        assertTrue("signed in", me != null && !me.isEmpty());
        application.getAccountManager().prepareAccount(application, me, null);
        android.app.Activity home = AppStart.start(null, null);
        tapTab(home, R.string.tab_mobile);
        View[] row = new View[1];
        assertTrue("the thread list shows " + name, idleUntil(() -> {
            for (androidx.fragment.app.Fragment tab : ((androidx.fragment.app.FragmentActivity) home)
                    .getSupportFragmentManager().findFragmentByTag("tab_chat").getChildFragmentManager().getFragments()) {
                if (tab instanceof app.chat2.ThreadListFragment && tab.getView() != null) {
                    row[0] = row(tab.getView().findViewById(com.jalrolix.mocha35.R.id.recycler_view), name);
                }
            }
            return row[0] != null;
        }));
        tap(row[0]);
        return (ChatActivity) next(home);
    }

    /** The chat with a friend, opened as chatFromHome(name) once the friend's first message (a chat stanza's content) listed it. */
    public static ChatActivity chatFromHome(XMPPConnection friend, String content) throws Exception {
        ApplicationController application = app();
        application.getAccountManager().getCurrentAccount().setActive(true);   // as a finished sign-in leaves the account
        String number = friend.getUser().split("@")[0];
        send(friend, "<message id=\"first-" + number + "\" to=\"" + application.getAccountManager().getJidNumber()
                + "@reeng/reeng\" type=\"chat\">" + content + "</message>");
        assertTrue(idleUntil(() -> application.getMessageManager().findMessageByPacketId("first-" + number) != null));
        return chatFromHome(number);
    }

    /** The settings as a user opens them: the program started (signed in, as chatFromHome), the home tab, its menu button. */
    public static com.jalrolix.mocha.activity.SettingActivity settingsFromHome() throws Exception {
        ApplicationController application = app();
        application.getAccountManager().prepareAccount(application, application.getAccountManager().getJidNumber(), null);
        android.app.Activity home = AppStart.start(null, null);
        tapTab(home, R.string.tab_home);
        tap(home.findViewById(R.id.iv_menu));
        return (com.jalrolix.mocha.activity.SettingActivity) next(home);
    }

    /**
     * A tap as a user makes it: not within a second of the screen's start or of the last tap (the
     * app's debounced buttons drop those). The view is scrolled into view, as a user scrolls; it
     * must be shown on the laid-out screen, at least 24 dp each way, and bear a text or a picture
     * (itself or a child); the tap is a touch, down and up, at the centre of what shows of it,
     * sent through its window, so a covering view takes it as it would a finger's.
     */
    public static void tap(View view) {
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofSeconds(1));
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        main.idle();
        String name = describe(view);
        Rect shown = new Rect();
        assertTrue(name + " is shown", view.isShown() && view.getGlobalVisibleRect(shown));
        float least = 24 * view.getResources().getDisplayMetrics().density;
        assertTrue(name + " is at least 24 dp each way, not " + shown.width() + "x" + shown.height() + " px",
                shown.width() >= least && shown.height() >= least);
        assertTrue(name + " bears a text or a picture", bears(view));
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        main.idle();
    }

    /** A long press as a finger makes it: a touch at the centre of what shows of the view, held past the long-press time. */
    public static void longPress(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        touch(view, android.view.ViewConfiguration.getLongPressTimeout() + 200);
    }

    /** A touch at the centre of what shows of the view, sent through its window, held for that long. */
    public static void touch(View view, long held) {
        Rect shown = new Rect();
        assertTrue(describe(view) + " is shown", view.isShown() && view.getGlobalVisibleRect(shown));
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0);
        view.getRootView().dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
        MotionEvent up = MotionEvent.obtain(now, now + held, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen draws its frames, as a device does, for up to two seconds: a pager's scroll to
     * the page tapped advances as the screen draws, until each pager shows its page.
     */
    public static void frames(Activity screen) {
        View window = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 120 && !settled(window); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(new android.graphics.Canvas(frame));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether each pager in the view shows its current page where it stands. */
    private static boolean settled(View view) {
        if (view instanceof androidx.viewpager.widget.ViewPager) {
            androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) view;
            if (pager.getScrollX() != pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!settled(((ViewGroup) view).getChildAt(i))) return false;
            }
        }
        return true;
    }

    /** Whether the view, or a child that shows, bears a text, a picture or a drawing of its own. */
    private static boolean bears(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) return true;
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) return true;
        if (view instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) view).getButtonDrawable() != null) return true;
        if (drawsItself(view.getClass())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (bears(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** Whether a class outside the framework and its libraries draws the view (a switch, a chart, a wheel). */
    private static boolean drawsItself(Class<?> type) {
        for (Class<?> c = type; c != View.class && c != null; c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("onDraw", android.graphics.Canvas.class);
                String name = c.getName();
                return !name.startsWith("android.") && !name.startsWith("androidx.") && !name.startsWith("com.google.android.");
            } catch (NoSuchMethodException notHere) {
                // its superclass, then
            }
        }
        return false;
    }

    private static String describe(View view) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id);
    }

    /**
     * The text stands out from what its window draws behind it (drawn as a device draws it: the
     * test class needs native graphics; a dialog's window over its dimmed activity, see drawn):
     * its colour, as drawn over it with its alpha, against the colour that fills most of the
     * view, at a contrast of at least 3 to 1; and its lines fit in the view, none cut off.
     */
    public static void assertReadable(TextView text) {
        View window = text.getRootView();
        Bitmap drawn = drawn(window);
        Rect shown = new Rect();
        assertTrue(describe(text) + " is shown", text.getGlobalVisibleRect(shown));
        shown.offset(frame(window).left, frame(window).top);
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int x = shown.left; x < shown.right; x++) {
            for (int y = shown.top; y < shown.bottom; y++) counts.merge(drawn.getPixel(x, y), 1, Integer::sum);
        }
        int ground = java.util.Collections.max(counts.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
        int color = androidx.core.graphics.ColorUtils.compositeColors(text.getCurrentTextColor(), ground);
        double a = luminance(color), b = luminance(ground);
        double contrast = (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
        assertTrue(String.format("%s '%s': #%06X on #%06X, contrast %.1f", describe(text), text.getText(),
                color & 0xFFFFFF, ground & 0xFFFFFF, contrast), contrast >= 3);
        assertTrue(describe(text) + " '" + text.getText() + "' shows whole", text.getLayout().getHeight()
                <= text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom());
    }

    /**
     * What a phone shows of the window: the window alone, or for a dialog's window, its activity's
     * window under it, then the dim when the dialog asks for one, then the dialog where it stands.
     */
    public static Bitmap drawn(View window) {
        View page = page(window);
        Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(drawn);
        if (page != window) {
            page.draw(canvas);
            android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(android.graphics.Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            canvas.translate(frame(window).left, frame(window).top);
        }
        window.draw(canvas);
        return drawn;
    }

    /** The window of the activity that a dialog's window shows over; the window itself if it is none's. */
    private static View page(View window) {
        android.content.Context context = window.getContext();
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : window;
    }

    /** Where the window stands on its activity's window, placed by its gravity as the window manager places it. */
    private static Rect frame(View window) {
        View page = page(window);
        Rect frame = new Rect(0, 0, window.getWidth(), window.getHeight());
        if (page != window) {
            android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            android.view.Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, page.getWidth(), page.getHeight()), params.x, params.y, frame);
        }
        return frame;
    }

    /** A colour's relative luminance, as the web's contrast guidelines reckon it. */
    private static double luminance(int color) {
        double sum = 0;
        int[] channels = {android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color)};
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    /** The contact row's avatar shows these initials, centred on its picture. */
    public static void assertAvatar(View row, String initials) {
        TextView text = row.findViewById(R.id.contact_avatar_text);
        android.widget.ImageView picture = row.findViewById(R.id.item_contact_view_avatar_circle);
        org.junit.Assert.assertEquals(initials, text.getText().toString());
        Rect on = new Rect(), under = new Rect();
        assertTrue("the initials show on a picture", text.getGlobalVisibleRect(on) && picture.getDrawable() != null
                && picture.getGlobalVisibleRect(under));
        assertTrue("the initials " + on + " centred on the picture " + under,
                Math.abs(on.centerX() - under.centerX()) <= 1 && Math.abs(on.centerY() - under.centerY()) <= 1);
    }

    /** Taps the home bar's tab that bears this title, as a user does; its page shows and stays, no screen opens over it. */
    public static void tapTab(Activity home, int title) {
        com.ashokvarma.bottomnavigation.BottomNavigationBar bar = home.findViewById(R.id.home_fragment_bottom_navigation_bar);
        for (View tab : bar.getBottomNavigationTabs()) {
            if (holds(tab, home.getString(title))) {
                tap(tab);
                org.junit.Assert.assertNull("no screen opens over the tab", shadowOf(home).getNextStartedActivity());
                return;
            }
        }
        throw new AssertionError("the bar has no tab " + home.getString(title));
    }

    /** The chat's thread settings, opened as a user opens them: a tap on the name in the chat header. */
    public static void settingsFromHeader(ChatActivity chat) {
        tap(chat.findViewById(com.jalrolix.mocha35.R.id.ab_profile_chat_layout));
    }

    /** Disconnects the test's own XMPP clients (those made) and the app's. */
    public static void disconnect(XMPPConnection... clients) throws Exception {
        for (XMPPConnection client : clients) {
            if (client == null) continue;
            // upstream Smack 3.2.1 closes its reader while its read thread may still hold it, waiting
            // for the server's end of stream; on a loaded machine that wait can last for good
            Thread closing = new Thread(client::disconnect);
            closing.setDaemon(true);
            closing.start();
            closing.join(5000);
        }
        app().getXmppManager().disconnect();
    }

    /**
     * The device's phone book, given as name, number, name, number...: a contact per name, its
     * numbers in the order given.
     */
    public static void phoneBook(String... namesAndNumbers) {
        PhoneBook.rows = namesAndNumbers;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /**
     * The device's contacts provider over those rows: it answers the columns asked for, the
     * contacts (ids 1...) or their numbers (data ids 10...), as the device's provider would, a
     * number's lookup (PhoneLookup) and the "column = ?" selections that the program writes.
     */
    public static class PhoneBook extends ReadOnlyProvider {
        private static String[] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < rows.length; i += 2) if (!names.contains(rows[i])) names.add(rows[i]);
            List<java.util.Map<String, Object>> found = new ArrayList<>();
            if (uri.getPath().startsWith("/contacts")) {
                for (int i = 0; i < names.size(); i++) {
                    found.add(java.util.Map.of(ContactsContract.Contacts._ID, String.valueOf(i + 1),
                            ContactsContract.Contacts.DISPLAY_NAME, names.get(i), ContactsContract.Contacts.STARRED, 0,
                            ContactsContract.Contacts.HAS_PHONE_NUMBER, 1));
                }
                String id = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
                if (id != null) found.removeIf(contact -> !id.equals(contact.get(ContactsContract.Contacts._ID)));
            } else {
                for (int i = 0; i < rows.length; i += 2) {
                    found.add(java.util.Map.of(ContactsContract.CommonDataKinds.Phone.NUMBER, rows[i + 1],
                            ContactsContract.CommonDataKinds.Phone._ID, String.valueOf(10 + i / 2),
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID, String.valueOf(names.indexOf(rows[i]) + 1),
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, rows[i], ContactsContract.CommonDataKinds.Phone.STARRED, 0,
                            ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
                }
            }
            if (uri.getPath().startsWith("/phone_lookup")) {
                // a number's lookup answers the rows of that number, compared as the provider does
                found.removeIf(row -> !android.telephony.PhoneNumberUtils.compare(uri.getLastPathSegment(),
                        (String) row.get(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
            if (selection != null && args != null && selection.trim().endsWith("= ?")) {
                String column = selection.substring(0, selection.indexOf('=')).trim();
                found.removeIf(row -> !args[0].equals(String.valueOf(row.get(column))));
            }
            String[] columns = projection != null || found.isEmpty() ? projection : found.get(0).keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns == null ? new String[0] : columns);
            for (java.util.Map<String, Object> row : found) {
                Object[] values = new Object[cursor.getColumnCount()];
                for (int i = 0; i < values.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    /** A provider of the device that a test's query serves; it takes no writes. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }


    /** The row of the list whose texts hold the name, scrolled to as a user scrolls (the screen lays the list out). */
    public static View row(RecyclerView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getLayoutManager().findViewByPosition(i);
            if (row != null && holds(row, name)) return row;
        }
        return null;
    }

    private static boolean holds(View view, String name) {
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), name)) return true;
        }
        return false;
    }
    /**
     * The activity that the screen (or the application) starts next, brought up as Android would;
     * null if none is started within idleUntil's wait.
     */
    public static android.app.Activity next(android.app.Activity from) throws Exception {
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            if (started[0] == null) started[0] = shadowOf(from).getNextStartedActivity();
            if (started[0] == null) started[0] = shadowOf(from.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        if (started[0] != null && started[0].getComponent() == null) {
            // a link (VIEW of a URI): the activity that Android resolves it to
            android.content.pm.ActivityInfo to = from.getPackageManager().resolveActivity(started[0], 0).activityInfo;
            started[0].setClassName(to.packageName, to.name);
        }
        return started[0] == null ? null : AppStart.launch(started[0]);
    }

    /**
     * Runs the main looper, while background threads go on, until done: gives up after 200 steps
     * of 50 ms of the looper's time, and no sooner than twenty seconds of real time, which a busy
     * machine's background threads may need.
     */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long giveUp = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        for (int i = 0; (i < 200 || System.nanoTime() < giveUp) && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** A camera photo of noise (1280x960) in the app's files, still about 700 KB once the app resizes it. */
    public static File noisePhoto(String name) throws Exception {
        int[] pixels = new int[1280 * 960];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        File file = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
