/*
 * Runnable that dismisses the start activity's progress dialog, and is meant to be posted to the
 * UI thread.
 */
package app.dialer.ui;

import com.selsafen.ui2.StartActivity;

public class DismissDialogTask implements Runnable {

    public DismissDialogTask(InvalidOpcodeTask2 task) {  }

    @Override public void run() {

        StartActivity.instance.progressDialog.dismiss();

    }

}
