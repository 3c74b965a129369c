// Stand-in for the SIP stack the app was written against: what an INVITE dialog reports.
package stack.sip.core.dialog;

import stack.sip.core.message.SipResponse;

public interface SipDialogListener {
    /** A provisional response (100, 180, 183). */
    void onCallProgress(SipDialog dialog, SipResponse response);

    /** The far end answered (2xx); the ACK has been sent. */
    void onCallAccepted(SipDialog dialog, SipResponse response);

    /** The far end refused the call (a final response of 300 or more). */
    void onCallRefused(SipDialog dialog, SipResponse response);

    /** Nothing answered the INVITE. */
    void onCallTimeout(SipDialog dialog);

    /** The far end hung up (its BYE, already answered with 200). */
    void onCallClosed(SipDialog dialog, SipResponse request);
}
