// Stand-in for the SIP stack the app was written against: a client transaction over UDP. It sends
// the request to the agent's proxy (or the From host), sends it again at 0.5, 1 and 2 s until an
// answer comes, reports each response to its listener, acknowledges a failed INVITE, and reports a
// timeout when nothing has answered within TIMEOUT_MS.
package stack.sip.core.transaction;

import stack.sip.core.message.SipHeader;
import stack.sip.core.message.SipResponse;
import stack.sip.core.provider.SipAgent;

import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

public class SipTransaction {
    public static final long TIMEOUT_MS = 4000;
    public static final Timer timer = new Timer("SipTransaction", true);

    public final SipAgent agent;
    public final SipResponse request;
    public final SipListener listener;
    public InetSocketAddress destination;
    public volatile boolean answered;
    public volatile boolean finished;

    public SipTransaction(SipAgent agent, SipResponse request, SipListener listener) {
        this.agent = agent;
        this.request = request;
        this.listener = listener;
    }

    public void send() {
        destination = agent.destination(request);
        agent.transactions.put(SipAgent.transactionKey(request), this);
        agent.send(request, destination);
        for (long delay = 500; delay <= 2000; delay *= 2)
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!answered && !finished) agent.send(request, destination);
                }
            }, delay);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!answered && !finished) {
                    finish();
                    if (listener != null) listener.onTerminated(SipTransaction.this);
                }
            }
        }, TIMEOUT_MS);
    }

    public void finish() {
        finished = true;
        agent.transactions.remove(SipAgent.transactionKey(request));
    }

    public synchronized void onResponse(SipResponse response) {
        if (finished) return;
        answered = true;
        int code = response.getStatusCode();
        if (code < 200) {
            if (listener != null) listener.onReceived(this, response);
            return;
        }
        finish();
        if (code >= 300 && request.getMethod().equals("INVITE")) agent.send(ackFor(response), destination);
        if (listener == null) return;
        if (code < 300) listener.onResponse(this, response);
        else listener.onRejected(this, response);
    }

    /** The ACK of a failed INVITE: same branch, the To of the response. */
    private SipResponse ackFor(SipResponse response) {
        SipResponse ack = new SipResponse("ACK " + request.getRequestUri() + " SIP/2.0");
        ack.addHeader(request.getHeader("Via"), false);
        ack.addHeader(request.getHeader("From"), false);
        ack.addHeader(response.getHeader("To"), false);
        ack.addHeader(request.getHeader("Call-ID"), false);
        ack.addHeader(new SipHeader("CSeq", request.getHeader("CSeq").value.split(" ")[0] + " ACK"), false);
        return ack;
    }

    /** The CANCEL of this INVITE, sent as a transaction of its own. */
    public void cancel() {
        SipResponse cancel = new SipResponse("CANCEL " + request.getRequestUri() + " SIP/2.0");
        for (String name : new String[] {"Via", "From", "To", "Call-ID"}) cancel.addHeader(request.getHeader(name), false);
        cancel.addHeader(new SipHeader("CSeq", request.getHeader("CSeq").value.split(" ")[0] + " CANCEL"), false);
        new SipTransaction(agent, cancel, null).send();
    }
}
