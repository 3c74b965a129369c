/*
 * Dismisses SettingActivity's shared progress dialog when run. The InvalidOpcodeTask passed in is
 * not kept.
 */
package app.dialer.ui;

import com.selsafen.ui2.SettingActivity;

public class DismissProgressTask implements Runnable {

    public DismissProgressTask(InvalidOpcodeTask owner) {
    }

    @Override
    public void run() {
        SettingActivity.instance.progressDialog.dismiss();
    }
}
