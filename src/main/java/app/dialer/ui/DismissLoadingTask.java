package app.dialer.ui;

import com.selsafen.ui2.StartActivity;

/**
 * Runnable that dismisses the start activity's progress dialog when posted to the UI thread.
 */
public class DismissLoadingTask implements Runnable {

    public DismissLoadingTask(TimeoutTask2 task) {  }

    @Override public void run() {

        StartActivity.instance.progressDialog.dismiss();

    }

}
