/*
 * Tests the voice call barring status screen, CallBarringStatus, and holds public static helpers
 * that VideoCallBarringStatusTest runs against its own screen class. open starts a screen with a
 * "callbarring_reason" code and drains the main looper so the screen's first network reply has
 * arrived. confirm fills the three password fields and clicks the panel's last child. Reason 6
 * shows the password change panel, and the other reasons shown here report a barring by toast.
 * Each test that changes the password sets it back to "0000", since the other checks and
 * restoreNetwork type that password.
 */
package com.sec.android.app.callsetting.voicecall;

import static com.sec.android.app.callsetting.Screens.idle;
import static com.sec.android.app.callsetting.Screens.press;
import static com.sec.android.app.callsetting.Screens.serviceReturnsAsTheReadingIsCancelled;
import static com.sec.android.app.callsetting.Screens.shownDialog;
import static com.sec.android.app.callsetting.Screens.toast;
import static com.sec.android.app.callsetting.Screens.unread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.internal.telephony.PhoneFactory;
import com.sec.android.app.callsetting.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallBarringStatusTest {
    /**
     * Runs after every test so barring or service state set here does not reach the next one.
     */
    @After
    public void leaveTheNetworkAsFound() {
        CallBarringTest.restoreNetwork();
    }

    /**
     * Returns only after idle, so a query made on opening has been answered and its toast or
     * dialog can be read straight away.
     */
    public static <T extends Activity> T open(Class<T> screen, int reason) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("callbarring_reason", reason);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Types the three passwords and taps the confirm control. */
    public static void confirm(Activity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.oldPasswordValue)).setText(old);
        ((EditText) screen.findViewById(R.id.newPasswordValue)).setText(fresh);
        ((EditText) screen.findViewById(R.id.confirmPasswordValue)).setText(again);
        // The confirm control is taken to be the panel's last child, so reordering the panel's
        // children would make this click another view.
        ViewGroup panel = screen.findViewById(R.id.changePasswordPanel);
        panel.getChildAt(panel.getChildCount() - 1).performClick();
        idle();
    }

    @Test
    public void showsEachTypeAndChangesThePassword() {
        // Bars "AI" before opening. Reason 3 must report Activated and reason 1 Deactivated for
        // the same network state.
        PhoneFactory.getDefaultPhone().setCallBarringOption(true, "AI", "0000", unread());
        open(CallBarringStatus.class, 3);
        assertEquals("Activated", toast());
        open(CallBarringStatus.class, 1);
        assertEquals("Deactivated", toast());

        Activity screen = open(CallBarringStatus.class, 6);
        // With reason 6 the password panel is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.changePasswordPanel).getVisibility());
        confirm(screen, "0000", "4321", "4321");
        assertEquals("Password changed", toast());
        // A successful change clears the old password field and leaves the screen open at first.
        assertEquals("", ((EditText) screen.findViewById(R.id.oldPasswordValue)).getText().toString());
        assertFalse(screen.isFinishing());
        // Advancing the paused main looper by one second runs the screen's delayed close, so it
        // finishes about a second after the change, not at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());

        // A new screen is needed because the previous one finished. Changing 4321 back to 0000
        // restores the password for later tests.
        Activity back = open(CallBarringStatus.class, 6);
        confirm(back, "4321", "0000", "0000");
        assertEquals("Password changed", toast());
    }

    /**
     * All the checks run in order on one screen, and each refusal by toast leaves it open for the
     * next. Only the last attempt, refused by dialog, closes it.
     */
    public static void assertPasswordChecks(Class<? extends Activity> status) {
        Activity screen = open(status, 6);
        EditText fresh = screen.findViewById(R.id.newPasswordValue);
        // Six digits typed come back as four, so the new password field keeps at most four
        // characters.
        fresh.setText("123456");
        assertEquals("1234", fresh.getText().toString());
        // The checks go field by field: an old password of two digits, a new one of two digits, an
        // empty confirm, and then a confirm that differs by one digit. Each gives its own toast.
        confirm(screen, "12", "4321", "4321");
        assertEquals("Check the old password", toast());
        confirm(screen, "0000", "43", "4321");
        assertEquals("Check the new password", toast());
        confirm(screen, "0000", "4321", "");
        assertEquals("Check the confirm password", toast());
        confirm(screen, "0000", "4321", "4322");
        assertEquals("New and confirm passwords do not match", toast());
        // 9999 passes every length and match check but differs from the network's 0000, so it is
        // refused with a dialog, not a toast, and the dialog's positive button closes the screen.
        confirm(screen, "9999", "4321", "4321");
        assertEquals("Invalid password", shownDialog());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    /**
     * Covers two error sources with the same dialog. Out of service at opening fails a reason 0
     * query. A missing SIM fails even the reason 6 password screen. Each condition is reset right
     * after its check.
     */
    public static void assertErrorsCloseTheScreen(Class<? extends Activity> status) {
        PhoneFactory.setServiceState(ServiceState.STATE_OUT_OF_SERVICE);
        Activity screen = open(status, 0);
        assertEquals("Network or SIM card error", shownDialog());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);

        shadowOf(TelephonyManager.getDefault()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        open(status, 6);
        assertEquals("Network or SIM card error", shownDialog());
        shadowOf(TelephonyManager.getDefault()).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** A query or password change made while the radio is off goes out when service returns. */
    public static void assertWaitsForTheRadio(Class<? extends Activity> status) {
        // The query made with the radio off must not fail. Once service returns and the looper
        // drains, it answers with a toast and no error dialog.
        PhoneFactory.setServiceState(ServiceState.STATE_POWER_OFF);
        open(status, 0);
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        idle();
        assertEquals("Deactivated", toast());
        assertNull(shownDialog());

        Activity screen = open(status, 6);
        // The radio goes off after the screen opens and before confirm, so the change is held
        // until service returns and only then reports success.
        PhoneFactory.setServiceState(ServiceState.STATE_POWER_OFF);
        confirm(screen, "0000", "4321", "4321");
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        idle();
        assertEquals("Password changed", toast());
        // Puts the password back to 0000 for later checks.
        confirm(open(status, 6), "4321", "0000", "0000");

        // Opens a query with the radio off and lets the service return and the reading be
        // cancelled together. The screen must end up finishing with no error dialog shown.
        PhoneFactory.setServiceState(ServiceState.STATE_POWER_OFF);
        screen = open(status, 0);
        serviceReturnsAsTheReadingIsCancelled();
        assertTrue(screen.isFinishing());
        assertNull(shownDialog());
    }

    @Test
    public void refusesShortOrUnmatchedAndWrongPasswords() {
        assertPasswordChecks(CallBarringStatus.class);
    }

    @Test
    public void errorsShowADialogWhoseButtonClosesTheScreen() {
        assertErrorsCloseTheScreen(CallBarringStatus.class);
    }

    @Test
    public void waitsForTheRadioAndClosesWithoutAnErrorWhenCancelled() {
        assertWaitsForTheRadio(CallBarringStatus.class);
    }
}
