/*
 * Dismisses SettingActivity's progress dialog when run. ServiceUnavailableTask posts it only after
 * finding the dialog non-null.
 */
package app.dialer.ui;

import com.selsafen.ui2.SettingActivity;

public class UnavailableDismissTask implements Runnable {

    public UnavailableDismissTask(ServiceUnavailableTask owner) {
    }

    @Override
    public void run() {
        SettingActivity.instance.progressDialog.dismiss();
    }
}
