// Stand-in for the SIP stack the app was written against: an SDP media line
// (m=type port[/count] transport formats...).
package stack.sip.sdp;

import java.util.Vector;

public class SdpMedia {
    public final String type;
    public final int port;
    public final int portCount;
    public final String transport;
    public final Vector<String> formats;

    public SdpMedia(String type, int port, int portCount, String transport, Vector<String> formats) {
        this.type = type;
        this.port = port;
        this.portCount = portCount;
        this.transport = transport;
        this.formats = formats;
    }

    /** Reads the value of an m= line. */
    public static SdpMedia parse(String value) {
        String[] parts = value.trim().split("\\s+");
        String[] port = parts[1].split("/");
        Vector<String> formats = new Vector<>();
        for (int i = 3; i < parts.length; i++) formats.add(parts[i]);
        return new SdpMedia(parts[0], Integer.parseInt(port[0]), port.length > 1 ? Integer.parseInt(port[1]) : 0, parts[2], formats);
    }

    public String getType() {
        return type;
    }

    public int getPort() {
        return port;
    }

    public Vector<String> getFormats() {
        return formats;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type + " " + port + (portCount > 1 ? "/" + portCount : "") + " " + transport);
        for (String f : formats) sb.append(' ').append(f);
        return sb.toString();
    }
}
