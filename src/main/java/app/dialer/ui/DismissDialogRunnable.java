/*
 * Dismisses MainActivity's loading dialog, relying on DismissCheckRunnable having already
 * confirmed that the dialog is not null.
 */
package app.dialer.ui;

import com.selsafen.ui2.MainActivity;

public class DismissDialogRunnable implements Runnable {

        public DismissDialogRunnable(DismissCheckRunnable parentRunnable) {
        }

        @Override
        public void run() {
            MainActivity.instance.loadingDialog.dismiss();
        }
    }
