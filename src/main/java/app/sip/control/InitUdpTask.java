/*
 * Creates the shared BalanceChecker with the service listener. connect queues it when none exists,
 * and RegisterUdpTask then checks balance through it.
 */
package app.sip.control;

import app.voip.BalanceChecker;
import com.prirara.zeo.service.SipService;

public class InitUdpTask implements Runnable {

    public final SipServiceListener bridge;

    public InitUdpTask(SipServiceListener sipServiceListener) {
        bridge = sipServiceListener;
    }


    @Override
    public void run() {
        SipService.balanceChecker
                =
                new BalanceChecker(
                        bridge.service.listener);
    }
}
