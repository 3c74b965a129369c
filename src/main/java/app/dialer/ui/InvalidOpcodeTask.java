/*
 * Run on SettingActivity's UI thread by UdpResponseHandler for opcode status 3001. If a progress
 * dialog exists, it is dismissed through DismissProgressTask, which runOnUiThread runs at once on
 * that thread, and then an "Invalid Opcode !" toast appears.
 */
package app.dialer.ui;

import android.widget.Toast;

import com.selsafen.ui2.SettingActivity;

public class InvalidOpcodeTask implements Runnable {

    public InvalidOpcodeTask(UdpResponseHandler owner) {
    }

    @Override
    public void run() {
        if (SettingActivity.instance.progressDialog != null) {
            SettingActivity.instance.runOnUiThread(new DismissProgressTask(this));
        }
        Toast.makeText(SettingActivity.appContext, "Invalid Opcode !",
                Toast.LENGTH_SHORT).show();
    }
}
