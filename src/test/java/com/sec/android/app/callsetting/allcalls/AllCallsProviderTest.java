/*
 * Checks the provider behind the three allcalls tables through the app's ContentResolver. It
 * covers insert, read, update and delete of auto-reject numbers, prefixes and reject messages, and
 * the five default messages seeded from string resources. It also covers the MIME types of table
 * and row URIs, the refusal of unknown URIs and of inserts into a row URI, and the rewriting of
 * the defaults on a locale change. readOne and messagesUpTo read rows back, and defaults builds
 * the expected list from the same resources, so it follows the test's locale.
 */
package com.sec.android.app.callsetting.allcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sec.android.app.callsetting.R;
import com.sec.android.app.callsetting.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllCallsProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns column 1 of the first row. With every column asked for, the tests expect that column
     * to be each table's text column, and null means the row no longer exists.
     */
    private String readOne(Uri row) {
        try (Cursor c = resolver.query(row, null, null, null, null)) {
            return c.moveToFirst() ? c.getString(1) : null;
        }
    }

    /**
     * Insert yields a row URI, and update and delete aimed at it must each report exactly one row.
     * The final null read proves the delete took effect. values is changed in place to hold
     * "changed".
     */
    private void insertReadUpdateDelete(Uri table, String column, ContentValues values) {
        Uri row = resolver.insert(table, values);
        assertEquals(values.getAsString(column), readOne(row));
        values.put(column, "changed");
        assertEquals(1, resolver.update(row, values, null, null));
        assertEquals("changed", readOne(row));
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(null, readOne(row));
    }

    @Test
    public void storesAndServesEachTableByUri() {
        ContentValues number = new ContentValues();
        number.put("reject_number", "0101234");
        number.put("reject_checked", 1);
        insertReadUpdateDelete(ProviderConstants.AUTOREJECT_CONTENT_URI, "reject_number", number);

        ContentValues prefix = new ContentValues();
        prefix.put("prefix_number", "00700");
        prefix.put("prefix_checked", 0);
        insertReadUpdateDelete(ProviderConstants.PREFIX_CONTENT_URI, "prefix_number", prefix);

        ContentValues message = new ContentValues();
        message.put("reject_message", "Later");
        message.put("edit_checked", 1);
        insertReadUpdateDelete(ProviderConstants.REJECTMSG_CONTENT_URI, "reject_message", message);
    }

    @Test
    public void listsTheFiveDefaultMessages() {
        // Integer.MAX_VALUE puts no upper bound on _id, so on a fresh database the table must hold
        // exactly the five defaults in _id order.
        assertEquals(defaults(), messagesUpTo(Integer.MAX_VALUE));

        List<String> messages = new ArrayList<String>();
        // A one-column projection must give the same list, so the provider serves just the columns
        // asked for.
        try (Cursor c = resolver.query(ProviderConstants.REJECTMSG_CONTENT_URI, new String[] { "reject_message" },
                null, null, "_id")) {
            while (c.moveToNext()) {
                messages.add(c.getString(0));
            }
        }
        assertEquals(defaults(), messages);
        // With the columns reordered, reject_message sits at index 1, which checks that the cursor
        // follows the requested projection order.
        try (Cursor c = resolver.query(ProviderConstants.REJECTMSG_CONTENT_URI,
                new String[] { "edit_checked", "reject_message", "_id" }, null, null, "_id")) {
            assertTrue(c.moveToNext());
            assertEquals(defaults().get(0), c.getString(1));
        }
    }

    private List<String> messagesUpTo(int id) {
        List<String> messages = new ArrayList<String>();
        try (Cursor c = resolver.query(ProviderConstants.REJECTMSG_CONTENT_URI,
                new String[] { "_id", "reject_message", "edit_checked" }, "_id <= ?", new String[] { String.valueOf(id) }, "_id")) {
            for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) {
                messages.add(c.getString(1));
            }
        }
        return messages;
    }

    private List<String> defaults() {
        List<String> defaults = new ArrayList<String>();
        // The order list1 to list5 is the _id order the seeded default rows are expected to have.
        for (int id : new int[] { R.string.callsettings_rejectmessage_list1, R.string.callsettings_rejectmessage_list2,
                R.string.callsettings_rejectmessage_list3, R.string.callsettings_rejectmessage_list4,
                R.string.callsettings_rejectmessage_list5 }) {
            defaults.add(RuntimeEnvironment.getApplication().getString(id));
        }
        return defaults;
    }

    @Test
    public void typesDirAndItemAndRefusesUnknownUris() {
        // A table URI must give a dir type, and a table URI with a numeric id appended must give
        // an item type.
        assertTrue(resolver.getType(ProviderConstants.PREFIX_CONTENT_URI).startsWith("vnd.android.cursor.dir/"));
        assertTrue(resolver.getType(Uri.withAppendedPath(ProviderConstants.AUTOREJECT_CONTENT_URI, "3"))
                .startsWith("vnd.android.cursor.item/"));
        // The authority is the provider's, but the path matches no table, so the query must throw
        // IllegalArgumentException.
        Uri unknown = Uri.parse("content://com.sec.android.app.callsetting.allcalls/other");
        boolean refused;
        try {
            resolver.query(unknown, null, null, null, null);
            refused = false;
        } catch (IllegalArgumentException e) {
            refused = true;
        }
        assertTrue(refused);
        try {
            // Insert accepts only table URIs, so a URI that already names row 1 is refused the
            // same way.
            resolver.insert(Uri.withAppendedPath(ProviderConstants.PREFIX_CONTENT_URI, "1"), new ContentValues());
            refused = false;
        } catch (IllegalArgumentException e) {
            refused = true;
        }
        assertTrue(refused);
    }

    @Test
    public void aLocaleChangeRewritesTheDefaultMessagesFromStrings() {
        ContentValues stale = new ContentValues();
        stale.put("reject_message", "stale");
        // With no selection, this update overwrites every message row, defaults included, with
        // "stale".
        resolver.update(ProviderConstants.REJECTMSG_CONTENT_URI, stale, null, null);
        ContentValues own = new ContentValues();
        own.put("reject_message", "My own");
        own.put("edit_checked", 1);
        // The user's own row is added after the defaults, so the check that reads _id up to 5
        // excludes it and readOne checks it alone.
        Uri mine = resolver.insert(ProviderConstants.REJECTMSG_CONTENT_URI, own);

        // The locale broadcast must bring all five defaults back from strings, undoing "stale",
        // while leaving the user's row untouched. idle lets the receiver run first.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Screens.idle();
        assertEquals(defaults(), messagesUpTo(5));
        assertEquals("My own", readOne(mine));
    }
}
