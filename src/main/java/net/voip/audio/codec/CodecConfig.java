package net.voip.audio.codec;

import stack.sip.sdp.SdpMediaEntry;
import stack.sip.sdp.SdpMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The codecs the app supports, by payload type, and the choice of one from an SDP body.
 */
public class CodecConfig {
    /**
     * Keys are RTP payload types. LinkedHashMap keeps insertion order, so supportedCodecIds lists
     * the types in the order they were put.
     */
    public static final Map<Integer, Codec> codecs = new LinkedHashMap<>();

    static {
        codecs.put(0, new G729Codec());
    }

    /** A codec and the payload type it travels under. */
    public static class CodecParams {
        public final Codec codec;
        public final int payloadType;

        public CodecParams(Codec codec, int payloadType) {
            this.codec = codec;
            this.payloadType = payloadType;
        }
    }

    /**
     * The array follows the map's order. It is empty if the map is empty.
     */
    public static int[] supportedCodecIds() {
        return codecs.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    /** The first audio format of the SDP that is supported, or null. */
    public static CodecParams parseSdp(SdpMessage sdp) {
        SdpMediaEntry audio = sdp.getMedia("audio");
        if (audio == null) return null;
        for (String format : audio.media.getFormats()) {
            // Formats must be numeric; a non-numeric one throws NumberFormatException out of this
            // method instead of being skipped.
            int payloadType = Integer.parseInt(format);
            if (codecs.containsKey(payloadType)) return new CodecParams(codecs.get(payloadType), payloadType);
        }
        return null;
    }
}
