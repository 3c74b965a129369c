/*
 * Dialog click listener that, for any button, finishes the owning MainActivity and then kills the
 * app's own process. Everything running in this process ends, not just the activity.
 */
package app.dialer.ui;

import android.content.DialogInterface;

import com.selsafen.ui2.MainActivity;

public class ExitOnClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ExitOnClickListener(MainActivity owner) {
        this.activity = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
