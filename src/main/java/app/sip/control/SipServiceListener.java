package app.sip.control;

import android.os.RemoteException;

import app.sip.ipc.SipServiceInterface;
import app.voip.CallSession;
import audio.rtp.RtpCall;
import com.prirara.zeo.service.SipService;
import net.voip.audio.AudioRouter;
import net.voip.audio.RtpStream;

/**
 * IPC entry points: each one stores settings, then runs the matching task on the service executor
 * or a new thread.
 */
public class SipServiceListener extends SipServiceInterface.Stub {

    public final SipService service;

    public SipServiceListener(SipService service) {

        this.service = service;
    }

    @Override
    public void setMediaParams(
            String localIp, String transport, int sipPort,
            int localRtpPort, int mediaPort, boolean mediaEnabled,
            boolean useTcp, boolean secure, int rtpPort, int maxCalls) {

        SipSettings st = SipSettings.getInstance();
        st.localIp = localIp;

        st.transport = transport;
        st.sipPort = sipPort;
        // The two ports are stored crosswise: localRtpPort takes mediaPort and mediaPort takes
        // localRtpPort.
        st.localRtpPort = mediaPort;
        st.mediaPort = localRtpPort;
        st.mediaEnabled = mediaEnabled;
        st.useTcp = useTcp;
        st.secure = secure;
        st.rtpPort = rtpPort;
        st.maxCalls = maxCalls;
    }

    @Override
    public void setIdentity(String callId, String sipDomain) {
        SipSettings st = SipSettings.getInstance();
        st.serverAddress = sipDomain;

        service.sipDomain = sipDomain;
        service.sipCallId = callId;

        SipService.logger.log("fetchOpcode : ", service.sipCallId);
        // Runs after sipDomain and sipCallId are set, because the task reads both.
        service.getExecutor().execute(new ConfigureMediaTask(this));
    }

    @Override
    public void cancelCall(String user) {
        // Turns recording back on before starting the session, so an earlier mute does not carry
        // into the new call.
        RtpCall.recording = true;
        service.getExecutor().execute(new StartSessionTask(this, user));
    }

    @Override
    public void sendMessage(String message) {
        // On the executor, so it runs after the InitUdpTask that connect queued there.
        service.getExecutor().execute(new RegisterUdpTask(this, message));
    }

    @Override
    public void setServerConfig(String sipUser, String sipPassword, String udpPort, String sipProxy, String sipTransport) {

        service.loadConfig();

        SipSettings st = SipSettings.getInstance();
        st.accountId = sipUser;
        // These settings fields take differently named arguments: userName holds the password and
        // serverAddress holds udpPort.
        st.userName = sipPassword;
        st.serverAddress = udpPort;
        st.serverIp = sipProxy;
        st.balance = sipTransport;

        service.sipUser = sipUser;
        service.sipPassword = sipPassword;
        service.sipDomain = udpPort;
        service.sipProxy = sipProxy;
        service.sipTransport = sipTransport;
        service.sipDomain = udpPort;

        String g = service.sipProxy + "-------> , op= " + service.sipDomain + "---------> , user = " + service.sipUser;

        // Runs after the service fields are set, since StartCallTask reads them.
        service.getExecutor().execute(new StartCallTask(this));

    }

    @Override
    public boolean isRegistered() {

        CallSession agent = SipService.sipAgent;
        if (agent != null)
            return agent.isActive();
        return false;
    }

    public int getCallStatus() {

        CallSession agent = SipService.sipAgent;
        // Always returns 0.
        return 0;
    }

    @Override
    public void connect() throws RemoteException {
        // Each engine is created only while it is still null, so repeated connects do not replace
        // it.
        if (SipService.sipCallManager == null)
            service.getExecutor().
                    execute(new PlayerInitTask(this));
        if (SipService.sipEngine == null)
            service.getExecutor().execute(new InitUdpTask(this));
    }

    @Override
    public void disconnect() {
        service.getExecutor().
                execute(new RefuseCallTask(this));
    }

    @Override
    public void setMute(boolean status) {
        // Muting stops SendTask from sending audio without stopping the stream.
        RtpCall.recording = !status;
    }

    public void setSpeaker(boolean status) {

        if (SipService.sipAgent != null) {
            RtpStream callSession = SipService.sipAgent.mediaSession;
            if (callSession != null) {
                AudioRouter sh = callSession.audioRouter;
                sh.savedSpeakerphone = status;
                sh.audioManager
                        .setSpeakerphoneOn(
                                sh.savedSpeakerphone);
            }
        }

    }

    @Override
    public void shutdown() {

        String status = "Checking active call status ";
        status += SipService.sipAgent;
        String className = SipService.logger.className;

        if (SipService.sipAgent != null) {
            String instance = "SipInvite intanse  avaliable  :" + SipService.sipAgent.isActive();

            String className2 = SipService.logger.className;

            SipService.sipAgent.isActive();
        }
    }

    public void stopServices() {

        if (SipService.sipAgent != null) {
            CallSession.sharedAgent.stop();
        }
        if (SipService.sipRegistrar != null) {
            SipService.sipRegistrar.terminate();
            SipService.sipRegistrar.cancel();
        }
        if (SipService.sipCallManager != null) {
            SipService.sipCallManager.
                    agent.stop();
            // stopSelf can run twice on this path.
            service.stopSelf();
        }

        service.stopSelf();
    }

    public void releaseSession() {

        if (SipService.sipRegistrar != null) {
            SipService.sipRegistrar.terminate();
            SipService.sipRegistrar = null;
        }
    }

    /**
     * Despite its name this toggles Bluetooth SCO, not mute.
     */
    public void toggleMute() {
        if (SipService.sipAgent != null) {
            RtpStream callSession = SipService.sipAgent.mediaSession;
            if (callSession != null) {
                AudioRouter sh = callSession.audioRouter;
                sh.toggleBluetoothSco();
            }
        }
    }
}
