package app.sip.control;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import a.b.b.a.e_2;
import app.voip.CallSession;
import com.prirara.zeo.service.SipService;
import e.a.d.a.a_2;
import e.a.d.a.b_2;
import e.a.d.c.c_2;
import e.a.d.e.m;
import e.a.d.f.d_2;
import net.voip.audio.BluetoothHelper;
import net.voip.audio.codec.CodecConfig;

/**
 * Builds a fresh CallSession and sends its INVITE carrying the custom mparam, opcode, setid and
 * imei headers.
 */
public class StartSessionTask implements Runnable {

    public final String username;
    public final SipServiceListener bridge;

    public StartSessionTask(SipServiceListener sipServiceListener, String username) {
        this.bridge = sipServiceListener;
        this.username = username;
    }

    @Override
    public void run() {

        // Only one agent at a time; the old one is shut down before being replaced.
        if (SipService.sipAgent != null) {
            SipService.sipAgent.shutdownAgent();
        }

        SipService.sipAgent
                =
                new CallSession(
                        bridge.service.sipUser,
                        bridge.service.sipPassword,
                        bridge.service.sipTransport,
                        bridge.service.sipProxy,
                        bridge.service.sipDomain,
                        bridge.service.listener,
                        bridge.service.getApplicationContext()
                );

        CallSession agent = SipService.sipAgent;
        Context context = agent.context;
        String className = BluetoothHelper.logger.className;
        // The Bluetooth helper statics are filled only once per process.
        if (BluetoothHelper.adapter == null) {
            BluetoothHelper.adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothHelper.audioManager = (AudioManager) context.getSystemService("audio");
            String initClassName = BluetoothHelper.logger.className;
        }

        a_2 contact = new a_2(CallSession.sharedAgent.a(agent.fromAddress.b.f()));
        b_2 requestUri = new b_2(username, agent.domain);
        a_2 to = new a_2(username + "@" + agent.domain);
        agent.setCodecParams((CodecConfig.CodecParams) null);
        d_2 invite = e_2.a(CallSession.sharedAgent, requestUri, to, agent.fromAddress, contact, agent.sdp);
        agent.dialog = new c_2(CallSession.sharedAgent, agent.fromAddress, agent.user, null, agent.password, agent);

        // If reading the device id fails, the imei header is sent empty.
        String deviceId = "";
        try {
            deviceId = ((TelephonyManager) agent.context.getSystemService("phone")).getDeviceId();
        } catch (Exception e) {
        }
        int sipPort = SipSettings.getInstance().getSipPort();
        try {
            agent.versionCode = String.valueOf(
                    agent.context.getPackageManager().getPackageInfo(agent.context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // paramConfig needs at least five colon fields, since fields 1, 2 and 4 are read below;
        // shorter values fall back to the default.
        if (agent.paramConfig.split(":").length < 5) {
            agent.paramConfig = "tcp:001:nnarsg:16:251";
        }

        // Transport marker in the media parameter header: "+tr<port*20>" for tcp, "+sp" for usp
        m paramHeader = agent.paramConfig.contains("tcp")
                ? new m("mparam",
                agent.paramConfig.split(":")[1] + ":" + agent.paramConfig.split(":")[2] + "+tr" + sipPort * 20 + ":"
                        + agent.paramConfig.split(":")[4] + ":" + agent.opcode + ":" + agent.versionCode)
                : agent.paramConfig.contains("usp")
                ? new m("mparam",
                agent.paramConfig.split(":")[1] + ":" + agent.paramConfig.split(":")[2] + "+sp:"
                        + agent.paramConfig.split(":")[4] + ":" + agent.opcode + ":" + agent.versionCode)
                : new m("mparam",
                agent.paramConfig.split(":")[1] + ":" + agent.paramConfig.split(":")[2] + ":"
                        + agent.paramConfig.split(":")[4] + ":" + agent.opcode + ":" + agent.versionCode);
        m imeiHeader = new m("imei", deviceId);
        m opcodeHeader = new m("opcode", agent.opcode);
        // setid repeats the fifth paramConfig field.
        m setIdHeader = new m("setid", agent.paramConfig.split(":")[4]);
        invite.a(new m("build", "5000"), false);
        invite.a(opcodeHeader, false);
        invite.a(paramHeader, false);
        invite.a(setIdHeader, false);
        invite.a(imeiHeader, false);
        agent.dialog.a(invite);
    }
}
