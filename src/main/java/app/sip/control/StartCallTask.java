/*
 * Replaces the SIP registration. Any existing DialerSession is terminated and cancelled, then a
 * new one is built from the service's credentials and hosts, and its dialog registers with a
 * 90-second expiry. Queued by setServerConfig after it has stored those values.
 */
package app.sip.control;

import app.voip.DialerSession;
import com.prirara.zeo.service.SipService;

public class StartCallTask implements Runnable {

    public final SipServiceListener bridge;

    public StartCallTask(SipServiceListener sipServiceListener) {
        this.bridge = sipServiceListener;
    }


    @Override
    public void run() {
        if (SipService.sipRegistrar != null) {
            SipService.sipRegistrar.terminate();
            SipService.sipRegistrar.cancel();
        }

        int RING_TIMEOUT = 90;
        SipService.sipRegistrar
                =
                new DialerSession(
                        bridge.service.sipUser,
                        bridge.service.sipPassword,
                        bridge.service.sipHost,
                        bridge.service.sipProxy,
                        bridge.service.opcode,
                        bridge.service.listener);

        startRegistration(RING_TIMEOUT);
    }

    // Applies the timeout and defaults to the new session's dialog, then registers
    private void startRegistration(int timeout) {
        // Expiry and renewal both take the 90-second value before register is called; contact and
        // challenge are reset to null on the fresh dialog.
        SipService.sipRegistrar.dialog.expires = timeout;
        SipService.sipRegistrar.dialog.renew = timeout;

        SipService.sipRegistrar.dialog.contact = null;
        SipService.sipRegistrar.dialog.challenge = null;
        SipService.sipRegistrar.dialog.loop = true;
        SipService.sipRegistrar.dialog.register(timeout);
    }
}
