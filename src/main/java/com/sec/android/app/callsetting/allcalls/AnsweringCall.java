/*
 * Mirrors three Settings.System integers on a preference screen: answeringmode_auto_time,
 * answeringmode_auto_mode and anykey_mode. onResume builds the six labels of the time list from
 * string resources, substituting the seconds count for "%d", and loads the current system values
 * into the widgets. While the activity is resumed, a SharedPreferences listener writes each widget
 * change back to Settings.System. The listener is registered in onResume and removed in onPause,
 * so changes are mirrored only while the activity is resumed.
 */
package com.sec.android.app.callsetting.allcalls;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.sec.android.app.callsetting.R;

public class AnsweringCall extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences mSharedPreferences;

    private ListPreference mAnsweringTimeList;
    private CheckBoxPreference mAutoModeChecked;
    private CheckBoxPreference mAnykeyModeChecked;
    /**
     * Placeholder that TextUtils.replace swaps for the seconds count in the time labels.
     */
    private static final String[] SRC_TAGS = {
        "%d"
    };

    /**
     * The index equals the number of seconds, and index 0 means off. Example: entry value "3"
     * selects the _3s label with "3" substituted.
     */
    private int[] mWaitingTime = { R.string.callsettings_text_off,
            R.string.callsettings_allcalls_answering_auto_1s,
            R.string.callsettings_allcalls_answering_auto_2s,
            R.string.callsettings_allcalls_answering_auto_3s,
            R.string.callsettings_allcalls_answering_auto_4s,
            R.string.callsettings_allcalls_answering_auto_5s };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.answeringcall_list);

        mSharedPreferences = getPreferenceScreen().getSharedPreferences();
        mAnsweringTimeList = (ListPreference) findPreference("auto_time_preference");
        mAutoModeChecked = (CheckBoxPreference) findPreference("auto_mode_preference");
        mAnykeyModeChecked = (CheckBoxPreference) findPreference("anykey_mode_preference");
    }

    @Override
    protected void onResume() {
        CharSequence approximateTimeSum = "";

        super.onResume();

        // The stored value is used directly as an index into mWaitingTime and values, so only 0 to
        // 5 map to a label.
        int nSetting = android.provider.Settings.System.getInt(
                getContentResolver(),"answeringmode_auto_time",0);
        CharSequence[] entries = new CharSequence[6];
        CharSequence[] values = {"0","1","2","3","4","5"};
        entries[0]= getText(mWaitingTime[0]);
        // Example: at i=2, "%d" in the _2s label becomes "2".
        for (int i = 1; i < 6; i++) {
            entries[i] = TextUtils.replace(getText(mWaitingTime[i]),
                SRC_TAGS, new String[] {
                    String.valueOf(i)
                });
        }
        // Index 0 is the off label and has no placeholder, so it is read with plain getString.
        if(nSetting >0) {
            approximateTimeSum = TextUtils.replace(getText(mWaitingTime[nSetting]),
                SRC_TAGS, new String[] {
                    String.valueOf(nSetting)
                });
        }
        else {
            approximateTimeSum = getString(mWaitingTime[nSetting]);
        }
        mAnsweringTimeList.setSummary(approximateTimeSum);
        mAnsweringTimeList.setEntries(entries);
        mAnsweringTimeList.setEntryValues(values);
        // The entry values run "0" to "5" in order, so the stored integer is also the position of
        // the matching entry.
        mAnsweringTimeList.setValueIndex(android.provider.Settings.System.getInt(
                getContentResolver(),"answeringmode_auto_time",0));
        // Registered only after the list value is set, so setting it here is not handed back to
        // onSharedPreferenceChanged.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        mAutoModeChecked.setChecked(android.provider.Settings.System.getInt(
                getContentResolver(), "answeringmode_auto_mode", 0) > 0);
        mAnykeyModeChecked.setChecked(android.provider.Settings.System.getInt(
                getContentResolver(), "anykey_mode", 0) > 0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Dispatches on the preference key. Checkbox keys store 1 or 0, and the time list stores its
     * entry value parsed as an int, then refreshes the summary the same way onResume does.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        int nAutoTime = 0;

        System.out.println("========== onSharedPreferenceChanged : "
                + key);

        if (key.equals("auto_mode_preference")) {
            boolean mode = sharedPreferences.getBoolean(key, false);
            nAutoTime = mode ? 1 : 0;
            android.provider.Settings.System.putInt(
                    AnsweringCall.this.getContentResolver(), "answeringmode_auto_mode",
                    nAutoTime);
        }
        if (key.equals("anykey_mode_preference")) {
            boolean mode = sharedPreferences.getBoolean(key, false);
            nAutoTime = mode ? 1 : 0;
            android.provider.Settings.System.putInt(
                    AnsweringCall.this.getContentResolver(), "anykey_mode",
                    nAutoTime);
        }

        if (key.equals("auto_time_preference")) {
            CharSequence approximateTimeSum = "";
            String nAutoTimeIndex = sharedPreferences.getString(key, null);
            // The string is one of the entry values set in onResume. Example: "4" parses to 4, is
            // stored, and picks the _4s label.
            nAutoTime = Integer.valueOf(nAutoTimeIndex);
            android.provider.Settings.System.putInt(
                    AnsweringCall.this.getContentResolver(), "answeringmode_auto_time",
                    nAutoTime);
            if(nAutoTime > 0) {
            approximateTimeSum = TextUtils.replace(getText(mWaitingTime[nAutoTime]),
                SRC_TAGS, new String[] {
                    String.valueOf(nAutoTime)
                });
            }
            else {
                approximateTimeSum = getString(mWaitingTime[nAutoTime]);
            }
            mAnsweringTimeList.setSummary(approximateTimeSum);
        }
    }
}
