/*
 * Shows the video call settings screen and keeps two of its checkboxes in step with system
 * settings. onCreate loads the preference layout, looks up the preferences, registers a receiver
 * for the call-end broadcast and copies a default preset image into the files directory once. Each
 * onResume reads the system values into the checkboxes, enables or disables the preset entry from
 * an MTP status flag, starts listening for checkbox changes and applies the launching intent.
 * onPause stops the listening. The mSenderIsVideoCall flag is set from the intent in onResume; the
 * receiver and the preset click handler both read it.
 */
package com.sec.android.app.callsetting.videocall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;

import com.sec.android.app.callsetting.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCall extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener { 
	private SharedPreferences mSharedPreferences;
	private CheckBoxPreference mShowme;
	private CheckBoxPreference mFailoption;
	private PreferenceScreen mPreset;
	private PreferenceScreen mVForwarding;
	private PreferenceScreen mVBarring;
	/**
	 * Stays false until onResume reads the intent extra, so a call-end broadcast that arrives
	 * before the first resume never closes the screen.
	 */
	private boolean mSenderIsVideoCall = false;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.videocall_list);

		mSharedPreferences = getPreferenceScreen().getSharedPreferences();

		mShowme = (CheckBoxPreference) findPreference("showme_preference");
		mFailoption = (CheckBoxPreference) findPreference("failoption_preference");
		mPreset = (PreferenceScreen) findPreference("preset_image");
		mVForwarding = (PreferenceScreen) findPreference("video_forwarding");
		mVBarring = (PreferenceScreen) findPreference("video_barring");
		// Registered once, as onDestroy unregisters it once; it hears a call end in the background too.
		registerReceiver(mIntentReceiver, new IntentFilter(
				"com.android.phone.COMPLETE_AUDIO_RESET_AFTER_CALL_END"));

		// Copy the default preset image into the app's files directory if it is not there yet
		try {
			InputStream is = getResources().openRawResource(
					R.drawable.call_settings_default_image); 
			try {
                File mdefaultFile = new File(
                        "data/data/com.sec.android.app.callsetting/files/preset_defaultimage.png");

                // The image is copied only when the file is missing, so the copy made on the first
                // run is kept on later launches.
                if (!mdefaultFile.exists()) {
                    OutputStream os = openFileOutput("preset_defaultimage.png",
                            Context.MODE_WORLD_READABLE);
                    try {
                        // The buffer is sized from the bytes the raw resource stream reports as
                        // available, so the whole image is handled in one read and one write.
                        byte[] data = new byte[is.available()];
                        is.read(data);
                        os.write(data); 
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {   
                        e.printStackTrace();
                    }
                    os.close();
                }
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The input stream is closed whether or not a copy was needed.
			is.close();
		} catch (IOException e) {  
			e.printStackTrace();
		}
	}
	
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.i("VideoCallSettings", "Video Call Ended ");
			

			// Only a screen opened from a video call closes when the call ends; otherwise the
			// broadcast is just logged.
			if (mSenderIsVideoCall) {
				Log.i("VideoCallSettings", "Sender is Video Call");
				Log.i("VideoCallSettings", "Video Call Ended and Settings also need to destroy ");

				VideoCall.this.finish();
			}

			else {
				Log.i("VideoCallSettings", "Sender is not Video Call");
			}
			
		}
	};

	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mIntentReceiver);

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		boolean result = true;

		// An identity check works here because mPreset holds the same object that findPreference
		// returned in onCreate.
		if (mPreset == preference) {
			Log.i("VideoCallSettings", "Preset Image Clicked");
			Intent i = new Intent(this, PresetImage.class);
			// Passes the current video-call flag on unchanged.
			i.putExtra("senderIsVideoCall", mSenderIsVideoCall);
			startActivity(i);
		} else
			result = super.onPreferenceTreeClick(preferenceScreen, preference);

		return result;
	}

	@Override
	protected void onResume() {
		int mtp_check = 0;
		super.onResume();

		Log.i("VideoCallSettings", "OnResume get Called "); 

		// When the setting is missing this defaults to 0, so the preset entry stays enabled; only
		// the value 1 disables it.
		mtp_check = android.provider.Settings.System.getInt(
				getContentResolver(), "mtp_running_status", 0);

		if (1 == mtp_check) { 
			mPreset.setEnabled(false); 
		} 
		else {  
			mPreset.setEnabled(true); 
		}

		// Any value above zero checks the box; onSharedPreferenceChanged stores 1 for checked and
		// 0 for unchecked.
		mFailoption.setChecked(Settings.System.getInt(getContentResolver(),
				"usecall_fail_option", 0) > 0); 
		mShowme.setChecked(Settings.System.getInt(getContentResolver(),
				"own_video_receivedcall", 0) > 0);
		
		// The listener is registered after the boxes are set, so loading the values here does not
		// write them straight back to system settings.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// Uses getIntent, which onNewIntent replaces, so the extras of a new launch take effect on
		// the resume that follows.
		processDuringCallIntent(this.getIntent());

	}
	
	void processDuringCallIntent(Intent myIntent) {

		Log.i("VideoCallSettings", "Processing During video Call intent");

		PreferenceScreen prefSet = getPreferenceScreen();
		mSenderIsVideoCall = myIntent.getBooleanExtra("senderIsVideoCall",
				false);

		if (mSenderIsVideoCall) {
			Log.i("VideoCallSettings", "Sender is Video Call");
			try {
				// Both entries are removed only when both were found in the layout.
				if (mVForwarding != null && mVBarring != null) {
					Log.i("VideoCallSettings", "Call Forwarding and Call Baring is desabled");
					prefSet.removePreference(mVForwarding);
					prefSet.removePreference(mVBarring);
				} else {

					Log.i("VideoCallSettings", "Call Forwarding and Call Baring is not disabled, becoz it is null");
				}
			} catch (Exception e) {
				Log.e("VideoCallSettings", "Error While Removing the preferences");
			}
		}

		else {
			Log.i("VideoCallSettings", "Sender is not Video Call");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("VideoCallSettings", "onNew Intent Recevied");
		// Without this, onResume would keep reading the extras of the intent that first started
		// the activity.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("VideoCallSettings", "on pause got called");
		// Pairs with the registration in onResume, so changes are heard only while the screen is
		// in the foreground.
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop(); 
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) { 
		System.out.println("========== onSharedPreferenceChanged : " + key);

		if (key.equals("showme_preference")) {
			// Maps the checkbox state to the 1 or 0 that the system setting stores.
			int mshowme = (sharedPreferences.getBoolean(key, false) ? 1 : 0);
			Settings.System.putInt(getContentResolver(),
					"own_video_receivedcall", mshowme);
		} 
		if (key.equals("failoption_preference")) {
			int mfailoption = (sharedPreferences.getBoolean(key, false) ? 1 : 0);
			Settings.System.putInt(getContentResolver(), "usecall_fail_option",
					mfailoption);
		}

	}
}
