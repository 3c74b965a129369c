package app.media.rtp;

import app.connection.ConnectionKeys;
import app.sip.control.SipSettings;
import net.voip.audio.RtpStream;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Receives media on the sender's socket and forwards payloads to the stream, picking up a
 * peer-announced port from trailing bytes.
 */
public class ReceiveThread extends Thread {
    public DatagramSocket socket;
    public String mediaMode = SipSettings.getInstance().mediaMode;
    public RtpStream stream;
    public boolean running = true;
    public static int dynamicPort;
    public int headerOffset;
    public ReceiveThread previousReceiver;

    public ReceiveThread(DatagramSocket socket, RtpStream stream, int spcount) {
        this.socket = socket;
        // Takes mediaMode without its last four characters; mediaMode must be at least four
        // characters long or this throws.
        String mode = mediaMode.substring(0, mediaMode.length() - 4);
        if (mode.equals(ConnectionKeys.udpConfigFallback)) {
            // For this config a 12-byte header is stripped from each received packet.
            headerOffset = 12;
        } else {
            headerOffset = 0;
        }
        try {
            // Ten seconds with no packet wakes the receive, so a replaced receiver ends and closes
            // its socket; the current one listens on, since the sender still sends from it.
            this.socket.setSoTimeout(10000);
            this.stream = stream;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            while (running) {
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    if (!running) throw e;
                    // Silence on this socket too long: an older receiver still waiting stops.
                    if (previousReceiver != null) previousReceiver.running = false;
                    continue;
                }
                // receive finished, then set previous receiver to not running
                if (previousReceiver != null && previousReceiver.running) {
                    previousReceiver.running = false;
                }
                if (!running) {
                    // Replaced by a newer receiver: the sender has moved off this socket.
                    socket.close();
                    break;
                }
                int packetLen = packet.getLength();
                // The packet length mod 10 is the count of trailing port bytes; a 172-byte packet
                // has 2.
                int portDataLen = packetLen % 10;
                if (packetLen - portDataLen - headerOffset < 0) {
                    continue;
                }
                if (portDataLen >= 2 && packet.getAddress() != null
                        && packet.getAddress().equals(stream.remoteAddress)) {
                    byte[] dataPacket = packet.getData();
                    int index = packet.getLength() - portDataLen;
                    // The first two trailing bytes are a big-endian port, as in 0x1F 0x90 giving
                    // 8080.
                    int b1 = (dataPacket[index] << 8) & 0xFF00;
                    int b2 = (dataPacket[index + 1]) & 0x00FF;
                    dynamicPort = (b1 | b2);
                }

                int now = packet.getLength() - portDataLen;
                int length = now - headerOffset;
                // The copy runs to the buffer's end, not the packet's, so length marks the valid
                // part.
                byte[] data = Arrays.copyOfRange(packet.getData(), headerOffset, packet.getData().length - portDataLen);
                stream.playIncoming(data, length);
            }
        } catch (SocketTimeoutException e) {
            socket.close();
            System.out.println("Socket Timeout");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
