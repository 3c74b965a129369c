/*
 * Dismisses SettingActivity's progress dialog when run. TimeoutTask posts it only when the dialog
 * is non-null.
 */
package app.dialer.ui;

import com.selsafen.ui2.SettingActivity;

public class TimeoutDismissTask implements Runnable {

    public TimeoutDismissTask(TimeoutTask owner) {
    }

    @Override
    public void run() {
        SettingActivity.instance.progressDialog.dismiss();
    }
}
