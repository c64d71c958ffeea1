package app.chat;

import android.os.Handler;
import android.os.Looper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import org.json.JSONException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.chat.holder.BaseMessageRow;
import app.util3.LogHelper;

/**
 * Self-destructing messages of person chats. A timed message is tracked from the moment it was
 * seen (its expired time is set); every second the rows showing tracked messages are bound again
 * so their countdown text moves, and a message whose expired time has passed is deleted from its
 * thread.
 */
public class TimedMessageCountDownManager {

    private static final String TAG = "TimedMessageCountDownManager";
    private static final long TICK = 1000L;
    private static TimedMessageCountDownManager instance;

    private final ApplicationController app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<ChatMessage2> messages = new ArrayList<>();
    private final Map<ChatMessage2, WeakReference<BaseMessageRow>> holders = new HashMap<>();
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private TimedMessageCountDownManager(ApplicationController app) {
        this.app = app;
    }

    public static synchronized TimedMessageCountDownManager getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new TimedMessageCountDownManager(app);
        }
        return instance;
    }

    /**
     * Tracks a timed message loaded from the database, with no row yet.
     */
    public void addTimedMessage(ChatMessage2 message) {
        if (message == null || message.getReadTimeSeconds() <= 0) {
            return;
        }
        if (!messages.contains(message)) {
            messages.add(message);
        }
        schedule();
    }

    /**
     * Tracks the message and the row that shows it. The rows register a message once it is seen
     * (ours when the friend saw it, the friend's when it shows here): its countdown starts then,
     * and its expired time is stored.
     */
    public void register(BaseMessageRow holder, ChatMessage2 message) {
        if (holder == null || message == null) {
            return;
        }
        if (message.getReadTimeSeconds() > 0 && message.getExpiredTime() <= 0) {
            try {
                message.startTimedMessage();
                app.getMessageManager().saveMessage(message);
            } catch (JSONException e) {
                LogHelper.logInfo(TAG, "startTimedMessage", e);
            }
        }
        holders.put(message, new WeakReference<>(holder));
        addTimedMessage(message);
    }

    public void startCountDown(BaseMessageRow holder, ChatMessage2 message) {
        register(holder, message);
    }

    private void schedule() {
        if (!running && !messages.isEmpty()) {
            running = true;
            handler.postDelayed(tick, TICK);
        }
    }

    private void onTick() {
        long now = System.currentTimeMillis();
        for (ChatMessage2 message : new ArrayList<>(messages)) {
            WeakReference<BaseMessageRow> ref = holders.get(message);
            BaseMessageRow holder = ref != null ? ref.get() : null;
            if (message.getExpiredTime() > 0 && message.getExpiredTime() <= now) {
                messages.remove(message);
                holders.remove(message);
                ThreadModel thread = app.getMessageManager().getThreadById(message.getGroupType());
                if (holder != null && holder.getMessage() == message && holder.getListener() != null) {
                    // the screen that shows it deletes it, from its list and the store
                    holder.getListener().onDelete(message);
                } else if (thread != null) {
                    app.getMessageManager().deleteMessage(thread, message);
                }
                continue;
            }
            if (holder != null && holder.getMessage() == message) {
                holder.bindMessage(message);
            } else {
                holders.remove(message);
            }
        }
        running = false;
        schedule();
    }
}
