/*
 * Drives calls through the service from the harness: setUp installs a microphone that plays a
 * square wave and registers, each test places a call in one media mode and checks that audio comes
 * back decoded, that signalling sends CANCEL or BYE as the call state requires, and that mute and
 * audio routing work over the binder. The fields loudest and quietest are shared between
 * RecordingPlayer, which raises and lowers them as decoded samples arrive, and the test thread,
 * which waits on them. The microphone source is set before the harness exists and cleared at
 * tear-down.
 */
package com.prirara.zeo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Parcel;

import app.voip.CallSession;
import com.selsafen.sip.media.RtpPlayer;
import net.voip.audio.RtpStream;
import stack.sip.sdp.SdpMessage;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import testsupport.Harness;

/** J6, J7 and J8 at the service: calls against the server stand-in, media through its echo. */
@RunWith(RobolectricTestRunner.class)
public class CallMediaTest {
    private Harness h;
    /** The loudest positive and negative sample the player was given. */
    private final AtomicInteger loudest = new AtomicInteger();
    /**
     * Both counters start at 0, so only a positive sample raises loudest and only a negative one
     * lowers quietest.
     */
    private final AtomicInteger quietest = new AtomicInteger();

    /** A player that notes what it is given. */
    private class RecordingPlayer extends AudioTrack {
        RecordingPlayer() {
            // 3200 bytes of 16-bit mono is 1600 samples, 200 ms at 8000 Hz.
            super(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    3200, AudioTrack.MODE_STREAM);
        }

        /**
         * Samples never reach the AudioTrack; returning size tells the caller every sample was
         * taken.
         */
        @Override
        public int write(short[] data, int offset, int size) {
            for (int i = offset; i < offset + size; i++) {
                // Atomic updates, since the test thread reads these values while the player is
                // written to.
                loudest.accumulateAndGet(data[i], Math::max);
                quietest.accumulateAndGet(data[i], Math::min);
            }
            return size;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The microphone: a +-8000 square wave in real time (8 samples a millisecond).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Period of 20 samples: i / 10 is even for samples 0 to 9 (+8000) and odd for 10
                // to 19 (-8000); i restarts at 0 on each read, so every buffer starts high.
                for (int i = 0; i < size; i++) buffer[offset + i] = (short) ((i / 10) % 2 == 0 ? 8000 : -8000);
                try {
                    // size / 8 ms keeps real time, e.g. 160 samples sleep 20 ms; the minimum of 1
                    // ms still paces very small reads.
                    Thread.sleep(Math.max(1, size / 8));
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        h = new Harness();
        // Every test in this class therefore starts from a registered client.
        h.register();
    }

    @After
    public void tearDown() {
        // Removes the microphone source so it does not carry into other tests.
        ShadowAudioRecord.clearSource();
        h.close();
    }

    private boolean callStatus(Intent i, int callStatus, int status) {
        // A missing extra reads as -1 and never matches, and both extras must match.
        return i.getIntExtra("SIG_CALL_STATUS", -1) == callStatus && i.getIntExtra("sig_status", -1) == status;
    }

    private void callUntilConnected(String mode) throws Exception {
        h.mediaParams(mode);
        // Clearing first keeps the awaits below from matching broadcasts of an earlier call in the
        // same test.
        h.broadcasts.clear();
        // After cancelCall the test expects three broadcasts, each awaited in turn by sig_status.
        h.binder.cancelCall("5551234");
        h.awaitBroadcast("Trying", i -> i.getIntExtra("sig_status", -1) == 3013);
        h.awaitBroadcast("Session In Progress", i -> i.getIntExtra("sig_status", -1) == 3014);
        h.awaitBroadcast("call connected", i -> callStatus(i, 3027, 3015));
    }

    private static boolean codecSessionOpen(RtpStream stream) {
        // The test takes a positive result of M on the stream's handle as a codec session still
        // open.
        return RtpPlayer.M(stream.sessionHandle, new byte[1], new short[1], 1) > 0;
    }

    private RtpStream audioComesBackDecoded(String mode) throws Exception {
        callUntilConnected(mode);
        CallSession call = SipService.callSession;
        RtpStream stream = call.mediaSession;
        // The port written into the local SDP must be the one the RTP stream actually uses.
        assertEquals("the negotiated SDP keeps the port the stream has", stream.localPort,
                new SdpMessage(call.dialog.localSdp).getMedia("audio").media.getPort());
        // Swapped in mid-call, so decoded frames from here on land in the counters; thresholds of
        // 7000 against an amplitude of 8000 leave room for codec loss.
        stream.player = new RecordingPlayer();
        Harness.await("decoded echo", () -> loudest.get() > 7000 && quietest.get() < -7000);
        String invite = h.server.lastCall.invite.toString();
        // The INVITE must carry the opcode and a Digest Authorization for the harness user.
        assertTrue(invite.contains("opcode: " + Harness.OPCODE));
        assertTrue(invite.contains("Authorization: Digest username=\"" + Harness.USER + "\""));
        h.binder.disconnect();
        // Hanging up a connected call must send BYE.
        Harness.await("BYE", () -> h.server.received.stream().anyMatch(l -> l.startsWith("BYE")));
        return stream;
    }

    @Test
    public void plainRtpCarriesAudioBothWays() throws Exception {
        audioComesBackDecoded("udp:001:ccstxx:16");
        assertTrue(h.server.mediaPacketsEchoed.get() > 0);
    }

    @Test
    public void portHoppingUdpCarriesAudioBothWays() throws Exception {
        RtpStream stream = audioComesBackDecoded("usp:001:ccstxx:16");
        assertTrue(h.server.mediaPacketsEchoed.get() > 0);
        // Hang-up must also close the native codec session, checked through the same probe.
        Harness.await("codec session closed at hang-up", () -> !codecSessionOpen(stream));

        // A ptime that does not parse leaves the sender without its first socket.
        h.binder.setMediaParams("usp:001:ccstxx:16", "x", 10, 4, 50, true, false, false, 160, 50);
        // A second call with the unparsing ptime "x" in place of the "11" used elsewhere must
        // still connect.
        h.broadcasts.clear();
        h.binder.cancelCall("5551234");
        h.awaitBroadcast("call connected", i -> callStatus(i, 3027, 3015));
        RtpStream unparsed = SipService.callSession.mediaSession;
        h.binder.disconnect();
        // Even after that failed setup, hang-up must still close the codec session.
        Harness.await("codec session closed after a failed setup", () -> !codecSessionOpen(unparsed));
    }

    @Test
    public void portHoppingSendsOnThroughTenSecondsOfSilence() throws Exception {
        h.binder.setMediaParams("usp:001:ccstxx:16", "11", 10, 4, 50, true, false, false, 160, 1000);
        h.binder.cancelCall("5551234");
        h.awaitBroadcast("call connected", i -> callStatus(i, 3027, 3015));
        Harness.await("media", () -> h.server.mediaPacketsEchoed.get() > 0);
        // The server stops echoing; after more than ten seconds without incoming media the client
        // must still be sending, i.e. the received count grows by more than 2 past the snapshot.
        h.server.silent = true;
        Thread.sleep(11000);
        int received = h.server.mediaPacketsReceived.get();
        Harness.await("sending after the silence", () -> h.server.mediaPacketsReceived.get() > received + 2);
    }

    @Test
    public void tcpCarriesAudioBothWays() throws Exception {
        audioComesBackDecoded("tcp:001:ccxxxx:16");
        // In TCP mode the echo is counted in bytes, not packets.
        assertTrue(h.server.mediaBytesEchoedTcp.get() > 0);
    }

    @Test
    public void hangingUpCancelsBeforeTheAnswerAndSaysByeAfter() throws Exception {
        // With the answer held back 3000 ms, the hang-up lands while ringing, so it must send
        // CANCEL and no BYE.
        h.server.answerDelayMs = 3000;
        h.binder.cancelCall("5551234");
        h.awaitBroadcast("ringing", i -> i.getIntExtra("sig_status", -1) == 3014);
        h.binder.disconnect();
        Harness.await("CANCEL", () -> h.server.received.stream().anyMatch(l -> l.startsWith("CANCEL")));
        assertFalse(h.server.received.stream().anyMatch(l -> l.startsWith("BYE")));

        // Answering sooner gives a connected call, whose hang-up must send BYE and stop media.
        h.server.answerDelayMs = 100;
        callUntilConnected("udp:001:ccstxx:16");
        Harness.await("media", () -> h.server.mediaPacketsEchoed.get() > 0);
        h.binder.disconnect();
        Harness.await("BYE", () -> h.server.received.stream().anyMatch(l -> l.startsWith("BYE")));
        // 300 ms lets packets already in flight arrive; the echo count must then stay the same
        // over the next 500 ms.
        Thread.sleep(300);
        int echoed = h.server.mediaPacketsEchoed.get();
        Thread.sleep(500);
        assertEquals(echoed, h.server.mediaPacketsEchoed.get());
    }

    @Test
    public void farEndByeClosesTheCall() throws Exception {
        callUntilConnected("udp:001:ccstxx:16");
        // Registered before the far-end BYE, and the test expects the closed call to leave the
        // client unregistered.
        assertTrue(h.binder.isRegistered());
        h.server.sendBye();
        Intent closed = h.awaitBroadcast("Call Closed", i -> i.getIntExtra("SIG_CALL_STATUS", -1) == 3026);
        assertEquals("Call Closed", closed.getStringExtra("sig_reason"));
        assertFalse(h.binder.isRegistered());
    }

    @Test
    public void inCallControlsWorkOverTheBinder() throws Exception {
        callUntilConnected("udp:001:ccstxx:16");
        Harness.await("media", () -> h.server.mediaPacketsEchoed.get() > 0);

        h.binder.setMute(true);
        // Same pattern as hang-up: 200 ms to drain, then no echo over 400 ms while muted, and
        // echoes resume once unmuted.
        Thread.sleep(200);
        int echoed = h.server.mediaPacketsEchoed.get();
        Thread.sleep(400);
        assertEquals(echoed, h.server.mediaPacketsEchoed.get());
        h.binder.setMute(false);
        Harness.await("sending again", () -> h.server.mediaPacketsEchoed.get() > echoed);

        AudioManager audio = (AudioManager) h.app.getSystemService(Context.AUDIO_SERVICE);
        boolean speaker = audio.isSpeakerphoneOn();
        // The test expects code 0x7 to flip the speakerphone and 0xe to flip Bluetooth SCO, each
        // from whatever state it was in.
        transact(0x7);
        assertEquals(!speaker, audio.isSpeakerphoneOn());
        boolean sco = audio.isBluetoothScoOn();
        transact(0xe);
        assertEquals(!sco, audio.isBluetoothScoOn());
        // Code 0xd is expected to reply with the int 0.
        assertEquals(0, transact(0xd).readInt());
    }

    /** Sends one transaction to the service's binder, as a client in another process would. */
    private Parcel transact(int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The descriptor string must match the one the binder checks, followed by the single int
        // argument 1.
        data.writeInterfaceToken("com.marsdialer.ISipServiceInterface");
        data.writeInt(1);
        // Rewinds the request so the binder reads from its start.
        data.setDataPosition(0);
        h.service.onBind(null).transact(code, data, reply, 0);
        reply.setDataPosition(0);
        // Rewinds the reply and throws if the service wrote an exception, before the caller reads
        // the result.
        reply.readException();
        return reply;
    }
}
