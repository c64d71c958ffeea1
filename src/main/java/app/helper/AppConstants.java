/*
 * Static constants and two enums shared across the app: aliases of the revision string, storage
 * folders derived from one root on the shared storage, feature flags, and enums of endpoint and
 * URL keys. The nested classes hold only static fields. Their many aliases carry identical values
 * under different names, so changing one base constant changes every alias.
 */
package app.helper;

import android.os.Environment;

/**
 * App-wide constants: the app revision sent to the servers, the storage folders and the keys of
 * the server URLs (DomainConfig maps each UrlKey by name to a path from the remote config).
 */
public class AppConstants {

    public static final String appName = "Mocha";
    public static final String APP_VERSION = "3.5";
    /** The client revision the servers expect in each request. */
    public static final String REVISION = "35";
    /**
     * An alias of REVISION, so each of the three revision names yields "35".
     */
    public static final String revision = REVISION;
    public static final String PARAM_REVISION = REVISION;

    /** The app folder on the shared storage, e.g. /storage/emulated/0/Mocha35. */
    private static final String APP_ROOT =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mocha35";

    /**
     * Every field here is the root or a child folder of it. The root aliases differ only in name,
     * and imagePath equals imageDir.
     */
    public static class StoragePaths {
        public static final String ROOT = APP_ROOT;
        public static final String ROOT_PATH = APP_ROOT;
        public static final String root = APP_ROOT;
        public static final String rootDir = APP_ROOT;
        public static final String rootPath = APP_ROOT;
        public static final String baseDir = APP_ROOT;
        /**
         * A leading dot makes the folder hidden in listings that skip dot files.
         */
        public static final String stickerDir = APP_ROOT + "/.Sticker";
        /**
         * The folder name contains a space, so paths built on it must be passed whole and never
         * split on spaces.
         */
        public static final String imageDir = APP_ROOT + "/Mocha Images";
        public static final String imagePath = imageDir;
    }

    /**
     * The same root under two more names.
     */
    public static class Storage {
        public static final String ROOT_FOLDER = APP_ROOT;
        public static final String basePath = APP_ROOT;
    }

    /**
     * ROOT_DIR is the root again; FILE_DIR is a child folder whose name also contains a space.
     */
    public static class AppPaths {
        public static final String ROOT_DIR = APP_ROOT;
        public static final String FILE_DIR = APP_ROOT + "/Mocha Files";
    }

    public static class Features {
        /** Unlocking with a fingerprint is offered where the hardware has one. */
        public static final boolean fingerprintEnabled = true;
    }

    public static class AppConfigFlags {
        /**
         * Mirrors the Features flag, so editing Features.fingerprintEnabled changes both names.
         */
        public static final boolean fingerprintEnabled = Features.fingerprintEnabled;
    }

    /** Keeng media service endpoints (paths in DomainConfig.getServicePath). */
    public enum MediaEndpoint {
        /**
         * Adding a constant in the middle shifts the ordinal of every later one, while the names
         * stay fixed.
         */
        SERVICE_GET_SONG,
        SERVICE_GET_TOP_SONG,
        SERVICE_GET_ALBUM,
        SERVICE_GET_SONG_UPLOAD,
        MEDIA2_SEARCH_SUGGESTION,
        MEDIA_UPLOAD_SONG
    }

    /** Server API keys; the name is the key of the path in the remote URL config. */
    public enum UrlKey {
        /**
         * Kept in alphabetical order. Because the name is the key, renaming a constant changes the
         * path it finds, while reordering does not.
         */
        ACCEPT_STRANGER_KEENG,
        ACCUMULATE_CONVERT,
        ADD_CONTACT,
        ANONYMOUS_DETAIL,
        AUTO_SMS_OUT,
        AVATAR_GROUP_DOWNLOAD,
        AVATAR_UPLOAD,
        AVNO_ABORT,
        AVNO_PAYMENT_SCRATCH_CARD,
        AVNO_REMOVE_IC,
        AVNO_SEARCH,
        AVNO_SUGGEST,
        AVNO_UPLOAD_IC,
        BOOK_ASSIGN_PAGE,
        BOOK_GET_BOOK_DETAIL,
        BOOK_GET_LIST_BOOK,
        BOOK_GET_MUSIC,
        BOOK_GET_PAGES_ASSIGNED,
        BOOK_GET_TEMPLATES,
        BOOK_GET_TEMPLATE_DETAIL,
        BOOK_PROCESS_BOOK,
        BOOK_SAVE,
        BOOK_VOTE,
        BOOK_VOTE_GET_DETAIL,
        BOOK_VOTE_GET_LIST,
        BROADCAST_CHANGE_NUMBER_AVNO,
        CALLOUT_CANCEL_PACKAGE,
        CALLOUT_GET_INFO,
        CALLOUT_REGISTER_FREE,
        CALLOUT_REGISTER_PACKAGE,
        CALLOUT_SET_CALL_LIMITED,
        CALL_SUBSCRIPTION_GET_REMAIN,
        CALL_SUBSCRIPTION_SET_FREE_FROM_CALLOUTGUIDE,
        CHANGE_STATUS,
        DEEPLINK_CAMPAIGN,
        DETAIL_VIDEO_NEXT,
        DOWNLOAD_STICKER_COLLECTION,
        FEEDBACK_GET_DEFAULT_V2,
        FEEDBACK_SEND_KEY_V2,
        FILE_DOWNLOAD_URL,
        GAME_SHAKE,
        GEN_OTP_INTERNATIONAL,
        GET_ALL_STICKER,
        GET_BLOCKLIST_V5,
        GET_CONTACT,
        GET_DETAIL_VIDEO,
        GET_FORTUNE,
        GET_GIFT_WOMEN,
        GET_GROUP_DOCUMENT,
        GET_HOME_CONTENT,
        GET_LIST_GAME,
        GET_LIST_GROUP,
        GET_LIST_OFFICER_ACCOUNT,
        GET_LIST_VIDEO_DISCOVERY,
        GET_LIST_VIDEO_HOT,
        GET_PACK_DATA_INFO,
        GET_POPUP_INTRO,
        GET_PROFILE_URL,
        GET_SOCIAL_FRIENDS,
        GET_USER_INFO,
        IMAGE_COVER_UPLOAD_URL,
        IMAGE_PROFILE_UPLOAD_URL,
        INAPP_CHECK_FREE_SMS,
        LIXI_GENOTP,
        LIXI_TRANSFER_MONEY,
        LOGGER_CALL,
        LOGGER_CALL_QUALITY,
        LOG_ACCUMULATE,
        LOG_ERROR,
        LOG_SHARE_FB,
        LUCKY_WHEEL_GET_BUDGET,
        LUCKY_WHEEL_SOS_ACCEPT,
        LUCKY_WHEEL_SOS_SEND,
        LUCKY_WHEEL_SPIN,
        ONMEDIA_LOG_CLICK_LINK,
        REMOVE_CONTACT,
        REPORT_ERROR,
        REPORT_ROOM,
        REQUEST_INVITE_ROOM,
        ROOM_CHAT_FOLLOW,
        SEARCH_OFFICER_ACCOUNT,
        SEARCH_USER_MOCHA,
        SEARCH_VIDEO,
        SEARCH_VIDEO_NEXT,
        SEND_LOG_KPI,
        SETTING_RECEIVE_SMSOUT,
        SET_BLOCKLIST_V5,
        SET_CONTACT,
        SET_DEVICE_ID,
        SET_USER_INFO,
        SHARE_SIEU_HAI,
        SPONSOR_READ_SUCCESS,
        TRANSLATE,
        UPLOAD_IMAGE_SOCIAL_ONMEDIA,
        /**
         * The last key; a new key goes in its alphabetical place.
         */
        UPLOAD_LOG_DEBUG
    }
}
