/*
 * Runs on MainActivity's UI thread after ExpiryCheck has found a loading dialog. It dismisses that
 * dialog and shows a short "Connection expired" toast.
 */
package app.dialer.ui;

import android.widget.Toast;

import com.selsafen.ui2.MainActivity;

public class ExpiredNotifier implements Runnable {

    public final ExpiryCheck owner;

    /**
     * Instantiates a new expired notifier.
     *
     * @param expiryCheck the expiry check
     */
    public ExpiredNotifier(ExpiryCheck expiryCheck) {
        this.owner = expiryCheck;
    }

    @Override
    public void run() {
        // Relies on ExpiryCheck having seen a non-null dialog just before it posted this task.
        MainActivity.instance.loadingDialog.dismiss();

        // The context comes from the activity held by the SipStatusReceiver that created the
        // owning ExpiryCheck.
        Toast.makeText(
                this.owner.owner.activity.getApplicationContext(),
                "Connection expired", Toast.LENGTH_SHORT)
                .show();
    }
}
