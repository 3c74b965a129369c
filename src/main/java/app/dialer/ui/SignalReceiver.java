/*
 * Receives status broadcasts and wraps each intent in a new SignalIntentHandler, which is posted
 * to StartActivity's UI thread so it can work with that activity's dialog and screens.
 */
package app.dialer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsafen.ui2.StartActivity;

public class SignalReceiver extends BroadcastReceiver {
        public final StartActivity activity;

        public SignalReceiver(StartActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.runOnUiThread(new SignalIntentHandler(this, intent));
        }
    }
