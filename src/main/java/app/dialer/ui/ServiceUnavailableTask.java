/*
 * Run on SettingActivity's UI thread by UdpResponseHandler when an opcode reply fails to parse or
 * has status 520. It dismisses any progress dialog via UnavailableDismissTask, then shows a short
 * "service Unavailable . !" toast.
 */
package app.dialer.ui;

import android.widget.Toast;

import com.selsafen.ui2.SettingActivity;

public class ServiceUnavailableTask implements Runnable {

    public ServiceUnavailableTask(UdpResponseHandler owner) {
    }

    @Override
    public void run() {
        if (SettingActivity.instance.progressDialog != null) {
            SettingActivity.instance.runOnUiThread(new UnavailableDismissTask(this));
        }
        Toast.makeText(SettingActivity.appContext, "service Unavailable . !",
                Toast.LENGTH_SHORT).show();
    }
}
