// Stand-in for the SIP stack the app was written against: reads a name-address from text.
package stack.sip.core.provider;

import stack.sip.core.address.SipAddress;
import stack.sip.core.address.SipHost;

public class SipUriParser {
    public final String text;

    public SipUriParser(String text) {
        this.text = text;
    }

    public SipAddress parse() {
        String s = text.trim();
        String name = null;
        int lt = s.indexOf('<');
        if (lt >= 0) {
            name = s.substring(0, lt).trim().replace("\"", "");
            s = s.substring(lt + 1, s.indexOf('>', lt));
        }
        return new SipAddress(name == null || name.isEmpty() ? null : name, new SipHost(s));
    }
}
