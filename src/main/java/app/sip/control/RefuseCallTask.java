/*
 * Queued on the service executor by disconnect; it does nothing when there is no current call
 * session.
 */
package app.sip.control;

import app.voip.CallSession;
import com.prirara.zeo.service.SipService;
import stack.sip.core.dialog.SipDialog;
import stack.sip.core.message.SipResponse;

/**
 * Ends the current call: the response chosen depends on dialog state, then the dialog is closed
 * and media stops.
 */
public class RefuseCallTask implements Runnable {
    /**
     * The listener is accepted but not kept; the task reads everything from SipService statics.
     */
    public RefuseCallTask(SipServiceListener sipServiceListener) {
    }

    @Override
    public void run() {

        CallSession agent = SipService.callSession;

        if (agent != null) {
            SipDialog dialog = agent.dialog;

            // Without a pending transaction, no SIP message is sent and the dialog state is left
            // unchanged, but media still stops.
            if (dialog.transaction != null) {
                if (dialog.isInState(SipDialog.INVITING)) {
                    dialog.cancel();
                } else if (dialog.isInState(SipDialog.INVITED)) {
                    dialog.log("inside refuse()", 3);
                    dialog.log("inside refuse(486," + SipResponse.reasonPhrase(486) + ")", 3);
                    // An incoming call not yet answered gets 486 Busy Here. Outgoing or ringing
                    // calls are cancelled, and established or accepted calls get BYE.
                    dialog.respond(486, null, null, null);
                } else if (dialog.isInState(SipDialog.RINGING)) {
                    dialog.cancel();
                } else if (dialog.isInState(SipDialog.CALL) || dialog.isInState(SipDialog.ACCEPTED)) {
                    dialog.bye();
                }
                dialog.setState(SipDialog.CLOSED);
            }
            agent.stopMedia();
        }
    }
}
