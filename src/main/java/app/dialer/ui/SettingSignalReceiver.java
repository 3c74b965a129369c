/*
 * Broadcast receiver that hands each received intent to a UdpResponseHandler, run on the settings
 * activity's UI thread.
 */
package app.dialer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsafen.ui2.SettingActivity;

public class SettingSignalReceiver extends BroadcastReceiver {

    public final SettingActivity activity;

    public SettingSignalReceiver(SettingActivity activity) {

        this.activity = activity;

    }

    @Override public void onReceive(Context context, Intent intent) {

        activity.runOnUiThread(new UdpResponseHandler(this, intent));

    }

}
