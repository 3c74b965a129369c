/*
 * Posts an InvalidOpcodeToastRunnable to MainActivity's UI thread only when the static instance
 * has a loading dialog, because the toast task dismisses that dialog without a null check.
 */
package app.dialer.ui;

import com.selsafen.ui2.MainActivity;

public class InvalidOpcodeCheckRunnable implements Runnable {

        public final SipStatusReceiver parent;

        public InvalidOpcodeCheckRunnable(SipStatusReceiver parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            if (MainActivity.instance.loadingDialog != null) {
                MainActivity.instance.runOnUiThread(new InvalidOpcodeToastRunnable(this));
            }
        }
    }
