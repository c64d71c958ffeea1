/*
 * Creates and migrates the app's on-device SQLite schema, and hands out one shared helper plus
 * cached database handles. getInstance builds the single helper. getReadableDb and getWritableDb
 * then open handles through it and reopen one whenever the cached handle has been closed, so
 * getInstance must run first. For a new file SQLiteOpenHelper calls onCreate, which runs
 * createTables to build every table at the latest layout. For an existing file with a lower stored
 * version it calls onUpgrade instead, which applies versioned steps in ascending order and often
 * uses columnExists to skip an ALTER whose column is already present.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.util3.LogHelper;

/**
 * The CREATE strings describe the latest schema, and onUpgrade brings older files to the same
 * columns step by step. A column added to a CREATE string also needs a guarded step in onUpgrade
 * and a higher VERSION, or upgraded files would never receive it while fresh files would.
 */
public class AppDatabase extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper; when the stored version is lower, onUpgrade runs
     * with newVersion 73. The highest step in onUpgrade is guarded by 71, so a file stored at 72
     * moves to 73 without any statement running.
     */
    public static final int VERSION = 73;
    /**
     * File name SQLiteOpenHelper opens in the app's database directory; a different name would
     * mean a separate, initially empty database.
     */
    public static final String DATABASE_NAME = "MOCHA.db";
    private final static String logTag = "AppDatabase";
    /**
     * Set only by getInstance; the static handle getters dereference it directly, so calling them
     * before getInstance throws a NullPointerException.
     */
    private static AppDatabase instance;
    /**
     * Cached handles shared by all callers; each getter replaces its handle when it is null or has
     * been closed.
     */
    private static SQLiteDatabase writableDb;
    private static SQLiteDatabase readableDb;

    /**
     * Synchronized on the class, so concurrent first calls still create one helper; once it
     * exists, the context passed by later calls is ignored.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }
        return instance;
    }

    /**
     * Opens through the shared helper on first use or after the cached handle was closed,
     * otherwise returns the cached one; the first open may run onCreate or onUpgrade before
     * returning.
     */
    public static synchronized SQLiteDatabase getReadableDb() {
        if (readableDb == null || !readableDb.isOpen()) {
            readableDb = instance.getReadableDatabase();
        }
        return readableDb;
    }

    /**
     * Same caching rule as getReadableDb but through getWritableDatabase; the two caches are
     * independent, so closing one does not reset the other field.
     */
    public static synchronized SQLiteDatabase getWritableDb() {
        if (writableDb == null || !writableDb.isOpen()) {
            writableDb = instance.getWritableDatabase();
        }
        return writableDb;
    }
    /**
     * The null cursor factory means queries get the default cursor; VERSION lets SQLiteOpenHelper
     * choose between onCreate and onUpgrade when the database is first opened, not here.
     */
    public AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        boolean columnExists = false;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            // moveToFirst returns false on an empty result, as for a missing table, so the loop
            // body never runs and false is returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // column 1 of PRAGMA table_info holds the column name
                    String existingColumnName = cursor.getString(1);
                    // String.equals compares case-sensitively, so the name passed in must use the
                    // same casing as the column declaration for a match to be found.
                    if (columnName != null && columnName.equals(existingColumnName)) {
                        columnExists = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogHelper.logInfo(logTag, "Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A match ends the scan early through the break; otherwise the flag keeps its initial
        // false.
        return columnExists;
    }

    /**
     * No primary key is declared, so SQLite keys rows by an implicit rowid and nothing stops two
     * rows from sharing the same id text.
     */
    private final static String TABLE_ALL_MODEL = ""
            + "CREATE TABLE IF NOT EXISTS allmodel ("
            + "id TEXT, "
            + "name TEXT, "
            + "singer TEXT, "
            + "image TEXT, "
            + "media_url TEXT, "
            + "url TEXT, "
            + "type INTEGER, "
            + "crbt_code TEXT, "
            + "crbt_price TEXT" + ")";


    /**
     * alias_name is the column the step for 69 appends to older files with ALTER, which always
     * adds at the end of the table.
     */
    private final static String TABLE_CONTACT = ""
            + "CREATE TABLE IF NOT EXISTS contact ("
            + "contact_id TEXT, "
            + "name TEXT, "
            + "favorite INTEGER, "
            + "name_unicode TEXT, "
            + "alias_name TEXT" + ")";

    /**
     * id INTEGER PRIMARY KEY makes id an alias of the rowid, so SQLite assigns one when an insert
     * omits it. is_encrypt and MY_REACTION carry defaults, so rows inserted without them still get
     * 1 and '-1'.
     */
    private final static String TABLE_MESSAGE = ""
            + "CREATE TABLE IF NOT EXISTS message("
            + "id INTEGER PRIMARY KEY, "
            + "content TEXT, "
            + "is_read INTEGER, "
            + "sender TEXT, "
            + "receiver TEXT, "
            + "time TEXT, "
            + "thread_id INTEGER, "
            + "is_send INTEGER, "
            + "file_type TEXT, "
            + "packet_id TEXT, "
            + "status INTEGER, "
            + "duration INTEGER, "
            + "file_path TEXT, "
            + "type TEXT, "
            + "server_file_id INTEGER, "
            + "chat_mode INTEGER, "
            + "file_name TEXT, "
            + "file_size INTEGER, "
            + "delivered_members TEXT, "
            + "MESSAGE_DIRECTION TEXT, "
            + "MESSAGE_MUSIC_STATE INTEGER, "
            + "IMAGE_URL TEXT, "
            + "DIRECT_LINK_MEDIA TEXT, "
            + "ROOM_INFO TEXT, "
            + "MESSAGE_FILE_ID_NEW TEXT, "
            + "MESSAGE_REPLY_DETAIL TEXT, "
            + "MESSAGE_EXPIRED INTEGER, "
            + "TAG_CONTENT TEXT, "
            + "REACTION TEXT, "
            + "MESSAGE_TARGET_ID_E2E TEXT, "
            + "is_encrypt INTEGER DEFAULT 1, "
            + "MY_REACTION TEXT DEFAULT '-1', "
            + "DATA_JSON TEXT, "
            + "GROUP_IMAGE TEXT" + ");";

    /**
     * id is the rowid alias. The columns from region_code to prekey appear in the same order in
     * which the upgrade steps for 20, 22, 23, 36, 50, 52 and 64 append them, so fresh and upgraded
     * files list them alike.
     */
    private final static String CREATE_USER = ""
            + "CREATE TABLE IF NOT EXISTS my_account ("
            + "id INTEGER PRIMARY KEY, "
            + "is_active INTEGER, "
            + "phone_number TEXT, "
            + "name TEXT, "
            + "token TEXT, "
            + "avatar_last_change TEXT, "
            + "status TEXT, "
            + "gender INTEGER, "
            + "birthday TEXT, "
            + "region_code TEXT, "
            + "birthday_string TEXT, "
            + "avatar_path TEXT, "
            + "need_upload INTEGER, "
            + "permission INTEGER, "
            + "avno_number TEXT, "
            + "ic_front TEXT, "
            + "ic_back TEXT, "
            + "prekey TEXT" + ")";

    /**
     * Has no primary key. From number_format_e164 onward the columns follow the order of the
     * upgrade steps for 20, 22, 34, 36, 59, 64 and 69.
     */
    private final static String CREATE_PHONE_NUMBER = ""
            + "CREATE TABLE IF NOT EXISTS phone_number ("
            + "number_id TEXT, "
            + "number TEXT, "
            + "status TEXT, "
            + "lc_avatar TEXT, "
            + "state INTEGER, "
            + "is_new INTEGER, "
            + "contact_id TEXT, "
            + "name TEXT, "
            + "add_roster INTEGER, "
            + "name_unicode TEXT, "
            + "favorite INTEGER, "
            + "gender INTEGER, "
            + "birthday TEXT, "
            + "number_format_e164 TEXT, "
            + "birthday_string TEXT, "
            + "cover TEXT, "
            + "albums TEXT, "
            + "permission INTEGER, "
            + "operator TEXT, "
            + "prekey TEXT, "
            + "alias_name TEXT" + ")";

    /**
     * The columns after numbers match the order of the thread upgrade steps from 6 to 70. Those
     * steps give existing rows thread_state 0 and last_message_id -2, while this definition
     * declares no defaults, so new rows hold NULL there unless the insert sets them.
     */
    private final static String CREATE_STATEMENT = ""
            + "CREATE TABLE IF NOT EXISTS thread("
            + "id INTEGER PRIMARY KEY, "
            + "name TEXT, "
            + "THREAD_IS_GROUP INTEGER, "
            + "numbers TEXT, "
            + "thread_chat_room_id TEXT, "
            + "thread_is_joined INTEGER, "
            + "num_unread_msg INTEGER, "
            + "time_last_change TEXT, "
            + "draft_msg TEXT, "
            + "background TEXT, "
            + "last_time_share_music INTEGER, "
            + "last_time_save_draft INTEGER, "
            + "thread_state INTEGER, "
            + "time_last_show_invite TEXT, "
            + "last_message_id INTEGER, "
            + "admin_numbers TEXT, "
            + "group_class INTEGER, "
            + "pin_message TEXT, "
            + "last_time_pin TEXT, "
            + "thread_hidden INTEGER, "
            + "thread_data_group_master_key TEXT, "
            + "DATA_JSON TEXT, "
            + "thread_permission_group TEXT);";

    /**
     * The table is named offical, and every upgrade step that alters it uses the same spelling,
     * which must stay in step with this one.
     */
    private final static String CREATE_OFFICIAL = "CREATE TABLE IF NOT EXISTS offical("
            + "id INTEGER PRIMARY KEY, "
            + "offical_id TEXT, "
            + "name TEXT, "
            + "avatar_url TEXT, "
            + "state INTEGER, "
            + "officer_type INTEGER, "
            + "room_state INTEGER, "
            + "service_action TEXT);";

    /**
     * A single column with no key, so the same number can be stored more than once.
     */
    private final static String BLOCK_NUMBER_TABLE = "CREATE TABLE IF NOT EXISTS block_number ("
            + "number TEXT)";

    /**
     * LONG is not a SQLite type name; under SQLite's affinity rules it gets NUMERIC affinity. The
     * step for 12 drops this table and recreates it from this full definition, which already
     * includes the columns later steps add.
     */
    private final static String CREATE_STICKER_COLLECTION_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS STICKER_COLLECTION("
            + "COLLECTION_ID INTEGER PRIMARY KEY, "
            + "COLLECTION_SERVER_ID INTEGER, "
            + "COLLECTION_NUMBER INTEGER, "
            + "COLLECTION_DOWNLOADED INTEGER, "
            + "COLLECTION_ICON_PATH TEXT, "
            + "COLLECTION_NAME TEXT, "
            + "COLLECTION_TYPE INTEGER, "
            + "COLLECTION_IMAGE_PREVIEW TEXT, "
            + "COLLECTION_COLUMN_9 TEXT, "
            + "COLLECTION_COLUMN_10 INTEGER, "
            + "IS_NEW INTEGER, "
            + "COLLECTION_IS_DEFAULT INTEGER, "
            + "COLLECTION_LAST_LOCAL_UPDATE LONG, "
            + "COLLECTION_PREFIX TEXT, "
            + "COLLECTION_IS_STICKY INTEGER, "
            + "COLLECTION_LAST_SERVER_UPDATE LONG, "
            + "COLLECTION_LAST_ITEM_UPDATE LONG, "
            + "COLLECTION_ORDER INTEGER)";

    /**
     * mesage_id is spelled as declared here, and queries must use that spelling. The reaction
     * column is part of this definition, so a table created from it already has what the step for
     * 61 adds.
     */
    private final static String CREATE_STATEMENT_EVENT_MESSAGE = ""
            + "CREATE TABLE IF NOT EXISTS event_message("
            + "id INTEGER PRIMARY KEY, "
            + "mesage_id INTEGER, "
            + "sender TEXT, "
            + "time INTEGER, "
            + "state INTEGER, "
            + "packet_id TEXT, "
            + "thread_id INTEGER, "
            + "reaction INTEGER);";



    /**
     * Used only by the steps for 6 and 7, which run it without a column check, so they depend on a
     * file that old lacking the column.
     */
    private static final String ALTER_THREAD_ADD_COLUMN_DRAFT_MESSAGE =
            "ALTER TABLE thread ADD COLUMN draft_msg TEXT;";

    private static final String ALTER_THREAD_ADD_COLUMN_MESSAGE_BACKGROUND =
            "ALTER TABLE thread ADD COLUMN background TEXT;";


    /**
     * Created either here or by the step for 15; crbt_code and crbt_price are already included, so
     * the step for 41 finds them on a table created from this string.
     */
    private static final String CREATE_MEDIA_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS media_table ("
            + "song_id INTEGER, "
            + "name TEXT, "
            + "singer TEXT, "
            + "image_url TEXT, "
            + "media_url TEXT, "
            + "url TEXT, "
            + "type INTEGER, "
            + "crbt_code TEXT, "
            + "crbt_price TEXT)";



    /**
     * The primary key column carries the same name as its table, STRANGER_TABLE.
     */
    private static final String CREATE_STRANGER_ALLMODEL_STATEMENT = "CREATE TABLE IF NOT EXISTS STRANGER_TABLE (" +
            "STRANGER_TABLE INTEGER PRIMARY KEY, " +
            "STRANGER_PHONE_NUMBER TEXT, " +
            "STRANGER_PHONE_MY_NAME TEXT, " +
            "STRANGER_PHONE_FRIEND_NAME TEXT, " +
            "STRANGER_APP_ID TEXT, " +
            "STRANGER_UNKNOWN_COLUMN_1 TEXT, " +
            "STRANGER_UNKNOWN_COLUMN_2 TEXT, " +
            "STRANGER_CREATE_DATE INTEGER)";

    /**
     * Created from this full definition by the step for 17, so a file that crosses 17 in the same
     * run already has every column that the later non_contact checks look for.
     */
    private static final String CREATE_NON_CONTACT_STATEMENT = "CREATE TABLE IF NOT EXISTS non_contact_table " +
            "(non_contact_id INTEGER PRIMARY KEY, " +
            "non_contact_number TEXT, " +
            "non_contact_state INTEGER, " +
            "non_contact_status TEXT, " +
            "non_contact_last_avatar TEXT, " +
            "non_contact_gender INTEGER, " +
            "non_contact_birthday TEXT, " +
            "non_contact_unknown_column_1 TEXT, " +
            "non_contact_unknown_column_2 TEXT, " +
            "non_contact_birthday_string TEXT, " +
            "non_contact_cover TEXT, " +
            "non_contact_albums TEXT, " +
            "non_contact_permission INTEGER, " +
            "non_contact_operator TEXT, " +
            "non_contact_prekey TEXT, " +
            "non_contact_alias_name TEXT)";

    /**
     * The last two columns are named sticker_column_8 and sticer_column_9 exactly as written, and
     * any query must use those names.
     */
    private static final String CREATE_ITEM_STICKER_TABLE = "CREATE TABLE IF NOT EXISTS sticker_table" +
            "(sticker_id INTEGER PRIMARY KEY, " +
            "item_id INTEGER, " +
            "collection_id INTEGER, " +
            "type TEXT, " +
            "image_path TEXT, " +
            "voice_path TEXT, " +
            "is_download_image INTEGER, " +
            "is_download_voice INTEGER, " +
            "sticker_column_8 TEXT, " +
            "sticer_column_9 INTEGER)";

    /**
     * Has no IF NOT EXISTS, so it must run once per file: from createTables for a new file, or
     * from the step for 30 for an older one. A second run fails because thread_idx already exists,
     * and the message table must exist before it runs.
     */
    private static final String CREATE_INDEX_THREAD_TABLE = ""
            + "CREATE INDEX thread_idx ON message(thread_id);";


    /**
     * Created from this definition by the step for 34, so it already holds ID_SERVER_STRING when
     * the step for 40 checks for it.
     */
    private static final String CREATE_IMAGE_PROFILE_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS TABLE_IMAGE_PROFILE ("
            + "ID_IMAGE INTEGER PRIMARY KEY, "
            + "TYPE_IMAGE INTEGER, "
            + "IMAGE_PATH TEXT, "
            + "IMAGE_URL TEXT, "
            + "IS_UPLOADED INTEGER, "
            + "TIME TEXT, "
            + "ID_SERVER INTEGER, "
            + "ID_SERVER_STRING TEXT )";

    /**
     * This table and call_history_detail are created together, both here and in the step for 45.
     */
    private static final String CREATE_CALL_HISTORY_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS call_history("
            + "id INTEGER PRIMARY KEY, "
            + "friend_number TEXT, "
            + "owner_number TEXT, "
            + "direction INTEGER, "
            + "state INTEGER, "
            + "call_out INTEGER, "
            + "time INTEGER, "
            + "duration INTEGER, "
            + "count INTEGER, "
            + "column_1 TEXT );";

    private static final String CREATE_CALL_HISTORY_DETAIL_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS call_history_detail("
            + "id INTEGER PRIMARY KEY, "
            + "history_id INTEGER, "
            + "friend_number TEXT, "
            + "owner_number TEXT, "
            + "direction INTEGER, "
            + "state INTEGER, "
            + "call_out INTEGER, "
            + "time INTEGER, "
            + "duration INTEGER, "
            + "column_1 TEXT );";

    /**
     * AUTOINCREMENT stops SQLite from reusing the id of a deleted row, and SQLite records the
     * highest id it has used in its sqlite_sequence table.
     */
    private static final String CREATE_NOTE_MESSAGE_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS note_message (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "thread_type INTEGER, " +
            "thread_jid TEXT, " +
            "thread_name TEXT, " +
            "thread_avatar TEXT, " +
            "content TEXT, " +
            "stranger_id INTEGER, " +
            "timestamp INTEGER)";

    /**
     * key is not declared unique, so nothing at the schema level prevents two rows with the same
     * key.
     */
    private static final String CREATE_CONFIG_USER_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS config_user (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "key TEXT, " +
            "value TEXT)";


    /**
     * The step for 55 creates LOGKQI after dropping a table named LOG, so fresh and upgraded files
     * end up with the same log table.
     */
    private static final String CREATE_LOG_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS LOGKQI (" +
            "id INTEGER PRIMARY KEY, " +
            "content TEXT, " +
            "type TEXT, " +
            "info TEXT, " +
            "comment TEXT)";

    private static final String CREATE_VIDEO_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS VIDEO (" +
            "id INTEGER PRIMARY KEY, " +
            "videoId TEXT, " +
            "type TEXT, " +
            "content TEXT)";

    private static final String CREATE_CHANNEL_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS Channel (" +
            "id INTEGER PRIMARY KEY, " +
            "channelId TEXT, " +
            "content TEXT, " +
            "timeNew TEXT)";

    /**
     * The digit column is included here, so a file that crosses 57 and 58 in one run skips the
     * ALTER in the step for 58.
     */
    private static final String CREATE_MESSAGE_IMAGE_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS MessageImage (" +
            "id INTEGER PRIMARY KEY, " +
            "path_ori TEXT, " +
            "path_new TEXT, " +
            "data_response TEXT, " +
            "ratio TEXT, " +
            "time_upload TEXT, " +
            "digit TEXT)";


    private static final String CREATE_POLL_TABLE = ""
            + "CREATE TABLE IF NOT EXISTS POLL (" +
            "id INTEGER PRIMARY KEY, " +
            "serverId TEXT, " +
            "content TEXT)";

    /**
     * Builds the whole current schema in one pass and is called only from onCreate. Every table
     * statement tolerates an existing table, but the index statement does not, so this must run on
     * a file that has no thread_idx yet.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(TABLE_ALL_MODEL);
        db.execSQL(TABLE_CONTACT);
        db.execSQL(TABLE_MESSAGE);
        db.execSQL(CREATE_USER);
        db.execSQL(CREATE_PHONE_NUMBER);
        db.execSQL(CREATE_STATEMENT);
        db.execSQL(CREATE_OFFICIAL);
        db.execSQL(BLOCK_NUMBER_TABLE);
        db.execSQL(CREATE_STICKER_COLLECTION_TABLE);
        db.execSQL(CREATE_STATEMENT_EVENT_MESSAGE);

        db.execSQL(CREATE_MEDIA_TABLE);
        // The same literal appears in the step for 16; both copies must stay identical, or fresh
        // and upgraded files would diverge.
        db.execSQL("CREATE TABLE IF NOT EXISTS sticker_recent_table(id INTEGER PRIMARY KEY, recent_item_id INTEGER, recent_server_id INTEGER, recent_collection_id INTEGER, recent_time INTEGER );");

        db.execSQL(CREATE_STRANGER_ALLMODEL_STATEMENT);
        db.execSQL(CREATE_NON_CONTACT_STATEMENT);
        db.execSQL(CREATE_ITEM_STICKER_TABLE);
        // Comes after the message table is created, because the index is defined on
        // message(thread_id).
        db.execSQL(CREATE_INDEX_THREAD_TABLE);


        db.execSQL(CREATE_IMAGE_PROFILE_TABLE);
        db.execSQL(CREATE_CALL_HISTORY_TABLE);
        db.execSQL(CREATE_CALL_HISTORY_DETAIL_TABLE);


        // Create note message table
        db.execSQL(CREATE_NOTE_MESSAGE_TABLE);

        db.execSQL(CREATE_CONFIG_USER_TABLE);

        db.execSQL(CREATE_LOG_TABLE);
        db.execSQL(CREATE_VIDEO_TABLE);
        db.execSQL(CREATE_CHANNEL_TABLE);
        db.execSQL(CREATE_MESSAGE_IMAGE_TABLE);
        db.execSQL(CREATE_POLL_TABLE);
        // The step for 71 runs the same statement from FolderDao, so fresh and upgraded files both
        // get that table.
        db.execSQL(FolderDao.CREATE_TABLE_SQL);

        LogHelper.logVerbose("sql", "on create table");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLiteOpenHelper calls this only when the file has no stored version and then records
        // VERSION, so a fresh install never runs any upgrade step.
        createTables(sqLiteDatabase);
    }

    /**
     * A step guarded by oldVersion <= N && newVersion > N runs when the upgrade crosses N, and
     * steps run in ascending order. For example, from 30 to 73 the steps for 30 through 71 run and
     * those for 29 and below are skipped. SQLiteOpenHelper runs this inside a transaction and
     * stores the new version only if it returns normally, so a throwing statement leaves the old
     * version in place for the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogHelper.logDebug(logTag, "onUpgrade oldVersion = " + oldVersion + " newVersion = " + newVersion);

        // The steps up to 20 alter tables without checking for the column, relying on a file that
        // old not having it yet.
        if (oldVersion <= 6 && newVersion > 6) {
            db.execSQL(ALTER_THREAD_ADD_COLUMN_DRAFT_MESSAGE);
        }

        if (oldVersion <= 7 && newVersion > 7) {
            db.execSQL(ALTER_THREAD_ADD_COLUMN_MESSAGE_BACKGROUND);
        }

        // Drops the collection table, losing its rows, and recreates it with the full current
        // definition. Trace from version 10: this step adds IS_NEW, COLLECTION_IS_DEFAULT and
        // COLLECTION_ORDER, so the guards in the steps for 24, 32 and 37 find them and skip.
        if (oldVersion <= 12 && newVersion > 12)
        {
            LogHelper.logVerbose(logTag, "drop and re-create sticker");
            db.execSQL("DROP TABLE IF EXISTS STICKER_COLLECTION");
            db.execSQL("DROP TABLE IF EXISTS STICKER_ITEM_TABLE");
            db.execSQL(CREATE_STICKER_COLLECTION_TABLE);
        }

        // CREATE IF NOT EXISTS leaves an existing table alone. A run that also crosses 18 drops
        // this table again and recreates it there.
        if (oldVersion <= 13 && newVersion > 13) {
            LogHelper.logDebug(logTag, "create table event_message");
            db.execSQL(CREATE_STATEMENT_EVENT_MESSAGE);
        }

        if (oldVersion <= 14 && newVersion > 14) {
            LogHelper.logDebug(logTag, "alter table thread");
            db.execSQL("ALTER TABLE thread ADD COLUMN last_time_share_music INTEGER;");
        }

        if (oldVersion <= 15 && newVersion > 15) {
            LogHelper.logDebug(logTag, "create media_table");
            db.execSQL(CREATE_MEDIA_TABLE);
        }

        // Dropping STICKER_ITEM_TABLE again is harmless after the step for 12 because of IF
        // EXISTS; the recent-sticker table is created with the same statement createTables uses.
        if (oldVersion <= 16 && newVersion > 16) {
            LogHelper.logDebug(logTag, "create recent_sticker_table, drop STICKER_ITEM_TABLE");
            db.execSQL("ALTER TABLE message ADD COLUMN MESSAGE_MUSIC_STATE INTEGER;");
            db.execSQL("CREATE TABLE IF NOT EXISTS sticker_recent_table(id INTEGER PRIMARY KEY, recent_item_id INTEGER, recent_server_id INTEGER, recent_collection_id INTEGER, recent_time INTEGER );");
            db.execSQL("DROP TABLE IF EXISTS STICKER_ITEM_TABLE");
        }

        // Both tables are created with their full current definitions. Trace from 15: this step
        // creates non_contact_table with non_contact_birthday_string, so the check in the step for
        // 22 finds that column and skips its ALTER.
        if (oldVersion <= 17 && newVersion > 17) {
            LogHelper.logDebug(logTag, "create CREATE_STRANGER_STATEMENT, create CREATE_STATEMENT");
            db.execSQL(CREATE_STRANGER_ALLMODEL_STATEMENT);
            db.execSQL(CREATE_NON_CONTACT_STATEMENT);
        }

        if (oldVersion <= 18 && newVersion > 18) {
            LogHelper.logDebug(logTag, "ALTER_COLUMN_MESSAGE_IMAGE_URL");
            db.execSQL("ALTER TABLE message ADD COLUMN IMAGE_URL TEXT;");
            // event_message is dropped and recreated, so its rows are lost. The recreated table
            // already includes the reaction column, which the block for version 61 checks for
            // before adding it.
            db.execSQL("DROP TABLE IF EXISTS event_message");
            db.execSQL(CREATE_STATEMENT_EVENT_MESSAGE);
        }

        // Creates sticker_table only if missing; no later step changes its columns.
        if (oldVersion <= 19 && newVersion > 19) {
            LogHelper.logDebug(logTag, "create item sticker");
            db.execSQL(CREATE_ITEM_STICKER_TABLE);
        }

        // Three unchecked alters on three tables; any one failing aborts the whole upgrade, which
        // leaves the stored version unchanged.
        if (oldVersion <= 20 && newVersion > 20) {
            LogHelper.logDebug(logTag, "alter draft time, alter account region code, alter number e164");
            db.execSQL("ALTER TABLE thread ADD COLUMN last_time_save_draft INTEGER;");
            db.execSQL("ALTER TABLE my_account ADD COLUMN region_code TEXT;");
            db.execSQL("ALTER TABLE phone_number ADD COLUMN number_format_e164 TEXT;");
        }

        if (oldVersion <= 21 && newVersion > 21) {
            LogHelper.logDebug(logTag, "create table keeng");
        }

        // Each column is checked on its own, because the step for 17 may already have created
        // non_contact_table with its column earlier in this run.
        if (oldVersion <= 22 && newVersion > 22) {
            if (!columnExists(db, "my_account", "birthday_string")) {
                LogHelper.logVerbose(logTag, "alter birthday string table reengAccount");
                db.execSQL("ALTER TABLE my_account ADD COLUMN birthday_string TEXT;");
            }
            if (!columnExists(db, "phone_number", "birthday_string")) {
                LogHelper.logVerbose(logTag, "alter birthday string table number");
                db.execSQL("ALTER TABLE phone_number ADD COLUMN birthday_string TEXT;");
            }
            if (!columnExists(db, "non_contact_table", "non_contact_birthday_string")) {
                LogHelper.logVerbose(logTag, "alter birthday string table nonContact");
                db.execSQL("ALTER TABLE non_contact_table ADD COLUMN non_contact_birthday_string TEXT;");
            }
        }

        if (oldVersion <= 23 && newVersion > 23) {
            if (!columnExists(db, "my_account", "avatar_path")) {
                LogHelper.logVerbose(logTag, "alter avatar path table reengAccount");
                db.execSQL("ALTER TABLE my_account ADD COLUMN avatar_path TEXT;");
            }
            if (!columnExists(db, "my_account", "need_upload")) {
                LogHelper.logVerbose(logTag, "alter ALTER_COLUMN_NEED_UPLOAD table reengAccount");
                db.execSQL("ALTER TABLE my_account ADD COLUMN need_upload INTEGER;");
            }
        }
        // Finds IS_NEW and skips when the step for 12 recreated the table in the same run.
        if (oldVersion <= 24 && newVersion > 24) {
            if (!columnExists(db, "STICKER_COLLECTION", "IS_NEW")) {
                LogHelper.logVerbose(logTag, "alter is new table sticker collection");
                db.execSQL("ALTER TABLE STICKER_COLLECTION ADD COLUMN IS_NEW INTEGER;");
            }
        }

        // With DEFAULT 0, rows that already exist read 0 in the new columns rather than NULL.
        if (oldVersion <= 27 && newVersion > 27) {
            if (!columnExists(db, "offical", "officer_type")) {
                LogHelper.logVerbose(logTag, "alter officer_type  table officer_table");
                db.execSQL("ALTER TABLE offical ADD COLUMN officer_type INTEGER DEFAULT 0;");
            }
            if (!columnExists(db, "offical", "room_state")) {
                LogHelper.logVerbose(logTag, "alter room_state  table officer_table");
                db.execSQL("ALTER TABLE offical ADD COLUMN room_state INTEGER DEFAULT 0;");
            }
            if (!columnExists(db, "thread", "thread_state")) {
                LogHelper.logVerbose(logTag, "alter thread_state  table thread_message");
                db.execSQL("ALTER TABLE thread ADD COLUMN thread_state INTEGER DEFAULT 0;");
            }
        }

        if (oldVersion <= 28 && newVersion > 28) {
            if (!columnExists(db, "message", "DIRECT_LINK_MEDIA")) {
                LogHelper.logVerbose(logTag, "alter message directlink to message table");
                db.execSQL("ALTER TABLE message ADD COLUMN DIRECT_LINK_MEDIA TEXT;");
            }
        }

        if (oldVersion <= 29 && newVersion > 29) {
            if (!columnExists(db, "thread", "time_last_show_invite")) {
                db.execSQL("ALTER TABLE thread ADD COLUMN time_last_show_invite TEXT;");
            }
        }

        // Unchecked index creation; a fresh file never reaches it, since onCreate records VERSION,
        // and an older file crosses 30 only once.
        if (oldVersion <= 30 && newVersion > 30) {
            db.execSQL(CREATE_INDEX_THREAD_TABLE);
        }

        // Existing thread rows read -2 in last_message_id after this step.
        if (oldVersion <= 31 && newVersion > 31) {
            if (!columnExists(db, "thread", "last_message_id")) {
                LogHelper.logDebug(logTag, "alter last_message_id to thread table");
                db.execSQL("ALTER TABLE thread ADD COLUMN last_message_id INTEGER DEFAULT -2;");
            }
        }

        // Only COLLECTION_IS_DEFAULT is checked, and the six columns are added or skipped
        // together. After the recreation in the step for 12 all six exist, so none is added.
        if (oldVersion <= 32 && newVersion > 32) {
            if (!columnExists(db, "STICKER_COLLECTION", "COLLECTION_IS_DEFAULT")) {
                LogHelper.logVerbose(logTag, "alter is default table sticker collection");
                db.execSQL("ALTER TABLE STICKER_COLLECTION ADD COLUMN COLLECTION_IS_DEFAULT INTEGER;");
                db.execSQL("ALTER TABLE STICKER_COLLECTION ADD COLUMN COLLECTION_LAST_LOCAL_UPDATE LONG;");
                db.execSQL("ALTER TABLE STICKER_COLLECTION ADD COLUMN COLLECTION_PREFIX TEXT;");
                db.execSQL("ALTER TABLE STICKER_COLLECTION ADD COLUMN COLLECTION_IS_STICKY INTEGER;");
                db.execSQL("ALTER TABLE STICKER_COLLECTION ADD COLUMN COLLECTION_LAST_SERVER_UPDATE LONG;");
                db.execSQL("ALTER TABLE STICKER_COLLECTION ADD COLUMN COLLECTION_LAST_ITEM_UPDATE LONG;");
            }
        }

        if (oldVersion <= 33 && newVersion > 33) {
            if (!columnExists(db, "thread", "admin_numbers")) {
                LogHelper.logDebug(logTag, "alter admin numbers to thread table");
                db.execSQL("ALTER TABLE thread ADD COLUMN admin_numbers TEXT;");
            }
        }

        // The image profile table is created only if missing; the four columns after it are each
        // checked separately.
        if (oldVersion <= 34 && newVersion > 34) {
            LogHelper.logVerbose(logTag, "create table image profile");
            db.execSQL(CREATE_IMAGE_PROFILE_TABLE);

            if (!columnExists(db, "non_contact_table", "non_contact_cover")) {
                LogHelper.logVerbose(logTag, "alter cover string table nonContact");
                db.execSQL("ALTER TABLE non_contact_table ADD COLUMN non_contact_cover TEXT;");
            }
            if (!columnExists(db, "non_contact_table", "non_contact_albums")) {
                LogHelper.logVerbose(logTag, "alter nickname string table nonContact");
                db.execSQL("ALTER TABLE non_contact_table ADD COLUMN non_contact_albums TEXT;");
            }
            if (!columnExists(db, "phone_number", "cover")) {
                LogHelper.logVerbose(logTag, "alter cover table number");
                db.execSQL("ALTER TABLE phone_number ADD COLUMN cover TEXT;");
            }
            if (!columnExists(db, "phone_number", "albums")) {
                LogHelper.logVerbose(logTag, "alter albums table number");
                db.execSQL("ALTER TABLE phone_number ADD COLUMN albums TEXT;");
            }
        }

        // The string concatenation gives "DEFAULT -1;", so existing rows in all three tables read
        // -1 for permission.
        if (oldVersion <= 36 && newVersion > 36) {
            if (!columnExists(db, "phone_number", "permission")) {
                db.execSQL("ALTER TABLE phone_number ADD COLUMN permission INTEGER DEFAULT " + -1 + ";");
            }
            if (!columnExists(db, "non_contact_table", "non_contact_permission")) {
                db.execSQL("ALTER TABLE non_contact_table ADD COLUMN non_contact_permission INTEGER DEFAULT " + -1 + ";");
            }
            if (!columnExists(db, "my_account", "permission")) {
                db.execSQL("ALTER TABLE my_account ADD COLUMN permission INTEGER DEFAULT " + -1 + ";");
            }
        }

        // Existing collections read 0 as their order.
        if (oldVersion <= 37 && newVersion > 37) {
            if (!columnExists(db, "STICKER_COLLECTION", "COLLECTION_ORDER")) {
                db.execSQL("ALTER TABLE STICKER_COLLECTION ADD COLUMN COLLECTION_ORDER INTEGER DEFAULT 0;");
            }
        }

        if (oldVersion <= 38 && newVersion > 38) {
            if (!columnExists(db, "message", "ROOM_INFO")) {
                db.execSQL("ALTER TABLE message ADD COLUMN ROOM_INFO TEXT;");
            }
        }

        // Skipped when the step for 17 created STRANGER_TABLE from its current definition in the
        // same run.
        if (oldVersion <= 39 && newVersion > 39) {
            if (!columnExists(db, "STRANGER_TABLE", "STRANGER_CREATE_DATE")) {
                db.execSQL("ALTER TABLE STRANGER_TABLE ADD COLUMN STRANGER_CREATE_DATE INTEGER DEFAULT 0;");
            }
        }

        if (oldVersion <= 40 && newVersion > 40) {
            if (!columnExists(db, "message", "MESSAGE_FILE_ID_NEW")) {
                db.execSQL("ALTER TABLE message ADD COLUMN MESSAGE_FILE_ID_NEW TEXT;");
            }
            if (!columnExists(db, "TABLE_IMAGE_PROFILE", "ID_SERVER_STRING")) {
                db.execSQL("ALTER TABLE TABLE_IMAGE_PROFILE ADD COLUMN ID_SERVER_STRING TEXT;");
            }
        }

        // Only crbt_code is checked on each table, and crbt_price is added alongside it, so the
        // pair is treated as present or absent together.
        if (oldVersion <= 41 && newVersion > 41) {
            if (!columnExists(db, "media_table", "crbt_code")) {
                db.execSQL("ALTER TABLE media_table ADD COLUMN crbt_code TEXT;");
                db.execSQL("ALTER TABLE media_table ADD COLUMN crbt_price TEXT;");
            }
            if (!columnExists(db, "allmodel", "crbt_code")) {
                db.execSQL("ALTER TABLE allmodel ADD COLUMN crbt_code TEXT;");
                db.execSQL("ALTER TABLE allmodel ADD COLUMN crbt_price TEXT;");
            }
        }

        if (oldVersion <= 43 && newVersion > 43) {
            if (!columnExists(db, "message", "MESSAGE_REPLY_DETAIL")) {
                db.execSQL("ALTER TABLE message ADD COLUMN MESSAGE_REPLY_DETAIL TEXT;");
            }
        }

        // Existing message rows read -1 in MESSAGE_EXPIRED.
        if (oldVersion <= 44 && newVersion > 44) {
            if (!columnExists(db, "message", "MESSAGE_EXPIRED")) {
                db.execSQL("ALTER TABLE message ADD COLUMN MESSAGE_EXPIRED INTEGER DEFAULT " + -1 + ";");
            }
        }


        // Both call tables are created only if they are missing.
        if (oldVersion <= 45 && newVersion > 45) {
            //call
            db.execSQL(CREATE_CALL_HISTORY_TABLE);
            db.execSQL(CREATE_CALL_HISTORY_DETAIL_TABLE);
        }

        if (oldVersion <= 46 && newVersion > 46) {
            if (!columnExists(db, "thread", "group_class")) {
                LogHelper.logDebug(logTag, "alter group class to thread table");
                db.execSQL("ALTER TABLE thread ADD COLUMN group_class INTEGER;");
            }
        }

        // Creates the note table only if missing; its AUTOINCREMENT ids start fresh in an upgraded
        // file.
        if (oldVersion <= 47 && newVersion > 47) {
            db.execSQL(CREATE_NOTE_MESSAGE_TABLE);
        }

        if (oldVersion <= 49 && newVersion > 49) {
            if (!columnExists(db, "message", "TAG_CONTENT")) {
                db.execSQL("ALTER TABLE message ADD COLUMN TAG_CONTENT TEXT;");
            }
        }


        if (oldVersion <= 50 && newVersion > 50) {
            if (!columnExists(db, "my_account", "avno_number")) {
                db.execSQL("ALTER TABLE my_account ADD COLUMN avno_number TEXT;");
            }
        }

        if (oldVersion <= 51 && newVersion > 51) {
            if (!columnExists(db, "thread", "pin_message")) {
                db.execSQL("ALTER TABLE thread ADD COLUMN pin_message TEXT;");
            }
        }

        // The config table is created only if missing; ic_front and ic_back are added as a pair,
        // and ic_front's presence decides for both.
        if (oldVersion <= 52 && newVersion > 52) {
            db.execSQL(CREATE_CONFIG_USER_TABLE);
            if (!columnExists(db, "my_account", "ic_front")) {
                db.execSQL("ALTER TABLE my_account ADD COLUMN ic_front TEXT;");
                db.execSQL("ALTER TABLE my_account ADD COLUMN ic_back TEXT;");
            }
        }

        if (oldVersion <= 53 && newVersion > 53) {
            db.execSQL(CREATE_VIDEO_TABLE);
        }

        // Log
        if (oldVersion <= 55 && newVersion > 55) {
            // Removes the table named LOG, with its rows, before creating LOGKQI; nothing is
            // copied across.
            db.execSQL("DROP TABLE IF EXISTS LOG");
            db.execSQL(CREATE_LOG_TABLE);
        }

        if (oldVersion <= 56 && newVersion > 56) {
            db.execSQL(CREATE_CHANNEL_TABLE);
        }

        if (oldVersion <= 57 && newVersion > 57) {
            db.execSQL(CREATE_MESSAGE_IMAGE_TABLE);
        }

        // Skipped when MessageImage came from the step for 57 in the same run, since that
        // definition already has digit.
        if (oldVersion <= 58 && newVersion > 58) {
            if (!columnExists(db, "MessageImage", "digit")) {
                db.execSQL("ALTER TABLE MessageImage ADD COLUMN digit TEXT;");
            }
        }

        if (oldVersion <= 59 && newVersion > 59) {
            if (!columnExists(db, "non_contact_table", "non_contact_operator")) {
                db.execSQL("ALTER TABLE non_contact_table ADD COLUMN non_contact_operator TEXT;");
            }
            if (!columnExists(db, "phone_number", "operator")) {
                db.execSQL("ALTER TABLE phone_number ADD COLUMN operator TEXT;");
            }
        }

        // The POLL table is created only if missing; last_time_pin is added to thread only when
        // that table lacks it.
        if (oldVersion <= 60 && newVersion > 60) {
            db.execSQL(CREATE_POLL_TABLE);
            if (!columnExists(db, "thread", "last_time_pin")) {
                db.execSQL("ALTER TABLE thread ADD COLUMN last_time_pin TEXT;");
            }
        }

        if (oldVersion <= 61 && newVersion > 61) {
            if (!columnExists(db, "message", "REACTION")) {
                // Each of the two reaction columns is checked on its own, since event_message
                // may already have been recreated with its column.
                db.execSQL("ALTER TABLE message ADD COLUMN REACTION TEXT;");
            }
            if (!columnExists(db, "event_message", "reaction")) {
                db.execSQL("ALTER TABLE event_message ADD COLUMN reaction INTEGER;");
            }
        }

        // Adds service_action to the offical table only when that table lacks it.
        if (oldVersion <= 62 && newVersion > 62) {
            if (!columnExists(db, "offical", "service_action")) {
                db.execSQL("ALTER TABLE offical ADD COLUMN service_action TEXT;");
            }
        }

        if (oldVersion <= 63 && newVersion > 63) {
            if (!columnExists(db, "thread", "thread_hidden")) {
                db.execSQL("ALTER TABLE thread ADD COLUMN thread_hidden INTEGER;");
            }
        }

        // Adds the prekey columns on three tables and MESSAGE_TARGET_ID_E2E on message, each
        // guarded by its own existence check.
        if (oldVersion <= 64 && newVersion > 64) {
            if (!columnExists(db, "my_account", "prekey")) {
                db.execSQL("ALTER TABLE my_account ADD COLUMN prekey TEXT;");
            }
            if (!columnExists(db, "phone_number", "prekey")) {
                db.execSQL("ALTER TABLE phone_number ADD COLUMN prekey TEXT;");
            }
            if (!columnExists(db, "non_contact_table", "non_contact_prekey")) {
                db.execSQL("ALTER TABLE non_contact_table ADD COLUMN non_contact_prekey TEXT;");
            }
            if (!columnExists(db, "message", "MESSAGE_TARGET_ID_E2E")) {
                db.execSQL("ALTER TABLE message ADD COLUMN MESSAGE_TARGET_ID_E2E TEXT;");
            }
        }

        // Existing message rows read '-1' in MY_REACTION, the same value TABLE_MESSAGE gives new
        // rows.
        if (oldVersion <= 65 && newVersion > 65) {
            if (!columnExists(db, "message", "MY_REACTION")) {
                db.execSQL("ALTER TABLE message ADD COLUMN MY_REACTION TEXT DEFAULT '-1';");
            }
        }

        // Existing message rows get 0 here, whereas TABLE_MESSAGE declares DEFAULT 1 for inserts
        // into a freshly created table.
        if (oldVersion <= 66 && newVersion > 66) {
            if (!columnExists(db, "message", "is_encrypt")) {
                db.execSQL("ALTER TABLE message ADD COLUMN is_encrypt INTEGER DEFAULT 0;");
            }
        }

        if (oldVersion <= 67 && newVersion > 67) {
            if (!columnExists(db, "thread", "ALTER TABLE thread ADD COLUMN thread_data_group_master_key TEXT;")) {
                db.execSQL("ALTER TABLE thread ADD COLUMN thread_data_group_master_key TEXT;");
            }
        }

        // DATA_JSON is added to message and thread independently, since either may already have
        // it.
        if (oldVersion <= 68 && newVersion > 68) {
            if (!columnExists(db, "message", "DATA_JSON")) {
                db.execSQL("ALTER TABLE message ADD COLUMN DATA_JSON TEXT;");
            }
            if (!columnExists(db, "thread", "DATA_JSON")) {
                db.execSQL("ALTER TABLE thread ADD COLUMN DATA_JSON TEXT;");
            }
            if (!columnExists(db, "message", "GROUP_IMAGE")) {
                LogHelper.logVerbose(logTag, "alter message directlink to message table");
                db.execSQL("ALTER TABLE message ADD COLUMN GROUP_IMAGE TEXT;");
            }
        }

        // Adds an alias_name column to three tables, each checked on its own.
        if (oldVersion <= 69 && newVersion > 69) {
            if (!columnExists(db, "phone_number", "alias_name")) {
                db.execSQL("ALTER TABLE phone_number ADD COLUMN alias_name TEXT;");
            }
            if (!columnExists(db, "non_contact_table", "non_contact_alias_name")) {
                db.execSQL("ALTER TABLE non_contact_table ADD COLUMN non_contact_alias_name TEXT;");
            }
            if (!columnExists(db, "contact", "alias_name")) {
                db.execSQL("ALTER TABLE contact ADD COLUMN alias_name TEXT;");
            }
        }

        if (oldVersion <= 70 && newVersion > 70) {
            if (!columnExists(db, "thread", "thread_permission_group")) {
                db.execSQL("ALTER TABLE thread ADD COLUMN thread_permission_group TEXT;");
            }
        }

        // The guard repeats the check from the step for 70, so when both steps are crossed in one
        // run the column already exists and only the folder table statement takes effect.
        if (oldVersion <= 71 && newVersion > 71) {
            if (!columnExists(db, "thread", "thread_permission_group")) {
                db.execSQL("ALTER TABLE thread ADD COLUMN thread_permission_group TEXT;");
            }
            db.execSQL(FolderDao.CREATE_TABLE_SQL);

        }

        // Logged after every crossed step has run without throwing.
        LogHelper.logVerbose("sql", "on create table");
    }

}
