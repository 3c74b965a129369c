/*
 * Processes one opcode reply for SettingActivity, carried in the intent given at construction,
 * each time it is run. Status 3000 parses the JSON payload into the user_acc_pref preferences and
 * ConnectionKeys.pendingList, then dismisses the progress dialog and hands over to the main
 * screen. A parse failure instead posts ServiceUnavailableTask and stops. Codes 3001, 3002 and 520
 * each post a task to SettingActivity's UI thread that clears the progress dialog and shows a
 * toast. The payload keys match those read by SipStatusReceiver, but here pendingList is kept in
 * memory only, and an actionUpdate value is also stored.
 */
package app.dialer.ui;

import android.content.Intent;
import android.content.SharedPreferences;

import com.selsafen.ui2.SettingActivity;

import org.json.JSONObject;

import app.text.StringHelper;
import app.connection.ConnectionKeys;

public class UdpResponseHandler implements Runnable {

    /**
     * Gives access to the settings activity used for preferences, the progress dialog and
     * navigation.
     */
    public final SettingSignalReceiver receiver;
    /**
     * Broadcast intent holding sig_status and Signal_type, plus the udpresponse JSON for status
     * 3000.
     */
    public final Intent intent;

    public UdpResponseHandler(SettingSignalReceiver owner, Intent intent) {
        this.receiver = owner;
        this.intent = intent;
    }

    @Override
    public void run() {
        // A missing status reads as -1, which matches no case, so run then does nothing.
        int status = this.intent.getIntExtra("sig_status", -1);
        int signalType = this.intent.getIntExtra("Signal_type", -1);

        // Only opcode signals are handled; any other signal type is ignored.
        if (signalType == ConnectionKeys.signalOpcode) {
            switch (status) {
                case 3000:
                    String data = this.intent.getStringExtra("udpresponse");
                    // A null payload skips parsing and goes straight to dismissing the dialog and
                    // opening the main screen.
                    if (data != null) {
                        try {
                            // All puts go through this one editor, so each commit writes
                            // everything put so far.
                            final SharedPreferences.Editor pref = this.receiver.activity.getSharedPreferences("user_acc_pref", 0).edit();

                            JSONObject obj = new JSONObject(data);

                            // A missing key throws and skips every save below; the catch then
                            // reports the failure and stays on this screen.
                            String outbound = obj.getString("outBound").trim();
                            String sipHost = obj.getString("sip").trim();
                            String header = obj.getString("header").trim();
                            String footer = obj.getString("footer").trim();
                            String balance = obj.getString("balance").trim();
                            String audioaddress = obj.getString("outdu").trim();
                            String lifePage = obj.getString("balSetup").trim();

                            // optimization logic.
                            if (obj.has("omsSettings")) {
                                // Without "omsSettings" the last stored settings are parsed
                                // again, so earlier settings come back.
                                SettingActivity.omsSettings = obj.getString("omsSettings").trim();
                            }
                            // A null or non-JSON omsSettings throws here and abandons the rest of
                            // the response.
                            JSONObject optimize = new JSONObject(SettingActivity.omsSettings);
                            // Without "type", no transport, codec or port settings are written and
                            // pendingList is unchanged. The hosts below are still saved.
                            if (optimize.has("type")) {

                                // Type R requires "mode" and "values". A missing key throws, and
                                // the reply is then reported as service unavailable.
                                if (optimize.getString("type").equals("R")) {

                                    // Mode 1 replaces pendingList with the comma-split values
                                    // ("a,b" gives [a, b]) and selects the first random RTP flag.
                                    // The flags are committed immediately.
                                    if (optimize.getString("mode").equals("1")) {
                                        ConnectionKeys.pendingList.clear();
                                        String[] optArray = optimize.getString("values").split(",");
                                        for (int j = 0; j < optArray.length; j++) {
                                            ConnectionKeys.pendingList.add(optArray[j]);
                                        }
                                        pref.putBoolean(ConnectionKeys.rtpRandMod1, true);
                                        pref.putBoolean(ConnectionKeys.rtpRandMod2, false);
                                        pref.putBoolean(ConnectionKeys.rtpFixed, false);
                                        pref.commit();
                                        pref.apply();
                                    }

                                    // Mode 2 does the same but sets the second random flag
                                    // instead.
                                    if (optimize.getString("mode").equals("2")) {
                                        ConnectionKeys.pendingList.clear();
                                        String[] optArray = optimize.getString("values").split(",");
                                        for (int j = 0; j < optArray.length; j++) {
                                            ConnectionKeys.pendingList.add(optArray[j]);
                                        }

                                        pref.putBoolean(ConnectionKeys.rtpRandMod1, false);
                                        pref.putBoolean(ConnectionKeys.rtpRandMod2, true);
                                        pref.putBoolean(ConnectionKeys.rtpFixed, false);
                                        pref.commit();

                                    }

                                }

                                // Type F is checked before the general settings here. Its flags
                                // are committed only by the commit that follows this block.
                                if (optimize.getString("type").equals("F")) {
                                    if (optimize.getString("mode").equals("1")) {
                                        ConnectionKeys.pendingList.clear();
                                        String[] optArray = optimize.getString("values").split(",");
                                        for (int j = 0; j < optArray.length; j++) {
                                            ConnectionKeys.pendingList.add(optArray[j]);
                                        }

                                        pref.putBoolean(ConnectionKeys.rtpRandMod1, false);
                                        pref.putBoolean(ConnectionKeys.rtpRandMod2, false);
                                        pref.putBoolean(ConnectionKeys.rtpFixed, true);
                                    }
                                }


                                // A missing or null wifi or data key falls back to tcpConfig or
                                // udpConfigFallback, so every typed reply rewrites both modes.
                                if (optimize.has("wifi") && (!optimize.isNull("wifi"))) {
                                    pref.putString(ConnectionKeys.prefWifiMode,
                                            optimize.getString("wifi"));
                                } else {
                                    pref.putString(ConnectionKeys.prefWifiMode, ConnectionKeys.tcpConfig);
                                }

                                if (optimize.has("data") && (!optimize.isNull("data"))) {
                                    pref.putString(ConnectionKeys.prefDataMode,
                                            optimize.getString("data"));
                                } else {
                                    pref.putString(ConnectionKeys.prefDataMode, ConnectionKeys.udpConfigFallback);
                                }

                                // Keeps only the first comma-separated value as the default codec:
                                // "a,b" stores "a".
                                if (optimize.has("values") && (!optimize.isNull("values"))) {
                                    String[] gcodes = optimize.getString("values").split(",");
                                    pref.putString(ConnectionKeys.defaultCodec, gcodes[0]);
                                }

                                // Only the first number counts: "20,30" stores 20. Non-numeric
                                // text throws and is reported as service unavailable, while flags
                                // already committed stay saved.
                                if (optimize.has("tcpptime") && (!optimize.isNull("tcpptime"))) {
                                    String[] tcppt = optimize.getString("tcpptime").split(",");
                                    pref.putInt(ConnectionKeys.prefTcpPtime,
                                            Integer.parseInt(tcppt[0]));
                                }

                                // Socket and port counts follow the same parse and failure rule as
                                // tcpptime.
                                if (optimize.has("tcpSockInc") && (!optimize.isNull("tcpSockInc"))) {
                                    String sockinc = optimize.getString("tcpSockInc");
                                    pref.putInt(ConnectionKeys.prefTcpSockInc,
                                            Integer.parseInt(sockinc));
                                }

                                // Only the exact text "true" enables STUN, and any other value
                                // stores false. An absent key keeps the earlier setting.
                                if (optimize.has("isstun") && (!optimize.isNull("isstun"))) {
                                    if (optimize.getString("isstun").equals("true")) {
                                        pref.putBoolean(ConnectionKeys.prefIsStunFromOms,
                                                true);
                                    } else {
                                        pref.putBoolean(ConnectionKeys.prefIsStunFromOms,
                                                false);
                                    }
                                }

                                // udpPortCount
                                if (optimize.has("udpPortCount") && (!optimize.isNull("udpPortCount"))) {
                                    String udpCount = optimize.getString("udpPortCount");
                                    pref.putInt(ConnectionKeys.prefUdpCount,
                                            Integer.parseInt(udpCount));
                                }

                                // spPortCount
                                if (optimize.has("spPortCount") && (!optimize.isNull("spPortCount"))) {
                                    String upc = optimize.getString("spPortCount");
                                    pref.putInt(ConnectionKeys.prefUdpspCount,
                                            Integer.parseInt(upc));
                                }

                                // vad
                                if (optimize.has("isvad") && (!optimize.isNull("isvad"))) {
                                    // Same rule as isstun: only the exact text "true" sets the
                                    // flag.
                                    if (optimize.getString("isvad").equals("true")) {
                                        pref.putBoolean(ConnectionKeys.prefIsvadFromOms, true);
                                    } else {
                                        pref.putBoolean(ConnectionKeys.prefIsvadFromOms, false);
                                    }
                                }

                                if (optimize.has("tcpPortCount") && (!optimize.isNull("tcpPortCount"))) {
                                    String tcpCount = optimize.getString("tcpPortCount");
                                    pref.putInt(ConnectionKeys.prefTcpCount,
                                            Integer.parseInt(tcpCount));
                                }
                            }
                            // Commits the optimisation values before the hosts are added; the
                            // final commit writes the rest.
                            pref.commit();
                            // Hosts and page data are saved whether or not "type" was present,
                            // along with the actionUpdate value and the auto-login flag.
                            pref.putString("PREF_OUTBOUND_HOST", outbound);
                            pref.putString("PREF_DUDATA_HOST", audioaddress);
                            pref.putString("PREF_OMS_BALANCE_SETUP", lifePage);
                            pref.putString(ConnectionKeys.actionUpdate, String.valueOf(33));
                            pref.putString("PREF_BALANCE_URL", balance);
                            pref.putString("PREF_SIP_HOST", sipHost);
                            pref.putString("PREF_HEADER_DATA", header);
                            pref.putString("PREF_FOOTER_DATA", footer);
                            pref.putBoolean(ConnectionKeys.prefAutoLogin, true);
                            pref.commit();

                        } catch (Exception e) {
                            // Returning here skips the dialog dismissal and openMainActivity
                            // below. ServiceUnavailableTask takes care of the dialog instead.
                            StringHelper.newBuilder("-----> ").append(e.getMessage()).toString();
                            SettingActivity.instance.runOnUiThread(new ServiceUnavailableTask(this));
                            return;
                        }
                    }

                    // Checked for both null and showing, so a dialog that is already closed is not
                    // dismissed again.
                    if (this.receiver.activity.progressDialog != null && this.receiver.activity.progressDialog.isShowing()) {
                        this.receiver.activity.progressDialog.dismiss();
                    }
                    // Reached after a successful parse or an absent payload. Navigation is handed
                    // to SettingActivity.openMainActivity.
                    SettingActivity.openMainActivity(this.receiver.activity);
                    break;
                // Each error code posts its own task, and those tasks dismiss the progress dialog
                // themselves before showing a toast.
                case 3001:
                    SettingActivity.instance.runOnUiThread(new InvalidOpcodeTask(this));
                    break;
                case 3002:
                    SettingActivity.instance.runOnUiThread(new TimeoutTask(this));
                    break;
                // 520 reuses ServiceUnavailableTask, the same task used for a parse failure.
                case 520:
                    SettingActivity.instance.runOnUiThread(new ServiceUnavailableTask(this));
                    break;
                default:
                    break;
            }
        }
    }
}
