package app.sip.control;

import com.prirara.zeo.service.SipService;

/**
 * Sends the opcode request for the server and opcode set just before in setIdentity.
 */
public class ConfigureMediaTask implements Runnable{
    public final SipServiceListener bridge;

    public ConfigureMediaTask(SipServiceListener sipServiceListener) {
        bridge = sipServiceListener;
    }


    @Override
    public void run() {
        SipService.opcodeChecker.sendOpcode(
                bridge.service.opcodeServer, bridge.service.opcode);
    }
}
