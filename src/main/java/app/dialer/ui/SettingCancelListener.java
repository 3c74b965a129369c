/*
 * Dialog click listener for SettingActivity whose onClick takes no action for any button. The
 * owner passed in is ignored.
 */
package app.dialer.ui;

import android.content.DialogInterface;

import com.selsafen.ui2.SettingActivity;

public class SettingCancelListener implements DialogInterface.OnClickListener {

    public SettingCancelListener(SettingActivity owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
