/*
 * On the UI thread, dismisses MainActivity's loading dialog and shows a short "Invalid Opcode"
 * toast. The toast takes its context from the activity reached through the parent's
 * SipStatusReceiver.
 */
package app.dialer.ui;

import android.widget.Toast;

import com.selsafen.ui2.MainActivity;

public class InvalidOpcodeToastRunnable implements Runnable {

        public final InvalidOpcodeCheckRunnable parent;

        public InvalidOpcodeToastRunnable(InvalidOpcodeCheckRunnable parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            MainActivity.instance.loadingDialog.dismiss();
            Toast.makeText(parent.parent.activity.getApplicationContext(),
                    "Invalid Opcode", Toast.LENGTH_SHORT).show();
        }
    }
