package app.chat;

import android.os.Handler;
import android.os.Looper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import java.util.HashMap;

/**
 * Shows a message whose media has just been uploaded, and removes timed (self-destructing) group
 * messages when their time is up.
 */
public class MessageSender {

    private static MessageSender instance;

    private final ChatMessage2 message;
    private final ApplicationController app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Runnable> timers = new HashMap<>();

    /** Told when a message has been handed to the connection. */
    public interface Callback {
        void onSent(ChatMessage2 message);
    }

    public MessageSender(ChatMessage2 message, ApplicationController app) {
        this.message = message;
        this.app = app;
    }

    public static synchronized MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender(null, ApplicationController.self());
        }
        return instance;
    }

    /**
     * Shows the message's upload as done; the uploader itself sends the message once all its
     * media is on the server.
     */
    public void send() {
        if (message == null) {
            return;
        }
        app.getMessageManager().notifyMessageChanged(message);
    }

    /**
     * Deletes the message from its thread when its expiry time comes.
     */
    public synchronized void addTimedMessage(final ChatMessage2 timed, final ThreadModel thread) {
        if (timed == null || timed.getPacketId() == null || timers.containsKey(timed.getPacketId())) {
            return;
        }
        long delay = Math.max(0, timed.getTimedMessExpiredTime() - System.currentTimeMillis());
        Runnable removal = new Runnable() {
            @Override
            public void run() {
                synchronized (MessageSender.this) {
                    timers.remove(timed.getPacketId());
                }
                app.getMessageManager().deleteMessage(thread, timed);
            }
        };
        timers.put(timed.getPacketId(), removal);
        handler.postDelayed(removal, delay);
    }
}
