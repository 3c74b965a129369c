/*
 * Checks the service's requests to the harness server: the opcode settings request with a valid,
 * an unknown and an unanswered opcode, registration that succeeds, is refused, meets an expired
 * opcode or times out, and the balance request. Each test builds a fresh Harness, calls the binder
 * and then waits for the broadcast whose sig_status code marks the outcome; only
 * registerReportsBalanceOrTheRefusal and balanceRequestGivesTheNumberOrNothing register first.
 */
package com.prirara.zeo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Harness;

/** J2, J4 and J5 at the service: OPCODE, REGISTER and BALANCE against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {
    private Harness h;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
    }

    @After
    public void tearDown() {
        h.close();
    }

    private static boolean start(Intent i, int status) {
        // Both the action and the status must match; a missing status reads as -1 and never
        // matches.
        return "com.mars.dialer.startreceiver".equals(i.getAction()) && i.getIntExtra("sig_status", -1) == status;
    }

    /** A UDP socket on loopback that never answers. */
    private static DatagramSocket silentServer() throws Exception {
        // Port 0 lets the system pick a free port; nothing reads this socket, so every request
        // sent to it goes unanswered until the try block closes it.
        return new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
    }

    @Test
    public void opcodeRequestAnswersWithTheServerSettings() throws Exception {
        h.binder.setIdentity(h.server.address(), Harness.OPCODE);
        Intent reply = h.awaitBroadcast("3000", i -> start(i, 3000));
        // The reply carries the settings as a JSON string, whose sip and outBound fields echo the
        // address the request went to.
        JSONObject settings = new JSONObject(reply.getStringExtra("udpresponse"));
        assertEquals(h.server.address(), settings.getString("sip"));
        assertEquals(h.server.address(), settings.getString("outBound"));
        assertEquals("balance.example", settings.getString("balance"));
        assertEquals(Harness.OMS, settings.getString("omsSettings"));
        assertEquals(3025, reply.getIntExtra("Signal_type", -1));
        // The first line the server saw is the OPCODE request line.
        assertTrue(h.server.received.get(0).startsWith("OPCODE sip:opcode@service.example"));

        // An opcode the server does not know gives 3001 with udpresponse "emptyRes".
        h.binder.setIdentity(h.server.address(), "9999");
        Intent invalid = h.awaitBroadcast("3001", i -> start(i, 3001));
        assertEquals("emptyRes", invalid.getStringExtra("udpresponse"));
    }

    @Test
    public void opcodeRequestTimesOutWithoutAnswer() throws Exception {
        try (DatagramSocket silent = silentServer()) {
            h.binder.setIdentity("127.0.0.1:" + silent.getLocalPort(), Harness.OPCODE);
            // With no answer the request must end in 3002 while the socket is still open.
            h.awaitBroadcast("3002", i -> start(i, 3002));
        }
    }

    @Test
    public void registerReportsBalanceOrTheRefusal() throws Exception {
        h.register();
        Intent ok = h.awaitBroadcast("3010", i -> i.getIntExtra("sig_status", -1) == 3010);
        // The balance reported at registration keeps five decimals, unlike the four in the balance
        // reply below.
        assertEquals("$ 12.34567", ok.getStringExtra("Signal_sip_bal"));
        assertEquals(3024, ok.getIntExtra("Signal_type", -1));
        assertTrue(h.server.received.stream().filter(l -> l.startsWith("REGISTER")).count() >= 2);

        // A wrong password must be reported as 3011.
        h.binder.setServerConfig(Harness.USER, "wrong", Harness.OPCODE, h.server.address(), h.server.address());
        h.awaitBroadcast("3011", i -> i.getIntExtra("sig_status", -1) == 3011);

        // Once the server marks the opcode expired, even the right password gives 520.
        h.server.expiredOpcodes.add(Harness.OPCODE);
        h.binder.setServerConfig(Harness.USER, Harness.PASSWORD, Harness.OPCODE, h.server.address(), h.server.address());
        h.awaitBroadcast("520", i -> i.getIntExtra("sig_status", -1) == 520);
    }

    @Test
    public void registerWithoutAnswerAsksForAnotherServer() throws Exception {
        try (DatagramSocket silent = silentServer()) {
            // Media parameters are set before registering, as in the call tests.
            h.mediaParams("udp:001:ccstxx:16");
            String address = "127.0.0.1:" + silent.getLocalPort();
            h.binder.setServerConfig(Harness.USER, Harness.PASSWORD, Harness.OPCODE, address, address);
            // An unanswered REGISTER ends in 3012 with reason "Timeout".
            Intent timeout = h.awaitBroadcast("3012", i -> i.getIntExtra("sig_status", -1) == 3012);
            assertEquals("Timeout", timeout.getStringExtra("sig_reason"));
        }
    }

    @Test
    public void balanceRequestGivesTheNumberOrNothing() throws Exception {
        h.register();
        h.binder.sendMessage("balance.example");
        Intent balance = h.awaitBroadcast("4000", i -> i.getIntExtra("sig_status", -1) == 4000);
        // Here the same balance comes back rounded to four decimals, with Signal_type 3026.
        assertEquals("$ 12.3457", balance.getStringExtra("Signal_sip_bal"));
        assertEquals(3026, balance.getIntExtra("Signal_type", -1));

        // Cleared so the await cannot match the first 4000 broadcast.
        h.broadcasts.clear();
        h.server.balance = "Error: invalid account";
        h.binder.sendMessage("balance.example");
        Intent empty = h.awaitBroadcast("4000", i -> i.getIntExtra("sig_status", -1) == 4000);
        // A reply that is an error text, not a number, gives an empty balance, still under status
        // 4000.
        assertEquals("", empty.getStringExtra("Signal_sip_bal"));

        // A balance asked for right after connect, before its engine exists.
        h.broadcasts.clear();
        // Stops and drops the static checker so the request below is made before a new one exists;
        // a 4000 broadcast must still follow.
        SipService.balanceChecker.agent.stop();
        SipService.balanceChecker = null;
        h.binder.connect();
        h.binder.sendMessage("balance.example");
        h.awaitBroadcast("4000 after connect", i -> i.getIntExtra("sig_status", -1) == 4000);
    }
}
