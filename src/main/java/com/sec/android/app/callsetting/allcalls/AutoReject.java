/*
 * Mirrors one checkbox into the Settings.System integer autoreject_mode as 1 or 0. The checkbox is
 * loaded from the system value in onResume. While the activity is resumed, a SharedPreferences
 * listener writes each change back.
 */
package com.sec.android.app.callsetting.allcalls;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.sec.android.app.callsetting.R;

public class AutoReject extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private SharedPreferences mSharedPreferences;
    
    private CheckBoxPreference mAutoRejectChecked;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.autoreject);
        mSharedPreferences=getPreferenceScreen().getSharedPreferences();
        mAutoRejectChecked= (CheckBoxPreference) findPreference("autoreject_preference");

    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The listener is paired with the unregister in onPause, so writes happen only while
        // resumed.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        mAutoRejectChecked.setChecked(android.provider.Settings.System.getInt(getContentResolver(), "autoreject_mode", 0) > 0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        int nAutoReject = 0;
        System.out.println("========== onSharedPreferenceChanged : " + key);
        // Other keys on this screen are ignored.
        if(key.equals("autoreject_preference")){
            boolean mode = sharedPreferences.getBoolean(key, false);
            nAutoReject = mode ? 1 : 0;
            android.provider.Settings.System.putInt(AutoReject.this.getContentResolver(), "autoreject_mode", nAutoReject);
        }
    }
}
