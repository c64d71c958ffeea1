/*
 * Declares the actions a chat screen hands off to its host: opening stranger, contact, number and
 * poll details, saving contacts, adding members, assigning admins, picking or taking a group
 * avatar, and room invites. Implementers get raw identifiers and models; nothing is stored here.
 */
package chat.callback;

import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ChatMessage2;

import java.util.ArrayList;

public interface ChatCallback {
    void onOpenStrangerDetail(StrangerChatInfo info, String phone, String name);

    void onOpenPoll(ThreadModel threadModel, ChatMessage2 message, String pollId, int type, boolean isUpdate);

    void onSaveContact(String number, String name);

    void onAddMembers(ArrayList<String> members, ThreadModel threadModel);

    void onPickGroupAvatar();

    void onAssignAdmin(int threadId, ArrayList<String> members);

    void onInviteToRoom(String roomId);

    void onOpenContactDetail(String number);

    void onOpenNumberDetail(String number);

    void onTakeGroupAvatarPhoto();
}
