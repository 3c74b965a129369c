// Stand-in for the SIP stack the app was written against: a name-address, an optional display
// name and a SIP URI.
package stack.sip.core.address;

import stack.sip.core.provider.SipUriParser;

public class SipAddress {
    public String displayName;
    public SipHost host;

    /** Parses "user@host:port", "sip:..." or "Name <sip:...>". */
    public SipAddress(String text) {
        SipAddress parsed = new SipUriParser(text).parse();
        this.displayName = parsed.displayName;
        this.host = parsed.host;
    }

    public SipAddress(SipHost host) {
        this.host = host;
    }

    public SipAddress(String displayName, SipHost host) {
        this.displayName = displayName;
        this.host = host;
    }

    @Override
    public String toString() {
        return (displayName != null ? "\"" + displayName + "\" " : "") + "<" + host + ">";
    }
}
