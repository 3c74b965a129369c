// Stand-in for the SIP stack the app was written against: a SIP URI (user, host, port).
package stack.sip.core.address;

public class SipHost {
    public String user;
    public String host;
    public int port = 5060;

    /** Parses "[sip:][user@]host[:port]". */
    public SipHost(String text) {
        String s = text.trim();
        if (s.startsWith("sip:")) s = s.substring(4);
        else if (s.startsWith("sips:")) s = s.substring(5);
        int semi = s.indexOf(';');
        if (semi >= 0) s = s.substring(0, semi);
        int at = s.indexOf('@');
        if (at >= 0) {
            user = s.substring(0, at);
            s = s.substring(at + 1);
        }
        int colon = s.lastIndexOf(':');
        if (colon >= 0) {
            port = Integer.parseInt(s.substring(colon + 1).trim());
            s = s.substring(0, colon);
        }
        host = s;
    }

    public SipHost(String user, String hostPort) {
        this(hostPort);
        this.user = user;
    }

    public String hostPort() {
        return host + ":" + port;
    }

    @Override
    public String toString() {
        return "sip:" + (user != null ? user + "@" : "") + hostPort();
    }
}
