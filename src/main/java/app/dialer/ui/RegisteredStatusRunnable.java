/*
 * Passes the status text "Registered" for the given activity to MainActivity.setStatusFor, in a
 * form that can be posted to a thread.
 */
package app.dialer.ui;

import com.selsafen.ui2.MainActivity;

public class RegisteredStatusRunnable implements Runnable {

        public final MainActivity activity;

        public RegisteredStatusRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            MainActivity.setStatusFor(activity, "Registered");
        }
    }
