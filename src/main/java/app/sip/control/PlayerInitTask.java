/*
 * Creates the shared OpcodeChecker from the service listener. connect queues it when none exists,
 * and ConfigureMediaTask sends opcodes through it.
 */
package app.sip.control;

import app.voip.OpcodeChecker;
import com.prirara.zeo.service.SipService;

public class PlayerInitTask implements Runnable{

    public final SipServiceListener bridge;

    public PlayerInitTask(SipServiceListener sipServiceListener) {
        this.bridge = sipServiceListener;
    }

    @Override
    public void run() {
        SipService.opcodeChecker
                =
                new OpcodeChecker(bridge.service.listener);
    }
}
