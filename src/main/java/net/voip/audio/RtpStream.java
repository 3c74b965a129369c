package net.voip.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import app.sip.control.SipSettings;
import com.selsafen.sip.media.RtpPlayer;
import net.voip.audio.codec.CodecConfig;
import net.voip.audio.codec.G729Codec;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The audio of one call: the recorder, the player, the native codec session and the far end's
 * media address. Subclasses move the encoded audio over the network.
 */
public class RtpStream {
    /**
     * 8 kHz mono 16-bit PCM, so one 160-sample frame is 20 ms.
     */
    public static final int SAMPLE_RATE = 8000;

    public final RtpStream self = this;
    public Context context;
    public InetAddress remoteAddress;
    /** The far end's media port. */
    public int mediaPort;
    public int localPort;
    public CodecConfig.CodecParams codecParams;
    public AudioRecord recorder;
    public AudioTrack player;
    public AudioRouter audioRouter;
    public int sessionHandle;
    public String ptimeUdp;
    public boolean isStun;
    public int omsUdpSpCount;

    public RtpStream(Context context, String remoteAddr, int localPort, int remotePort, CodecConfig.CodecParams params) {
        this.context = context;
        this.localPort = localPort;
        this.mediaPort = remotePort;
        this.codecParams = params;
        try {
            // An address that cannot be resolved fails construction before any audio object is
            // made.
            remoteAddress = InetAddress.getByName(remoteAddr);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("media address " + remoteAddr, e);
        }
        SipSettings settings = SipSettings.getInstance();
        ptimeUdp = settings.ptime;
        isStun = settings.isStun;
        omsUdpSpCount = settings.udpSpCount;
        audioRouter = new AudioRouter(context);

        // At least 3200 bytes, which is 1600 samples or 200 ms at 8000 Hz 16-bit mono; the
        // platform minimum is used when it is larger.
        int inSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 3200);
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, inSize);
        int outSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 3200);
        player = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, outSize, AudioTrack.MODE_STREAM);
        // params.codec must be a G729Codec, or the cast throws ClassCastException. The handle goes
        // to every RtpPlayer call for this stream.
        sessionHandle = ((G729Codec) params.codec).open(settings.isVad);
    }

    /** Starts recording, playing and moving audio. */
    public void start() {
    }

    /** Stops moving audio and frees the recorder and player. */
    public void stop() {
    }

    /** Puts the audio into call mode and starts the recorder and player. */
    public void startAudio() {
        // The audio mode switches before recording starts, and restoreAudio undoes it.
        audioRouter.saveAudioState();
        recorder.startRecording();
        player.play();
    }

    /** Stops and frees the recorder and player and gives the audio settings back. */
    public void releaseAudio() {
        // One try covers every step, so an IllegalStateException skips all the steps after it,
        // including restoreAudio.
        try {
            recorder.stop();
            recorder.release();
            player.stop();
            player.release();
            audioRouter.restoreAudio();
        } catch (IllegalStateException e) {
            // Already stopped.
        }
    }

    /** Decodes length bytes of received audio and plays them. */
    public void playIncoming(byte[] data, int length) {
        // Leaves room for one sample per received byte. Only the count that comes back is played;
        // zero or less plays nothing.
        short[] samples = new short[length];
        int count = RtpPlayer.M(sessionHandle, data, samples, length);
        if (count > 0) player.write(samples, 0, count);
    }
}
