/*
 * Receives the actions raised on a chat message or around the message list. Per-message actions
 * get the ChatMessage2, often with a View anchor, a MediaModel or a flag. List events such as load
 * more and scroll end carry no data. Link, name and tag taps pass only strings. No method here has
 * a default body, so any concrete implementer must define all of them, and a method added here
 * must be added to each implementer. ChatItemConfirmListener is a separate nested confirm and
 * cancel pair.
 */
package app.callbacks;

import android.view.View;

import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.StickerItem;

import app.chat.message.ReplyMessage;
import constants.MessageEnums;

public interface ChatItemListener {
    /**
     * Nested interfaces are implicitly static, so this pair can be implemented and passed on its
     * own, without any ChatItemListener.
     */
    interface ChatItemConfirmListener {
        void onConfirm();
        void onCancelConfirm();
    }

    void onForward(ChatMessage2 messageData);
    void onCopy(ChatMessage2 messageData);
    void onDelete(ChatMessage2 messageData);
    /**
     * Unlike onResend, this retry also passes an integer position alongside the message.
     */
    void onRetry(ChatMessage2 messageData, int position);
    void onPin(ChatMessage2 messageData);
    void onShareThread(StickerItem stickerItem);
    void onAvatarClick(ChatMessage2 messageData, View view);
    void onSave(ChatMessage2 messageData);
    void onLike(ChatMessage2 messageData);
    void onOpen(ChatMessage2 messageData);
    void onRename(ChatMessage2 messageData, String newName);
    void onMenu(ChatMessage2 messageData, View anchor);
    void onUpdateText(ChatMessage2 messageData, String text);
    void onLoadMore();
    void onResend(ChatMessage2 messageData);
    /**
     * The new state arrives as a MessageEnums.ContactAction value rather than an int.
     */
    void onStatusChanged(ChatMessage2 messageData, MessageEnums.ContactAction state);
    void onMute(ChatMessage2 messageData);
    void onContextMenu(ChatMessage2 messageData, View anchor);
    void onScrollEnd();
    void onMediaClick(ChatMessage2 messageData, MediaModel media);
    void onRemove(ChatMessage2 messageData);
    void onHide(ChatMessage2 messageData);
    void onSelect(ChatMessage2 messageData);
    void onFavorite(ChatMessage2 messageData, boolean isFavorite);
    void onClearAll();
    void onLongPress(ChatMessage2 messageData, View anchorView);
    void onButtonClick(View view, ChatMessage2 messageData);
    void onNameClick(String name);
    void onBlock(ChatMessage2 messageData);
    void onUnsend(ChatMessage2 messageData);
    void onEdit(ChatMessage2 messageData);
    void onTranslate(ChatMessage2 messageData);
    void onStar(ChatMessage2 messageData);
    void onReport(ChatMessage2 messageData);
    void onDownload(ChatMessage2 messageData);
    void onShowDetail(ChatMessage2 messageData);
    /**
     * Same signature as CodeListener.onTagClick, so one class implementing both interfaces
     * satisfies both with a single method.
     */
    void onTagClick(String tag, int position);
    void onCancel(ChatMessage2 messageData);
    void onOpenFile(ChatMessage2 messageData);
    void onLink(String url, String source);
    void onToggle(ChatMessage2 messageData, boolean expanded);
    void onQuote(ChatMessage2 messageData);
    /**
     * Takes a ReplyMessage and a position rather than a ChatMessage2, unlike onPlayMedia below.
     */
    void onPlay(ReplyMessage message, int position);
    void onPlayMedia(ChatMessage2 messageData, MediaModel media);
    void onArchive(ChatMessage2 messageData, boolean archived);

    // Row actions of the chat holders (app.chat.holder).
    void onMessageLongClick(ChatMessage2 messageData);
    void onCallMessageClick(ChatMessage2 messageData);
    void onDeepLinkClick(ChatMessage2 messageData, String deepLink);
    void onTimerSettingClick();
    /**
     * The pinned message is identified only by a packetId string, not by a ChatMessage2.
     */
    void onPinnedMessageClick(String packetId);
    /**
     * Takes the same parameters as onShowVoteDetail: the message and a boolean showResult.
     */
    void onPollDetailClick(ChatMessage2 messageData, boolean showResult);
    void onShowVoteDetail(ChatMessage2 messageData, boolean showResult);
    void onLixiRetryClick(ChatMessage2 messageData);
    void onFollowRoom(ChatMessage2 messageData);
    void onFakeMoClick(ChatMessage2 messageData);
    void onFakeMoAccept(ChatMessage2 messageData);
    void onAcceptMusic(ChatMessage2 messageData);
    void onAcceptGroupMusic(ChatMessage2 messageData);
    void onTryPlayMusic(ChatMessage2 messageData);
    void onReinviteMusic(ChatMessage2 messageData);
    void onReinviteViaFacebook(ChatMessage2 messageData);
    void onGiftCrbt(ChatMessage2 messageData, MediaModel media);
}
