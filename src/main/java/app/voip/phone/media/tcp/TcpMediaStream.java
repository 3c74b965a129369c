/*
 * Carries one call's audio over TCP as frames, each a two-byte length followed by the encoded
 * bytes. start opens the audio and runs a send thread that sets the socket options, connects
 * within 5 seconds, starts the receive thread and then loops over recorded frames while running is
 * set. The send thread's finally closes the socket, which also ends the receive thread's blocking
 * read. stop clears running, closes the socket, releases the recorder and player and passes the
 * session handle to RtpPlayer.c.
 */
package app.voip.phone.media.tcp;

import android.content.Context;

import app.sip.control.SipSettings;
import audio.rtp.RtpCall;
import com.selsafen.sip.media.RtpPlayer;
import net.voip.audio.RtpStream;
import net.voip.audio.codec.CodecConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Media over one TCP connection to the far end's media port: each frame is a 2-byte big-endian
 * length followed by the encoded audio. A frame holds tcp_ptime times 160 samples; the socket's
 * send buffer holds tcp_sock_inc frames and its receive buffer tcp_count frames.
 */
public class TcpMediaStream extends RtpStream {
    public Socket socket;
    public volatile boolean running;
    public final int frameSamples;

    public TcpMediaStream(Context context, String remoteAddr, int localPort, int remotePort, CodecConfig.CodecParams params) {
        super(context, remoteAddr, localPort, remotePort, params);
        SipSettings settings = SipSettings.getInstance();
        // Samples per frame are tcpPtime, clamped to at least 1, times 160. A tcpPtime of 2 gives
        // 320, and 0 or less gives 160.
        frameSamples = Math.max(settings.tcpPtime, 1) * 160;
    }

    @Override
    public void start() {
        SipSettings settings = SipSettings.getInstance();
        running = true;
        startAudio();
        socket = new Socket();
        new Thread(() -> {
            try {
                socket.setTcpNoDelay(true);
                // Buffer sizes are in bytes: frameSamples times a count clamped to at least 1.
                // With 160 samples and a tcpSockInc of 3, the send buffer asks for 480 bytes.
                socket.setSendBufferSize(frameSamples * Math.max(settings.tcpSockInc, 1));
                socket.setReceiveBufferSize(frameSamples * Math.max(settings.tcpCount, 1));
                socket.connect(new InetSocketAddress(remoteAddress, mediaPort), 5000);
                new Thread(this::receive, "TcpMedia-receive").start();
                send(new DataOutputStream(socket.getOutputStream()));
            } catch (IOException e) {
                // A failed connect or write clears running, and the finally still closes the
                // socket.
                running = false;
            } finally {
                close();
            }
        }, "TcpMedia-send").start();
    }

    public void send(DataOutputStream out) throws IOException {
        short[] samples = new short[frameSamples];
        byte[] encoded = new byte[frameSamples];
        while (running) {
            int read = recorder.read(samples, 0, frameSamples);
            // Frames read while muted are taken from the recorder but dropped.
            if (read <= 0 || !RtpCall.recording) continue;
            int size = RtpPlayer.m(sessionHandle, samples, 0, encoded, read, read, 0);
            if (size == 0) continue;
            // The length goes out as a big-endian short, which the receive loop reads back with
            // readUnsignedShort.
            out.writeShort(size);
            out.write(encoded, 0, size);
            out.flush();
        }
    }

    public void receive() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (running) {
                // Each frame gets a new array of exactly the announced length, and readFully
                // blocks until all of it arrives or the socket closes.
                byte[] frame = new byte[in.readUnsignedShort()];
                in.readFully(frame);
                playIncoming(frame, frame.length);
            }
        } catch (IOException e) {
            // The connection closed.
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void stop() {
        running = false;
        close();
        releaseAudio();
        RtpPlayer.c(sessionHandle);
    }
}
