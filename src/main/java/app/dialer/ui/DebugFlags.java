/*
 * Holds mutable process-wide static state that other code reads and writes: server endpoints,
 * service and session flags, app identity strings and the shared SIP service handle. Extending
 * Activity adds no behavior here.
 */
package app.dialer.ui;

import android.app.Activity;

import app.sip.ipc.SipServiceInterface;

public class DebugFlags extends Activity {
	// Server addresses as host:port
	public static String[] serverAddresses = {
		"203.0.113.10:3001",
		"203.0.113.11:3002",
		"203.0.113.12:3003",
		"203.0.113.13:3004"
	};

    /**
     * Each flag starts false, and nothing in this class changes it.
     */
    public static boolean serviceBound = false,
                          serviceStarted = false, sessionActive = false;

    public static String appName = "sample phone", appId = "203";

    public static SipServiceInterface sipService;

    public static boolean navigationEnabled = true;
}
