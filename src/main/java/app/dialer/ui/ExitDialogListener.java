/*
 * Positive-button handler of the exit dialog: it finishes the activity and then kills the app's
 * own process, which ends everything running in it.
 */
package app.dialer.ui;

import android.content.DialogInterface;

public class ExitDialogListener implements DialogInterface.OnClickListener {

    public final NavigationActivity activity;

    public ExitDialogListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
