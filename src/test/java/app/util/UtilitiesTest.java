/*
 * Checks a set of helpers the app relies on, one per test: an MD5 digest against fixed hex digests
 * and the JDK's MessageDigest, HTTP date formatting and parsing in GMT, packet framing with
 * padding and a running total, fixed-width big-integer bytes, RTP header bytes, a STUN binding
 * request read back with jstun, and two one-shot callbacks. The only shared state any test touches
 * is the JVM default time zone, which the date test sets and then restores.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.connection.ConnectionUtils;
import app.media.rtp.header.RtpHeader;
import app.packet.IntegerBytes;
import app.packet.PacketBuilder;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import de.javawi.jstun.attribute.ChangeRequest;
import de.javawi.jstun.attribute.MappedAddress;
import de.javawi.jstun.attribute.MessageAttributeInterface;
import de.javawi.jstun.header.MessageHeader;
import de.javawi.jstun.header.MessageHeaderInterface;

import org.junit.Test;

/** J15: the utilities the app offers to its callers. */
public class UtilitiesTest {

    /**
     * Formatter treats a negative byte with %x as unsigned by adding 256, so each byte always
     * prints as exactly two lowercase digits, e.g. -1 as ff.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Test
    public void md5MatchesKnownDigests() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", hex(Md5Digest.digest(new byte[0])));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(new Md5Digest("abc").digest()));
        byte[] longMessage = new byte[200];
        // Values i * 7 wrap past 127 into negative bytes (i = 19 gives 133, stored as -123), and
        // 200 bytes spans more than one 64-byte MD5 block; the JDK digest is the reference here.
        for (int i = 0; i < longMessage.length; i++) longMessage[i] = (byte) (i * 7);
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(longMessage), Md5Digest.digest(longMessage));
    }

    @Test
    public void httpDateFormatsAndParsesBack() {
        TimeZone local = TimeZone.getDefault();
        // With a default zone other than GMT, the expected strings only match if both methods
        // really use GMT and not the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            c.set(2024, Calendar.MARCH, 4, 9, 5, 3);
            // Calendar.set with the six fields leaves the old millisecond value in place, so
            // milliseconds are set on their own to get the .007 in the output.
            c.set(Calendar.MILLISECOND, 7);
            String formatted = HttpDates.formatHttpDate(c.getTime());
            assertEquals("GMT whatever the default zone", "09:05:03.007 Mon 04 Mar 2024", formatted);

            // The parser reads "day dd Mon yyyy hh:mm:ss" from the offset on.
            String header = "Date: " + formatted.substring(13) + " " + formatted.substring(0, 8);
            // The parsed Date carries no milliseconds, so the expected value drops the 7 ms before
            // comparing.
            c.set(Calendar.MILLISECOND, 0);
            assertEquals("read as GMT, no milliseconds", c.getTime(), HttpDates.parseHttpDate(header, 6));

            // An unknown month name gives null, not an exception.
            assertNull(HttpDates.parseHttpDate("Mon, 04 Foo 2024 09:05:03", 0));
        } finally {
            // Restores the zone even when an assertion fails, so later tests see the JVM's own
            // default.
            TimeZone.setDefault(local);
        }
    }

    @Test
    public void packetsArePaddedAndCounted() {
        PacketBuilder builder = new PacketBuilder();
        // Worked layout: type 0x0102 becomes bytes 1, 2, the length 5 becomes 0, 5, then the five
        // payload bytes; 4 + 5 = 9 is padded with zeros up to 12, the next multiple of 4.
        builder.addPacket(0x0102, new byte[] {1, 2, 3, 4, 5});
        assertEquals(12, builder.packets.get(0).length);
        assertArrayEquals(new byte[] {1, 2, 0, 5, 1, 2, 3, 4, 5, 0, 0, 0}, builder.packets.get(0));
        builder.addPacket(3, new byte[8]);
        // The second packet is 4 + 8 = 12 bytes with no padding, so the running length is 12 + 12
        // = 24, which the test expects in header bytes 2 and 3, high byte first.
        assertEquals(24, builder.length);
        assertEquals(0, builder.header[2]);
        assertEquals(24, builder.header[3]);
    }

    @Test
    public void twelveByteNumbers() {
        // 2^95 needs a leading sign byte: 13 bytes, of which the last 12 are kept.
        BigInteger big = BigInteger.ONE.shiftLeft(95);
        // Those 13 bytes are 0x00, 0x80 and eleven zeros; keeping the last 12 puts 0x80 first.
        assertEquals(13, big.toByteArray().length);
        byte[] bytes = IntegerBytes.toBytes12(big);
        assertEquals(12, bytes.length);
        assertEquals((byte) 0x80, bytes[0]);
        // 258 is 0x0102, two bytes from toByteArray, left-padded with ten zeros to the fixed width
        // of 12.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2}, IntegerBytes.toBytes12(BigInteger.valueOf(258)));
    }

    @Test
    public void rtpHeaderWritesVersionAndPayloadType() {
        byte[] buffer = new byte[12];
        // Nonzero bytes preset in the buffer show the constructor overwrites them: the test
        // expects version 2 in the top bits and 0x8f in the second byte, and setPayloadType(0) to
        // leave only 0x80.
        buffer[0] = (byte) 0x7f;
        buffer[1] = (byte) 0x80;
        RtpHeader header = new RtpHeader(buffer, 4);
        assertEquals(12, header.headerLength);
        assertEquals(2, (buffer[0] & 0xff) >> 6);
        assertEquals(0x80 | 15, buffer[1] & 0xff);
        header.setPayloadType(0);
        assertEquals(0x80, buffer[1] & 0xff);
        header.setSequenceNumber(0x1234);
        assertEquals(0x12, buffer[2]);
        assertEquals(0x34, buffer[3]);
    }

    @Test
    public void stunBindingRequestParses() throws Exception {
        // The bytes are read in two passes, header first, then the attributes, from the same
        // array.
        byte[] request = ConnectionUtils.buildStunRequest();
        MessageHeader header = MessageHeader.parseHeader(request);
        header.parseAttributes(request);
        assertEquals(MessageHeaderInterface.MessageHeaderType.BindingRequest, header.getType());
        assertTrue(((ChangeRequest) header.getMessageAttribute(MessageAttributeInterface.MessageAttributeType.ChangeRequest)).isChangePort());
        assertEquals(ConnectionUtils.getLocalIpAddress(true), ((MappedAddress) header.getMessageAttribute(
                MessageAttributeInterface.MessageAttributeType.MappedAddress)).getAddress().toString());
        assertNotNull(header.getMessageAttribute(MessageAttributeInterface.MessageAttributeType.Username));
    }

    @Test
    public void callbacksRunOnce() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // One count for each of the two callback objects, which share the same lambda.
        CountDownLatch done = new CountDownLatch(2);
        ExecutableCallback callback = () -> {
            runs.incrementAndGet();
            done.countDown();
        };
        DelayedCallback delayed = new DelayedCallback(10, callback);
        TimerCallback timed = new TimerCallback(10, callback);
        assertEquals(true, done.await(5, TimeUnit.SECONDS));
        // Waits for the delayed callback to finish so the counts below are final.
        delayed.join(5000);
        // An extra run after the timer has fired must not invoke the callback again: the count
        // stays 2 and both callback fields are expected to be null.
        timed.run();
        assertEquals(2, runs.get());
        assertNull(delayed.callback);
        assertNull(timed.callback);
    }
}
