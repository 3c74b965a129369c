/*
 * Posts a TimeoutToastRunnable to MainActivity's UI thread only when the static instance has a
 * loading dialog, because that task dismisses it without a null check.
 */
package app.dialer.ui;

import com.selsafen.ui2.MainActivity;

public class TimeoutCheckRunnable implements Runnable {

        public final SipStatusReceiver parent;

        public TimeoutCheckRunnable(SipStatusReceiver parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            if (MainActivity.instance.loadingDialog != null) {
                MainActivity.instance.runOnUiThread(new TimeoutToastRunnable(this));
            }
        }
    }
