package com.sec.android.app.callsetting.voicecall;

import static com.sec.android.app.callsetting.Screens.CANCEL;
import static com.sec.android.app.callsetting.Screens.SAVE;
import static com.sec.android.app.callsetting.Screens.dialog;
import static com.sec.android.app.callsetting.Screens.idle;
import static com.sec.android.app.callsetting.Screens.putSetting;
import static com.sec.android.app.callsetting.Screens.shownDialog;
import static com.sec.android.app.callsetting.Screens.tapPreference;
import static com.sec.android.app.callsetting.Screens.toast;
import static com.sec.android.app.callsetting.Screens.typeAndPress;
import static com.sec.android.app.callsetting.Screens.unread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.AsyncResult;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.text.method.PasswordTransformationMethod;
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

@RunWith(RobolectricTestRunner.class)
public class CallBarringTest {
    private static final String[] KEYS = { "callbarring_baoc_pref", "callbarring_baoic_pref",
            "callbarring_baoicxh_pref", "callbarring_baic_pref", "callbarring_baicr_pref" };

    private final Phone network = PhoneFactory.getDefaultPhone();
    private int barred;

    @After
    public void restoreNetwork() {
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        network.setCallBarringOption(false, "AB", "0000", 1, unread());
        idle();
    }

    /** The classes the network bars for a facility. */
    private int barred(String facility) {
        network.getCallBarringOption(facility, Message.obtain(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                barred = ((int[]) ((AsyncResult) msg.obj).result)[0];
            }
        }));
        idle();
        return barred;
    }

    private CheckBoxPreference box(CallBarring screen, int index) {
        return (CheckBoxPreference) screen.findPreference(KEYS[index]);
    }

    @Test
    public void opensWithEachTypeFromTheNetworkAndAToggleWithThePasswordSetsIt() {
        network.setCallBarringOption(true, "AO", "0000", unread());
        network.setCallBarringOption(true, "IR", "0000", unread());
        CallBarring screen = Robolectric.setupActivity(CallBarring.class);
        idle();
        boolean[] shown = new boolean[5];
        for (int i = 0; i < 5; i++) {
            shown[i] = box(screen, i).isChecked();
        }
        assertEquals("[true, false, false, false, true]", java.util.Arrays.toString(shown));
        assertEquals(false, box(screen, 1).isEnabled());
        assertEquals(false, box(screen, 2).isEnabled());

        tapPreference(screen, KEYS[3]);
        EditText password = dialog().findViewById(R.id.DialogText);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        typeAndPress(R.id.DialogText, "0000", SAVE);
        assertEquals(1, barred("AI"));
        assertEquals("Activated", toast());
        assertEquals(false, box(screen, 4).isEnabled());

        tapPreference(screen, KEYS[0]);
        typeAndPress(R.id.DialogText, "0000", SAVE);
        assertEquals(0, barred("AO"));
        assertEquals("Deactivated", toast());
        assertEquals(true, box(screen, 1).isEnabled());
    }

    @Test
    public void shortCancelledAndWrongPasswordsPutTheBoxBack() {
        CallBarring screen = Robolectric.setupActivity(CallBarring.class);
        idle();
        tapPreference(screen, KEYS[1]);
        typeAndPress(R.id.DialogText, "12", SAVE);
        assertEquals("Invalid password", toast());
        assertEquals(false, box(screen, 1).isChecked());

        tapPreference(screen, KEYS[1]);
        typeAndPress(R.id.DialogText, "0000", CANCEL);
        assertEquals(false, box(screen, 1).isChecked());
        assertEquals(0, barred("OI"));

        tapPreference(screen, KEYS[1]);
        typeAndPress(R.id.DialogText, "1234", SAVE);
        assertEquals("Invalid password", shownDialog());
        assertEquals(false, box(screen, 1).isChecked());
        assertEquals(true, box(screen, 1).isEnabled());
        assertEquals(0, barred("OI"));
    }

    private void assertToggleFails(CallBarring screen, int index, String message) {
        tapPreference(screen, KEYS[index]);
        typeAndPress(R.id.DialogText, "0000", SAVE);
        assertEquals(message, shownDialog());
        assertEquals(false, box(screen, index).isChecked());
        assertEquals(false, box(screen, index).isEnabled());
    }

    @Test
    public void networkErrorsShowTheirDialogsAndDisableTheBox() {
        CallBarring screen = Robolectric.setupActivity(CallBarring.class);
        idle();
        PhoneFactory.setServiceState(ServiceState.STATE_OUT_OF_SERVICE);
        assertToggleFails(screen, 0, "Network or SIM card error");
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        putSetting(Settings.System.AIRPLANE_MODE_ON, 1);
        assertToggleFails(screen, 1, "Turn off airplane mode first");
        putSetting(Settings.System.AIRPLANE_MODE_ON, 0);
        PhoneFactory.failNextRequest(CommandException.Error.FDN_CHECK_FAILURE);
        assertToggleFails(screen, 3, "Call barring request rejected");
        assertEquals(0, barred("AI"));
    }

    @Test
    public void menuOpensThePasswordChange() {
        CallBarring screen = Robolectric.setupActivity(CallBarring.class);
        shadowOf(screen).clickMenuItem(android.view.Menu.FIRST);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallBarringStatus.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("callbarring_reason", 0));
    }
}
