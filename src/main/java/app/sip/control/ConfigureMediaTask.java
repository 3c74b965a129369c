package app.sip.control;

import com.prirara.zeo.service.SipService;

/**
 * Sends the opcode request for the call id and domain set just before in setIdentity.
 */
public class ConfigureMediaTask implements Runnable{
    public final SipServiceListener bridge;

    public ConfigureMediaTask(SipServiceListener sipServiceListener) {
        bridge = sipServiceListener;
    }


    @Override
    public void run() {
        SipService.sipCallManager.sendOpcode(
                bridge.service.sipCallId, bridge.service.sipDomain);
    }
}
