// Stand-in for the SIP stack the app was written against: one UDP socket on all interfaces at the
// given port, the address (ip:port) that goes into Via and Contact, the outbound proxy, and the
// routing of what arrives to the client transactions and dialogs waiting for it.
package stack.sip.core.provider;

import stack.sip.core.address.SipAddress;
import stack.sip.core.address.SipHost;
import stack.sip.core.message.SipHeader;
import stack.sip.core.message.SipResponse;
import stack.sip.core.transaction.SipTransaction;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class SipAgent {
    /** Something that takes the requests of one call (by Call-ID). */
    public interface RequestHandler {
        void onRequest(SipResponse request, InetSocketAddress source);
    }

    public static final Random random = new Random();

    public final String ip;
    public final int port;
    public String transport = "udp";
    public SipHost proxy;
    public final DatagramSocket socket;
    public final Map<String, SipTransaction> transactions = new ConcurrentHashMap<>();
    public final Map<String, RequestHandler> handlers = new ConcurrentHashMap<>();
    public volatile boolean running = true;

    public SipAgent(String ip, int port) {
        this.ip = ip;
        this.port = port;
        try {
            socket = new DatagramSocket(port);
        } catch (IOException e) {
            throw new IllegalStateException("SIP port " + port + ": " + e.getMessage(), e);
        }
        Thread receiver = new Thread(this::receive, "SipAgent-" + port);
        receiver.setDaemon(true);
        receiver.start();
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public void setProxy(SipHost proxy) {
        this.proxy = proxy;
    }

    public void stop() {
        running = false;
        socket.close();
        for (SipTransaction t : transactions.values()) t.finish();
    }

    /** The address under which this agent takes requests for the user. */
    public SipHost getContactAddress(String user) {
        return new SipHost(user, ip + ":" + port);
    }

    public static String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** A new request from one party to another, with fresh tag, Call-ID and branch. */
    public SipResponse createRequest(String method, SipAddress from, SipAddress to, String contentType, String body) {
        SipResponse r = new SipResponse(method + " " + to.host + " SIP/2.0");
        r.addHeader(new SipHeader("Via", via()), false);
        r.addHeader(new SipHeader("Max-Forwards", "70"), false);
        r.addHeader(new SipHeader("From", from + ";tag=" + newToken()), false);
        r.addHeader(new SipHeader("To", to.toString()), false);
        r.addHeader(new SipHeader("Call-ID", newToken() + "@" + ip), false);
        r.addHeader(new SipHeader("CSeq", "1 " + method), false);
        r.addHeader(new SipHeader("Contact", "<" + getContactAddress(from.host.user) + ">"), false);
        if (body != null) {
            r.addHeader(new SipHeader("Content-Type", contentType), false);
            r.body = body;
        }
        return r;
    }

    public String via() {
        return "SIP/2.0/" + transport.toUpperCase() + " " + ip + ":" + port + ";rport;branch=z9hG4bK" + newToken();
    }

    /** Where requests go: the proxy when one is set, else the host of the From address. */
    public InetSocketAddress destination(SipResponse request) {
        SipHost target = proxy != null ? proxy : new SipUriParser(request.getHeader("From").value).parse().host;
        return new InetSocketAddress(target.host, target.port);
    }

    public void send(SipResponse message, InetSocketAddress to) {
        byte[] data = message.toString().getBytes();
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            // A closed agent or an unreachable address: the transaction timer reports it.
        }
    }

    public static String transactionKey(SipResponse message) {
        return message.getHeader("Via").param("branch") + " " + message.getMethod();
    }

    private void receive() {
        byte[] buffer = new byte[65535];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            try {
                SipResponse message = SipResponse.parse(new String(packet.getData(), 0, packet.getLength()));
                if (message.isRequest()) {
                    RequestHandler handler = handlers.get(message.getHeader("Call-ID").value);
                    if (handler != null)
                        handler.onRequest(message, (InetSocketAddress) packet.getSocketAddress());
                } else {
                    SipTransaction t = transactions.get(transactionKey(message));
                    if (t != null) t.onResponse(message);
                }
            } catch (RuntimeException e) {
                // Not a SIP message this agent can read; it is dropped.
            }
        }
    }
}
