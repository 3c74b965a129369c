package net.voip.audio.codec;

/**
 * An audio codec the app can offer in SDP.
 */
public interface Codec {
}
