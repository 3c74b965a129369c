/*
 * Sends one call's microphone audio as UDP packets to the remote media address, on a thread that
 * SenderStarter starts. It first sizes frames from ptimeUdp and the network type, opens a socket
 * with a ReceiveThread listening on it, and may send three STUN requests. The loop then encodes
 * frameBytes worth of 160-sample reads into one packet per pass while running is true. Every
 * omsUdpSpCount passes it moves to a fresh socket and receiver, taking any port that ReceiveThread
 * has learned. On exit it closes the socket, marks sendFinished and calls finishIfDone.
 */
package app.media.rtp;

import app.connection.ConnectionUtils;
import app.sip.control.SipSettings;
import audio.rtp.RtpCall;
import com.selsafen.sip.media.RtpPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class SendTask implements Runnable {

    public final AudioStream.SenderStarter starter;
    public final String networkType;

    public SendTask(AudioStream.SenderStarter starter, String networkType) {
        this.starter = starter;
        this.networkType = networkType;
    }

    @Override
    public void run() {
        ReceiveThread receiveThread = null;
        DatagramSocket socket = null;

        try {
            String ptime = starter.audioStream.ptimeUdp;

            // A ptimeUdp such as "20,40" holds the wifi value first and the other-network value
            // second. Off wifi it yields 40*160 = 6400 bytes; on wifi it yields 20*160 = 3200.
            if (ptime.contains(",")) {
                if (SipSettings.getInstance().ptime != null) {
                    starter.audioStream.frameBytes = Integer.parseInt(starter.audioStream.ptimeUdp.split(",")[0]) * 160;
                }
                if (!networkType.equals("wifi")) {
                    starter.audioStream.frameBytes = Integer.parseInt(starter.audioStream.ptimeUdp.split(",")[1]) * 160;
                } else {
                    starter.audioStream.frameBytes = Integer.parseInt(starter.audioStream.ptimeUdp.split(",")[0]) * 160;
                }
            } else {
                if (SipSettings.getInstance().ptime != null) {
                    starter.audioStream.frameBytes = Integer.parseInt(starter.audioStream.ptimeUdp) * 160;
                }
                if (!networkType.equals("wifi")) {
                    starter.audioStream.frameBytes = Integer.parseInt(starter.audioStream.ptimeUdp) * 160;
                } else {
                    // With a single ptime value, only non-wifi networks use it; wifi keeps 1760.
                    starter.audioStream.frameBytes = 1760;
                }
            }

            byte[] stunData = ConnectionUtils.buildStunRequest();

            // The socket gets an ephemeral local port, and the receiver reads from this same
            // socket, so replies sent to that port reach it.
            socket = new DatagramSocket();

            receiveThread = new ReceiveThread(socket, starter.audioStream.self, 0);
            receiveThread.start();

            if (starter.audioStream.isStun) {
                DatagramPacket packet =
                        new DatagramPacket(
                                stunData,
                                stunData.length,
                                starter.audioStream.remoteAddress,
                                starter.audioStream.mediaPort);

                socket.send(packet);
                // Three copies 100 ms apart, so that losing one datagram does not drop the
                // request.
                Thread.sleep(100);
                socket.send(packet);
                Thread.sleep(100);
                socket.send(packet);
            }

        } catch (Exception e) {

        }


        // With frameBytes 0 the encode loop below would read nothing and send no packet, so 1760
        // is used instead.
        if (starter.audioStream.frameBytes == 0) {
            starter.audioStream.frameBytes = 1760;
        }

        int spCount = 0;
        int spPortcount = 0;
        // Set up, so the native session may be closed once the sender finishes.
        starter.audioStream.ready = true;

        while (starter.audioStream.running) {
            // While muted the loop spins without reading or sending, still checking running on
            // each pass.
            if (!RtpCall.recording) {
                continue;
            }

            // With omsUdpSpCount 50, passes with counter 0 to 49 send from the current socket. The
            // pass that finds 50 first swaps sockets, resets the counter to 0, and its packet goes
            // out from the new socket.
            if (spPortcount == starter.audioStream.omsUdpSpCount) {

                // The port comes from the trailing bytes of a packet received from the remote
                // address. It stays 0 until such a packet arrives.
                if (ReceiveThread.dynamicPort > 0) {
                    starter.audioStream.mediaPort = ReceiveThread.dynamicPort;

                }


                spPortcount = 0;


                ReceiveThread previousReceiver = receiveThread;
                try {
                    socket = new DatagramSocket();
                    receiveThread = new ReceiveThread(socket, starter.audioStream.self, spCount++);
                    // The new receiver stops the old one when it gets a packet or times out; the
                    // old receiver then closes its own socket.
                    receiveThread.previousReceiver = previousReceiver;
                    receiveThread.start();
                    // sentCount counts packets since the last socket change.
                    starter.audioStream.sentCount = 0;
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }

            spPortcount++;

            short[] shortedAudio = new short[4048];
            byte[] framePartNew = new byte[4048];
            ByteArrayOutputStream os = new ByteArrayOutputStream(1000);

            // frameBytes 3200 gives 20 reads of 160 samples, all encoded into a single packet
            // payload.
            for (int i = 0; i < starter.audioStream.frameBytes; i = i + 160) {
                int readSize = starter.audioStream.recorder.read(shortedAudio, 0, 160);
                int encodeSize = RtpPlayer.m(
                        starter.audioStream.sessionHandle, shortedAudio, 0, framePartNew, readSize, readSize, 0);
                os.write(framePartNew, 0, encodeSize);
            }

            byte[] data = os.toByteArray();
            int len = data.length;

            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            DatagramPacket packet =
                    new DatagramPacket(
                            data, len, starter.audioStream.remoteAddress, starter.audioStream.mediaPort);

            try {
                // An empty encode sends nothing, but both counters still advance.
                if (len > 0) {
                    socket.send(packet);
                }
                spCount++;
                starter.audioStream.sentCount++;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The socket is null when the setup above failed before creating it.
        if (socket != null) socket.close();
        // sendFinished must be set first, because finishIfDone acts only when it and ready are
        // both true.
        starter.audioStream.sendFinished = true;
        starter.audioStream.finishIfDone();
    }
}
