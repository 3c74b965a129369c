// Stand-in for the SIP stack the app was written against: a dialog listener that ignores every
// event, for sessions to override the ones they need.
package stack.sip.core.dialog;

import stack.sip.core.message.SipResponse;

public class SipBaseSession implements SipDialogListener {
    @Override
    public void onCallProgress(SipDialog dialog, SipResponse response) {
    }

    @Override
    public void onCallAccepted(SipDialog dialog, SipResponse response) {
    }

    @Override
    public void onCallRefused(SipDialog dialog, SipResponse response) {
    }

    @Override
    public void onCallTimeout(SipDialog dialog) {
    }

    @Override
    public void onCallClosed(SipDialog dialog, SipResponse request) {
    }
}
