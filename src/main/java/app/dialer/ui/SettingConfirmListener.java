/*
 * Calls ConnectionUtils.checkAndRequestPermissions with StartActivity's static context and
 * instance. The SettingActivity given to the constructor is ignored, so that check does not
 * involve it, and other buttons change nothing.
 */
package app.dialer.ui;

import android.content.DialogInterface;

import com.selsafen.ui2.SettingActivity;
import com.selsafen.ui2.StartActivity;

import app.connection.ConnectionUtils;

/**
 * Requests permissions only when the positive button is pressed.
 */
public class SettingConfirmListener implements DialogInterface.OnClickListener {

    public SettingConfirmListener(SettingActivity owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ConnectionUtils.checkAndRequestPermissions(StartActivity.appContext, StartActivity.instance);
        }
    }
}
