package chat.callback;

import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ChatMessage2;

import java.util.ArrayList;

/**
 * Callback for chat events; each method name is the only contract shown, so implementers should
 * not assume any call order between them.
 */
public interface ChatCallback {
    void onSent(StrangerChatInfo info, String phone, String category);

    void onMessageReceived(ThreadModel threadModel, ChatMessage2 message, String url, int mode, boolean isRefresh);

    void onNameChanged(String phone, String name);

    void onListUpdated(ArrayList<String> arrayList, ThreadModel threadModel);

    void onPickGroupAvatar();

    void onIdsLoaded(int mode, ArrayList<String> arrayList);

    void onRemoved(String msgId);

    void onUpdated(String phone);

    void onDeleted(String msgId);

    void onReset();
}
