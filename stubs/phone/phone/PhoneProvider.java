/*
 * Stand-in for the phone's own content providers: contacts (com.android.contacts), messages (sms),
 * call log (call_log) and media (media). Under Robolectric they do not exist, so this one small
 * provider, backed by an in-memory SQLite database, answers for all four authorities. It runs the
 * app's projection, selection, selection arguments and sort order for real, and holds only the rows
 * that a run or a test inserts through it.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;

public class PhoneProvider extends ContentProvider {

    private static final int PHONES = 1, DATA = 2, PHONE_LOOKUP = 3, SMS = 4, INBOX = 5, SENT = 6,
            CONVERSATIONS = 7, CALLS = 8, IMAGES = 9;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "data", DATA);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "inbox", INBOX);
        MATCHER.addURI("sms", "sent", SENT);
        MATCHER.addURI("sms", "conversations", CONVERSATIONS);
        MATCHER.addURI("call_log", "calls", CALLS);
        MATCHER.addURI("media", "external/images/media", IMAGES);
    }

    /**
     * One row per thread: its message count, its latest message's date and body as the snippet.
     */
    private static final String THREADS = "(SELECT thread_id, COUNT(*) AS msg_count, MAX(date) AS date,"
            + " (SELECT body FROM sms AS latest WHERE latest.thread_id = sms.thread_id ORDER BY date DESC LIMIT 1) AS snippet"
            + " FROM sms GROUP BY thread_id)";

    private SQLiteDatabase db;

    /**
     * Registers one provider for the four authorities and returns it, so that rows can be inserted.
     */
    public static PhoneProvider register() {
        return Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts;sms;call_log;media");
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // data holds phone rows (data1 is the number) and photo rows (data15 is the picture).
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                        + " data1 TEXT, photo_thumb_uri TEXT, account_type_and_data_set TEXT, data15 BLOB)");
                // type 1 is received, 2 is sent.
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
                        + " date INTEGER, body TEXT, type INTEGER)");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, date INTEGER,"
                        + " duration INTEGER, type INTEGER, photo_id INTEGER)");
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The phone's messages and calls come newest first when the caller gives no order.
        String default_order = "date DESC";
        switch (MATCHER.match(uri)) {
            case PHONES:
                builder.setTables("data");
                builder.appendWhere("data1 IS NOT NULL");
                default_order = null;
                break;
            case DATA:
                builder.setTables("data");
                default_order = null;
                break;
            case PHONE_LOOKUP:
                builder.setTables("data");
                builder.appendWhere("data1 = ?");
                selectionArgs = prepend(uri.getLastPathSegment(), selectionArgs);
                default_order = null;
                break;
            case SMS:
                builder.setTables("sms");
                break;
            case INBOX:
                builder.setTables("sms");
                builder.appendWhere("type = 1");
                break;
            case SENT:
                builder.setTables("sms");
                builder.appendWhere("type = 2");
                break;
            case CONVERSATIONS:
                builder.setTables(THREADS);
                break;
            case CALLS:
                builder.setTables("calls");
                break;
            case IMAGES:
                builder.setTables("images");
                default_order = "date_added DESC";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return builder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder != null ? sortOrder : default_order);
    }

    private static String[] prepend(String first, String[] rest) {
        String[] args = new String[1 + (rest == null ? 0 : rest.length)];
        args[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, args, 1, rest.length);
        }
        return args;
    }

    /**
     * Inserts a row: contacts' data and phones into data, a message into sms (inbox and sent set
     * its type), a call into calls and an image into images.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String table;
        switch (MATCHER.match(uri)) {
            case PHONES:
            case DATA:
                table = "data";
                break;
            case INBOX:
                row.put("type", 1);
                table = "sms";
                break;
            case SENT:
                row.put("type", 2);
                table = "sms";
                break;
            case SMS:
                table = "sms";
                break;
            case CALLS:
                table = "calls";
                break;
            case IMAGES:
                table = "images";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not change the phone's rows");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not delete the phone's rows");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
