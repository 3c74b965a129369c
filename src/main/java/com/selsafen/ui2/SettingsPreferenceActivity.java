package com.selsafen.ui2;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import app.dialer.ui.PreferenceSummaryListener;

import com.marsdialer.R;

/**
 * The preferences screen, and the state the tabs hand between screens.
 */
public class SettingsPreferenceActivity extends PreferenceActivity {
    /** A number handed to the dial pad by the call log or the contacts. */
    public static String defaultSummary;
    /** The current tab: "MainActivity", "Contacts", "ListCallLogs" or "settings". */
    public static String mainActivityName = "MainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Only SettingsFragment may be loaded by class name; any other fragment is refused.
        return SettingsFragment.class.getName().equals(fragmentName);
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // The cast expects "header_text" to be a ListPreference in R.xml.preferences.
            ListPreference headerText = (ListPreference) findPreference("header_text");
            // The summary starts as the current entry; the listener keeps it in step with later
            // changes.
            headerText.setSummary(headerText.getEntry());
            headerText.setOnPreferenceChangeListener(new PreferenceSummaryListener(this));
        }
    }
}
