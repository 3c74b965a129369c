/*
 * Sends one "OPCODE" request with the body line "obver: out0" to a fixed service address, from an
 * agent on a random port from 3000 to 3999. The reply's header values are passed to the listener's
 * onFetchResult with code 3000. A rejection gives 3001 and termination gives 3002, both with every
 * field null.
 */
package app.voip;

import app.text.StringHelper;
import app.sip.control.FetchResultCallback;

import base.net.sip.service.SipServiceController;

import stack.sip.core.address.SipAddress;
import stack.sip.core.address.SipHost;
import stack.sip.core.message.SipResponse;
import stack.sip.core.provider.SipAgent;
import stack.sip.core.transaction.SipListener;
import stack.sip.core.transaction.SipTransaction;

import java.util.Locale;

public class OpcodeChecker implements SipListener {
    public SipAddress address;
    public SipAgent agent;
    public CallListener listener;

    public OpcodeChecker(CallListener l ) {
        // Every request goes to this fixed address; only the caller changes per call.
        address = new SipAddress("opcode@service.example");

        listener = l;
        try {
            Locale.setDefault(new Locale("en", "us"));
        } catch (Exception e) {
            StringHelper.concatObject("::", e);
        }

        agent = new SipAgent(SipServiceController.getLocalAddress(true),
                SipServiceController.randomPort(3000, 3999));
    }

    public void sendOpcode(String sip, String account) {
        SipAddress caller = new SipAddress(
                new SipHost(account.trim(), sip.trim().replace(" ", "")));

        SipResponse req = SipServiceController.sendRequest(agent, caller, address, "OPCODE", "text/plain", "opcode");
        req.appendBody("obver" + ": " + "out0" + "\r\n", false);

        SipTransaction transaction = new SipTransaction(agent, req, this);
        transaction.send();
    }

    @Override
    public void onReceived(SipTransaction transaction, SipResponse response) { }

    @Override
    public void onResponse(SipTransaction transaction, SipResponse response) {
        // The "na" default never reaches the listener, because every branch below assigns the
        // value of outreg or out.
        String outReg = "na";
        // A reply missing any of the headers read below is reported as a refusal.
        for (String name : new String[] {"out", "bal", "si", "hd", "ft", "dp", "ptime"})
            if (response.getHeader(name) == null) {
                onRejected(transaction, response);
                return;
            }
        String out = response.getHeader("out").value;
        String bal = response.getHeader("bal").value;
        String si = response.getHeader("si").value;
        String hd = response.getHeader("hd").value;
        String ft = response.getHeader("ft").value;
        String dp = response.getHeader("dp").value;
        String ptime = response.getHeader("ptime").value;

        try {
            boolean hasOutReg = response.getHeader("outreg") != null;
            if (hasOutReg) {
                outReg = response.getHeader("outreg").value;
                // An outreg header holding null, "null" or an empty value falls back to the out
                // header, e.g. outreg "null" and out "X" give "X".
                if (outReg == null || "null".equals(outReg) || "".equals(outReg)) {
                    outReg = response.getHeader("out").value;
                }
            } else {
                outReg = response.getHeader("out").value;
            }
        }catch (Exception ignored) {
            outReg = response.getHeader("out").value;
        }

        // btype stays "na" only when the header is missing; otherwise its value is passed on as
        // given, even when it is empty or "null".
        String btype = "na";
        try {
            boolean hasBtype = response.getHeader("btype") != null;
            if (hasBtype) {
                btype = response.getHeader("btype").value;
                if (btype == null || "null".equals(btype) || "".equals(btype)) {
                    btype = response.getHeader("btype").value;
                }
            }
        }catch (Exception ignored) {
        }

        ((FetchResultCallback) listener).onFetchResult(3000, out, bal, si,
                hd, ft, dp, ptime, outReg, btype);
    }

    @Override
    public void onTerminated(SipTransaction transaction) {
        ((FetchResultCallback) listener).onFetchResult(3002, null, null, null,
                null, null, null, null, null, null);
    }

    /**
     * onResponse also calls this method when a required header is missing.
     */
    @Override
    public void onRejected(SipTransaction transaction, SipResponse response) {
        ((FetchResultCallback) listener).onFetchResult(3001, null, null, null,
                null, null, null, null, null, null);
    }
}
