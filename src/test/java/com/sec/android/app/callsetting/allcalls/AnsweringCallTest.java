/*
 * Drives the answering-call preference screen and checks what each control writes to
 * Settings.System. Tapping the two boxes stores 1 for auto mode and for any-key mode. Picking an
 * entry in the delay list stores it and shows it as the summary.
 */
package com.sec.android.app.callsetting.allcalls;

import static com.sec.android.app.callsetting.Screens.dialog;
import static com.sec.android.app.callsetting.Screens.idle;
import static com.sec.android.app.callsetting.Screens.setting;
import static com.sec.android.app.callsetting.Screens.tapPreference;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnsweringCallTest {
    @Test
    public void boxesAndDelaySetTheAutoAnswerSettings() {
        AnsweringCall screen = Robolectric.setupActivity(AnsweringCall.class);
        tapPreference(screen, "auto_mode_preference");
        tapPreference(screen, "anykey_mode_preference");
        assertEquals(1, setting("answeringmode_auto_mode"));
        assertEquals(1, setting("anykey_mode"));

        ListPreference delay = (ListPreference) screen.findPreference("auto_time_preference");
        // Before any choice the summary shows the first entry, Off.
        assertEquals("Off", delay.getSummary().toString());
        tapPreference(screen, "auto_time_preference");
        assertEquals("[Off, About 1 second, About 2 seconds, About 3 seconds, About 4 seconds, About 5 seconds]",
                Arrays.toString(delay.getEntries()));
        // Index 3 of the entries listed above is "About 3 seconds". Choosing it must store 3 and
        // update the summary.
        shadowOf(dialog()).clickOnItem(3);
        idle();
        assertEquals(3, setting("answeringmode_auto_time"));
        assertEquals("About 3 seconds", delay.getSummary().toString());
    }
}
