package net.voip.audio.codec;

/**
 * The SDP name and clock rate of a codec.
 */
public class CodecBase implements Codec {
    public final String name;
    public final int clockRate;

    public CodecBase(String name, int clockRate) {
        this.name = name;
        this.clockRate = clockRate;
    }
}
