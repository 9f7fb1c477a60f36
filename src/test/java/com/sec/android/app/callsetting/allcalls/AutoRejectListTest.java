/*
 * Exercises the auto-reject number list. It covers adding numbers through the menu dialog, the
 * validation toasts, editing and deleting rows by tap or long press, and the check boxes. It also
 * covers the first "Unknown callers" row, delete mode with select all, leaving it by softkey or
 * back, and filling the number from the call log or contacts. Each test gets a freshly set-up
 * activity. shown reads the texts the adapter renders, and stored reads provider rows as
 * "number:flag", so each step is checked both on screen and in the data.
 */
package com.sec.android.app.callsetting.allcalls;

import static com.sec.android.app.callsetting.Screens.CANCEL;
import static com.sec.android.app.callsetting.Screens.SAVE;
import static com.sec.android.app.callsetting.Screens.back;
import static com.sec.android.app.callsetting.Screens.dialog;
import static com.sec.android.app.callsetting.Screens.setting;
import static com.sec.android.app.callsetting.Screens.toast;
import static com.sec.android.app.callsetting.Screens.typeAndPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.callsetting.R;
import com.sec.android.app.callsetting.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoRejectListTest {
    /**
     * The controller is kept so the search test can pause and resume the activity around a
     * returned result.
     */
    private ActivityController<AutoRejectList> controller;
    private AutoRejectList screen;
    private ListView list;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(AutoRejectList.class).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.autoreject_list);
    }

    private void add(String number) {
        // Menu item 1 opens the create dialog, and SAVE submits whatever was typed into its field.
        shadowOf(screen).clickMenuItem(1);
        typeAndPress(R.id.autoreject_dialog_text, number, SAVE);
    }

    private View row(int position) {
        // The adapter builds a new view for the position each call, with no view to recycle, so
        // the view reflects the current data.
        return list.getAdapter().getView(position, null, list);
    }

    private List<String> shown() {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(i);
            TextView text = row.findViewById(R.id.autoreject_item_text);
            // Rows without an autoreject_item_text child are read as a TextView themselves.
            texts.add((text != null ? text : (TextView) row).getText().toString());
        }
        return texts;
    }

    private List<String> stored() {
        return Screens.stored(ProviderConstants.AUTOREJECT_CONTENT_URI, "reject_number", "reject_checked");
    }

    @Test
    public void createdNumbersAreStoredCheckedAndListedAfterTheUnknownRow() {
        add("+821012345678");
        add("0101234");
        assertEquals(List.of("Unknown callers", "+821012345678", "0101234"), shown());
        assertEquals(List.of("+821012345678:1", "0101234:1"), stored());
    }

    @Test
    public void refusesDuplicateEmptyAndWrongNumbers() {
        add("0101234");
        add("0101234");
        assertEquals("0101234\nAlready in use", toast());
        add("");
        assertEquals("Enter a number", toast());
        add("010-1234");
        assertEquals("Wrong number: use digits and a leading +", toast());
        add("12+3");
        assertEquals("Wrong number: use digits and a leading +", toast());
        assertEquals(List.of("0101234:1"), stored());
    }

    @Test
    public void tapEditsInPlaceAndLongPressOffersEditAndDelete() {
        add("111");
        add("222");
        // Row 1 is the first number, because row 0 is the Unknown row. Tapping its text opens the
        // edit dialog filled with 111, and the edit keeps the row at position 1.
        row(1).findViewById(R.id.autoreject_text_layout).performClick();
        assertEquals("111", ((TextView) dialog().findViewById(R.id.autoreject_dialog_text)).getText().toString());
        typeAndPress(R.id.autoreject_dialog_text, "333", SAVE);
        assertEquals(List.of("Unknown callers", "333", "222"), shown());

        // A long press opens a list dialog titled with the number, where item 1 deletes and item 0
        // edits.
        row(2).findViewById(R.id.autoreject_text_layout).performLongClick();
        assertEquals("222", shadowOf(dialog()).getTitle().toString());
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(List.of("Unknown callers", "333"), shown());
        assertEquals(List.of("333:1"), stored());

        row(1).findViewById(R.id.autoreject_text_layout).performLongClick();
        shadowOf(dialog()).clickOnItem(0);
        // Cancelling the edit dialog leaves the stored number as it was.
        typeAndPress(R.id.autoreject_dialog_text, "444", CANCEL);
        assertEquals(List.of("333:1"), stored());
    }

    @Test
    public void boxesFlipTheNumberInTheProviderAndTheUnknownRowFlipsUnknownMode() {
        add("111");
        // The check box area flips the stored flag for that number, here from 1 to 0.
        row(1).findViewById(R.id.autoreject_checkbox_layer).performClick();
        assertEquals(List.of("111:0"), stored());
        // Tapping the Unknown row toggles the unknown_mode setting, first to 1 and then back to 0.
        list.performItemClick(row(0), 0, 0);
        assertEquals(1, setting("unknown_mode"));
        list.performItemClick(row(0), 0, 0);
        assertEquals(0, setting("unknown_mode"));
    }

    @Test
    public void deleteModeDeletesTheCheckedNumbersOrLeavesWithout() {
        add("111");
        add("222");
        add("333");
        // Menu item 2 enters delete mode. There the Unknown row is gone, so positions 0 to 2 are
        // 111, 222 and 333, and the left softkey stays disabled until a row is checked.
        shadowOf(screen).clickMenuItem(2);
        assertEquals(List.of("111", "222", "333"), shown());
        View leftSoftkey = screen.findViewById(R.id.softkeyleft);
        assertEquals(false, leftSoftkey.isEnabled());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        // The rows checked at positions 0 and 2 are deleted, leaving 222, and the normal list with
        // its Unknown row comes back.
        leftSoftkey.performClick();
        assertEquals(List.of("222:1"), stored());
        assertEquals(List.of("Unknown callers", "222"), shown());

        shadowOf(screen).clickMenuItem(2);
        // Select all followed by the second softkey child leaves delete mode without deleting
        // anything.
        screen.findViewById(R.id.autoreject_selectall).performClick();
        ((ViewGroup) screen.findViewById(R.id.softkeyview)).getChildAt(1).performClick();
        assertEquals(List.of("Unknown callers", "222"), shown());

        shadowOf(screen).clickMenuItem(2);
        screen.findViewById(R.id.autoreject_selectall).performClick();
        // Back also leaves delete mode with all rows checked, and nothing is deleted.
        back(screen);
        assertEquals(List.of("Unknown callers", "222"), shown());
        assertEquals(List.of("222:1"), stored());
    }

    /** The contacts a picker hands back: one phone number row. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query, whatever its URI, gets one row built against the caller's projection, so
         * that projection must name exactly two columns. The second value is a formatted number,
         * which the screen must reduce to "+82105550100".
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] { "Kim", "+82 (10) 555-0100" });
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void searchTakesANumberFromTheCallLogOrContacts() {
        shadowOf(screen).clickMenuItem(1);
        AlertDialog create = dialog();
        TextView field = create.findViewById(R.id.autoreject_dialog_text);
        // The search button opens a chooser. Item 0 starts the call log, whose result carries the
        // number in the NUMBER extra, and that number fills the field.
        create.findViewById(R.id.autoreject_dialog_search_button).performClick();
        shadowOf(dialog()).clickOnItem(0);
        Intent callLog = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(callLog, Activity.RESULT_OK, new Intent().putExtra("NUMBER", "0317770000"));
        assertEquals("0317770000", field.getText().toString());

        // The provider is registered under the com.android.contacts authority, so the screen's
        // lookup of the returned data URI reaches Contacts.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        create.findViewById(R.id.autoreject_dialog_search_button).performClick();
        shadowOf(dialog()).clickOnItem(1);
        Intent contacts = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Item 1 asks for a contact with ACTION_GET_CONTENT. The data URI it returns is then
        // queried for the number.
        assertEquals(Intent.ACTION_GET_CONTENT, contacts.getAction());
        shadowOf(screen).receiveResult(contacts, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("+82105550100", field.getText().toString());

        create.getButton(SAVE).performClick();
        Screens.idle();
        row(1).findViewById(R.id.autoreject_text_layout).performClick();
        AlertDialog edit = dialog();
        edit.findViewById(R.id.autoreject_dialog_search_button).performClick();
        shadowOf(dialog()).clickOnItem(0);
        callLog = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The result arrives while the activity is paused. After resume the edit dialog must still
        // be showing and hold the number, and saving it replaces +82105550100, leaving 0317770000
        // as the only stored row.
        controller.pause();
        shadowOf(screen).receiveResult(callLog, Activity.RESULT_OK, new Intent().putExtra("NUMBER", "0317770000"));
        controller.resume();
        assertTrue(edit.isShowing());
        edit.getButton(SAVE).performClick();
        Screens.idle();
        assertEquals(List.of("0317770000:1"), stored());
    }
}
