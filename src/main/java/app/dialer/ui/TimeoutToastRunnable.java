/*
 * On the UI thread, dismisses MainActivity's loading dialog and shows a short "Connection timeout"
 * toast. The toast uses the context of the activity reached through the parent's
 * SipStatusReceiver.
 */
package app.dialer.ui;

import android.widget.Toast;

import com.selsafen.ui2.MainActivity;

public class TimeoutToastRunnable implements Runnable {

        public final TimeoutCheckRunnable parent;

        public TimeoutToastRunnable(TimeoutCheckRunnable parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            MainActivity.instance.loadingDialog.dismiss();
            Toast.makeText(parent.parent.activity.getApplicationContext(),
                    "Connection timeout", Toast.LENGTH_SHORT).show();
        }
    }
