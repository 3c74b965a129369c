// Stand-in for the SIP stack the app was written against: one SIP message, request or response,
// with its start line, headers and body, written to and read from the wire as text.
package stack.sip.core.message;

import app.util.Md5Digest;

import java.util.ArrayList;
import java.util.List;

public class SipResponse {
    public String statusLine;
    public final List<SipHeader> headers = new ArrayList<>();
    public String body = "";

    public SipResponse(String statusLine) {
        this.statusLine = statusLine;
    }

    public boolean isRequest() {
        return !statusLine.startsWith("SIP/2.0");
    }

    public String getMethod() {
        return isRequest() ? statusLine.split(" ")[0] : getHeader("CSeq").value.trim().split(" ")[1];
    }

    public String getRequestUri() {
        return statusLine.split(" ")[1];
    }

    public int getStatusCode() {
        return isRequest() ? 0 : Integer.parseInt(statusLine.split(" ")[1]);
    }

    public String getReason() {
        String[] parts = statusLine.split(" ", 3);
        return parts.length > 2 ? parts[2] : "";
    }

    public SipHeader getHeader(String name) {
        for (SipHeader h : headers)
            if (h.name.equalsIgnoreCase(name)) return h;
        return null;
    }

    public void addHeader(SipHeader header, boolean top) {
        if (top) headers.add(0, header);
        else headers.add(header);
    }

    public void setHeader(SipHeader header) {
        headers.removeIf(h -> h.name.equalsIgnoreCase(header.name));
        headers.add(header);
    }

    /** Adds text to the body, at its start when atStart is set. */
    public void appendBody(String text, boolean atStart) {
        body = atStart ? text + body : body + text;
    }

    /** A response to this request, with its Via, From, To, Call-ID and CSeq. */
    public SipResponse createResponse(int code, String toTag) {
        SipResponse r = new SipResponse("SIP/2.0 " + code + " " + reasonPhrase(code));
        for (String name : new String[] {"Via", "From", "To", "Call-ID", "CSeq"}) {
            SipHeader h = getHeader(name);
            String value = h.value;
            if (name.equals("To") && toTag != null && h.param("tag") == null) value += ";tag=" + toTag;
            r.addHeader(new SipHeader(name, value), false);
        }
        return r;
    }

    public static String reasonPhrase(int code) {
        switch (code) {
            case 100: return "Trying";
            case 180: return "Ringing";
            case 183: return "Session Progress";
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 407: return "Proxy Authentication Required";
            case 408: return "Request Timeout";
            case 481: return "Call/Transaction Does Not Exist";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 500: return "Server Internal Error";
            case 520: return "Opcode Expired";
            default: return code < 300 ? "OK" : "Error";
        }
    }

    /** The Authorization value answering a Digest challenge with the user's password. */
    public static String authorization(String challenge, String method, String uri, String user, String password) {
        SipHeader c = new SipHeader("", challenge.replaceFirst("(?i)^\\s*Digest\\s+", "").replace(",", ";"));
        String realm = unquote(c.param("realm"));
        String nonce = unquote(c.param("nonce"));
        return "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri
                + "\", response=\"" + digestResponse(user, realm, password, nonce, method, uri) + "\", algorithm=MD5";
    }

    public static String digestResponse(String user, String realm, String password, String nonce, String method, String uri) {
        String ha1 = md5(user + ":" + realm + ":" + password);
        String ha2 = md5(method + ":" + uri);
        return md5(ha1 + ":" + nonce + ":" + ha2);
    }

    public static String unquote(String s) {
        return s == null ? null : s.replace("\"", "");
    }

    private static String md5(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : Md5Digest.digest(s.getBytes())) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(statusLine).append("\r\n");
        for (SipHeader h : headers)
            if (!h.name.equalsIgnoreCase("Content-Length")) sb.append(h).append("\r\n");
        sb.append("Content-Length: ").append(body.getBytes().length).append("\r\n\r\n").append(body);
        return sb.toString();
    }

    public static SipResponse parse(String text) {
        int split = text.indexOf("\r\n\r\n");
        String head = split >= 0 ? text.substring(0, split) : text;
        String[] lines = head.split("\r\n");
        SipResponse m = new SipResponse(lines[0].trim());
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) m.headers.add(new SipHeader(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim()));
        }
        m.body = split >= 0 ? text.substring(split + 4) : "";
        return m;
    }
}
