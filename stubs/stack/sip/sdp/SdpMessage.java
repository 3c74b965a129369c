// Stand-in for the SIP stack the app was written against: an SDP session description, built for
// an owner and address or read from text.
package stack.sip.sdp;

import java.util.Vector;

public class SdpMessage {
    /** The value of the o= line: user session-id version IN IP4 address. */
    public String origin;
    /** The value of the c= line: IN IP4 address. */
    public String connection;
    public String session = "-";
    public final Vector<SdpMediaEntry> mediaList = new Vector<>();

    /** A new description for "user@host" at the given address, with no media yet. */
    public SdpMessage(String owner, String ip) {
        long id = System.currentTimeMillis();
        origin = owner.split("@")[0] + " " + id + " " + id + " IN IP4 " + ip;
        connection = "IN IP4 " + ip;
    }

    /** Reads a description. */
    public SdpMessage(String text) {
        SdpMedia media = null;
        String mediaConnection = null;
        Vector<SdpAttribute> attributes = null;
        for (String line : text.split("\r?\n")) {
            if (line.length() < 2 || line.charAt(1) != '=') continue;
            String value = line.substring(2).trim();
            switch (line.charAt(0)) {
                case 'o': origin = value; break;
                case 's': session = value; break;
                case 'c':
                    if (media == null) connection = value;
                    else mediaConnection = value;
                    break;
                case 'm':
                    if (media != null) mediaList.add(new SdpMediaEntry(media, mediaConnection, attributes));
                    media = SdpMedia.parse(value);
                    mediaConnection = null;
                    attributes = new Vector<>();
                    break;
                case 'a':
                    if (attributes != null) {
                        int colon = value.indexOf(':');
                        attributes.add(colon < 0 ? new SdpAttribute(value, null)
                                : new SdpAttribute(value.substring(0, colon), value.substring(colon + 1)));
                    }
                    break;
                default:
                    break;
            }
        }
        if (media != null) mediaList.add(new SdpMediaEntry(media, mediaConnection, attributes));
    }

    public SdpMediaEntry getMedia(String type) {
        for (SdpMediaEntry e : mediaList)
            if (e.media.getType().equals(type)) return e;
        return null;
    }

    public void addMedia(SdpMediaEntry entry) {
        mediaList.add(entry);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("v=0\r\n");
        sb.append("o=").append(origin).append("\r\n");
        sb.append("s=").append(session).append("\r\n");
        if (connection != null) sb.append("c=").append(connection).append("\r\n");
        sb.append("t=0 0\r\n");
        for (SdpMediaEntry e : mediaList) sb.append(e);
        return sb.toString();
    }
}
