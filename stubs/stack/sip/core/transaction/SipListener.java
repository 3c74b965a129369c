// Stand-in for the SIP stack the app was written against: what a client transaction reports.
package stack.sip.core.transaction;

import stack.sip.core.message.SipResponse;

public interface SipListener {
    /** A provisional (1xx) response. */
    void onReceived(SipTransaction transaction, SipResponse response);

    /** A success (2xx) response. */
    void onResponse(SipTransaction transaction, SipResponse response);

    /** A final response of 300 or more. */
    void onRejected(SipTransaction transaction, SipResponse response);

    /** No answer came before the transaction timed out. */
    void onTerminated(SipTransaction transaction);
}
