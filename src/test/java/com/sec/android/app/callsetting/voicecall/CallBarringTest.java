/*
 * Tests the voice call barring screen, CallBarring, and holds public static helpers that
 * VideoCallBarringTest reuses with its own screen class, box key prefix and service class. Barring
 * wraps one screen built through its ActivityController, finds each of the five boxes by prefix
 * plus a TYPES entry plus "_pref", and toggles a box by tapping it and typing a password into the
 * dialog. barred reads a facility's service class mask from the network, so tests check what the
 * screen sent and not only what it shows. The static network and barred fields are shared by every
 * helper, and restoreNetwork clears class 1 and class 16 after each test.
 */
package com.sec.android.app.callsetting.voicecall;

import static com.sec.android.app.callsetting.Screens.CANCEL;
import static com.sec.android.app.callsetting.Screens.SAVE;
import static com.sec.android.app.callsetting.Screens.dialog;
import static com.sec.android.app.callsetting.Screens.idle;
import static com.sec.android.app.callsetting.Screens.press;
import static com.sec.android.app.callsetting.Screens.putSetting;
import static com.sec.android.app.callsetting.Screens.serviceReturnsAsTheReadingIsCancelled;
import static com.sec.android.app.callsetting.Screens.shownDialog;
import static com.sec.android.app.callsetting.Screens.tapPreference;
import static com.sec.android.app.callsetting.Screens.toast;
import static com.sec.android.app.callsetting.Screens.typeAndPress;
import static com.sec.android.app.callsetting.Screens.unread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.widget.EditText;

import com.android.internal.telephony.CommandException;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.sec.android.app.callsetting.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

/** Voice call barring; VideoCallBarringTest runs the same checks for video, service class 16. */
@RunWith(RobolectricTestRunner.class)
public class CallBarringTest {
    /**
     * Box order behind every index given to box and toggle. The tests pair index 0 with facility
     * "AO", 1 with "OI", 3 with "AI" and 4 with "IR".
     */
    private static final String[] TYPES = { "baoc", "baoic", "baoicxh", "baic", "baicr" };
    /**
     * Fetched once when the class loads. Every helper and restoreNetwork query and set this same
     * phone.
     */
    private static final Phone network = PhoneFactory.getDefaultPhone();
    /**
     * Written by the reply handler in barred and read only after idle has run that handler.
     */
    private static int barred;

    @After
    public void leaveTheNetworkAsFound() {
        restoreNetwork();
    }

    /** Puts the network back in service, with nothing barred. */
    public static void restoreNetwork() {
        // Service is set back first. Then "AB" is cleared with password 0000 for class 1 and class
        // 16 separately, covering the voice and video classes these tests set, and idle lets both
        // requests complete before the next test starts.
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        network.setCallBarringOption(false, "AB", "0000", 1, unread());
        network.setCallBarringOption(false, "AB", "0000", 16, unread());
        idle();
    }

    /** The service classes the network bars for a facility. */
    public static int barred(String facility) {
        // The reply comes to a handler on the main looper, so idle must run before barred is read.
        // The first entry of the int[] result is the mask; for example, voice and video barred
        // together read 1 | 16 = 17, and nothing barred reads 0.
        network.getCallBarringOption(facility, Message.obtain(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                barred = ((int[]) ((AsyncResult) msg.obj).result)[0];
            }
        }));
        idle();
        return barred;
    }

    /** A barring screen; its boxes are keyed prefix + type + "_pref". */
    public static class Barring {
        /**
         * Kept so close can drive the same instance through pause, stop and destroy.
         */
        final ActivityController<? extends PreferenceActivity> controller;
        final PreferenceActivity screen;
        final String prefix;

        public Barring(Class<? extends PreferenceActivity> screen, String prefix) {
            // setup takes the screen to resumed, and the idle that follows lets its first network
            // query answer, so the boxes show the network state when the constructor returns.
            this.controller = Robolectric.buildActivity(screen).setup();
            this.screen = controller.get();
            this.prefix = prefix;
            idle();
        }

        /** The user leaves the screen, whose listener then hears no more toggles. */
        public void close() {
            controller.pause().stop().destroy();
        }

        public CheckBoxPreference box(int type) {
            return (CheckBoxPreference) screen.findPreference(prefix + TYPES[type] + "_pref");
        }

        /**
         * Gives the checked states in TYPES order as a string; with "AO" and "IR" barred it reads
         * "[true, false, false, false, true]".
         */
        public String shown() {
            boolean[] checked = new boolean[TYPES.length];
            for (int i = 0; i < TYPES.length; i++) {
                checked[i] = box(i).isChecked();
            }
            return Arrays.toString(checked);
        }

        /**
         * The password goes into the dialog's R.id.DialogText field and button picks SAVE or
         * CANCEL, so one call covers both accepting and backing out.
         */
        public void toggle(int type, String password, int button) {
            tapPreference(screen, prefix + TYPES[type] + "_pref");
            typeAndPress(R.id.DialogText, password, button);
        }
    }

    public static void assertOpensWithTheNetworkAndSetsWithThePassword(Class<? extends PreferenceActivity> screen,
            String prefix, int serviceClass) {
        // Both barrings are on the network before the screen opens, so the first query alone
        // decides the boxes.
        network.setCallBarringOption(true, "AO", "0000", serviceClass, unread());
        network.setCallBarringOption(true, "IR", "0000", serviceClass, unread());
        Barring barring = new Barring(screen, prefix);
        // A HashSet counts each dialog once even if it is reported more than once; exactly one
        // distinct dialog appears while opening.
        assertEquals(1, new HashSet<Dialog>(ShadowDialog.getShownDialogs()).size());
        assertEquals("[true, false, false, false, true]", barring.shown());
        // With index 0 on, indexes 1 and 2 are disabled. Later, turning index 3 on disables index
        // 4, and turning index 0 off enables index 1 again.
        assertEquals(false, barring.box(1).isEnabled());
        assertEquals(false, barring.box(2).isEnabled());

        tapPreference(barring.screen, prefix + TYPES[3] + "_pref");
        EditText password = dialog().findViewById(R.id.DialogText);
        // The password dialog must mask what is typed.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        typeAndPress(R.id.DialogText, "0000", SAVE);
        // The mask equals serviceClass exactly, so the screen barred only its own class.
        assertEquals(serviceClass, barred("AI"));
        assertEquals("Activated", toast());
        assertEquals(false, barring.box(4).isEnabled());

        barring.toggle(0, "0000", SAVE);
        // Unbarring "AO" leaves its mask at 0, because the class set at the start was the only
        // one.
        assertEquals(0, barred("AO"));
        assertEquals("Deactivated", toast());
        assertEquals(true, barring.box(1).isEnabled());
    }

    /**
     * Each failed attempt must leave box 1 unchecked and "OI" unbarred. "12" is refused by toast,
     * CANCEL sends nothing, and the wrong "1234" is refused by dialog while the box stays enabled,
     * unlike the network errors in assertToggleFails.
     */
    public static void assertShortCancelledAndWrongPasswordsPutTheBoxBack(Class<? extends PreferenceActivity> screen,
            String prefix) {
        Barring barring = new Barring(screen, prefix);
        barring.toggle(1, "12", SAVE);
        assertEquals("Invalid password", toast());
        assertEquals(false, barring.box(1).isChecked());

        barring.toggle(1, "0000", CANCEL);
        assertEquals(false, barring.box(1).isChecked());
        assertEquals(0, barred("OI"));

        barring.toggle(1, "1234", SAVE);
        assertEquals("Invalid password", shownDialog());
        assertEquals(false, barring.box(1).isChecked());
        assertEquals(true, barring.box(1).isEnabled());
        assertEquals(0, barred("OI"));
    }

    /** A reply that moves a box while the screen is paused leaves the next toggle asking for the password. */
    public static void assertAReplyWhilePausedLeavesTheNextToggleAsking(Class<? extends PreferenceActivity> screen,
            String prefix, int serviceClass) {
        network.setCallBarringOption(true, "AO", "0000", serviceClass, unread());
        // The screen is paused before idle, so the opening query's reply arrives while it is
        // paused. After resuming, tapping index 3 must show dialog 1000, the prompt the password
        // is then typed into, and the barring must reach the network.
        ActivityController<? extends PreferenceActivity> paused = Robolectric.buildActivity(screen).create().start()
                .resume().pause();
        idle();
        paused.resume();
        tapPreference(paused.get(), prefix + TYPES[3] + "_pref");
        assertEquals(Integer.valueOf(1000), shadowOf(paused.get()).getLastShownDialogId());
        typeAndPress(R.id.DialogText, "0000", SAVE);
        assertEquals(serviceClass, barred("AI"));
    }

    /**
     * Uses the correct password, so the error can only come from the condition the caller set up.
     * The box must end unchecked and disabled.
     */
    private static void assertToggleFails(Barring barring, int type, String message) {
        barring.toggle(type, "0000", SAVE);
        assertEquals(message, shownDialog());
        assertEquals(false, barring.box(type).isChecked());
        assertEquals(false, barring.box(type).isEnabled());
    }

    public static void assertNetworkErrorsShowTheirDialogsAndDisableTheBox(
            Class<? extends PreferenceActivity> screen, String prefix) {
        Barring barring = new Barring(screen, prefix);
        // Three conditions, each undone after its check: out of service fails index 0, airplane
        // mode fails index 1, and one injected FDN failure rejects index 3 without barring "AI".
        PhoneFactory.setServiceState(ServiceState.STATE_OUT_OF_SERVICE);
        assertToggleFails(barring, 0, "Network or SIM card error");
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        putSetting(Settings.System.AIRPLANE_MODE_ON, 1);
        assertToggleFails(barring, 1, "Turn off airplane mode first");
        putSetting(Settings.System.AIRPLANE_MODE_ON, 0);
        PhoneFactory.failNextRequest(CommandException.Error.FDN_CHECK_FAILURE);
        assertToggleFails(barring, 3, "Call barring request rejected");
        assertEquals(0, barred("AI"));

        // The first screen is closed before the next opens, so only one screen reacts to later
        // toggles. Opening out of service shows the error at once, and after the button no dialog
        // 900 is held by the screen.
        barring.close();
        PhoneFactory.setServiceState(ServiceState.STATE_OUT_OF_SERVICE);
        barring = new Barring(screen, prefix);
        assertEquals("Network or SIM card error", shownDialog());
        press(SAVE);
        assertNull(shadowOf(barring.screen).getDialogById(900));
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        barring.close();

        // Airplane mode at opening shows its error. Toggles stay refused while the mode is on.
        // After it is turned off, the same screen can bar "AI" without reopening, and no dialog
        // 100 is left.
        putSetting(Settings.System.AIRPLANE_MODE_ON, 1);
        barring = new Barring(screen, prefix);
        assertEquals("Turn off airplane mode first", shownDialog());
        press(SAVE);
        assertToggleFails(barring, 1, "Turn off airplane mode first");
        assertEquals(0, barred("OI"));
        putSetting(Settings.System.AIRPLANE_MODE_ON, 0);
        barring.toggle(3, "0000", SAVE);
        assertEquals("Activated", toast());
        assertNull(shadowOf(barring.screen).getDialogById(100));
        // This helper takes no service class, so any non-zero mask counts as barred.
        assertTrue(barred("AI") != 0);
    }

    /** A query or toggle made while the radio is off goes out when service returns. */
    public static void assertWaitsForTheRadio(Class<? extends PreferenceActivity> screen, String prefix,
            int serviceClass) {
        // The opening query is made with the radio off. Once service returns and the looper
        // drains, the boxes must show "AO" barred, and no dialog 900 may be held.
        network.setCallBarringOption(true, "AO", "0000", serviceClass, unread());
        PhoneFactory.setServiceState(ServiceState.STATE_POWER_OFF);
        Barring barring = new Barring(screen, prefix);
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        idle();
        assertEquals("[true, false, false, false, false]", barring.shown());
        assertNull(shadowOf(barring.screen).getDialogById(900));

        // A toggle made with the radio off must go out when service returns and bar exactly
        // serviceClass.
        PhoneFactory.setServiceState(ServiceState.STATE_POWER_OFF);
        barring.toggle(3, "0000", SAVE);
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        idle();
        assertEquals(serviceClass, barred("AI"));
        assertEquals("Activated", toast());
        assertNull(shadowOf(barring.screen).getDialogById(100));
        // Closed so the next Barring is the only screen left listening.
        barring.close();

        PhoneFactory.setServiceState(ServiceState.STATE_POWER_OFF);
        barring = new Barring(screen, prefix);
        // Service returning and cancelling the reading together must end with the screen finishing
        // and no error dialog.
        serviceReturnsAsTheReadingIsCancelled();
        assertTrue(barring.screen.isFinishing());
        assertNull(shownDialog());
    }

    public static void assertMenuOpensThePasswordChange(Class<? extends Activity> screen,
            Class<? extends Activity> status) {
        Activity barring = Robolectric.setupActivity(screen);
        // The Menu.FIRST item must start the status screen with reason 6, the code
        // CallBarringStatusTest uses for the password change.
        shadowOf(barring).clickMenuItem(Menu.FIRST);
        Intent next = shadowOf(barring).getNextStartedActivity();
        assertEquals(status.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("callbarring_reason", 0));
    }

    @Test
    public void opensWithEachTypeFromTheNetworkAndAToggleWithThePasswordSetsIt() {
        // Voice uses service class 1.
        assertOpensWithTheNetworkAndSetsWithThePassword(CallBarring.class, "callbarring_", 1);
    }

    @Test
    public void shortCancelledAndWrongPasswordsPutTheBoxBack() {
        assertShortCancelledAndWrongPasswordsPutTheBoxBack(CallBarring.class, "callbarring_");
    }

    @Test
    public void networkErrorsShowTheirDialogsAndDisableTheBox() {
        assertNetworkErrorsShowTheirDialogsAndDisableTheBox(CallBarring.class, "callbarring_");
    }

    @Test
    public void aReplyWhilePausedLeavesTheNextToggleAskingForThePassword() {
        assertAReplyWhilePausedLeavesTheNextToggleAsking(CallBarring.class, "callbarring_", 1);
    }

    @Test
    public void waitsForTheRadioAndClosesWithoutAnErrorWhenCancelled() {
        assertWaitsForTheRadio(CallBarring.class, "callbarring_", 1);
    }

    @Test
    public void menuOpensThePasswordChange() {
        assertMenuOpensThePasswordChange(CallBarring.class, CallBarringStatus.class);
    }
}
