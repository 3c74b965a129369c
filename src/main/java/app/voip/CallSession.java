/*
 * Holds the state of one outgoing call: the account, a SipAgent bound to the proxy, the SDP offer,
 * and the media stream. The constructor stops any previous static sharedAgent, replaces it, and
 * builds an initial offer listing every supported codec plus telephone-event. The SIP stack then
 * drives the session through the dialog callbacks, which report status codes to the listener
 * through notifyCode. On acceptance, startMedia rebuilds the local SDP around the negotiated
 * codec, reads the remote address and port, and starts one media stream of the kind named by
 * mediaMode. On close, the stream is stopped. dialog is null after construction and nothing here
 * assigns it, so it must be set before startMedia runs.
 */
package app.voip;

import android.content.Context;

import app.text.StringHelper;
import app.sip.control.FetchResultCallback;
import app.sip.control.SipSettings;
import net.voip.audio.RtpStream;
import net.voip.audio.codec.Codec;
import net.voip.audio.codec.CodecBase;
import net.voip.audio.codec.CodecConfig;
import net.voip.audio.codec.G729Codec;
import audio.rtp.RtpCall;
import app.media.rtp.AudioStream;
import app.voip.phone.media.tcp.TcpMediaStream;

import base.net.sip.service.SipServiceController;

import stack.sip.core.address.SipAddress;
import stack.sip.core.address.SipHost;
import stack.sip.core.dialog.SipBaseSession;
import stack.sip.core.dialog.SipDialog;
import stack.sip.core.dialog.SipDialogListener;
import stack.sip.core.message.SipResponse;
import stack.sip.core.provider.SipAgent;
import stack.sip.sdp.SdpAttribute;
import stack.sip.sdp.SdpMedia;
import stack.sip.sdp.SdpMediaEntry;
import stack.sip.sdp.SdpMessage;
import app.util.DateTokenizer;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class CallSession extends SipBaseSession implements SipDialogListener {
    public SipAddress uri;
    public String caller;
    public String domain;
    public CallListener listener;
    public SipDialog dialog;
    public Context context;
    /**
     * The agent is static, so only one exists at a time; creating a new session stops the agent
     * that any earlier session still refers to.
     */
    public static SipAgent sharedAgent;
    public String clientCode;
    public String mediaMode;
    public String sdp;
    public String host;
    public String user;
    public String password;
    public String opcode;
    public String versionCode;
    /**
     * This field initializer runs before the constructor body and reads the same setting as
     * mediaMode.
     */
    public String paramConfig = SipSettings.getInstance().mediaMode;

    public boolean started;
    public CallSession(String user, String password, String host, String proxy,
                       String opcode, CallListener l, Context c) {
        dialog = null;
        started = false;
        context = null;
        clientCode = "5010";
        mediaSession = null;

        this.user = user;
        this.domain = host;
        this.host = host;
        this.password = password;
        this.opcode = opcode;
        this.listener = l;
        context = c;
        // startMedia chooses the media transport from this field.
        this.mediaMode = SipSettings.getInstance().mediaMode;

        uri = new SipAddress(user + "@" + host);

        // Every "OTP" in the user name is removed for the display name, e.g. "OTP1234" becomes
        // "1234".
        caller = user.replace("OTP", "");

        uri.displayName = caller;
        try {
            // The String.format calls in createSdp use the default locale, so setting en-US keeps
            // the SDP numbers in ASCII digits.
            Locale.setDefault(new Locale("en", "us"));
        } catch (Exception e) {
            StringHelper.concatObject("::", e);
        }

        if (sharedAgent != null) {
            sharedAgent.stop();
        }

        // Each session gets a fresh agent on a random port between 3000 and 60000, sending through
        // the given proxy.
        sharedAgent = new SipAgent(SipServiceController.getLocalAddress(true),
                SipServiceController.randomPort(3000, 60000));
        sharedAgent.setProxy(new SipHost(proxy));

        // Builds the first offer with all codecs; codecParams is null, so a new random media port
        // is chosen.
        this.createSdp(null);
    }

    public void createSdp(CodecConfig.CodecParams codecParams)  {
        String phone = user + "@" + host;
        String ip = SipServiceController.getLocalAddress(true);
        SdpMessage sdpMessage = new SdpMessage(phone, ip);

        sdp = sdpMessage.toString();
        // A new offer takes a random media port from 10000 to 50000; the negotiated SDP keeps the
        // port already offered, which the media stream binds. It goes into the audio line below.
        int port = codecParams == null ? SipServiceController.randomPort(10000, 50000)
                : new SdpMessage(dialog.localSdp).getMedia("audio").media.getPort();

        // The rendered base message is parsed again, so the audio entry is added to a fresh copy
        // built from the same text.
        sdpMessage = new SdpMessage(sdp);

        Vector<String> codecs = new Vector();
        Vector<SdpAttribute> attribs = new Vector();

        if (codecParams == null) {
            // Each supported codec adds its id to the format list and an rtpmap of "id
            // name/clockRate"; an id of 18 with a name X at 8000 Hz gives "18 X/8000".
            for (int id : CodecConfig.supportedCodecIds()) {
                Codec codec = CodecConfig.codecs.get(id);

                // The codec registered under id 0 must be a G729Codec, or this cast throws.
                if (id == 0) {
                    G729Codec g729 = (G729Codec)codec;
                    g729.release();
                }

                codecs.add(String.valueOf(id));
                String rtpmap = String.format("%d %s/%d", id, ((CodecBase)codec).name, ((CodecBase)codec).clockRate);
                SdpAttribute attribute = new SdpAttribute("rtpmap", rtpmap);
                attribs.add(attribute);
            }
        } else {
            // In the negotiated case only the chosen payload type is offered, and
            // codecParams.codec is cast to G729Codec whatever that type is.
            G729Codec g729 = (G729Codec)codecParams.codec;
            g729.release();

            codecs.add(String.valueOf(codecParams.payloadType));
            String rtpmap = String.format("%d %s/%d", codecParams.payloadType, ((CodecBase)codecParams.codec).name, ((CodecBase)codecParams.codec).clockRate);
            SdpAttribute attribute = new SdpAttribute("rtpmap", rtpmap);
            attribs.add(attribute);
        }

        // Payload type 101 is always appended as telephone-event at 8000 Hz with fmtp "0-15", the
        // DTMF event range for digits 0 to 9, star, pound and A to D.
        codecs.add(String.valueOf(101));
        String eventFormat = String.format("%d telephone-event/%d", 101, 8000);
        SdpAttribute eventAttribute = new SdpAttribute("rtpmap", eventFormat);
        attribs.add(eventAttribute);
        eventFormat = String.format("%d 0-15", 101);
        eventAttribute = new SdpAttribute("fmtp", eventFormat);
        attribs.add(eventAttribute);

        SdpMedia audioMedia = new SdpMedia("audio", port, 0, "RTP/AVP", codecs);
        SdpMediaEntry mediaEntry = new SdpMediaEntry(audioMedia, null, attribs);
        // The audio entry is added to the parsed copy, and the result replaces sdp, which callers
        // read for the offer.
        sdpMessage.addMedia(mediaEntry);
        sdp = sdpMessage.toString();
    }

    public final void startMedia() {
        // The dialog's local SDP is parsed to find the negotiated codec; the offer is then rebuilt
        // with only that codec on the same port and written back to the dialog.
        SdpMessage localSdp = new SdpMessage(dialog.localSdp);
        CodecConfig.CodecParams codecParams = CodecConfig.parseSdp(localSdp);
        createSdp(codecParams);
        dialog.setLocalSdp(sdp);

        SdpMessage remoteSdp = new SdpMessage(dialog.remoteSdp);

        // The codec parameters from the remote SDP, not the local ones, are what the media stream
        // receives.
        codecParams = CodecConfig.parseSdp(remoteSdp);

        SdpMediaEntry me = remoteSdp.getMedia("audio");
        int dest_port = me.media.getPort();

        // The third token of the remote connection line ("IN IP4 <address>") is where media goes.
        DateTokenizer st = new DateTokenizer(remoteSdp.connection.toString());
        st.nextToken();
        st.nextToken();
        String source_ip = st.nextToken();
        int source_port = 0;
        Vector mediaList = localSdp.mediaList;
        // The local audio port comes from the local SDP parsed before the rebuild, which keeps the
        // same port; the last audio entry wins, and the port stays 0 if there is none.
        for (Enumeration en = mediaList.elements(); en.hasMoreElements();) {
            me = (SdpMediaEntry)(en.nextElement());
            SdpMedia m = me.media;
            String capabilities = m.getType();

            if (capabilities.equals("audio")) {
                source_port = m.getPort();
            }
        }

        // stopMedia does not clear started, so one session starts media at most once, even if
        // acceptance is reported again.
        if (!started) {
            started = true;
            // The media transport is picked from the configured setting
            if (mediaMode.contains("tcp")) {
                mediaSession = new TcpMediaStream( context, source_ip,
                        source_port, dest_port, codecParams);

            }else if (mediaMode.contains("usp")) {
                // The modes are checked in order, so a value containing both "tcp" and "usp" gets
                // the TCP stream, and anything else gets RtpCall.
                mediaSession = new AudioStream(context, source_ip, source_port, dest_port, codecParams);
            } else {
                mediaSession = new RtpCall(context, source_ip, source_port, dest_port, codecParams);
            }

            mediaSession.start();
        }
    }
    public boolean isActive() {
        // The dialog counts as active only while ringing, in a call or accepted.
        return dialog != null && (dialog.isInState(SipDialog.RINGING) || dialog.isInState(SipDialog.CALL) || dialog.isInState(SipDialog.ACCEPTED));
    }

    @Override
    public void onCallProgress(SipDialog dlg, SipResponse resp) {
        // Status 100 maps to 3013 and every other provisional code maps to 3014; the raw status
        // goes first.
        int code = resp.getStatusCode();
        ((FetchResultCallback) listener).notifyCode(code, code == 100 ? 3013 : 3014, resp.getReason());
    }

    @Override
    public void onCallAccepted(SipDialog dlg, SipResponse resp) {
        // Media is started before the listener is told that the call is connected.
        startMedia();
        ((FetchResultCallback) listener).notifyCode(3027, 3015, "call connected");
    }

    @Override
    public void onCallRefused(SipDialog dlg, SipResponse resp) {
        // 487 and 408 collapse into 3012, the same code onCallTimeout uses; any other status is
        // passed through unchanged.
        int code = resp.getStatusCode();
        ((FetchResultCallback) listener).notifyCode(3026, code == 487 || code == 408 ? 3012 : code, resp.getReason());
    }

    @Override
    public void onCallTimeout(SipDialog dlg) {
        ((FetchResultCallback) listener).notifyCode(3026, 3012, "Timeout");
    }

    public void onCallClosed(SipDialog dlg, SipResponse resp) {
        // The media stream is stopped before the listener hears about the close.
        stopMedia();
        ((FetchResultCallback) listener).notifyCode(3026, 3017, "Call Closed");
    }

    public void shutdownAgent() {
        // This stops the static agent, which any other session created since may also be using.
        sharedAgent.stop();
    }

    /**
     * Set by startMedia; null before the first start and after stopMedia.
     */
    public RtpStream mediaSession;

    public void stopMedia() {
        // Clearing the field makes a second call do nothing.
        if(mediaSession != null) {
            mediaSession.stop();
            mediaSession = null;
        }
    }
}
