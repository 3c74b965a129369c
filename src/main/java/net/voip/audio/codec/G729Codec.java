package net.voip.audio.codec;

import com.selsafen.sip.media.RtpPlayer;

/**
 * The codec of the native library: opens its encoder/decoder sessions and releases the last one.
 */
public class G729Codec extends CodecBase {
    /** Mean sample level under which a frame counts as silence when VAD is on. */
    public static final short VAD_THRESHOLD = 200;

    /**
     * Holds only the handle from the latest open. Zero means nothing is held.
     */
    public int handle;

    public G729Codec() {
        super("G729", 8000);
    }

    /** Opens a native session for 160-sample frames, with or without voice activity detection. */
    public synchronized int open(boolean vad) {
        // 160 samples at the 8000 Hz clock rate is a 20 ms frame. A threshold of 0 is passed when
        // VAD is off.
        handle = RtpPlayer.y(vad ? VAD_THRESHOLD : 0, (short) 0, (byte) 0, (byte) 0, 160, 1, "");
        return handle;
    }

    /** Closes the last session opened, if it is still open. */
    public synchronized void release() {
        // Only a positive handle is closed. A second release, or one after a non-positive open
        // result, does nothing.
        if (handle > 0) {
            RtpPlayer.c(handle);
            // Clearing the handle keeps a later release from closing the same session twice.
            handle = 0;
        }
    }
}
