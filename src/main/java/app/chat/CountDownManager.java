package app.chat;

import android.os.Handler;
import android.os.Looper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.chat.holder.BaseMessageRow;

/**
 * Counts down the answer window of music invitations. While counting, the invitation's file size
 * holds the milliseconds left (at most 119 s); each second it drops by 1000, the message is
 * updated and the row that shows it (registered by message position) is bound again. At zero
 * the invitation times out.
 */
public class CountDownManager {

    private static final long TICK = 1000L;
    private static CountDownManager instance;

    private final ApplicationController app;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<ChatMessage2> messages = new ArrayList<>();
    private final Map<Integer, WeakReference<BaseMessageRow>> holders = new HashMap<>();
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private CountDownManager(ApplicationController app) {
        this.app = app;
    }

    public static synchronized CountDownManager getInstance(ApplicationController app) {
        if (instance == null) {
            instance = new CountDownManager(app);
        }
        return instance;
    }

    /**
     * The row now showing the message at this position.
     */
    public void registerHolder(BaseMessageRow holder, int position) {
        holders.put(position, new WeakReference<>(holder));
    }

    public void startCountDown(ChatMessage2 message) {
        if (message == null) {
            return;
        }
        if (!messages.contains(message)) {
            messages.add(message);
        }
        if (!running) {
            running = true;
            handler.postDelayed(tick, TICK);
        }
    }

    public void stopCountDown(ChatMessage2 message) {
        // also when given another copy of the message (as loaded again from the store)
        messages.removeIf(counting -> android.text.TextUtils.equals(counting.getPacketId(), message.getPacketId()));
        if (messages.isEmpty()) {
            running = false;
            handler.removeCallbacks(tick);
        }
    }

    private void onTick() {
        for (ChatMessage2 message : new ArrayList<>(messages)) {
            int left = message.getFileSize() - (int) TICK;
            if (left <= 0) {
                message.setFileSize(0);
                messages.remove(message);
                app.getMessageManager().handleShareMusicTimeout(message);
            } else {
                message.setFileSize(left);
            }
            WeakReference<BaseMessageRow> ref = holders.get(message.getPosition());
            BaseMessageRow holder = ref != null ? ref.get() : null;
            if (holder != null && holder.getMessage() == message) {
                holder.bindMessage(message);
            }
        }
        if (messages.isEmpty()) {
            running = false;
        } else {
            handler.postDelayed(tick, TICK);
        }
    }
}
