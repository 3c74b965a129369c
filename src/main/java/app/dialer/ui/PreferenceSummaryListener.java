/*
 * Sets a list preference's summary to the display entry that matches the newly chosen value, and
 * always accepts the change.
 */
package app.dialer.ui;

import android.preference.ListPreference;
import android.preference.Preference;

import com.selsafen.ui2.SettingsPreferenceActivity;

public class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {

	public PreferenceSummaryListener(SettingsPreferenceActivity.SettingsFragment fragment) {  }

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Falls back to the first entry when no value matches; for example, values [a,b,c] and new
        // value b set the summary to entries[1].
        int index = 0;

        // The cast throws if this listener is attached to a preference that is not a
        // ListPreference.
        ListPreference listPreference = (ListPreference) preference;
        for (int i=0; i < listPreference.getEntryValues().length; i++) {
			if (listPreference.getEntryValues()[i].equals(newValue.toString())) {
			    index = i;
				break;
            }
		}

		preference.setSummary(listPreference.getEntries()[index]);
		return true;
	}

}
