package app.sip.control;

import app.voip.CallSession;
import com.prirara.zeo.service.SipService;
import e.a.d.c.c_2;
import e.a.d.f.f;

/**
 * Ends the current call: the response chosen depends on dialog state, then the dialog is set to
 * state 9 and media stops.
 */
public class RefuseCallTask implements Runnable {
    public RefuseCallTask(SipServiceListener sipServiceListener) {
    }

    @Override
    public void run() {

        CallSession agent = SipService.sipAgent;

        if (agent != null) {
            c_2 dialog = agent.dialog;

            if (dialog.f != null) {
                if (dialog.b(0)) {
                    dialog.f.e();
                } else if (dialog.d()) {
                    dialog.f.a("inside refuse()", 3);
                    dialog.f.a("inside refuse(486," + f.a(486) + ")", 3);
                    // An incoming call in this state is declined with 486 Busy Here.
                    dialog.f.a(486, null, null, null);
                } else if (dialog.e()) {
                    dialog.f.e();
                } else if (dialog.b() || dialog.c()) {
                    dialog.f.d();
                }
                dialog.a(9);
            }
            agent.stopMedia();
        }
    }
}
