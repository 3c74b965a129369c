// Stand-in for the SIP stack the app was written against: the REGISTER session of the dialer. It
// registers (answering the registrar's Digest challenge with the password), sends the client code
// and its suffix as headers, renews every `renew` seconds while `loop` and `running` are set, and
// reports success or failure to its DialerSession.
package stack.sip.core.dialog;

import app.voip.DialerSession;

import stack.sip.core.address.SipAddress;
import stack.sip.core.address.SipHost;
import stack.sip.core.message.SipHeader;
import stack.sip.core.message.SipResponse;
import stack.sip.core.provider.SipAgent;
import stack.sip.core.transaction.SipListener;
import stack.sip.core.transaction.SipTransaction;

import java.util.TimerTask;

public class SipSession implements SipListener {
    public final SipAgent agent;
    public final SipHost registrar;
    public final SipAddress to;
    public final SipAddress from;
    public final String user;
    public final String password;
    public final DialerSession owner;

    public String clientCode;
    public String codeSuffix;
    /** Seconds the registration asks to last. */
    public int expires = 3600;
    /** Seconds between renewals. */
    public int renew = 1800;
    /** The Contact to register; null takes the agent's own address. */
    public SipAddress contact;
    /** The registrar's last Digest challenge; null until it asks. */
    public String challenge;
    /** Whether the registration is renewed. */
    public boolean loop;
    public volatile boolean running;

    public final String callId;
    public final String fromTag = SipAgent.newToken();
    public int cseq;
    public TimerTask renewal;

    /** The realm comes with the registrar's challenge. */
    public SipSession(SipAgent agent, SipHost registrar, SipAddress to, SipAddress from, String user, String realm,
                      String password, DialerSession owner) {
        this.agent = agent;
        this.registrar = registrar;
        this.to = to;
        this.from = from;
        this.user = user;
        this.password = password;
        this.owner = owner;
        this.callId = SipAgent.newToken() + "@" + agent.ip;
    }

    public void register(int expires) {
        this.expires = expires;
        running = true;
        send(expires);
    }

    /** Stops renewing and sends a REGISTER with the given expiry (0 removes the binding). */
    public void end(int expires) {
        running = false;
        if (renewal != null) renewal.cancel();
        send(expires);
    }

    private void send(int expires) {
        SipResponse r = agent.createRequest("REGISTER", from, to, null, null);
        r.statusLine = "REGISTER " + new SipHost(registrar.hostPort()) + " SIP/2.0";
        r.setHeader(new SipHeader("From", from + ";tag=" + fromTag));
        r.setHeader(new SipHeader("Call-ID", callId));
        r.setHeader(new SipHeader("CSeq", ++cseq + " REGISTER"));
        if (contact != null) r.setHeader(new SipHeader("Contact", contact.toString()));
        r.addHeader(new SipHeader("Expires", String.valueOf(expires)), false);
        if (clientCode != null) r.addHeader(new SipHeader("Client-Code", clientCode), false);
        if (codeSuffix != null) r.addHeader(new SipHeader("Code-Suffix", codeSuffix), false);
        if (challenge != null)
            r.addHeader(new SipHeader("Authorization",
                    SipResponse.authorization(challenge, "REGISTER", r.getRequestUri(), user, password)), false);
        new SipTransaction(agent, r, this).send();
    }

    @Override
    public void onReceived(SipTransaction t, SipResponse response) {
    }

    @Override
    public void onResponse(SipTransaction t, SipResponse response) {
        if (!running) return;
        owner.onBalanceResult(this, to, from, response.getReason(), response);
        if (loop && running) {
            renewal = new TimerTask() {
                @Override
                public void run() {
                    if (running) send(expires);
                }
            };
            SipTransaction.timer.schedule(renewal, renew * 1000L);
        }
    }

    @Override
    public void onRejected(SipTransaction t, SipResponse response) {
        int code = response.getStatusCode();
        SipHeader asked = response.getHeader("WWW-Authenticate");
        if (code == 401 && asked != null && t.request.getHeader("Authorization") == null) {
            challenge = asked.value;
            send(expires);
            return;
        }
        owner.onCallError(this, to, from, code + " " + response.getReason(), response);
    }

    @Override
    public void onTerminated(SipTransaction t) {
        owner.onCallError(this, to, from, "Timeout", null);
    }
}
