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
    void onOpenStrangerDetail(StrangerChatInfo info, String phone, String category);

    void onOpenPoll(ThreadModel threadModel, ChatMessage2 message, String url, int mode, boolean isRefresh);

    void onSaveContact(String phone, String name);

    void onAddMembers(ArrayList<String> arrayList, ThreadModel threadModel);

    void onPickGroupAvatar();

    void onAssignAdmin(int mode, ArrayList<String> arrayList);

    void onInviteToRoom(String msgId);

    void onOpenContactDetail(String phone);

    void onOpenNumberDetail(String msgId);

    void onTakeGroupAvatarPhoto();
}
