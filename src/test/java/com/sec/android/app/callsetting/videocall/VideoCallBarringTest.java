/*
 * Runs the call barring screen checks against VideoCallBarring by giving the shared
 * CallBarringTest helpers the box key prefix "vcallbarring_" and service class 16. Its own test
 * checks that video barring stays apart from voice. A voice barring already on the network checks
 * none of the video boxes. Toggling a video box adds or removes only the 16 bit of that facility's
 * service class mask and leaves the voice bit as it was.
 */
package com.sec.android.app.callsetting.videocall;

import static com.sec.android.app.callsetting.Screens.SAVE;
import static com.sec.android.app.callsetting.Screens.toast;
import static com.sec.android.app.callsetting.Screens.unread;
import static com.sec.android.app.callsetting.voicecall.CallBarringTest.barred;
import static org.junit.Assert.assertEquals;

import com.android.internal.telephony.PhoneFactory;
import com.sec.android.app.callsetting.voicecall.CallBarringTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCallBarringTest {
    /**
     * Clears voice and video barring after each test, so the mask that barred reads starts at 0 in
     * the next one.
     */
    @After
    public void leaveTheNetworkAsFound() {
        CallBarringTest.restoreNetwork();
    }

    @Test
    public void opensWithEachTypeFromTheNetworkAndAToggleWithThePasswordSetsIt() {
        // The 16 tells the helper which mask value to expect after a toggle on this screen.
        CallBarringTest.assertOpensWithTheNetworkAndSetsWithThePassword(VideoCallBarring.class, "vcallbarring_", 16);
    }

    @Test
    public void setsTheTypeForVideoOnlyAndLeavesVoiceAsItWas() {
        // Bars "OI" with no service class argument. barred reads 1 at the end, which shows this
        // lands on voice only.
        PhoneFactory.getDefaultPhone().setCallBarringOption(true, "OI", "0000", unread());
        CallBarringTest.Barring barring = new CallBarringTest.Barring(VideoCallBarring.class, "vcallbarring_");
        // All five boxes stay unchecked, so the screen's opening query counts only the video
        // class.
        assertEquals("[false, false, false, false, false]", barring.shown());
        // Index 1 is "baoic" in TYPES, which these tests pair with facility "OI". Turning it on
        // gives the mask 1 | 16 = 17: the voice bit is kept and the video bit is added.
        barring.toggle(1, "0000", SAVE);
        assertEquals(1 | 16, barred("OI"));
        // The second toggle unchecks the box again. The mask drops back to 1, so only the video
        // bit was removed.
        barring.toggle(1, "0000", SAVE);
        assertEquals("Deactivated", toast());
        assertEquals(1, barred("OI"));
    }

    @Test
    public void shortCancelledAndWrongPasswordsPutTheBoxBack() {
        CallBarringTest.assertShortCancelledAndWrongPasswordsPutTheBoxBack(VideoCallBarring.class, "vcallbarring_");
    }

    @Test
    public void networkErrorsShowTheirDialogsAndDisableTheBox() {
        CallBarringTest.assertNetworkErrorsShowTheirDialogsAndDisableTheBox(VideoCallBarring.class, "vcallbarring_");
    }

    @Test
    public void aReplyWhilePausedLeavesTheNextToggleAskingForThePassword() {
        // Class 16 is the mask barred("AI") must show once the toggle made after resuming goes
        // through.
        CallBarringTest.assertAReplyWhilePausedLeavesTheNextToggleAsking(VideoCallBarring.class, "vcallbarring_", 16);
    }

    @Test
    public void waitsForTheRadioAndClosesWithoutAnErrorWhenCancelled() {
        CallBarringTest.assertWaitsForTheRadio(VideoCallBarring.class, "vcallbarring_", 16);
    }

    @Test
    public void menuOpensThePasswordChange() {
        CallBarringTest.assertMenuOpensThePasswordChange(VideoCallBarring.class, VideoCallBarringStatus.class);
    }
}
