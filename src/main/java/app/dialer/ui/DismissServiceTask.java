package app.dialer.ui;

import com.selsafen.ui2.StartActivity;

/**
 * Runnable that dismisses the start activity's progress dialog, and is meant to be posted to the
 * UI thread.
 */
public class DismissServiceTask implements Runnable {

    public DismissServiceTask(ServiceUnavailableTask2 task) {  }

    @Override public void run() {

        StartActivity.instance.progressDialog.dismiss();

    }

}
