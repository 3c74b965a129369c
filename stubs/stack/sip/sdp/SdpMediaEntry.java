// Stand-in for the SIP stack the app was written against: one media description of an SDP body,
// its m= line, an optional c= line and its attributes.
package stack.sip.sdp;

import java.util.Vector;

public class SdpMediaEntry {
    public final SdpMedia media;
    public final String connection;
    public final Vector<SdpAttribute> attributes;

    public SdpMediaEntry(SdpMedia media, String connection, Vector<SdpAttribute> attributes) {
        this.media = media;
        this.connection = connection;
        this.attributes = attributes != null ? attributes : new Vector<>();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("m=" + media + "\r\n");
        if (connection != null) sb.append("c=").append(connection).append("\r\n");
        for (SdpAttribute a : attributes) sb.append("a=").append(a).append("\r\n");
        return sb.toString();
    }
}
