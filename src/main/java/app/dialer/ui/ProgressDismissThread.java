/*
 * Runs account registration off the UI thread, then keeps the progress dialog open for another 2
 * seconds before closing it. If registerAccount throws, the exception is printed and the wait is
 * skipped, so the dialog closes at once.
 */
package app.dialer.ui;

import android.app.ProgressDialog;

import com.selsafen.ui2.MainActivity;

public class ProgressDismissThread extends Thread {

        public final MainActivity activity;
        public final ProgressDialog dialog;

        public ProgressDismissThread(MainActivity activity, ProgressDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            try {
                activity.registerAccount();
                sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismisses from this background thread, not the UI thread, also after a failure.
            dialog.dismiss();
        }
    }
