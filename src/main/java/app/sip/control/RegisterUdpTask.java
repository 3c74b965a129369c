package app.sip.control;

import com.prirara.zeo.service.SipService;

/**
 * Asks the engine over udp; it runs on the service executor, after the InitUdpTask queued there.
 */
public class RegisterUdpTask implements Runnable {
    public final String address;
    public final SipServiceListener bridge;

    public RegisterUdpTask(
            SipServiceListener sipServiceListener,
            String address) {
        bridge = sipServiceListener;
        this.address = address;
    }

    @Override
    public void run() {

        SipSettings inst = SipSettings.getInstance();
        inst.setRegisterUri("udp");

        // address is whatever text the caller passed in as the message.
        SipService.balanceChecker
                .checkBalance(
                        bridge.service.opcode,
                        bridge.service.sipProxy,
                        address,
                        "udp");
    }
}
