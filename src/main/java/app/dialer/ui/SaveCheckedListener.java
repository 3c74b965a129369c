/*
 * Stores the checkbox state as the auto-login flag in the default shared preferences on every
 * change.
 */
package app.dialer.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import app.connection.ConnectionKeys;

import com.selsafen.ui2.StartActivity;

public class SaveCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final StartActivity activity;

    public SaveCheckedListener(StartActivity activity) {

        this.activity = activity;

    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Uses the activity as the context to reach the app-wide default preferences file.
        SharedPreferences.Editor userPrefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();

        // Both branches store the same value as isChecked.
        if(isChecked){

          userPrefs.putBoolean(ConnectionKeys.prefAutoLogin, true);

        }
        else {

          userPrefs.putBoolean(ConnectionKeys.prefAutoLogin, false);

        }

        // commit writes synchronously and reports success; apply then queues an asynchronous write
        // of the same edits.
        userPrefs.commit();

        userPrefs.apply();

    }

}
