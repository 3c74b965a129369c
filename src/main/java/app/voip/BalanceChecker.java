/*
 * Sends one custom "BALANCE" SIP request for an account and reports the result to the listener,
 * cast to FetchResultCallback. The constructor opens a SipAgent on the local address at a random
 * port. checkBalance then picks the transport, builds the caller and target addresses, and starts
 * one transaction with this object as its listener. The transaction calls back onResponse,
 * onRejected or onTerminated, and each passes one result code (4000, 4001 or 4002) to
 * notifyBalance. The static transport field is shared by every instance and holds the last value
 * passed in.
 */
package app.voip;

import app.text.StringHelper;
import app.connection.ConnectionUtils;
import app.sip.control.FetchResultCallback;

import base.net.sip.service.SipServiceController;

import stack.sip.core.address.SipAddress;
import stack.sip.core.address.SipHost;
import stack.sip.core.message.SipResponse;
import stack.sip.core.provider.SipAgent;
import stack.sip.core.transaction.SipListener;
import stack.sip.core.transaction.SipTransaction;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BalanceChecker implements SipListener {
    public static String transport = "tcp";
    /**
     * Only these names are accepted by checkBalance; any other requested transport makes the agent
     * use udp.
     */
    public static String[] transports = {"tls", "udp", "tcp"};
    public CallListener listener;
    public SipAddress target = null;
    public SipAgent agent;

    /**
     * Matches an optionally signed decimal with an optional exponent, e.g. "-12.5e3" or ".75"; in
     * "5." only "5" matches, because a dot must be followed by a digit.
     */
    public String numberPattern = "[-+]?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?";

    public BalanceChecker( CallListener l ) {
        listener = l;
        String ip = SipServiceController.getLocalAddress(true);
        if (ConnectionUtils.random == null) ConnectionUtils.random = new Random();
        int p = 0;
        // Draws a port from 10000 to 49999 and draws again if it equals the port saved by the
        // previous constructor, so two agents created in a row get different ports.
        do {
            p = ConnectionUtils.random.nextInt(40000) + 10000;
        } while (p == ConnectionUtils.counter);

        ConnectionUtils.counter = p;
        agent = new SipAgent(ip, p);
        agent.setTransport("tcp");
    }

    public void checkBalance(String account, String sip, String burl, String switchTransport) {
        try {
            transport = switchTransport;
            String[] transArr = {transport};
            // A null or unknown transport falls back to udp, while the static field still keeps
            // the requested value; any exception here is swallowed and the agent keeps its earlier
            // transport.
            if (!Arrays.asList(transports).contains(transport)) {
                transArr = new String[]{"udp"};
            }
            agent.setTransport(transArr[0]);
        } catch (Exception ignored) {
        }

        // A host that fails ConnectionUtils.ipPattern is replaced by a fixed address and port,
        // which is then used for both the target and the caller.
        if (!ConnectionUtils.ipPattern.matcher(sip).matches()) {
            sip = "8.8.8.8:443";
        }

        target = new SipAddress(account + "@" + sip);
        SipAddress caller = new SipAddress(
                new SipHost(account.trim(), sip.trim().replace(" ", "")));

        SipResponse req = SipServiceController.sendRequest(agent, caller, target, "BALANCE", "text/plain", "balance");
        // burl must not be null; all of its spaces are removed before it is added as a "burl:"
        // body line.
        req.appendBody("burl: " + burl.trim().replace(" ", "") + "\r\n", false);

        SipTransaction transaction = new SipTransaction(agent, req, this);
        transaction.send();
    }

    @Override
    public void onReceived(SipTransaction transaction, SipResponse response) { }

    @Override
    public void onResponse(SipTransaction transaction, SipResponse response) {
        // The balance stays empty when the header is missing, when the value is rejected by the
        // word checks, or when it contains no number.
        String balance = "";
        String value = null;
        boolean valueRead = false;
        try {
            boolean hasBalance = response.getHeader("balance") != null;
            if (hasBalance) {
                value = response.getHeader("balance").value;
                valueRead = true;
                boolean needSearch = true;
                // Only the "<" test is case-sensitive; a value that fails any test is not
                // searched, so an error text such as "Invalid account" is reported as an empty
                // balance.
                if (value.toLowerCase().contains("html")) needSearch = false;
                else if (value.contains("<") ) needSearch = false;
                else if (value.toLowerCase().contains("not") )needSearch = false;
                else if (value.toLowerCase().contains("invalid") ) needSearch = false;
                else if (value.toLowerCase().contains("error") ) needSearch = false;
                else if (value.toLowerCase().contains("timeout") ) needSearch = false;

                if (needSearch) {
                    // Extract the first number from the string
                    Pattern pattern = Pattern.compile(numberPattern);
                    Matcher matcher = pattern.matcher(value);
                    value = matcher.find() ? matcher.group() : "";
                    if (!value.equals("")) {
                        float floatValue = Float.parseFloat(value);
                        // Example: the header "12.345678 USD" gives the match "12.345678", which
                        // rounds half-up to four places and is reported as "$ 12.3457".
                        balance = "$ " + new BigDecimal(floatValue).setScale(4, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                }
            }
        } catch (Exception e) {
            // Once the header has been read, a failed parse reports the text as it stands
            if (valueRead) {
                // By this point value may already hold the extracted number rather than the whole
                // header; for example, "1e99" parses to an infinite float, the BigDecimal
                // constructor throws, and "1e99" is reported without the "$ " prefix.
                balance = value;
            }
            StringHelper.newBuilder(" -- ").append(e.getMessage()).toString();
        }

        ((FetchResultCallback) listener).notifyBalance(4000, balance);
    }

    /**
     * On termination no balance is passed, only code 4002.
     */
    @Override
    public void onTerminated(SipTransaction transaction) {
        ((FetchResultCallback) listener).notifyBalance(4002, null);
    }

    /**
     * A rejected request reports code 4001 with a null balance.
     */
    @Override
    public void onRejected(SipTransaction transaction, SipResponse response) {
        ((FetchResultCallback) listener).notifyBalance(4001, null);
    }
}
