/*
 * Runs one call's audio. start saves the audio routing state, starts the recorder and player, then
 * spawns a SenderStarter thread, which reads the network type and launches a SendTask on yet
 * another thread. The send loop runs while running is true; stop clears it and releases the
 * recorder, player and routing. finishIfDone closes the native session only when sendFinished,
 * ready and closing are all true. stop must therefore have set closing first, and the flag is
 * cleared so that close happens at most once.
 */
package app.media.rtp;

import android.content.Context;

import app.connection.ConnectionUtils;
import net.voip.audio.RtpStream;
import net.voip.audio.codec.CodecConfig;

import com.selsafen.sip.media.RtpPlayer;

public class AudioStream extends RtpStream {

    public Thread sendThread = null;
    /**
     * Volatile because the send loop on another thread polls it, while stop clears it.
     */
    public volatile boolean running = true;
    public boolean sendFinished = false;
    public boolean ready = false;
    /**
     * Bytes of audio per packet, consumed in steps of 160; SendTask recomputes it from ptime. The
     * 1760 default gives eleven 160-sample reads per packet.
     */
    public int frameBytes = 1760;
    public int sentCount = 0;
    public boolean closing = false;

    public AudioStream(Context context, String remoteAddr, int remotePort, int localPort, CodecConfig.CodecParams params) {
        super(context, remoteAddr, remotePort, localPort, params);
    }

    @Override
    public void start() {
        audioRouter.saveAudioState();
        recorder.startRecording();
        player.play();

        sendThread = new Thread(new SenderStarter());
        sendThread.start();
    }

    @Override
    public void stop() {
        closing = true;
        running = false;
        try {
            player.stop();
            recorder.stop();
            recorder.release();
            player.release();
            audioRouter.restoreAudio();
        } catch (Exception e) {
            e.toString();
        }
    }

    public final synchronized void finishIfDone() {
        if (sendFinished && ready) {
            if (closing) {
                closing = false;
                try {
                    RtpPlayer.c(sessionHandle);
                } catch (Exception e) {
                    e.toString();
                }
            }
        }
    }

    class SenderStarter implements Runnable {

        // Enclosing stream, read by SendTask
        final AudioStream audioStream = AudioStream.this;

        @Override
        public void run() {
            // Reset before the SendTask starts, so finishIfDone does nothing until the new sender
            // has set ready and later sendFinished.
            sendFinished = false;
            ready = false;
            String networkType = ConnectionUtils.getNetworkType(context);
            Runnable sendTask = new SendTask(this, networkType);
            new Thread(sendTask).start();
        }
    }
}
