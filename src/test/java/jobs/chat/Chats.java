package jobs.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.test.platform.app.InstrumentationRegistry;

import jobs.Jobs;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha35.R;

import java.time.Duration;

import org.robolectric.util.ReflectionHelpers;

/** What the chat screen's tests share: its attach panel, a long press on a row, the way back out of a chat. */
final class Chats {

    private Chats() {
    }

    /** The input bar's attach button, then the panel's entry (attach_gallery, attach_camera, attach_voicemail...). */
    static void attach(ChatActivity chat, int entry) {
        Jobs.tap(chat.findViewById(R.id.person_chat_detail_attach));
        Jobs.tap(chat.findViewById(entry));
    }

    /**
     * The sticker panel's tab at this position tapped (0 recent, 1 voice stickers, 2 emoticons,
     * then the collections downloaded); the grid of its page once the page has slid in.
     */
    static GridView stickerPage(ChatActivity chat, int position) throws InterruptedException {
        ViewPager pager = chat.findViewById(R.id.chat_detail_emoticons_pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.indicator)).getChildAt(0);
        assertTrue("the panel has a tab " + position, Jobs.idleUntil(() -> tabs.getChildCount() > position));
        Jobs.tap(tabs.getChildAt(position));
        GridView[] shown = new GridView[1];
        assertTrue("page " + position + " slides in", Jobs.idleUntil(() -> {
            pager.computeScroll();   // a frame draws the pager and so runs its scroll
            Rect rect = new Rect();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getGlobalVisibleRect(rect) && rect.width() == pager.getWidth() && ((GridView) page).getChildCount() > 0) {
                    shown[0] = (GridView) page;
                }
            }
            return shown[0] != null && pager.getCurrentItem() == position;
        }));
        return shown[0];
    }

    /** The cell of a sticker panel's grid, once its picture is drawn. */
    static View cell(GridView grid, int index) throws InterruptedException {
        ImageView picture = grid.getChildAt(index).findViewById(R.id.item);
        assertTrue("the cell's picture is drawn", Jobs.idleUntil(() -> picture.getDrawable() != null));
        return grid.getChildAt(index).findViewById(R.id.layout_emo_item);
    }

    /** A finger drawn from the screen's left edge to its middle, as a user pulls out the left drawer. */
    static void swipeFromLeftEdge(Activity activity) {
        View window = activity.getWindow().getDecorView();
        float y = window.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 2, y, 0);
        window.dispatchTouchEvent(down);
        down.recycle();
        float x = 2;
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            x = 2 + step * window.getWidth() / 20f;
            MotionEvent move = MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
            window.dispatchTouchEvent(move);
            move.recycle();
        }
        MotionEvent up = MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(up);
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The header's back arrow: the chat closes, and Android pauses, stops and destroys it. */
    static void close(ChatActivity chat) {
        Jobs.tap(chat.findViewById(R.id.ab_back_layout));
        assertTrue("the chat closes", chat.isFinishing());
        gone(chat);
    }

    /** The device's back key pressed on the screen: it closes, and Android pauses, stops and destroys it. */
    static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen + " closes", screen.isFinishing());
        gone(screen);
    }

    /** What Android does with the screen under one that opens over it: it is paused. */
    static void covered(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
    }

    /** What Android does with the screen under one that closed: it is resumed, and its fragments with it. */
    static void uncovered(Activity screen) {
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "back"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The friend tells that the sent message reached them: true once it is marked delivered and no row shows an upload ring. */
    static boolean deliveredWithNoRing(ChatActivity chat, org.jivesoftware.smack.XMPPConnection friend, String packetId) throws InterruptedException {
        com.jalrolix.mocha.app.ApplicationController application = (com.jalrolix.mocha.app.ApplicationController) chat.getApplication();
        Jobs.send(friend, "<message id=\"rc-" + packetId + "\" to=\"" + application.getAccountManager().getJidNumber() + "@reeng/reeng\" type=\"chat\">"
                + "<received xmlns=\"urn:xmpp:receipts\" type=\"delivered\" status=\"delivered\" mode=\"0\"><id>" + packetId + "</id></received></message>");
        ListView rows = chat.findViewById(R.id.person_chat_detail_content);
        return Jobs.idleUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View ring = rows.getChildAt(i).findViewById(R.id.progress_bar_first);
                if (ring != null && ring.isShown()) return false;
            }
            return application.getMessageManager().findMessageByPacketId(packetId).getStatus() == app.message.MessageManager.ChatStatus.DELIVERED;
        });
    }

    /** The row of a list whose texts hold the name, scrolled to as a user scrolls; null if none. */
    static View row(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (holds(list.getChildAt(c), name)) return list.getChildAt(c);
            }
        }
        return null;
    }

    private static boolean holds(View view, String name) {
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), name)) return true;
        }
        return false;
    }

    /** What Android does with a finished activity: it is paused, stopped and destroyed. */
    static void gone(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
