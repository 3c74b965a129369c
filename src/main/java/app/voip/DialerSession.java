/*
 * Wraps a SipSession that registers an account at a SIP server through a proxy, using its own
 * agent on a random port from 2000 to 2999. The session is given this object. onBalanceResult and
 * onCallError take that SipSession and one of its responses, and turn the result into a code and
 * text for the listener's notifyMessage. The active flag gates only onCallError: after terminate
 * or cancel, errors are no longer reported, while balance results still are.
 */
package app.voip;

import app.text.StringHelper;
import app.sip.control.FetchResultCallback;
import app.sip.control.SipSettings;

import base.net.sip.service.SipServiceController;

import stack.sip.core.address.SipAddress;
import stack.sip.core.address.SipHost;
import stack.sip.core.dialog.SipSession;
import stack.sip.core.message.SipResponse;
import stack.sip.core.provider.SipAgent;

import java.util.Locale;

public class DialerSession {

    public boolean active;
    public SipSession dialog;
    public SipAgent agent;

    public String account;
    public String mediaMode;
    public CallListener listener;

    public DialerSession(String username, String userPwd, String sip, String proxy, String clientCode, CallListener l) {

        active = true;

        this.account = username;
        this.mediaMode = SipSettings.getInstance().mediaMode;
        this.listener = l;

        SipHost registar = new SipHost(sip);
        // The local and remote addresses are built from the same username@sip string.
        SipAddress local = new SipAddress(username + "@" + sip);
        SipAddress remote = new SipAddress(username + "@" + sip);

        try {
            Locale.setDefault(new Locale("en", "us"));
        } catch (Exception e) {
            StringHelper.concatObject( "::", e);
        }

        agent = new SipAgent(SipServiceController.getLocalAddress(true),
                SipServiceController.randomPort(2000, 2999));
        agent.setProxy(new SipHost(proxy));

        dialog = new SipSession(agent, registar,
                local, remote, username, null, userPwd, this);

        // The media mode must have at least three characters or this throws.
        String codeSuffix = mediaMode.substring(mediaMode.length()-3);
        // These values are stored on the session after it is built; for a media mode of "modeTCP",
        // codeSuffix becomes "TCP".
        dialog.clientCode = clientCode;
        dialog.codeSuffix = codeSuffix;
    }

    public void onBalanceResult(SipSession dlg, SipAddress local,
                                SipAddress remote, String clazz, SipResponse response) {
        boolean has200 = false;
        boolean hasFreeMinutes = false;
        String mins = "";
        try {
            // Two headers are read in turn, and the second one, when present, replaces the result
            // of the first.
            has200 = response.statusLine.contains("200 OK");
            if (has200) {
                hasFreeMinutes = response.getHeader("iTelSwitchPlus") != null;
                if (hasFreeMinutes) {
                    String minsAll = response.getHeader("iTelSwitchPlus").value.trim();
                    String[] arr = minsAll.split(" ");
                    // Needs at least three space separated fields; with fewer it is skipped.
                    if (arr.length > 2 && arr[2].contains("Total-Limit=")) {
                        arr[2] = arr[2].replaceAll("[^.0-9]", "");
                        mins = "$ "+arr[2];
                    }
                }
            }

            has200 = response.statusLine.contains("200 OK");
            if (has200) {
                hasFreeMinutes = response.getHeader("Balance") != null;
                if (hasFreeMinutes) {
                    String minsAll = response.getHeader("Balance").value;
                    // Every character except digits and dots is removed, so "USD 12.75" gives "$
                    // 12.75" and a value with no digits gives "$ ".
                    minsAll = minsAll.trim().replace(" ", "")
                            .replaceAll("[^.0-9]", "");
                    mins = "$ "+minsAll;
                }
            }

        } catch (Exception ex) {
            // Any exception leaves mins as it was, so code 3010 is still sent, with an empty
            // string if nothing was read.
            ex.getMessage();
        }

        ((FetchResultCallback) listener).notifyMessage(3010, clazz, mins);
    }

    public void terminate() {
        // Clearing active first stops onCallError from reporting the failure that ending the
        // session may cause.
        active = false;
        dialog.running = false;
        dialog.end(0);
    }

    public void cancel() {
        // Only the agent is stopped here; the dialog's running flag is left unchanged.
        active = false;
        agent.stop();
    }

    public void onCallError(SipSession dlg, SipAddress local, SipAddress remote, String clazz, SipResponse response) {

        // After terminate or cancel, errors are dropped without notifying.
        if (!active)
            return;

        // The checks run in order and match substrings, so "404 Not Found" gives 3011, and a text
        // holding both "403" and "500" also gives 3011.
        if (clazz.contains("403") || clazz.startsWith("403")
                || clazz.startsWith("404") || clazz.contains("404")) {
            ((FetchResultCallback) listener).notifyMessage(3011, clazz, "");
            return;
        }

        // The codes 520, 521, 522 and 524 are passed to the listener as they are, instead of being
        // mapped.
        if (clazz.contains("520")) {
          ((FetchResultCallback) listener).notifyMessage(520, clazz, "");
          return;
        }

        if (clazz.contains("521")) {
            ((FetchResultCallback) listener).notifyMessage(521, clazz, "");
            return;
        }

        if (clazz.contains("522")) {
            ((FetchResultCallback) listener).notifyMessage(522, clazz, "");
            return;
        }

        if (clazz.contains("524")) {
            ((FetchResultCallback) listener).notifyMessage(524, clazz, "");
            return;
        }

        // A cancelled request or any text containing "timeout" or "Timeout" is reported as 3012,
        // the same code CallSession uses.
        if (clazz.contains("487") || clazz.contains("Timeout") || clazz.contains("timeout")) {
            ((FetchResultCallback) listener).notifyMessage(3012, clazz, "");
            return;
        }

        // 500 maps to 3020, and everything not matched above becomes 3021.
        if (clazz.contains("500")) {
            ((FetchResultCallback) listener).notifyMessage(3020, clazz, "");
            return;
        }else {
            ((FetchResultCallback) listener).notifyMessage(3021, clazz, "");
            return;
        }
    }
}
