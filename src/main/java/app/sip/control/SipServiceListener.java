/*
 * Serves the SipServiceInterface binder calls by storing values in the SipSettings singleton and
 * in SipService fields, then queueing tasks on the service executor. Call state is shared through
 * SipService statics: callSession, sipRegistrar, opcodeChecker and balanceChecker. The tasks from
 * setIdentity and sendMessage use the OpcodeChecker and BalanceChecker that connect's tasks
 * create, so connect has to come before them.
 */
package app.sip.control;

import android.os.RemoteException;

import app.sip.ipc.SipServiceInterface;
import app.voip.CallSession;
import audio.rtp.RtpCall;
import com.prirara.zeo.service.SipService;
import net.voip.audio.AudioRouter;
import net.voip.audio.RtpStream;

public class SipServiceListener extends SipServiceInterface.Stub {

    public final SipService service;

    public SipServiceListener(SipService service) {

        this.service = service;
    }

    /**
     * Only stores values. ReceiveThread reads mediaMode when it is built and SendTask reads ptime
     * when it starts, so changes apply to streams created afterwards.
     */
    @Override
    public void setMediaParams(
            String mediaMode, String ptime, int tcpPtime,
            int tcpSockInc, int tcpCount, boolean splitRecord,
            boolean isStun, boolean isVad, int udpCount, int udpSpCount) {

        SipSettings st = SipSettings.getInstance();
        st.mediaMode = mediaMode;

        st.ptime = ptime;
        st.tcpPtime = tcpPtime;
        st.tcpCount = tcpCount;
        st.tcpSockInc = tcpSockInc;
        st.splitRecord = splitRecord;
        st.isStun = isStun;
        st.isVad = isVad;
        st.udpCount = udpCount;
        st.udpSpCount = udpSpCount;
    }

    @Override
    public void setIdentity(String opcodeServer, String opcode) {
        SipSettings st = SipSettings.getInstance();
        st.opcode = opcode;

        service.opcode = opcode;
        service.opcodeServer = opcodeServer;

        SipService.logger.log("fetchOpcode : ", service.opcodeServer);
        // Runs after opcode and opcodeServer are set, because the task reads both.
        service.getExecutor().execute(new ConfigureMediaTask(this));
    }

    @Override
    public void cancelCall(String user) {
        // Recording is turned on before the session task is queued, so a mute left from a previous
        // call does not idle the new call's send loop. The task then places an INVITE to user.
        RtpCall.recording = true;
        service.getExecutor().execute(new StartSessionTask(this, user));
    }

    @Override
    public void sendMessage(String message) {
        // On the executor, so it runs after the InitUdpTask that connect queued there.
        service.getExecutor().execute(new RegisterUdpTask(this, message));
    }

    @Override
    public void setServerConfig(String sipUser, String sipPassword, String opcode, String sipProxy, String sipHost) {

        // The values are stored both in SipSettings and on the service; StartCallTask reads the
        // service fields when it builds the DialerSession.
        service.loadConfig();

        SipSettings st = SipSettings.getInstance();
        st.user = sipUser;
        st.password = sipPassword;
        st.opcode = opcode;
        st.outboundHost = sipProxy;
        st.sipHost = sipHost;

        service.sipUser = sipUser;
        service.sipPassword = sipPassword;
        service.opcode = opcode;
        service.sipProxy = sipProxy;
        service.sipHost = sipHost;

        service.getExecutor().execute(new StartCallTask(this));

    }

    @Override
    public boolean isRegistered() {

        CallSession agent = SipService.callSession;
        if (agent != null)
            return agent.isActive();
        return false;
    }

    public int getCallStatus() {

        return 0;
    }

    @Override
    public void connect() throws RemoteException {
        // Each checker is queued for creation only while its static field is null.
        if (SipService.opcodeChecker == null)
            service.getExecutor().
                    execute(new PlayerInitTask(this));
        if (SipService.balanceChecker == null)
            service.getExecutor().execute(new InitUdpTask(this));
    }

    @Override
    public void disconnect() {
        service.getExecutor().
                execute(new RefuseCallTask(this));
    }

    @Override
    public void setMute(boolean status) {
        // Muting only makes SendTask skip reading and sending; the recorder itself keeps running.
        RtpCall.recording = !status;
    }

    /**
     * Stores the choice on the AudioRouter and applies it to the AudioManager; with no call or
     * media session it does nothing.
     */
    public void setSpeaker(boolean status) {

        if (SipService.callSession != null) {
            RtpStream mediaSession = SipService.callSession.mediaSession;
            if (mediaSession != null) {
                AudioRouter router = mediaSession.audioRouter;
                router.savedSpeakerphone = status;
                router.audioManager
                        .setSpeakerphoneOn(
                                router.savedSpeakerphone);
            }
        }

    }

    @Override
    public void shutdown() {

        if (SipService.callSession != null) {
            SipService.callSession.isActive();
        }
    }

    public void stopServices() {

        if (SipService.callSession != null) {
            // Stops CallSession.sharedAgent, the agent shared by call sessions, rather than a
            // member of callSession.
            CallSession.sharedAgent.stop();
        }
        if (SipService.sipRegistrar != null) {
            SipService.sipRegistrar.terminate();
            SipService.sipRegistrar.cancel();
        }
        if (SipService.opcodeChecker != null) {
            SipService.opcodeChecker.
                    agent.stop();
            service.stopSelf();
        }

        service.stopSelf();
    }

    public void releaseSession() {

        // Clearing the field lets the next StartCallTask find no registrar to terminate.
        if (SipService.sipRegistrar != null) {
            SipService.sipRegistrar.terminate();
            SipService.sipRegistrar = null;
        }
    }

    public void toggleBluetoothSco() {
        if (SipService.callSession != null) {
            RtpStream mediaSession = SipService.callSession.mediaSession;
            if (mediaSession != null) {
                mediaSession.audioRouter.toggleBluetoothSco();
            }
        }
    }
}
