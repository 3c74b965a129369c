package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import app.dialer.ui.DebugFlags;
import app.sip.control.SipSettings;
import app.sip.ipc.SipServiceInterface;
import app.voip.CallSession;
import audio.rtp.RtpCall;
import com.prirara.zeo.service.SipService;
import operator.OperatorServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

/**
 * Test harness: the operator server stand-in with one account, SipService created and its binder
 * handed to bindService as Android would, the app's broadcasts recorded, and waiting that keeps
 * the main looper running.
 */
public class Harness {
    public static final String OPCODE = "4711";
    /** The account SipServiceConnection registers when none is stored. */
    public static final String USER = "testacc";
    public static final String PASSWORD = "password@1";
    /**
     * The settings JSON the server hands out. ScreensTest expects its wifi value to be stored as
     * the wifi mode after login and its tcpptime to end up as tcpPtime 10.
     */
    public static final String OMS = "{\"type\":\"R\",\"mode\":\"1\",\"values\":\"11,12\",\"wifi\":\"udp:001:ccstxx:16\","
            + "\"data\":\"udp:001:nnrrsg:16\",\"tcpptime\":\"10\",\"tcpSockInc\":\"4\",\"udpPortCount\":\"160\","
            + "\"isstun\":\"false\",\"spPortCount\":\"50\",\"isvad\":\"false\",\"tcpPortCount\":\"50\",\"RTP\":\"udp\"}";

    public final Application app = RuntimeEnvironment.getApplication();
    public final OperatorServer server = new OperatorServer();
    /**
     * Copy-on-write, so the loop in awaitBroadcast reads a fixed snapshot even if a broadcast is
     * added during it.
     */
    public final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    public SipService service;
    public SipServiceInterface binder;

    public Harness() throws Exception {
        reset();
        server.accounts.put(USER, PASSWORD);
        server.opcodes.add(OPCODE);
        server.omsSettings = OMS;
        server.balance = "12.34567";
        server.balanceUrl = "balance.example";
        server.header = "Mars";
        server.footer = "Dialer";
        server.start();
        DebugFlags.serverAddresses = new String[] {server.address()};
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("com.mars.dialer.homereceiver");
        filter.addAction("com.mars.dialer.startreceiver");
        // Not exported, so only broadcasts sent from within the app are recorded.
        app.registerReceiver(recorder, filter, Context.RECEIVER_NOT_EXPORTED);
        service = Robolectric.setupService(SipService.class);
        binder = SipServiceInterface.Stub.asInterface(service.onBind(null));
        // bindService for SipService's component then gets this binder, so the app's own
        // connection code binds as it would on a device.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class), service.onBind(null));
        // Fails the test after fifteen seconds if the service's static opcode and balance checkers
        // have not both appeared.
        await("service engines", () -> SipService.opcodeChecker != null && SipService.balanceChecker != null);
    }

    /** The settings ConnectionUtils hands the service, with the given active mode. */
    public void mediaParams(String mode) throws Exception {
        // Fixed values for every setting; only the active mode varies between calls.
        binder.setMediaParams(mode, "11", 10, 4, 50, true, false, false, 160, 50);
    }

    /** Registers the account (SipServiceConnection's call) and waits for "Registered". */
    public void register() throws Exception {
        mediaParams("udp:001:ccstxx:16");
        binder.setServerConfig(USER, PASSWORD, OPCODE, server.address(), server.address());
        // Succeeds once any recorded broadcast carries sig_status 3010. An intent without the
        // extra reads as -1 and never matches.
        awaitBroadcast("registration", i -> i.getIntExtra("sig_status", -1) == 3010);
    }

    /** The settings a login with the opcode leaves in "user_acc_pref". */
    public void storeLogin() {
        // All hosts point at the running server. No wifi or data mode is stored, so tests that
        // need those write them themselves.
        app.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit()
                .putString("PREF_OPCODE", OPCODE)
                .putString("PREF_OUTBOUND_HOST", server.address())
                .putString("PREF_DUDATA_HOST", server.address())
                .putString("PREF_SIP_HOST", server.address())
                .putString("PREF_BALANCE_URL", server.balanceUrl)
                .commit();
    }

    /** The permissions a user grants in the app's permission dialog. */
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(String what, Supplier<Boolean> condition) {
        // Worked timing: each pass runs the looper, checks the condition and sleeps 10 ms, so the
        // condition is tried about every 10 ms or more for 15 seconds before the test fails. A
        // condition that is already true still passes only after one idle.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.get()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public Intent awaitBroadcast(String what, Predicate<Intent> match) {
        // Earlier broadcasts are never cleared, so a match received before this call returns at
        // once. The first match in arrival order is the one returned.
        Intent[] found = new Intent[1];
        await(what, () -> {
            for (Intent i : broadcasts)
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    /** Whether a cursor (or another closeable) opened in that method is still open. */
    public static boolean leaked(Class<?> owner, String method) {
        // True when any close-guard error Robolectric collected has a stack frame in the given
        // class and method.
        return ShadowCloseGuard.getErrors().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getClassName().equals(owner.getName()) && e.getMethodName().equals(method)));
    }

    /** Stops what earlier tests left in the app's static state. */
    public static void reset() {
        // Runs before each harness and on close, so engines from one test are stopped before the
        // next begins. The null checks let it run when nothing was started.
        if (SipService.opcodeChecker != null) SipService.opcodeChecker.agent.stop();
        if (SipService.balanceChecker != null) SipService.balanceChecker.agent.stop();
        if (SipService.sipRegistrar != null) SipService.sipRegistrar.cancel();
        if (SipService.callSession != null) SipService.callSession.stopMedia();
        if (CallSession.sharedAgent != null) CallSession.sharedAgent.stop();
        SipService.opcodeChecker = null;
        SipService.balanceChecker = null;
        SipService.sipRegistrar = null;
        SipService.callSession = null;
        CallSession.sharedAgent = null;
        SipSettings.instance = null;
        DebugFlags.sipService = null;
        RtpCall.recording = true;
    }

    public void close() {
        reset();
        server.stop();
    }
}
