/*
 * Run on SettingActivity's UI thread by UdpResponseHandler for opcode status 3002. It dismisses
 * the progress dialog, if present, via TimeoutDismissTask, then shows a short "Timeout !" toast.
 */
package app.dialer.ui;

import android.widget.Toast;

import com.selsafen.ui2.SettingActivity;

public class TimeoutTask implements Runnable {

    public TimeoutTask(UdpResponseHandler owner) {
    }

    @Override
    public void run() {
        if (SettingActivity.instance.progressDialog != null) {
            SettingActivity.instance.runOnUiThread(new TimeoutDismissTask(this));
        }
        Toast.makeText(SettingActivity.appContext, "Timeout !",
                Toast.LENGTH_SHORT).show();
    }
}
