package com.sec.android.app.callsetting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.android.internal.telephony.CommandException;
import com.android.internal.telephony.PhoneFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What a user does and sees on the screens, for the tests. */
public final class Screens {
    private Screens() {
    }

    /** Lets the main looper run what is due, such as the network's answers. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference with this key in the screen's list. */
    public static void tapPreference(PreferenceActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == activity.findPreference(key)) {
                activity.getListView().performItemClick(null, i, i);
            }
        }
        idle();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the field of the dialog on top and presses one of its buttons. */
    public static void typeAndPress(int fieldId, String text, int button) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        press(button);
    }

    public static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The message of the dialog shown last, or null when it is gone. */
    public static String shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** A message for a request to the stand-in network whose answer nobody reads. */
    public static Message unread() {
        return new Handler(Looper.getMainLooper()).obtainMessage();
    }

    /** Service comes back just as the user cancels the reading dialog, and the query sent then fails. */
    public static void serviceReturnsAsTheReadingIsCancelled() {
        PhoneFactory.failNextRequest(CommandException.Error.GENERIC_FAILURE);
        PhoneFactory.setServiceState(ServiceState.STATE_IN_SERVICE);
        ShadowDialog.getLatestDialog().cancel();
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Each stored row as "number:flag", in the provider's order. */
    public static List<String> stored(Uri table, String number, String flag) {
        List<String> rows = new ArrayList<String>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table,
                new String[] { number, flag }, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + ":" + c.getInt(1));
            }
        }
        return rows;
    }

    public static int setting(String name) {
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), name, -1);
    }

    public static void putSetting(String name, int value) {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), name, value);
    }

    public static final int SAVE = DialogInterface.BUTTON_POSITIVE;
    public static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
