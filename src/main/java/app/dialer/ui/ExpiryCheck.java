/*
 * Posted by SipStatusReceiver for opcode status 520. When MainActivity still has a loading dialog,
 * it hands an ExpiredNotifier to the UI thread; otherwise it does nothing.
 */
package app.dialer.ui;

import com.selsafen.ui2.MainActivity;

public class ExpiryCheck implements Runnable {

    public final SipStatusReceiver owner;

    public ExpiryCheck(SipStatusReceiver sipStatusReceiver) {
        this.owner = sipStatusReceiver;
    }

    @Override
    public void run() {
        if (MainActivity.instance.loadingDialog != null) {
            MainActivity.instance.runOnUiThread(new ExpiredNotifier(this));
        }
    }
}
