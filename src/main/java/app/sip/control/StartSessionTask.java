/*
 * Places an outgoing call to a user. Any previous CallSession is shut down and replaced by one
 * built from the service fields, and the Bluetooth helper is set up the first time. An SDP offer
 * is then created and an INVITE built for user@domain. Custom headers carrying the media
 * parameters, opcode, set id, device id and a build number are added before the dialog sends the
 * INVITE. paramConfig must split into at least five colon-separated fields; a shorter value is
 * first replaced by a default.
 */
package app.sip.control;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import app.voip.CallSession;
import base.net.sip.service.SipServiceController;
import com.prirara.zeo.service.SipService;
import stack.sip.core.address.SipAddress;
import stack.sip.core.dialog.SipDialog;
import stack.sip.core.message.SipHeader;
import stack.sip.core.message.SipResponse;
import net.voip.audio.BluetoothHelper;

public class StartSessionTask implements Runnable {

    public final String username;
    public final SipServiceListener bridge;

    public StartSessionTask(SipServiceListener sipServiceListener, String username) {
        this.bridge = sipServiceListener;
        this.username = username;
    }

    @Override
    public void run() {

        if (SipService.callSession != null) {
            SipService.callSession.shutdownAgent();
        }

        SipService.callSession
                =
                new CallSession(
                        bridge.service.sipUser,
                        bridge.service.sipPassword,
                        bridge.service.sipHost,
                        bridge.service.sipProxy,
                        bridge.service.opcode,
                        bridge.service.listener,
                        bridge.service.getApplicationContext()
                );

        CallSession agent = SipService.callSession;
        Context context = agent.context;
        // The adapter and audio manager are static and are set once per process, by whichever call
        // reaches this point first.
        if (BluetoothHelper.adapter == null) {
            BluetoothHelper.adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothHelper.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        SipAddress to = new SipAddress(username + "@" + agent.domain);
        agent.createSdp(null);
        // createSdp must run first, because the request body is agent.sdp.
        SipResponse invite = SipServiceController.sendRequest(CallSession.sharedAgent, agent.uri, to, "INVITE", "application/sdp", agent.sdp);
        agent.dialog = new SipDialog(CallSession.sharedAgent, agent.uri, agent.user, null, agent.password, agent);

        // Stays empty when the device ID cannot be read, for example without phone-state
        // permission; the imei header is then sent empty.
        String deviceId = "";
        try {
            deviceId = ((TelephonyManager) agent.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        // tcpPtime appears only in the tcp form of mparam, multiplied by 20: tcpPtime 3 gives
        // "+tr60".
        int tcpPtime = SipSettings.getInstance().getTcpPtime();
        try {
            // If the package lookup fails, versionCode keeps its previous value.
            agent.versionCode = String.valueOf(
                    agent.context.getPackageManager().getPackageInfo(agent.context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fewer than five fields would make split(":")[4] throw below. With the default, field 3
        // ("16") is not read, and the tcp form builds "001:nnarsg+tr60:251:" followed by opcode
        // and versionCode for tcpPtime 3. A value containing both "tcp" and "usp" takes the tcp
        // form.
        if (agent.paramConfig.split(":").length < 5) {
            agent.paramConfig = "tcp:001:nnarsg:16:251";
        }

        // Transport marker in the media parameter header: "+tr<tcp ptime*20>" for tcp, "+sp" for usp
        SipHeader paramHeader = agent.paramConfig.contains("tcp")
                ? new SipHeader("mparam",
                agent.paramConfig.split(":")[1] + ":" + agent.paramConfig.split(":")[2] + "+tr" + tcpPtime * 20 + ":"
                        + agent.paramConfig.split(":")[4] + ":" + agent.opcode + ":" + agent.versionCode)
                : agent.paramConfig.contains("usp")
                ? new SipHeader("mparam",
                agent.paramConfig.split(":")[1] + ":" + agent.paramConfig.split(":")[2] + "+sp:"
                        + agent.paramConfig.split(":")[4] + ":" + agent.opcode + ":" + agent.versionCode)
                : new SipHeader("mparam",
                agent.paramConfig.split(":")[1] + ":" + agent.paramConfig.split(":")[2] + ":"
                        + agent.paramConfig.split(":")[4] + ":" + agent.opcode + ":" + agent.versionCode);
        SipHeader imeiHeader = new SipHeader("imei", deviceId);
        SipHeader opcodeHeader = new SipHeader("opcode", agent.opcode);
        // setid is the fifth field, 251 in the default.
        SipHeader setIdHeader = new SipHeader("setid", agent.paramConfig.split(":")[4]);
        // All headers must be added before dialog.call sends the request; build is always "5000".
        invite.addHeader(new SipHeader("build", "5000"), false);
        invite.addHeader(opcodeHeader, false);
        invite.addHeader(paramHeader, false);
        invite.addHeader(setIdHeader, false);
        invite.addHeader(imeiHeader, false);
        agent.dialog.call(invite);
    }
}
