/*
 * Exercises the prefix list screen. It covers adding through the create button and dialog,
 * validation toasts, the radio that marks one prefix as selected, editing and deleting by tap or
 * long press, the cap of five prefixes, and delete mode. stored reads provider rows as
 * "prefix:flag" in provider order, and view visibility shows the empty view, the create control
 * and the softkeys.
 */
package com.sec.android.app.callsetting.allcalls;

import static com.sec.android.app.callsetting.Screens.SAVE;
import static com.sec.android.app.callsetting.Screens.back;
import static com.sec.android.app.callsetting.Screens.dialog;
import static com.sec.android.app.callsetting.Screens.toast;
import static com.sec.android.app.callsetting.Screens.typeAndPress;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefixDialingListTest {
    private PrefixDialingList screen;
    private ListView list;

    @Before
    public void open() {
        screen = Robolectric.setupActivity(PrefixDialingList.class);
        list = screen.findViewById(R.id.prefixdialing_list);
    }

    private void add(String prefix) {
        screen.findViewById(R.id.prefixdialing_create).performClick();
        typeAndPress(R.id.DialogText, prefix, SAVE);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private List<String> stored() {
        return Screens.stored(ProviderConstants.PREFIX_CONTENT_URI, "prefix_number", "prefix_checked");
    }

    @Test
    public void addsPrefixesUnselectedAndTheRadioSelectsOne() {
        // With no rows the empty view is visible. The first add hides it, and new prefixes are
        // stored unselected with flag 0.
        assertEquals(View.VISIBLE, visibility(R.id.prefixdialing_empty));
        add("00700");
        add("*23#");
        assertEquals(View.GONE, visibility(R.id.prefixdialing_empty));
        assertEquals(List.of("00700:0", "*23#:0"), stored());

        // Picking the radio for row 1 after row 0 leaves only *23# at 1, so selecting one prefix
        // clears the previous one.
        row(0).findViewById(R.id.prefixnum_radio_layout).performClick();
        row(1).findViewById(R.id.prefixnum_radio_layout).performClick();
        assertEquals(List.of("00700:0", "*23#:1"), stored());
    }

    @Test
    public void refusesDuplicateEmptyAndUndialablePrefixesAndStopsAtFive() {
        add("001");
        add("001");
        assertEquals("001\nAlready in use", toast());
        add("");
        assertEquals("Enter a prefix", toast());
        // A space is not dialable, while * and # were accepted above. None of the refused inputs
        // are stored.
        add("00 7");
        assertEquals("Wrong prefix: use dialable characters only", toast());
        assertEquals(List.of("001:0"), stored());

        for (String prefix : new String[] { "002", "003", "004" }) {
            add(prefix);
        }
        // With four prefixes the create control is still shown. The fifth hides it, so the list
        // takes at most five.
        assertEquals(View.VISIBLE, visibility(R.id.prefixdialing_create_layout));
        add("005");
        assertEquals(View.GONE, visibility(R.id.prefixdialing_create_layout));
    }

    @Test
    public void tapEditsAndLongPressOffersEditAndDelete() {
        add("001");
        add("002");
        // Tapping the text opens the edit dialog filled with that prefix, and the saved edit keeps
        // its position.
        row(1).findViewById(R.id.prefixnum_text_layout).performClick();
        assertEquals("002", ((TextView) dialog().findViewById(R.id.DialogText)).getText().toString());
        typeAndPress(R.id.DialogText, "009", SAVE);
        assertEquals(List.of("001:0", "009:0"), stored());

        row(0).findViewById(R.id.prefixnum_text_layout).performLongClick();
        assertEquals("001", shadowOf(dialog()).getTitle().toString());
        // In the long-press dialog, item 0 edits and item 1 deletes.
        shadowOf(dialog()).clickOnItem(0);
        typeAndPress(R.id.DialogText, "008", SAVE);
        row(1).findViewById(R.id.prefixnum_text_layout).performLongClick();
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(List.of("008:0"), stored());
        row(0).findViewById(R.id.prefixnum_text_layout).performLongClick();
        shadowOf(dialog()).clickOnItem(1);
        // Deleting the last prefix brings back the empty view.
        assertEquals(View.VISIBLE, visibility(R.id.prefixdialing_empty));
    }

    @Test
    public void deleteModeDeletesTheCheckedPrefixesOrLeavesWithout() {
        add("001");
        add("002");
        // Delete mode hides the create control and has no extra first row, so position 1 is 002.
        shadowOf(screen).clickMenuItem(2);
        assertEquals(View.GONE, visibility(R.id.prefixdialing_create_layout));
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.softkeyleft).performClick();
        assertEquals(List.of("001:0"), stored());
        assertEquals(View.VISIBLE, visibility(R.id.prefixdialing_create_layout));

        shadowOf(screen).clickMenuItem(2);
        // Select all followed by the second softkey child leaves delete mode without deleting.
        // Back does the same, hides the softkeys and keeps 001.
        screen.findViewById(R.id.prefixdialing_selectall).performClick();
        ((ViewGroup) screen.findViewById(R.id.softkeyview)).getChildAt(1).performClick();
        shadowOf(screen).clickMenuItem(2);
        screen.findViewById(R.id.prefixdialing_selectall).performClick();
        back(screen);
        assertEquals(List.of("001:0"), stored());
        assertEquals(View.GONE, visibility(R.id.softkeyview));

        shadowOf(screen).clickMenuItem(2);
        screen.findViewById(R.id.prefixdialing_selectall).performClick();
        // Select all followed by the left softkey deletes every prefix and shows the empty view.
        screen.findViewById(R.id.softkeyleft).performClick();
        assertEquals(List.of(), stored());
        assertEquals(View.VISIBLE, visibility(R.id.prefixdialing_empty));
    }
}
