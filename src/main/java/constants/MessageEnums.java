package constants;

import android.text.TextUtils;

import com.jalrolix.mocha35.R;

/**
 * Enums shared by the message model, the message table and the chat screens. Each enum name is
 * what the message table stores in its text columns (type, MESSAGE_DIRECTION).
 */
public final class MessageEnums {

    /**
     * Every message this account sent that is still waiting for the server: status 6 (sending)
     * or 7 (waiting for upload), oldest first.
     */
    public static final String QUERY_UNSENT_MESSAGES = "SELECT * FROM message WHERE MESSAGE_DIRECTION = 'send'"
            + " AND (status = 6 OR status = 7) ORDER BY id ASC";

    /**
     * Packet ids of one thread; the caller formats the integer thread id into %1$d.
     */
    public static final String QUERY_PACKET_IDS_OF_THREAD = "SELECT packet_id FROM message WHERE thread_id = ?";

    private MessageEnums() {
    }

    public enum MessageType {
        text, image, group_image, file, voicemail, voiceSticker, greeting_voicesticker, suggest_voice_sticker,
        shareContact, shareLocation, shareVideo, image_link, deep_link, watch_video,
        inviteShareMusic, actionShareMusic, suggestShareMusic,
        transferMoney, lixi, gift, crbt_gift, bank_plus, luckywheel_help,
        call, callgroup, fake_mo, notification_fake_mo, notification, restore, update_app,
        event_follow_room, talk_stranger, pin_message, poll_create, poll_action, groupmasterkey,
        message_banner, advertise, enable_e2e;

        /**
         * The type stored under this name; an empty or unknown name reads as a notification, the
         * model's default type.
         */
        public static MessageType fromString(String name) {
            if (TextUtils.isEmpty(name)) {
                return notification;
            }
            for (MessageType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return notification;
        }

        /**
         * Rows the app writes itself (state changes, banners, suggestions) rather than a member's
         * content.
         */
        public static boolean isSystemType(MessageType type) {
            return type == notification || type == notification_fake_mo || type == restore
                    || type == update_app || type == event_follow_room || type == talk_stranger
                    || type == pin_message || type == poll_action || type == groupmasterkey
                    || type == message_banner || type == advertise || type == suggestShareMusic
                    || type == suggest_voice_sticker || type == enable_e2e;
        }

        /**
         * Content that travels in the message body itself, so a retry only resends the packet.
         */
        public static boolean isTextMessage(MessageType type) {
            return type == text || type == voiceSticker || type == greeting_voicesticker
                    || type == shareContact || type == shareLocation || type == deep_link
                    || type == image_link || type == transferMoney || type == lixi || type == gift
                    || type == crbt_gift || type == bank_plus || type == fake_mo;
        }

        /**
         * Content carried by a file that has to be uploaded or downloaded.
         */
        public static boolean isMediaMessage(MessageType type) {
            return type == image || type == group_image || type == file || type == voicemail
                    || type == shareVideo;
        }

        /**
         * The string naming a message of this type in sentences such as the forward confirmation.
         */
        public static int getTitleRes(MessageType type) {
            if (type == null) {
                return R.string.new_message;
            }
            switch (type) {
                case image:
                case group_image:
                case image_link:
                    return R.string.image_message;
                case file:
                    return R.string.file_message;
                case voicemail:
                    return R.string.voice_message;
                case voiceSticker:
                case greeting_voicesticker:
                    return R.string.voice_sticker_message;
                case shareContact:
                    return R.string.title_share_contact;
                case shareLocation:
                    return R.string.title_share_location;
                case shareVideo:
                    return R.string.title_share_video_other;
                default:
                    return R.string.new_message;
            }
        }
    }

    public enum MessageDirection {
        send, received;

        /**
         * The direction stored under this name; anything else reads as received.
         */
        public static MessageDirection fromString(String name) {
            return send.name().equals(name) ? send : received;
        }
    }

    /**
     * Buttons of the change-number card on a received text: save the new number, chat with it,
     * or sync the contact list.
     */
    public enum ContactAction {
        saveContact, createChat, syncChat
    }

    /**
     * Reactions on a message. VALUE is the index the reaction counts and icons use and the
     * number sent in a react receipt; DEFAULT (-1, the MY_REACTION column default) means none.
     */
    public enum ReactionType {
        DEFAULT(-1), LIKE(0), LOVE(1), SMILE(2), SURPRISE(3), SAD(4), HUH(5);

        public final int VALUE;

        ReactionType(int value) {
            this.VALUE = value;
        }
    }

    public static final class ActionType {
        private static final String[] SUPPORTED_FILE_TYPES = {"doc", "docx", "xls", "xlsx", "ppt", "pptx",
                "pdf", "txt", "xml", "rar", "zip", "mp3", "wav", "mp4"};

        private ActionType() {
        }

        /**
         * Whether a file of this extension may be sent as a file message: the documents,
         * archives and media the file rows have icons and viewers for.
         */
        public static boolean isSupportedFileType(String extension) {
            if (TextUtils.isEmpty(extension)) {
                return false;
            }
            String ext = extension.toLowerCase();
            for (String type : SUPPORTED_FILE_TYPES) {
                if (type.equals(ext)) {
                    return true;
                }
            }
            return false;
        }
    }
}
