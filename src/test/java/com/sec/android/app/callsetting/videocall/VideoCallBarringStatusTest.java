/*
 * Runs the call barring status checks against the video screen, VideoCallBarringStatus, mostly by
 * passing it to the static helpers in CallBarringStatusTest. Each case opens the screen with a
 * reason code in the intent and reads back the toast or dialog it shows. After every test,
 * restoreNetwork from CallBarringTest puts the network back in service with nothing barred.
 */
package com.sec.android.app.callsetting.videocall;

import static com.sec.android.app.callsetting.Screens.toast;
import static com.sec.android.app.callsetting.Screens.unread;
import static com.sec.android.app.callsetting.voicecall.CallBarringStatusTest.confirm;
import static com.sec.android.app.callsetting.voicecall.CallBarringStatusTest.open;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.internal.telephony.PhoneFactory;
import com.sec.android.app.callsetting.voicecall.CallBarringStatusTest;
import com.sec.android.app.callsetting.voicecall.CallBarringTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCallBarringStatusTest {
    /**
     * Runs after every test so a barring set here for service class 16 is cleared before the next
     * test.
     */
    @After
    public void leaveTheNetworkAsFound() {
        CallBarringTest.restoreNetwork();
    }

    @Test
    public void showsEachTypeForVideoAndChangesThePassword() {
        // Bars "AI" for service class 16 with password "0000" before any screen opens. Reason 3
        // must then report Activated and reason 4 Deactivated.
        PhoneFactory.getDefaultPhone().setCallBarringOption(true, "AI", "0000", 16, unread());
        open(VideoCallBarringStatus.class, 3);
        assertEquals("Activated", toast());
        open(VideoCallBarringStatus.class, 4);
        assertEquals("Deactivated", toast());

        // Reason 6 opens the password change. The password goes from 0000 to 4321 and straight
        // back, because the other checks and restoreNetwork all type 0000.
        Activity screen = open(VideoCallBarringStatus.class, 6);
        confirm(screen, "0000", "4321", "4321");
        assertEquals("Password changed", toast());
        // A fresh screen is opened because the one that accepted a change finishes shortly
        // afterwards, as CallBarringStatusTest checks.
        confirm(open(VideoCallBarringStatus.class, 6), "4321", "0000", "0000");
        assertEquals("Password changed", toast());
    }

    /**
     * This case and the two below reuse the voice assertions unchanged and differ only in the
     * screen class they pass.
     */
    @Test
    public void refusesShortOrUnmatchedAndWrongPasswords() {
        CallBarringStatusTest.assertPasswordChecks(VideoCallBarringStatus.class);
    }

    @Test
    public void waitsForTheRadioAndClosesWithoutAnErrorWhenCancelled() {
        CallBarringStatusTest.assertWaitsForTheRadio(VideoCallBarringStatus.class);
    }

    @Test
    public void errorsShowADialogWhoseButtonClosesTheScreen() {
        CallBarringStatusTest.assertErrorsCloseTheScreen(VideoCallBarringStatus.class);
    }
}
