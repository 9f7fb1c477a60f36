/*
 * Drives the VideoCall settings screen and its PresetImage screen under Robolectric. open builds
 * either screen and, when fromCall is set, adds the "senderIsVideoCall" extra that marks a screen
 * opened from an ongoing video call. endCall sends the call-end broadcast and drains the main
 * looper. The tests cover several things: the two check boxes store system settings that a
 * reopened screen reads back, the entries start the preset image and barring screens, a non-empty
 * default image file exists, and MTP running disables the preset entry. A call-opened screen hides
 * forwarding and barring, and only call-opened screens close when the call ends.
 */
package com.sec.android.app.callsetting.videocall;

import static com.sec.android.app.callsetting.Screens.idle;
import static com.sec.android.app.callsetting.Screens.putSetting;
import static com.sec.android.app.callsetting.Screens.setting;
import static com.sec.android.app.callsetting.Screens.tapPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * Action the call-opened screens must react to; broadcasting it stands for the end of the
     * video call.
     */
    private static final String CALL_END = "com.android.phone.COMPLETE_AUDIO_RESET_AFTER_CALL_END";

    /**
     * The extra is only added for fromCall, so the false case checks how each screen behaves when
     * the extra is absent, not set to false. setup() runs the activity through create, start and
     * resume.
     */
    private static <T extends Activity> T open(Class<T> screen, boolean fromCall) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (fromCall) {
            intent.putExtra("senderIsVideoCall", true);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * idle follows the broadcast so its delivery has run before callers check isFinishing.
     */
    private static void endCall() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CALL_END));
        idle();
    }

    @Test
    public void boxesSetTheVideoSettingsAndEntriesOpenPresetImageAndBarring() {
        VideoCall screen = open(VideoCall.class, false);
        // One tap turns each box on from its default, which the settings reading 1 then shows.
        tapPreference(screen, "showme_preference");
        tapPreference(screen, "failoption_preference");
        assertEquals(1, setting("own_video_receivedcall"));
        assertEquals(1, setting("usecall_fail_option"));
        // A second instance showing both boxes checked proves the state comes from the stored
        // settings and not from the first screen's widgets.
        VideoCall reopened = open(VideoCall.class, false);
        assertTrue(((CheckBoxPreference) reopened.findPreference("showme_preference")).isChecked());
        assertTrue(((CheckBoxPreference) reopened.findPreference("failoption_preference")).isChecked());

        tapPreference(screen, "preset_image");
        // The extra is read with a default of true, so the assertion only passes if the entry puts
        // the extra in the intent explicitly set to false.
        Intent preset = shadowOf(screen).getNextStartedActivity();
        assertEquals(PresetImage.class.getName(), preset.getComponent().getClassName());
        assertFalse(preset.getBooleanExtra("senderIsVideoCall", true));
        tapPreference(screen, "video_barring");
        assertEquals(VideoCallBarring.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Opening VideoCall must have left a non-empty "preset_defaultimage.png" in the app's
        // files directory.
        assertTrue(new File(screen.getFilesDir(), "preset_defaultimage.png").length() > 0);
        // PresetImage's content root holds an ImageView as its first child, and the bitmap it
        // shows must be 176 pixels wide.
        ViewGroup content = open(PresetImage.class, false).findViewById(android.R.id.content);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable();
        assertEquals(176, shown.getBitmap().getWidth());
    }

    @Test
    public void presetImageIsOffWhileMtpRuns() {
        // With the "mtp_running_status" setting at 1 when the screen opens, the preset image entry
        // must be disabled.
        putSetting("mtp_running_status", 1);
        assertFalse(open(VideoCall.class, false).findPreference("preset_image").isEnabled());
    }

    @Test
    public void fromACallItHidesForwardingAndBarringAndClosesWhenTheCallEnds() {
        // Opened without the extra, so the end of the call must leave this instance running.
        VideoCall settings = open(VideoCall.class, false);
        VideoCall duringCall = open(VideoCall.class, true);
        // From a call the forwarding and barring entries are removed from the screen, not just
        // disabled, so findPreference returns null.
        assertNull(duringCall.findPreference("video_forwarding"));
        assertNull(duringCall.findPreference("video_barring"));
        tapPreference(duringCall, "preset_image");
        // Here the default is false, so the preset entry of a call-opened screen must pass the
        // extra on as true.
        assertTrue(shadowOf(duringCall).getNextStartedActivity().getBooleanExtra("senderIsVideoCall", false));
        PresetImage preset = open(PresetImage.class, true);
        PresetImage presetOutsideCall = open(PresetImage.class, false);

        // Of the four screens, only the two opened with the extra may finish.
        endCall();
        assertTrue(duringCall.isFinishing());
        assertTrue(preset.isFinishing());
        assertFalse(settings.isFinishing());
        assertFalse(presetOutsideCall.isFinishing());
    }
}
