/*
 * Checks the auto-reject preference screen. Tapping its box writes 1 to autoreject_mode in
 * Settings.System, a newly set-up instance shows the box checked, and tapping again writes 0.
 */
package com.sec.android.app.callsetting.allcalls;

import static com.sec.android.app.callsetting.Screens.setting;
import static com.sec.android.app.callsetting.Screens.tapPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoRejectTest {
    @Test
    public void theBoxTurnsAutoRejectOnAndOffAndIsShownOnReopening() {
        AutoReject screen = Robolectric.setupActivity(AutoReject.class);
        tapPreference(screen, "autoreject_preference");
        assertEquals(1, setting("autoreject_mode"));

        // This is a separate new activity, not a recreated one, so its checked state can only come
        // from the stored setting.
        AutoReject reopened = Robolectric.setupActivity(AutoReject.class);
        assertTrue(((CheckBoxPreference) reopened.findPreference("autoreject_preference")).isChecked());
        tapPreference(reopened, "autoreject_preference");
        assertEquals(0, setting("autoreject_mode"));
    }
}
