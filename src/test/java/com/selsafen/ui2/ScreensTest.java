/*
 * Drives the app's screens under Robolectric against the harness's operator server and SIP
 * service. It covers login and settings with good, empty, unknown and unusable opcodes, dial-pad
 * editing, registration status and balance, a call from dial to BYE, the header preference, tab
 * switching with back, and which media mode follows the network. Each test gets a fresh Harness in
 * setUp, with the app's permissions granted, and closes it in tearDown, so no server or service
 * engine outlives a test. Screens are built with Robolectric.buildActivity, and the screens they
 * start are read from the shadow application's queue of started intents. Anything that depends on
 * the server or background work is checked through Harness.await, which keeps running the main
 * looper until the expected text or toast appears or fifteen seconds pass.
 */
package com.selsafen.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.calllog.CallLogDao;
import app.connection.ConnectionKeys;
import app.connection.ConnectionUtils;
import app.sip.control.SipSettings;
import com.marsdialer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import testsupport.Harness;

/** J1-J4, J6, J7, J11-J14 through the screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Harness h;

    @Before
    public void setUp() throws Exception {
        h = new Harness();
        h.grantPermissions();
        // mainActivityName is static and the tab test leaves it as "ListCallLogs", so each test
        // starts again from "MainActivity".
        SettingsPreferenceActivity.mainActivityName = "MainActivity";
    }

    @After
    public void tearDown() {
        h.close();
    }

    /**
     * Takes started intents off the queue until one names the given activity class. Intents for
     * other screens taken along the way are dropped, and the wait fails after fifteen seconds. The
     * one-slot array lets the lambda hand back the match.
     */
    private Intent awaitStarted(Class<?> activity) {
        Intent[] started = new Intent[1];
        Harness.await(activity.getSimpleName(), () -> {
            Intent next = shadowOf(h.app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName()))
                started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Stores the settings a login leaves, then opens the dial pad and returns only once its status
     * line reads "Registered".
     */
    private MainActivity registeredMainActivity() {
        h.storeLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.await("Registered", () -> "Registered".equals(text(main, R.id.status)));
        return main;
    }

    @Test
    public void splashOpensTheStartScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        awaitStarted(StartActivity.class);
        // The splash must finish itself once it has started the start screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginWithAnOpcodeSavesTheSettingsAndOpensTheDialPad() {
        // Denied after setUp granted it, so the start screen has a permission left to ask for and
        // shows its dialog.
        shadowOf(h.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Harness.idle();
        assertNotNull("the permission dialog", ShadowAlertDialog.getLatestAlertDialog());
        ((CheckBox) start.findViewById(R.id.auto_login)).setChecked(true);
        // Ticking the box writes the auto-login flag to the default preferences at once, before
        // any login.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(h.app).getBoolean(ConnectionKeys.prefAutoLogin, false));

        start.findViewById(R.id.login).performClick();
        // An empty opcode gets the empty_opcode dialog and nothing reaches the server.
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(h.app.getString(R.string.empty_opcode), shadowOf(empty).getMessage().toString());
        assertTrue(h.server.received.isEmpty());

        ((EditText) start.findViewById(R.id.opcode)).setText("9999");
        start.findViewById(R.id.login).performClick();
        // 9999 is not among the server's opcodes, so the login ends in an "Invalid Opcode !"
        // toast.
        Harness.await("Invalid Opcode", () -> "Invalid Opcode !".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) start.findViewById(R.id.opcode)).setText(Harness.OPCODE);
        start.findViewById(R.id.login).performClick();
        awaitStarted(MainActivity.class);
        // An accepted opcode stores the server's address as the SIP host and the wifi value from
        // Harness.OMS as the wifi mode, both in "user_acc_pref".
        assertEquals(h.server.address(), h.app.getSharedPreferences("user_acc_pref", 0).getString("PREF_SIP_HOST", null));
        assertEquals("udp:001:ccstxx:16", h.app.getSharedPreferences("user_acc_pref", 0).getString(ConnectionKeys.prefWifiMode, null));
    }

    @Test
    public void dialPadEditsAtTheCursor() {
        // The dial pad is expected to start with this summary text in its number field.
        SettingsPreferenceActivity.defaultSummary = "555";
        h.storeLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText number = main.numberInput;
        assertEquals("555", number.getText().toString());
        // Worked edit: with the cursor after the first 5, key 9 gives "5955". Delete then removes
        // the 9 left of the cursor and leaves the cursor at 1. A long press on 0 puts "+" there,
        // giving "5+55", and a long press on delete empties the field.
        number.setSelection(1);
        main.findViewById(R.id.key9).performClick();
        assertEquals("5955", number.getText().toString());
        main.findViewById(R.id.delete).performClick();
        assertEquals("555", number.getText().toString());
        assertEquals(1, number.getSelectionStart());
        main.findViewById(R.id.key0).performLongClick();
        assertEquals("5+55", number.getText().toString());
        main.findViewById(R.id.delete).performLongClick();
        assertEquals("", number.getText().toString());
    }

    @Test
    public void registrationShowsStatusAndBalance() {
        MainActivity main = registeredMainActivity();
        // The server's balance 12.34567 must show in both balance views as "$ 12.3457", rounded to
        // four decimals.
        Harness.await("balance", () -> "$ 12.3457".equals(text(main, R.id.balance)));
        assertEquals("$ 12.3457", text(main, R.id.act_balance_text));

        // A wrong stored password makes the next registration end with "Forbidden" in the status
        // line.
        h.app.getSharedPreferences("user_acc_pref", 0).edit().putString("PREF_USER_PASSWORD", "wrong").commit();
        main.registerAccount();
        Harness.await("Forbidden", () -> "Forbidden".equals(text(main, R.id.status)));
    }

    @Test
    public void callButtonConnectsAndEndButtonResets() {
        MainActivity main = registeredMainActivity();
        main.numberInput.setText("5551234");
        main.findViewById(R.id.call).performClick();
        Harness.await("call connected", () -> "call connected".equals(text(main, R.id.status)));
        assertEquals(View.VISIBLE, main.callTimerLayout.getVisibility());
        CallLogDao dao = new CallLogDao(h.app);
        // One call log entry must exist for the number, counted with "1" and the server's address
        // as the other two keys.
        assertEquals(1, dao.getNoOfTimes("5551234", "1", h.server.address()));
        // After counting, the DAO must have closed both the cursor getNoOfTimes opened and its
        // database.
        assertFalse("the count's cursor is closed", Harness.leaked(CallLogDao.class, "getNoOfTimes"));
        assertFalse(dao.db.isOpen());

        main.findViewById(R.id.end_call).performClick();
        // The end button must send a BYE that the server receives. The idle then lets the screen
        // handle what followed before the status and the hidden timer are checked.
        Harness.await("BYE", () -> h.server.received.stream().anyMatch(l -> l.startsWith("BYE")));
        Harness.idle();
        assertEquals("Registered", text(main, R.id.status));
        assertEquals(View.GONE, main.callTimerLayout.getVisibility());
    }

    @Test
    public void settingsChangeTheOpcode() {
        h.storeLogin();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Harness.idle();
        EditText opcode = (EditText) settings.findViewById(R.id.setting_opcode);
        // The settings screen fills the opcode field from what storeLogin saved.
        assertEquals(Harness.OPCODE, opcode.getText().toString());

        // Saving checks the opcode the same way login does: an empty one gives the dialog and an
        // unknown one gives the toast.
        opcode.setText("");
        settings.findViewById(R.id.save).performClick();
        assertEquals(h.app.getString(R.string.empty_opcode),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        opcode.setText("9999");
        settings.findViewById(R.id.save).performClick();
        Harness.await("Invalid Opcode", () -> "Invalid Opcode !".equals(ShadowToast.getTextOfLatestToast()));

        // A tcpptime that is not a number makes the server's settings unusable, so the save ends
        // in a "service Unavailable . !" toast and no dial pad opens. The good settings are put
        // back for the next step.
        h.server.omsSettings = Harness.OMS.replace("\"tcpptime\":\"10\"", "\"tcpptime\":\"ten\"");
        opcode.setText(Harness.OPCODE);
        settings.findViewById(R.id.save).performClick();
        Harness.await("unusable settings", () -> "service Unavailable . !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("settings that do not parse open no dial pad", null, shadowOf(h.app).getNextStartedActivity());
        h.server.omsSettings = Harness.OMS;

        // A newly known opcode is accepted, saved as PREF_OPCODE, and opens the dial pad.
        h.server.opcodes.add("5150");
        opcode.setText("5150");
        settings.findViewById(R.id.save).performClick();
        awaitStarted(MainActivity.class);
        assertEquals("5150", h.app.getSharedPreferences("user_acc_pref", 0).getString("PREF_OPCODE", null));

        settings.findViewById(R.id.privacy_policy).performClick();
        // The privacy policy button must start an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(h.app).getNextStartedActivity().getAction());
    }

    @Test
    public void chosenHeaderTextBecomesSummaryAndTitle() {
        SettingsPreferenceActivity prefs = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
        SettingsPreferenceActivity.SettingsFragment fragment = (SettingsPreferenceActivity.SettingsFragment)
                prefs.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference header = (ListPreference) fragment.findPreference("header_text");
        // Calls the change listener as the framework would and sets the value only if the listener
        // accepts it. The listener is expected to make the chosen text the summary.
        if (header.getOnPreferenceChangeListener().onPreferenceChange(header, "My Phone")) header.setValue("My Phone");
        assertEquals("My Phone", header.getSummary().toString());

        h.storeLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A dial pad opened afterwards must use the chosen header text as its action bar title.
        assertEquals("My Phone", main.getActionBar().getTitle().toString());
    }

    @Test
    public void tabsSwitchOncePerResumeAndBackAsksToExit() {
        MainActivity main = registeredMainActivity();
        // The current screen's tab button carries the menu_bottom background.
        assertEquals(R.drawable.menu_bottom,
                shadowOf(((Button) main.findViewById(R.id.dial_pad)).getBackground()).getCreatedFromResId());
        // Two taps in a row: only the first starts a screen (ListCallLogs), the second starts
        // nothing, and mainActivityName then names the call log screen.
        main.findViewById(R.id.call_his).performClick();
        main.findViewById(R.id.settings).performClick();
        assertEquals(ListCallLogs.class.getName(), shadowOf(h.app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(h.app).getNextStartedActivity());
        assertEquals("ListCallLogs", SettingsPreferenceActivity.mainActivityName);

        ListCallLogs logs = Robolectric.buildActivity(ListCallLogs.class).setup().get();
        assertEquals(R.drawable.menu_bottom,
                shadowOf(((Button) logs.findViewById(R.id.call_his)).getBackground()).getCreatedFromResId());
        // Back on the call log screen must ask before exiting rather than close at once.
        logs.onBackPressed();
        assertEquals("Do you want to Exit ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void networkModeDecidesTheActiveSetting() throws Exception {
        h.storeLogin();
        // The wifi and data modes differ, so each check can tell which one was applied.
        h.app.getSharedPreferences("user_acc_pref", 0).edit()
                .putString(ConnectionKeys.prefWifiMode, "tcp:001:ccxxxx:16")
                .putString(ConnectionKeys.prefDataMode, "usp:001:nnrrsg:16").commit();
        MainActivity main = registeredMainActivity();
        ConnectivityManager cm = (ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) h.app.getSystemService(Context.TELEPHONY_SERVICE);

        // With wifi connected, the stored wifi mode becomes the active media mode.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ConnectionUtils.applyUserSettings();
        assertEquals("tcp:001:ccxxxx:16", SipSettings.getInstance().mediaMode);

        // With wifi down and mobile data up, a ready SIM and operator 31026, the data mode is
        // applied.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setDataState(TelephonyManager.DATA_CONNECTED);
        shadowOf(tm).setSimOperator("31026");
        ConnectionUtils.applyUserSettings();
        assertEquals("usp:001:nnrrsg:16", SipSettings.getInstance().mediaMode);

        // With operator 42402 on the same mobile connection, the wifi mode is applied instead and
        // tcpPtime reads 10.
        shadowOf(tm).setSimOperator("42402");
        ConnectionUtils.applyUserSettings();
        assertEquals("tcp:001:ccxxxx:16", SipSettings.getInstance().mediaMode);
        assertEquals(10, SipSettings.getInstance().tcpPtime);

        // With wifi disconnected and no mobile network info at all, getNetworkType reports
        // "noNetwork".
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals("no mobile radio and no wifi", "noNetwork", ConnectionUtils.getNetworkType(h.app));
    }
}
