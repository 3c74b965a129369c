/*
 * Sends and receives one call's audio as UDP datagrams, each a 12-byte RTP header followed by the
 * encoded frame. start binds the local port first, so a bind failure throws before any audio or
 * thread starts. It then runs separate send and receive threads that loop while the volatile
 * running flag is set. stop clears the flag and closes the socket, which makes the blocked receive
 * throw and return.
 */
package audio.rtp;

import android.content.Context;

import app.media.rtp.header.RtpHeader;
import com.selsafen.sip.media.RtpPlayer;
import net.voip.audio.RtpStream;
import net.voip.audio.codec.CodecConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * Plain RTP over UDP from the local media port: 20 ms frames behind a 12-byte RTP header.
 */
public class RtpCall extends RtpStream {
    /** False while muted: frames are recorded but not sent. */
    public static volatile boolean recording = true;
    public static final int FRAME_SAMPLES = 160;
    public static final int HEADER_LENGTH = 12;

    public DatagramSocket socket;
    public volatile boolean running;

    public RtpCall(Context context, String remoteAddr, int localPort, int remotePort, CodecConfig.CodecParams params) {
        super(context, remoteAddr, localPort, remotePort, params);
    }

    @Override
    public void start() {
        try {
            socket = new DatagramSocket(localPort);
        } catch (SocketException e) {
            throw new IllegalStateException("media port " + localPort, e);
        }
        running = true;
        startAudio();
        new Thread(this::send, "RtpCall-send").start();
        new Thread(this::receive, "RtpCall-receive").start();
    }

    public void send() {
        short[] samples = new short[FRAME_SAMPLES];
        // One buffer is reused for every packet. The header stays in its first 12 bytes and encode
        // copies the payload behind it, so the payload type is written once and only the sequence
        // and timestamp change per packet.
        byte[] packet = new byte[HEADER_LENGTH + FRAME_SAMPLES];
        RtpHeader header = new RtpHeader(packet, HEADER_LENGTH);
        header.setPayloadType(codecParams.payloadType);
        int sequence = 0;
        long timestamp = 0;
        while (running) {
            int read = recorder.read(samples, 0, FRAME_SAMPLES);
            if (read <= 0 || !recording) continue;
            int size = encode(samples, read, packet);
            if (size == 0) continue;
            header.setSequenceNumber(sequence++);
            // The timestamp advances by the samples read before it is written, so full frames give
            // 160, 320, 480 and so on. The first packet already carries 160.
            header.setTimestamp(timestamp += read);
            try {
                socket.send(new DatagramPacket(packet, HEADER_LENGTH + size, remoteAddress, mediaPort));
            } catch (IOException e) {
                return;
            }
        }
    }

    private int encode(short[] samples, int count, byte[] packet) {
        byte[] encoded = new byte[count];
        int size = RtpPlayer.m(sessionHandle, samples, 0, encoded, count, count, 0);
        System.arraycopy(encoded, 0, packet, HEADER_LENGTH, size);
        return size;
    }

    public void receive() {
        byte[] buffer = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            // Datagrams of 12 bytes or fewer carry no payload and are dropped. The rest are copied
            // out past the header before playing, because the buffer is reused by the next
            // receive.
            if (packet.getLength() > HEADER_LENGTH)
                playIncoming(Arrays.copyOfRange(buffer, HEADER_LENGTH, packet.getLength()), packet.getLength() - HEADER_LENGTH);
        }
    }

    @Override
    public void stop() {
        running = false;
        socket.close();
        releaseAudio();
        RtpPlayer.c(sessionHandle);
    }
}
