// Stand-in for the SIP stack the app was written against: an SDP attribute line (a=name:value).
package stack.sip.sdp;

public class SdpAttribute {
    public final String name;
    public final String value;

    public SdpAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? name : name + ":" + value;
    }
}
