/*
 * Opening a call-log row makes it the activity's current log, then switches to MainActivity and
 * closes the call-log screen, so only the dial pad remains open.
 */
package app.dialer.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.calllog.model.CallLogEntry;

import com.selsafen.ui2.ListCallLogs;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsPreferenceActivity;

public class CallLogItemClickListener implements AdapterView.OnItemClickListener {

    public final ListCallLogs activity;

    public CallLogItemClickListener(ListCallLogs activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.currentLog = (CallLogEntry) activity.lv.getItemAtPosition(position);

        String phoneNumber = activity.currentLog.phoneNumber;

        Intent intent = new Intent(activity, MainActivity.class);
        // These static fields hand the row's number to the next screen and mark the dial pad as
        // the active tab; NavigationActivity reads that name to highlight the tab and to decide
        // whether a tab click may navigate.
        SettingsPreferenceActivity.defaultSummary = phoneNumber;
        SettingsPreferenceActivity.mainActivityName = "MainActivity";
        activity.startActivity(intent);
        activity.finish();
    }
}
