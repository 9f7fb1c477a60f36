/*
 * Exercises the reject-message list. It covers the five default messages, new messages added at
 * the top, validation toasts, the cap of ten, editing in place, and delete mode with select all,
 * its leave softkey and back. stored opens a second instance of the screen and reads its list, so
 * it reflects what was saved rather than the first screen's adapter.
 */
package com.sec.android.app.callsetting.allcalls;

import static com.sec.android.app.callsetting.Screens.SAVE;
import static com.sec.android.app.callsetting.Screens.back;
import static com.sec.android.app.callsetting.Screens.toast;
import static com.sec.android.app.callsetting.Screens.typeAndPress;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sec.android.app.callsetting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RejectCallWithMsgTest {
    /**
     * These must match the English default strings in order, as a fresh screen lists them.
     */
    private static final List<String> DEFAULTS = List.of("Please send me a message.", "I'm in class.", "I'm driving.",
            "I'm in a meeting.", "I'm busy. I'll call you back.");

    private RejectCallWithMsg screen;
    private ListView list;

    @Before
    public void open() {
        screen = Robolectric.setupActivity(RejectCallWithMsg.class);
        list = screen.findViewById(R.id.rejectcallwithmsg_list);
    }

    private void add(String message) {
        screen.findViewById(R.id.rejectcallwithmsg_create).performClick();
        typeAndPress(R.id.DialogText, message, SAVE);
    }

    /** The messages listed, and after reopening the screen, as they are stored. */
    private List<String> shown(ListView in) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < in.getAdapter().getCount(); i++) {
            texts.add((String) in.getAdapter().getItem(i));
        }
        return texts;
    }

    private List<String> stored() {
        RejectCallWithMsg reopened = Robolectric.setupActivity(RejectCallWithMsg.class);
        return shown(reopened.findViewById(R.id.rejectcallwithmsg_list));
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void listsTheDefaultsAndAddsNewMessagesOnTop() {
        assertEquals(DEFAULTS, shown(list));
        add("On my way");
        // A new message goes to position 0, both on screen and in storage.
        assertEquals("On my way", shown(list).get(0));
        assertEquals("On my way", stored().get(0));
    }

    @Test
    public void refusesDuplicateAndEmptyMessagesAndStopsAtTen() {
        // The duplicate check covers the defaults too. Neither the duplicate nor the empty entry
        // is saved.
        add("I'm driving.");
        assertEquals("I'm driving.\nAlready in use", toast());
        add("");
        assertEquals("Enter a message", toast());
        assertEquals(DEFAULTS, stored());

        // Five defaults plus four added messages make nine, and the create control stays shown.
        // The tenth message hides it.
        for (String message : new String[] { "a", "b", "c", "d" }) {
            add(message);
        }
        assertEquals(View.VISIBLE, visibility(R.id.rejectcallwithmsg_create_layout));
        add("e");
        assertEquals(View.GONE, visibility(R.id.rejectcallwithmsg_create_layout));
    }

    @Test
    public void editingKeepsTheMessageInItsPlace() {
        // Outside delete mode, tapping a row opens its edit dialog, and the edited text stays at
        // index 2.
        list.performItemClick(null, 2, 2);
        typeAndPress(R.id.DialogText, "Driving, call later", SAVE);
        assertEquals("Driving, call later", shown(list).get(2));
        assertEquals("Driving, call later", stored().get(2));
    }

    @Test
    public void deleteModeDeletesTheCheckedMessagesAndShowsTheEmptyViewWhenNoneIsLeft() {
        // In delete mode, checking row 0 and pressing the left softkey removes the first default
        // only.
        shadowOf(screen).clickMenuItem(2);
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.softkeyleft).performClick();
        assertEquals(DEFAULTS.subList(1, 5), stored());

        shadowOf(screen).clickMenuItem(2);
        // Select all followed by the second softkey child leaves without deleting, and back does
        // the same, so the four messages remain.
        screen.findViewById(R.id.rejectcallwithmsg_selectall).performClick();
        ((ViewGroup) screen.findViewById(R.id.softkeyview)).getChildAt(1).performClick();
        shadowOf(screen).clickMenuItem(2);
        screen.findViewById(R.id.rejectcallwithmsg_selectall).performClick();
        back(screen);
        assertEquals(DEFAULTS.subList(1, 5), stored());

        // The empty view stays hidden while rows remain and appears once select all and delete
        // remove them all.
        assertEquals(View.GONE, visibility(R.id.rejectcallwithmsg_empty));
        shadowOf(screen).clickMenuItem(2);
        screen.findViewById(R.id.rejectcallwithmsg_selectall).performClick();
        screen.findViewById(R.id.softkeyleft).performClick();
        assertEquals(List.of(), stored());
        assertEquals(View.VISIBLE, visibility(R.id.rejectcallwithmsg_empty));
    }
}
