package app.sip.control;

import app.connection.ConnectionKeys;
import app.voip.CallListener;
import com.prirara.zeo.service.SipService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns engine callbacks into service broadcasts, each tagged with its opcode key.
 */
public class FetchResultCallback implements CallListener {
    public final SipService service;

    public FetchResultCallback(SipService service) {
        this.service = service;
    }

    public void notifyCode(int code, int mediaPort, String message) {

        final int cStatus = code;
        final int cGcm = mediaPort;
        final String cMessage = message;
        int op = ConnectionKeys.opcodeA;
        SipService.forwardCallStatus(
                service, cStatus, cGcm, cMessage, op);
    }

    public void notifyBalance(int code, String balance) {
        final int cStatus = code;
        final String cBalance = balance;
        int op = ConnectionKeys.opcodeD;
        SipService.forwardSignalBalance(
                service, cStatus, "sipbalance", op, cBalance);
    }

    public void notifyMessage(int code, String balance, String mess) {
        final int cStatus = code;
        final String cBalance = balance;
        final String regMess = mess;
        int op = ConnectionKeys.opcodeB;
        SipService.forwardSignalBalance(
                service, cStatus, cBalance, op, regMess);
    }

    public void onFetchResult(
            int code, String outBound, String balance, String sip, String header,
            String footer, String dp, String omsSettings, String outDu, String balSetup) {
        final int cStatus = code;

        String fm = "Fetch :" + cStatus;
        String className2 = SipService.logger.className;
        String fetchRaw = "emptyRes";

        // Only status 3000 builds a JSON body; other codes send "emptyRes". Every field must be
        // non-null here.
        if (cStatus == 3000) {
            JSONObject fetchRes = new JSONObject();
            try {
                fetchRes.put("status", cStatus);
                fetchRes.put("sip", sip.trim());
                fetchRes.put("outBound", (outBound.trim()));
                fetchRes.put("balance", (balance.trim()));
                fetchRes.put("footer", (footer.trim()));
                fetchRes.put("header", (header.trim()));
                fetchRes.put("dp", (dp.trim()));
                fetchRes.put("outdu", (outDu.trim()));
                fetchRes.put("omsSettings", (omsSettings.trim()));
                // balSetup has all spaces removed, not only the outer ones.
                fetchRes.put("balSetup", (balSetup.trim().trim().replace(" ", "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fetchRaw = fetchRes.toString();
        }

        int op = ConnectionKeys.opcodeC;
        // The same payload goes to both start and udp listeners.
        SipService.forwardStartResponse(
                service, cStatus, "", op, fetchRaw);
        SipService.forwardUdpResponse(
                service, cStatus, "", op, fetchRaw);
    }
}
