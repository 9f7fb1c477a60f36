/*
 * Serves three SQLite databases, holding auto-reject numbers, prefix numbers and reject messages,
 * under one content URI authority. UriMatcher codes 1 to 6 come in pairs: odd codes address a
 * whole table and even codes address one row by its _id. Each CRUD method first calls getDatabase
 * to open and cache the writable database for the matched table, then switches on the same code
 * again to pick the table. Every change notifies observers of a URI. A locale-change broadcast,
 * registered in onCreate, posts a message to mHandler, which rewrites the stored text of reject
 * messages the user has not edited.
 */
package com.sec.android.app.callsetting.allcalls;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

public class AllCallsProvider extends ContentProvider {

    /**
     * The helpers are built in onCreate; their databases are opened lazily through getDatabase or
     * the handler.
     */
    private AutoRejectDB autoreject;
    private PrefixDialingDB prefixnum;
    private RejectMsgDB rejectmsg;
    private UriMatcher uriMatcher;

    private boolean mChangedLanguage = false;

    /**
     * These cached writable databases stay null until the first request for their table. Later
     * calls reuse the same handle.
     */
    SQLiteDatabase autoreject_db = null;
    SQLiteDatabase prefix_db = null;
    SQLiteDatabase rejectmsg_db = null;

    // Rewrites the non-edited reject messages from their string resources after a locale change
    Handler mHandler = new Handler() {

        // Walks reject_msg rows in descending _id order. Rows with edit_checked 1 keep their text.
        // Any other row has its message looked up again from the resource id in the current locale
        // and written back.
        @Override
        public void handleMessage(Message msg) {

            // The locale broadcast can arrive before any client request has opened this database,
            // so it is opened here as well.
            if (rejectmsg_db == null)
                rejectmsg_db = rejectmsg.getWritableDatabase();

            String[] columns = new String[] {
                    "_id", "reject_message", "edit_checked"
            };
            String orderBy = "_id desc";
            Cursor c = rejectmsg_db.query("reject_msg", columns, null, null, null, null,
                    orderBy);

            int idx = 0;
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        long mId = c.getLong(0);
                        int mEdited = c.getInt(2);
                        String rejectmessage;
                        if (mEdited == 1) {
                            rejectmessage = c.getString(1);
                            Log.i("RejectMsg", "Edited");
                        } else {
                            // a non-edited row stores the string resource id in edit_checked
                            int stringResId = c.getInt(2);
                            rejectmessage = getContext().getString(stringResId);
                            ContentValues values = new ContentValues();
                            values.put("reject_message", rejectmessage);
                            // edit_checked is written back unchanged so the row keeps its resource
                            // id for the next locale change.
                            values.put("edit_checked", stringResId);
                            Uri rejectmsgUri = ContentUris.withAppendedId(
                                    ProviderConstants.REJECTMSG_CONTENT_URI, mId);
                            // Going through update with a row URI (code 6) limits the write to
                            // this _id and also notifies observers of that row's URI.
                            update(rejectmsgUri, values, null, null);
                            Log.i("RejectMsg", "default");
                        }
                        Log.i("TEST", "RejectMsg idx" + idx + " Reject Message " + rejectmessage
                                + "ID = " + mId);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

    };

    public void getDatabase(Uri uri) {

        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                if (autoreject_db == null)
                    autoreject_db = autoreject.getWritableDatabase();
                break;
            case 3:
            case 4:
                if (prefix_db == null)
                    prefix_db = prefixnum.getWritableDatabase();
                break;
            case 5:
            case 6:
                if (rejectmsg_db == null)
                    rejectmsg_db = rejectmsg.getWritableDatabase();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Table URIs pass the caller's where clause through unchanged. Row URIs restrict it to the id
     * in the path. Returns the number of deleted rows, and notifies observers of the given URI
     * even when that number is 0.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        int count = 0;

        getDatabase(uri);

        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                if (uriMatcher.match(uri) == 1)
                    count = autoreject_db.delete(AutoRejectDB.TABLE_NAME, where, whereArgs);
                else {
                    // Segment 0 is the table name and segment 1 is the id matched by "#". A digit
                    // string beyond the long range makes parseLong throw NumberFormatException.
                    String id = uri.getPathSegments().get(1);
                    count = autoreject_db.delete(AutoRejectDB.TABLE_NAME,
                            appendRowId(where, Long.parseLong(id)), whereArgs);
                }
                break;
            case 3:
            case 4:
                if (uriMatcher.match(uri) == 3)
                    count = prefix_db.delete("prefix_num", where, whereArgs);
                else {
                    String id = uri.getPathSegments().get(1);
                    count = prefix_db.delete("prefix_num",
                            appendRowId(where, Long.parseLong(id)), whereArgs);
                }
                break;
            case 5:
            case 6:
                if (uriMatcher.match(uri) == 5)
                    count = rejectmsg_db.delete("reject_msg", where, whereArgs);
                else {
                    String id = uri.getPathSegments().get(1);
                    count = rejectmsg_db.delete("reject_msg",
                            appendRowId(where, Long.parseLong(id)), whereArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * All three tables share one MIME subtype: odd codes get the dir type and even codes get the
     * item type.
     */
    @Override
    public String getType(Uri uri) {

        String result;

        switch (uriMatcher.match(uri)) {
            case 1:
            case 3:
            case 5:
                result = "vnd.android.cursor.dir/vnd.sec.android.app.callsetting.allcalls";
                break;
            case 2:
            case 4:
            case 6:
                result = "vnd.android.cursor.item/vnd.sec.android.app.callsetting.allcalls";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return result;
    }

    /**
     * Accepts only table URIs. A row URI throws, and a SQLException from insertOrThrow, such as a
     * missing reject_number in reject_num, reaches the caller. Returns, and notifies, the new
     * row's URI, built from the content URI constant plus the new rowId.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long rowId = 0;
        Uri result = null;

        getDatabase(uri);

        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                // getDatabase has already rejected unknown URIs, so this check only turns away the
                // row form.
                if (uriMatcher.match(uri) != 1)
                    throw new IllegalArgumentException("Unknown URI " + uri);

                rowId = autoreject_db.insertOrThrow(AutoRejectDB.TABLE_NAME, null, values);
                result = ContentUris.withAppendedId(ProviderConstants.AUTOREJECT_CONTENT_URI,
                        rowId);
                break;
            case 3:
            case 4:
                if (uriMatcher.match(uri) != 3)
                    throw new IllegalArgumentException("Unknown URI " + uri);

                rowId = prefix_db.insertOrThrow("prefix_num", null, values);
                result = ContentUris.withAppendedId(ProviderConstants.PREFIX_CONTENT_URI, rowId);
                break;
            case 5:
            case 6:
                if (uriMatcher.match(uri) != 5)
                    throw new IllegalArgumentException("Unknown URI " + uri);

                rowId = rejectmsg_db.insertOrThrow("reject_msg", null, values);
                result = ContentUris.withAppendedId(ProviderConstants.REJECTMSG_CONTENT_URI, rowId);
                break;

        }

        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public boolean onCreate() {

        // Codes are registered in table, then table/# order. NO_MATCH makes unregistered paths
        // return -1, which falls to the default branches.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.sec.android.app.callsetting.allcalls", "reject_num",
                1);
        uriMatcher.addURI("com.sec.android.app.callsetting.allcalls", "reject_num" + "/#",
                2);
        uriMatcher.addURI("com.sec.android.app.callsetting.allcalls", "prefix_num",
                3);
        uriMatcher.addURI("com.sec.android.app.callsetting.allcalls", "prefix_num" + "/#",
                4);
        uriMatcher.addURI("com.sec.android.app.callsetting.allcalls", "reject_msg",
                5);
        uriMatcher.addURI("com.sec.android.app.callsetting.allcalls", "reject_msg" + "/#",
                6);

        autoreject = new AutoRejectDB(getContext());
        prefixnum = new PrefixDialingDB(getContext());
        rejectmsg = new RejectMsgDB(getContext());
        // A locale change reaches mIntentReceiver, which defers the rewrite of reject messages to
        // mHandler.
        getContext().registerReceiver(mIntentReceiver,
                new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        return false;
    }

    /**
     * Row URIs add an _id restriction to the selection. The cursor is given the request URI as its
     * notification URI, so notifyChange calls from delete, insert, update or the handler can
     * refresh it. For reject_msg, each row's message is logged before the cursor is returned.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        Cursor cursor = null;
        long rowId = -1;

        getDatabase(uri);

        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                if (uriMatcher.match(uri) == 2) {
                    rowId = Long.parseLong(uri.getPathSegments().get(1));
                    selection = appendRowId(selection, rowId);
                }
                cursor = autoreject_db.query(AutoRejectDB.TABLE_NAME, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 3:
            case 4:
                if (uriMatcher.match(uri) == 4) {
                    rowId = Long.parseLong(uri.getPathSegments().get(1));
                    selection = appendRowId(selection, rowId);
                }
                cursor = prefix_db.query("prefix_num", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 5:
            case 6:
                if (uriMatcher.match(uri) == 6) {
                    rowId = Long.parseLong(uri.getPathSegments().get(1));
                    selection = appendRowId(selection, rowId);
                }
                cursor = rejectmsg_db.query("reject_msg", projection, selection,
                        selectionArgs, null, null, sortOrder);
                int idx = 0;
                if (cursor != null) {
                    // The projection may leave out or reorder the columns, so the log walk finds
                    // them by name, runs only when all three are there, and leaves the cursor
                    // before its first row for the caller.
                    int idColumn = cursor.getColumnIndex("_id");
                    int messageColumn = cursor.getColumnIndex("reject_message");
                    int editColumn = cursor.getColumnIndex("edit_checked");
                    if (idColumn >= 0 && messageColumn >= 0 && editColumn >= 0 && cursor.moveToFirst()) {
                        do {
                            long mId = cursor.getLong(idColumn);
                            int mEdited = cursor.getInt(editColumn);
                            String rejectmessage;
                            if (mEdited == 1) {
                                rejectmessage = cursor.getString(messageColumn);
                                Log.i("RejectMsg", "Edited");
                            } else {
                                int stringResId = cursor.getInt(editColumn);
                                rejectmessage = getContext().getString(stringResId);
                                Log.i("RejectMsg", "default");
                            }
                            Log.i("TEST", "RejectMsg idx" + idx + " Reject Message "
                                    + rejectmessage + "ID = " + mId);
                        } while (cursor.moveToNext());
                    }
                    // Rewinds to before the first row so the caller's first moveToNext lands on
                    // row 0.
                    cursor.moveToPosition(-1);
                }
                break;
        }

        if (cursor != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Example: appendRowId("reject_checked=1", 5) gives "_id=5 AND (reject_checked=1)", and a null
     * or empty selection gives "_id=5". The parentheses keep an OR in the caller's clause from
     * escaping the id restriction.
     */
    private String appendRowId(String selection, long rowId) {
        return "_id" + "=" + rowId
                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
    }

    /**
     * Follows the same pattern as delete: table URIs use the caller's where clause, and row URIs
     * AND it with the path id. Returns the count of changed rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        int count = 0;
        long rowId = 0;

        getDatabase(uri);

        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                if (uriMatcher.match(uri) == 1)
                    count = autoreject_db.update(AutoRejectDB.TABLE_NAME, values, where, whereArgs);
                else {
                    rowId = Long.parseLong(uri.getPathSegments().get(1));
                    count = autoreject_db.update(AutoRejectDB.TABLE_NAME, values, appendRowId(where,
                            rowId), whereArgs);
                }
                break;
            case 3:
            case 4:
                if (uriMatcher.match(uri) == 3)
                    count = prefix_db.update("prefix_num", values, where, whereArgs);
                else {
                    rowId = Long.parseLong(uri.getPathSegments().get(1));
                    count = prefix_db.update("prefix_num", values, appendRowId(where,
                            rowId), whereArgs);
                }
                break;
            case 5:
            case 6:
                if (uriMatcher.match(uri) == 5)
                    count = rejectmsg_db.update("reject_msg", values, where, whereArgs);
                else {
                    rowId = Long.parseLong(uri.getPathSegments().get(1));
                    count = rejectmsg_db.update("reject_msg", values, appendRowId(where,
                            rowId), whereArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Only posts an empty message. The database work runs in handleMessage on the handler's
     * thread, not inside onReceive.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            mHandler.sendMessage(mHandler.obtainMessage());
        }
    };
}
