/*
 * Resets the owning MainActivity's call timer view to the call_timer string resource when run. Any
 * exception, such as a null timer view, is printed and swallowed.
 */
package app.dialer.ui;

import com.marsdialer.R;
import com.selsafen.ui2.MainActivity;

public class CallTimerUpdater implements Runnable {

    public final MainActivity activity;

    public CallTimerUpdater(MainActivity owner) {
        this.activity = owner;
    }

    @Override
    public void run() {
        try {
            this.activity.callTimer.setText(R.string.call_timer);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
