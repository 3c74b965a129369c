// Stand-in for the SIP stack the app was written against: one header line.
package stack.sip.core.message;

public class SipHeader {
    public final String name;
    public final String value;

    public SipHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** The value of a parameter such as tag or branch, or null. */
    public String param(String key) {
        for (String part : value.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv[0].trim().equalsIgnoreCase(key)) return kv.length > 1 ? kv[1].trim() : "";
        }
        return null;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
