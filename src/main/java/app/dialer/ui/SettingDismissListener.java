/*
 * Dialog click listener for SettingActivity whose onClick takes no action for any button. The
 * constructor argument is not stored.
 */
package app.dialer.ui;

import android.content.DialogInterface;

import com.selsafen.ui2.SettingActivity;

public class SettingDismissListener implements DialogInterface.OnClickListener {

    public SettingDismissListener(SettingActivity owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
