/*
 * Posts a DismissDialogRunnable to MainActivity's UI thread only when the static instance has a
 * loading dialog, so that runnable can dismiss it without checking.
 */
package app.dialer.ui;

import com.selsafen.ui2.MainActivity;

public class DismissCheckRunnable implements Runnable {

        public DismissCheckRunnable(SipStatusReceiver receiver) {
        }

        @Override
        public void run() {
            if (MainActivity.instance.loadingDialog != null) {
                MainActivity.instance.runOnUiThread(new DismissDialogRunnable(this));
            }
        }
    }
