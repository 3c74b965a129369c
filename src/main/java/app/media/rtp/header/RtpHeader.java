/*
 * Writes a 12-byte RTP fixed header in place into a buffer the caller supplies. It sets version 2,
 * payload type 15, and a random sequence number, timestamp and SSRC, each big-endian. A length
 * under 12 is raised to 12, so every setter writes, and the buffer must hold at least 12 bytes.
 */
package app.media.rtp.header;

import java.util.Random;

public class RtpHeader {
    public int headerLength;
    public byte[] buffer;

    public RtpHeader(byte[] buffer, int headerLength) {
        this.buffer = buffer;
        this.headerLength = headerLength;

        if (this.headerLength < 12) {
            this.headerLength = 12;
        }

        Random random = new Random();
        long ssrc = random.nextLong();
        int seq = random.nextInt();
        long timestamp = random.nextLong();

        if (this.headerLength >= 12) {
            // The version bits become 2 (0x80), while the padding, extension and CSRC-count bits
            // already in the buffer are kept through the 0x3f mask.
            this.buffer[0] = (byte) (0x80 | (buffer[0] & 0x3f));
        }
        setPayloadType(15);
        setSequenceNumber(seq);
        setTimestamp(timestamp);

        if (this.headerLength >= 12) {
            writeBytes(ssrc, buffer, 8, 12);
        }
    }

    /**
     * Sets the sequence number of the packet.
     */
    public void setSequenceNumber(int sequenceNumber) {
        if (headerLength >= 12) {
            writeBytes(sequenceNumber, buffer, 2, 4);
        }
    }

    /**
     * Writes the low to-from bytes of value big-endian into buffer[from, to). For example, 0x1234
     * into 2..4 gives 0x12, 0x34. Extra high bytes of value are dropped.
     */
    public static void writeBytes(long value, byte[] buffer, int from, int to) {
        for (int i = to - 1; i >= from; i--) {
            buffer[i] = (byte) (value % 256);
            value >>= 8;
        }
    }


    /**
     * Sets the payload type of the packet.
     */
    public void setPayloadType(int payloadType) {
        if (headerLength >= 12) {
            // Keeps the marker bit of byte 1 and puts the payload type in the low seven bits.
            buffer[1] = (byte) ((buffer[1] & 0x80) | (payloadType & 0x7f));
        }
    }

    /**
     * Sets the timestamp of the packet.
     */
    public void setTimestamp(long timestamp) {
        if (headerLength >= 12) {
            writeBytes(timestamp, buffer, 4, 8);
        }
    }
}
