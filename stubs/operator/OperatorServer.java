// Stand-in for the operator's SIP server, in-process on 127.0.0.1. Whoever starts it gives it its
// accounts, opcodes and settings. It answers OPCODE (the settings of a known opcode, 403 for an
// unknown one), REGISTER (Digest challenge, 403 for a wrong password, 520 for an expired opcode,
// 200 with the Balance header), BALANCE (the balance header), INVITE (challenge, 100, 180, then
// 200 with SDP), ACK, CANCEL (487 for the INVITE) and BYE, sends a BYE of its own on request, and
// echoes media back to its sender on UDP and TCP at the media port (on UDP only while not silent).
package operator;

import stack.sip.core.address.SipAddress;
import stack.sip.core.message.SipHeader;
import stack.sip.core.message.SipResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class OperatorServer {
    public static final String REALM = "operator";

    /** SIP user name to password. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    public final Set<String> opcodes = ConcurrentHashMap.newKeySet();
    public final Set<String> expiredOpcodes = ConcurrentHashMap.newKeySet();
    /** The settings JSON sent in the ptime header. */
    public String omsSettings = "{}";
    public String balance = "0";
    public String balanceUrl = "";
    public String header = "";
    public String footer = "";
    public String btype = "";
    /** How long an INVITE rings before it is answered. */
    public long answerDelayMs = 300;

    /** The start line of each request, in the order they came. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final AtomicInteger mediaPacketsEchoed = new AtomicInteger();
    public final AtomicInteger mediaPacketsReceived = new AtomicInteger();
    /** While set, UDP media is received but not echoed: the far end is silent. */
    public volatile boolean silent;
    public final AtomicInteger mediaBytesEchoedTcp = new AtomicInteger();

    public DatagramSocket signalling;
    public DatagramSocket media;
    public ServerSocket mediaTcp;
    public final String nonce = Long.toHexString(System.nanoTime());
    public final Map<String, Call> calls = new ConcurrentHashMap<>();
    public volatile Call lastCall;

    /** What the server keeps of one INVITE. */
    public static class Call {
        public SipResponse invite;
        public InetSocketAddress caller;
        public String toTag;
        public volatile boolean answered;
        public volatile boolean ended;
    }

    public OperatorServer start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        signalling = new DatagramSocket(new InetSocketAddress(loopback, 0));
        while (mediaTcp == null) {
            media = new DatagramSocket(new InetSocketAddress(loopback, 0));
            try {
                mediaTcp = new ServerSocket(media.getLocalPort(), 8, loopback);
            } catch (IOException busy) {
                media.close();
            }
        }
        daemon(this::serveSignalling);
        daemon(this::echoUdp);
        daemon(this::acceptTcp);
        return this;
    }

    public void stop() {
        signalling.close();
        media.close();
        try {
            mediaTcp.close();
        } catch (IOException ignored) {
        }
    }

    /** host:port of the SIP service. */
    public String address() {
        return "127.0.0.1:" + signalling.getLocalPort();
    }

    public int mediaPort() {
        return media.getLocalPort();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "OperatorServer");
        t.setDaemon(true);
        t.start();
    }

    private void serveSignalling() {
        byte[] buffer = new byte[65535];
        while (!signalling.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                signalling.receive(packet);
                SipResponse m = SipResponse.parse(new String(packet.getData(), 0, packet.getLength()));
                if (m.isRequest()) handle(m, (InetSocketAddress) packet.getSocketAddress());
            } catch (IOException e) {
                return;
            } catch (RuntimeException e) {
                // Not a message this server can read.
            }
        }
    }

    private void send(SipResponse m, InetSocketAddress to) {
        byte[] data = m.toString().getBytes();
        try {
            signalling.send(new DatagramPacket(data, data.length, to));
        } catch (IOException ignored) {
        }
    }

    private static String userOf(SipResponse m, String header) {
        return new SipAddress(m.getHeader(header).value).host.user;
    }

    /** 401 when the request has no credentials, 403 when they are wrong, else null. */
    private SipResponse checkCredentials(SipResponse m) {
        SipHeader auth = m.getHeader("Authorization");
        if (auth == null) {
            SipResponse r = m.createResponse(401, null);
            r.addHeader(new SipHeader("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5"), false);
            return r;
        }
        SipHeader fields = new SipHeader("", auth.value.replaceFirst("(?i)^\\s*Digest\\s+", "").replace(",", ";"));
        String user = SipResponse.unquote(fields.param("username"));
        String password = accounts.get(user);
        String expected = password == null ? null : SipResponse.digestResponse(user, REALM, password,
                SipResponse.unquote(fields.param("nonce")), m.getMethod(), SipResponse.unquote(fields.param("uri")));
        if (expected == null || !expected.equals(SipResponse.unquote(fields.param("response"))))
            return m.createResponse(403, null);
        return null;
    }

    private void handle(SipResponse m, InetSocketAddress source) {
        received.add(m.statusLine);
        String method = m.getMethod();
        String callId = m.getHeader("Call-ID").value;
        switch (method) {
            case "OPCODE": {
                String opcode = userOf(m, "From");
                if (!opcodes.contains(opcode)) {
                    send(m.createResponse(403, null), source);
                    break;
                }
                SipResponse r = m.createResponse(200, null);
                String[][] values = {{"out", address()}, {"bal", balanceUrl}, {"si", address()}, {"hd", header},
                        {"ft", footer}, {"dp", address()}, {"ptime", omsSettings}, {"outreg", address()}, {"btype", btype}};
                for (String[] v : values) r.addHeader(new SipHeader(v[0], v[1]), false);
                send(r, source);
                break;
            }
            case "REGISTER": {
                SipResponse refused = checkCredentials(m);
                SipHeader code = m.getHeader("Client-Code");
                if (refused == null && code != null && expiredOpcodes.contains(code.value))
                    refused = m.createResponse(520, null);
                if (refused != null) {
                    send(refused, source);
                    break;
                }
                SipResponse r = m.createResponse(200, null);
                r.addHeader(new SipHeader("Expires", m.getHeader("Expires").value), false);
                r.addHeader(new SipHeader("Balance", balance), false);
                send(r, source);
                break;
            }
            case "BALANCE": {
                boolean known = opcodes.contains(userOf(m, "From"));
                SipResponse r = m.createResponse(known ? 200 : 403, null);
                if (known) r.addHeader(new SipHeader("balance", balance), false);
                send(r, source);
                break;
            }
            case "INVITE":
                invite(m, source, callId);
                break;
            case "CANCEL": {
                send(m.createResponse(200, null), source);
                Call call = calls.get(callId);
                if (call != null && !call.answered) {
                    call.ended = true;
                    send(call.invite.createResponse(487, call.toTag), call.caller);
                }
                break;
            }
            case "BYE": {
                Call call = calls.get(callId);
                if (call != null) call.ended = true;
                send(m.createResponse(call != null ? 200 : 481, null), source);
                break;
            }
            default:
                break;
        }
    }

    private void invite(SipResponse m, InetSocketAddress source, String callId) {
        SipResponse refused = checkCredentials(m);
        if (refused != null) {
            send(refused, source);
            return;
        }
        Call call = new Call();
        call.invite = m;
        call.caller = source;
        call.toTag = Long.toHexString(System.nanoTime());
        calls.put(callId, call);
        lastCall = call;
        send(m.createResponse(100, null), source);
        send(m.createResponse(180, call.toTag), source);
        daemon(() -> {
            try {
                Thread.sleep(answerDelayMs);
            } catch (InterruptedException ignored) {
            }
            if (call.ended) return;
            call.answered = true;
            SipResponse ok = m.createResponse(200, call.toTag);
            ok.addHeader(new SipHeader("Contact", "<sip:" + address() + ">"), false);
            ok.addHeader(new SipHeader("Content-Type", "application/sdp"), false);
            ok.body = "v=0\r\no=operator 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                    + "m=audio " + mediaPort() + " RTP/AVP 0 101\r\na=rtpmap:0 G729/8000\r\n"
                    + "a=rtpmap:101 telephone-event/8000\r\n";
            send(ok, source);
        });
    }

    /** Hangs up the last call from the server's side. */
    public void sendBye() {
        Call call = lastCall;
        call.ended = true;
        SipResponse bye = new SipResponse("BYE " + call.invite.getHeader("Contact").value.replaceAll(".*<|>.*", "") + " SIP/2.0");
        bye.addHeader(new SipHeader("Via", "SIP/2.0/UDP " + address() + ";branch=z9hG4bK" + call.toTag + "b"), false);
        bye.addHeader(new SipHeader("From", call.invite.getHeader("To").value + ";tag=" + call.toTag), false);
        bye.addHeader(new SipHeader("To", call.invite.getHeader("From").value), false);
        bye.addHeader(call.invite.getHeader("Call-ID"), false);
        bye.addHeader(new SipHeader("CSeq", "1 BYE"), false);
        send(bye, call.caller);
    }

    private void echoUdp() {
        byte[] buffer = new byte[65535];
        while (!media.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                media.receive(packet);
                mediaPacketsReceived.incrementAndGet();
                if (silent) continue;
                media.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                mediaPacketsEchoed.incrementAndGet();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void acceptTcp() {
        while (!mediaTcp.isClosed()) {
            try {
                Socket s = mediaTcp.accept();
                daemon(() -> echoTcp(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void echoTcp(Socket s) {
        byte[] buffer = new byte[8192];
        try (Socket socket = s; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                mediaBytesEchoedTcp.addAndGet(n);
            }
        } catch (IOException ignored) {
        }
    }
}
