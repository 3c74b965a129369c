/*
 * Shows the call timer layout and starts the chronometer with the current elapsed-realtime as its
 * base, so the display begins at zero. Any exception, such as one from null views, is printed and
 * ignored.
 */
package app.dialer.ui;

import android.os.SystemClock;
import android.view.View;

import com.selsafen.ui2.MainActivity;

public class ShowTimerRunnable implements Runnable {

    public final MainActivity activity;

    public ShowTimerRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.callTimerLayout.setVisibility(View.VISIBLE);
            activity.callTimer.setBase(SystemClock.elapsedRealtime());
            activity.callTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
