/*
 * Tests the VoiceCall settings screen. The call waiting box reads its state from the network and a
 * tap sets it there, and the auto redial box writes a system setting. SIM, airplane mode, service
 * and FDN errors each show a dialog and disable the box. A reading started with the radio off
 * waits for service, and cancelling it closes the screen. A reply that arrives while paused must
 * still leave the box right. After each test the network is put back in service with call waiting
 * off.
 */
package com.sec.android.app.callsetting.voicecall;

import static com.sec.android.app.callsetting.Screens.idle;
import static com.sec.android.app.callsetting.Screens.press;
import static com.sec.android.app.callsetting.Screens.putSetting;
import static com.sec.android.app.callsetting.Screens.serviceReturnsAsTheReadingIsCancelled;
import static com.sec.android.app.callsetting.Screens.setting;
import static com.sec.android.app.callsetting.Screens.shownDialog;
import static com.sec.android.app.callsetting.Screens.tapPreference;
import static com.sec.android.app.callsetting.Screens.toast;
import static com.sec.android.app.callsetting.Screens.unread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.CommandException;
import com.android.internal.telephony.PhoneFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
    /**
     * Runs after every test; idle lets the call waiting reset complete before the next test.
     */
    @After
    public void restoreNetwork() {
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        PhoneFactory.getDefaultPhone().setCallWaiting(false, unread());
        idle();
    }

    /**
     * setupActivity takes the screen to resumed, so its first call waiting reading has started but
     * may not have been answered yet.
     */
    private VoiceCall open() {
        return Robolectric.setupActivity(VoiceCall.class);
    }

    private CheckBoxPreference waiting(VoiceCall screen) {
        return (CheckBoxPreference) screen.findPreference("waitingcall_preference");
    }

    @Test
    public void callWaitingFollowsTheNetworkAndIsSetOnIt() {
        PhoneFactory.getDefaultPhone().setCallWaiting(true, unread());
        // Built without idle so the "Reading settings…" dialog can be seen before the reply. The
        // idle then delivers it, checking the box and showing the toast.
        VoiceCall screen = Robolectric.buildActivity(VoiceCall.class).create().start().resume().get();
        assertEquals("Reading settings…", shownDialog());
        idle();
        assertTrue(waiting(screen).isChecked());
        assertEquals("Call waiting activated", toast());

        tapPreference(screen, "waitingcall_preference");
        // The tap shows dialog 100 and turns call waiting off.
        assertEquals(Integer.valueOf(100), shadowOf(screen).getLastShownDialogId());
        assertFalse(waiting(screen).isChecked());
        assertEquals("Call waiting deactivated", toast());
        // A new screen reads the network again and finds call waiting off, so the tap reached the
        // network and not just the box.
        VoiceCall reopened = open();
        assertFalse(waiting(reopened).isChecked());

        // One tap turns auto redial on, stored as 1 in "autoredial_mode".
        tapPreference(screen, "autoredial_preference");
        assertEquals(1, setting("autoredial_mode"));
    }

    /**
     * The error must show when the screen opens, and the box stays disabled after the dialog's
     * positive button.
     */
    private void assertErrorDisablesTheBox(String message) {
        VoiceCall screen = open();
        assertEquals(message, shownDialog());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(waiting(screen).isEnabled());
    }

    @Test
    public void errorsShowTheirDialogAndDisableTheBox() {
        // Four conditions in turn, each undone before the next: missing SIM, airplane mode, no
        // service, and an FDN failure on the next request. The FDN case has its own message here,
        // not the one the barring screen shows.
        TelephonyManager telephony = TelephonyManager.getDefault();
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertErrorDisablesTheBox("Network or SIM card error");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);

        putSetting(Settings.System.AIRPLANE_MODE_ON, 1);
        assertErrorDisablesTheBox("Turn off airplane mode first");
        putSetting(Settings.System.AIRPLANE_MODE_ON, 0);

        PhoneFactory.setServiceState(ServiceState.STATE_OUT_OF_SERVICE);
        assertErrorDisablesTheBox("Network or SIM card error");
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);

        PhoneFactory.failNextRequest(CommandException.Error.FDN_CHECK_FAILURE);
        assertErrorDisablesTheBox("Fixed dialling numbers are on");
    }

    @Test
    public void withTheRadioOffItWaitsAndCancellingTheReadingClosesTheScreen() {
        PhoneFactory.getDefaultPhone().setCallWaiting(true, unread());
        // With the radio off at opening, the reading dialog stays up. Once service returns and the
        // looper drains, the box shows the network's state and no dialog 900 is held.
        PhoneFactory.setServiceState(ServiceState.STATE_POWER_OFF);
        VoiceCall screen = open();
        assertEquals("Reading settings…", shownDialog());
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        idle();
        assertTrue(waiting(screen).isChecked());
        assertNull(shadowOf(screen).getDialogById(900));

        // Service returning and cancelling the reading together must end with the screen finishing
        // and no dialog shown.
        PhoneFactory.setServiceState(ServiceState.STATE_POWER_OFF);
        screen = open();
        serviceReturnsAsTheReadingIsCancelled();
        assertTrue(screen.isFinishing());
        assertNull(shownDialog());
    }

    @Test
    public void aReplyWhilePausedLeavesTheNextToggleSettingTheNetwork() {
        PhoneFactory.getDefaultPhone().setCallWaiting(true, unread());
        // The opening reply arrives while the screen is paused and must still check the box. So
        // after resuming, a single tap turns call waiting off on the network, which the reopened
        // screen confirms.
        ActivityController<VoiceCall> paused = Robolectric.buildActivity(VoiceCall.class).create().start().resume()
                .pause();
        idle();
        paused.resume();
        tapPreference(paused.get(), "waitingcall_preference");
        assertEquals("Call waiting deactivated", toast());
        assertFalse(waiting(open()).isChecked());
    }
}
