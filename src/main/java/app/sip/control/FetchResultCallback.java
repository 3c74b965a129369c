/*
 * Turns call-layer callbacks into SipService forward calls, each tagged with a ConnectionKeys
 * signal. Call status and balance notices pass straight through. onFetchResult packs its strings
 * into JSON text on code 3000, and otherwise uses "emptyRes". It then hands the same text to both
 * forwardStartResponse and forwardUdpResponse.
 */
package app.sip.control;

import app.connection.ConnectionKeys;
import app.voip.CallListener;
import com.prirara.zeo.service.SipService;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchResultCallback implements CallListener {
    public final SipService service;

    public FetchResultCallback(SipService service) {
        this.service = service;
    }

    public void notifyCode(int callStatus, int status, String reason) {
        SipService.forwardCallStatus(
                service, callStatus, status, reason, ConnectionKeys.signalCall);
    }

    /**
     * The reason passed is always "sipbalance"; notifyMessage uses the same forward with the
     * signalRegistration key and its own reason.
     */
    public void notifyBalance(int code, String balance) {
        SipService.forwardSignalBalance(
                service, code, "sipbalance", ConnectionKeys.signalBalance, balance);
    }

    public void notifyMessage(int code, String reason, String balance) {
        SipService.forwardSignalBalance(
                service, code, reason, ConnectionKeys.signalRegistration, balance);
    }

    public void onFetchResult(
            int code, String outBound, String balance, String sip, String header,
            String footer, String dp, String omsSettings, String outDu, String balSetup) {
        String fetchRaw = "emptyRes";

        // Only code 3000 builds the JSON. Every string must be non-null on that path, since each
        // one is trimmed.
        if (code == 3000) {
            JSONObject fetchRes = new JSONObject();
            try {
                fetchRes.put("status", code);
                fetchRes.put("sip", sip.trim());
                fetchRes.put("outBound", (outBound.trim()));
                fetchRes.put("balance", (balance.trim()));
                fetchRes.put("footer", (footer.trim()));
                fetchRes.put("header", (header.trim()));
                fetchRes.put("dp", (dp.trim()));
                fetchRes.put("outdu", (outDu.trim()));
                fetchRes.put("omsSettings", (omsSettings.trim()));
                // balSetup loses every space, not only the outer ones: " 1 2 " becomes "12".
                fetchRes.put("balSetup", (balSetup.trim().replace(" ", "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fetchRaw = fetchRes.toString();
        }

        SipService.forwardStartResponse(
                service, code, "", ConnectionKeys.signalOpcode, fetchRaw);
        SipService.forwardUdpResponse(
                service, code, "", ConnectionKeys.signalOpcode, fetchRaw);
    }
}
