package base.net.sip.service;

import android.content.Context;
import android.content.Intent;

import app.connection.ConnectionUtils;
import com.prirara.zeo.service.SipService;

import stack.sip.core.address.SipAddress;
import stack.sip.core.message.SipResponse;
import stack.sip.core.provider.SipAgent;

import java.util.Random;

/**
 * Static helpers the SIP sessions share: the local address, random ports, new requests and
 * stopping the service.
 */
public class SipServiceController {
    /**
     * One shared java.util.Random, which is safe to call from several threads.
     */
    public static final Random random = new Random();

    public static String getLocalAddress(boolean useIPv4) {
        return ConnectionUtils.getLocalIpAddress(useIPv4);
    }

    /** A port from min (inclusive) to max (exclusive). */
    public static int randomPort(int min, int max) {
        // max must be greater than min, or nextInt throws IllegalArgumentException;
        // randomPort(10000, 20000) gives 10000 to 19999.
        return min + random.nextInt(max - min);
    }

    /** Builds a request from one party to another; the caller sends it. */
    public static SipResponse sendRequest(SipAgent agent, SipAddress from, SipAddress to, String method,
                                          String contentType, String body) {
        return agent.createRequest(method, from, to, contentType, body);
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, SipService.class));
    }
}
