// Stand-in for the SIP stack the app was written against: one outgoing INVITE dialog. It sends the
// INVITE (answering a Digest challenge with the password), tracks the call state, acknowledges the
// answer, cancels or ends the call, and answers the far end's BYE.
package stack.sip.core.dialog;

import stack.sip.core.address.SipAddress;
import stack.sip.core.message.SipHeader;
import stack.sip.core.message.SipResponse;
import stack.sip.core.provider.SipAgent;
import stack.sip.core.transaction.SipListener;
import stack.sip.core.transaction.SipTransaction;

import java.net.InetSocketAddress;

public class SipDialog implements SipListener, SipAgent.RequestHandler {
    /** INVITE sent, nothing heard yet. */
    public static final int INVITING = 0;
    /** Answered and acknowledged. */
    public static final int CALL = 1;
    /** Answered, the ACK not yet sent. */
    public static final int ACCEPTED = 2;
    /** An INVITE from the far end waits for our answer. */
    public static final int INVITED = 3;
    /** The far end is ringing (a provisional response came). */
    public static final int RINGING = 6;
    public static final int CLOSED = 9;

    public final SipAgent agent;
    public final String user;
    public final String password;
    public final SipDialogListener listener;

    public volatile int state = -1;
    public SipTransaction transaction;
    public SipResponse invite;
    public String localSdp;
    public String remoteSdp;
    public SipHeader remoteTo;
    public String remoteTarget;
    public SipResponse lastRequest;
    public InetSocketAddress lastSource;

    /** The caller's address and the realm come with the INVITE and the challenge. */
    public SipDialog(SipAgent agent, SipAddress from, String user, String realm, String password, SipDialogListener listener) {
        this.agent = agent;
        this.user = user;
        this.password = password;
        this.listener = listener;
    }

    public void call(SipResponse invite) {
        this.invite = invite;
        localSdp = invite.body;
        setState(INVITING);
        agent.handlers.put(invite.getHeader("Call-ID").value, this);
        transaction = new SipTransaction(agent, invite, this);
        transaction.send();
    }

    public boolean isInState(int s) {
        return state == s;
    }

    public void setState(int s) {
        state = s;
    }

    public void setLocalSdp(String sdp) {
        localSdp = sdp;
    }

    /** The stack keeps no log of its own. */
    public void log(String message, int level) {
    }

    @Override
    public void onReceived(SipTransaction t, SipResponse response) {
        if (state == CLOSED) return;
        if (response.getStatusCode() > 100) setState(RINGING);
        listener.onCallProgress(this, response);
    }

    @Override
    public void onResponse(SipTransaction t, SipResponse response) {
        if (state == CLOSED) return;
        remoteTo = response.getHeader("To");
        remoteSdp = response.body;
        SipHeader contact = response.getHeader("Contact");
        remoteTarget = contact != null ? contact.value.replaceAll(".*<|>.*", "") : invite.getRequestUri();
        setState(ACCEPTED);
        SipResponse ack = inDialogRequest("ACK", invite.getHeader("CSeq").value.split(" ")[0]);
        agent.send(ack, agent.destination(ack));
        setState(CALL);
        listener.onCallAccepted(this, response);
    }

    @Override
    public void onRejected(SipTransaction t, SipResponse response) {
        int code = response.getStatusCode();
        SipHeader challenge = response.getHeader(code == 407 ? "Proxy-Authenticate" : "WWW-Authenticate");
        if ((code == 401 || code == 407) && challenge != null && invite.getHeader("Authorization") == null
                && invite.getHeader("Proxy-Authorization") == null && state != CLOSED) {
            invite = authenticated(invite, code == 407 ? "Proxy-Authorization" : "Authorization", challenge.value);
            transaction = new SipTransaction(agent, invite, this);
            transaction.send();
            return;
        }
        if (state == CLOSED) return;
        setState(CLOSED);
        listener.onCallRefused(this, response);
    }

    @Override
    public void onTerminated(SipTransaction t) {
        if (state == CLOSED) return;
        setState(CLOSED);
        listener.onCallTimeout(this);
    }

    /** The same INVITE with the next CSeq, a new branch and the answer to the challenge. */
    private SipResponse authenticated(SipResponse old, String header, String challenge) {
        SipResponse r = new SipResponse(old.statusLine);
        for (SipHeader h : old.headers) {
            if (h.name.equalsIgnoreCase("Via")) r.addHeader(new SipHeader("Via", agent.via()), false);
            else if (h.name.equalsIgnoreCase("CSeq")) r.addHeader(new SipHeader("CSeq", (Integer.parseInt(h.value.split(" ")[0]) + 1) + " INVITE"), false);
            else r.addHeader(h, false);
        }
        r.addHeader(new SipHeader(header, SipResponse.authorization(challenge, "INVITE", old.getRequestUri(), user, password)), false);
        r.body = old.body;
        return r;
    }

    private SipResponse inDialogRequest(String method, String cseq) {
        SipResponse r = new SipResponse(method + " " + remoteTarget + " SIP/2.0");
        r.addHeader(new SipHeader("Via", agent.via()), false);
        r.addHeader(new SipHeader("Max-Forwards", "70"), false);
        r.addHeader(invite.getHeader("From"), false);
        r.addHeader(remoteTo, false);
        r.addHeader(invite.getHeader("Call-ID"), false);
        r.addHeader(new SipHeader("CSeq", cseq + " " + method), false);
        return r;
    }

    /** Cancels the INVITE while it is unanswered. */
    public void cancel() {
        transaction.cancel();
    }

    /** Ends an answered call. */
    public void bye() {
        int next = Integer.parseInt(invite.getHeader("CSeq").value.split(" ")[0]) + 1;
        new SipTransaction(agent, inDialogRequest("BYE", String.valueOf(next)), null).send();
    }

    /** Answers the last request the far end sent in this dialog. */
    public void respond(int code, String reason, SipAddress contact, String body) {
        if (lastRequest == null) return;
        SipResponse r = lastRequest.createResponse(code, SipAgent.newToken());
        if (reason != null) r.statusLine = "SIP/2.0 " + code + " " + reason;
        if (contact != null) r.addHeader(new SipHeader("Contact", contact.toString()), false);
        if (body != null) r.body = body;
        agent.send(r, lastSource);
    }

    @Override
    public void onRequest(SipResponse request, InetSocketAddress source) {
        lastRequest = request;
        lastSource = source;
        if (request.getMethod().equals("ACK")) return;
        respond(200, null, null, null);
        if (request.getMethod().equals("BYE") && state != CLOSED) {
            setState(CLOSED);
            listener.onCallClosed(this, request);
        }
    }
}
