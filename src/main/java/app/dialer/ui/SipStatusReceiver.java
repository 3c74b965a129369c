/*
 * Receives status broadcasts for MainActivity and turns each one into UI updates, service actions
 * or stored preferences. Every intent is read for four extras. A call-status of 3026 first ends
 * the call, and then the signal type picks one branch: call signals set the status text or
 * reconnect, balance signals fill two balance views, registration signals set the status or
 * reconnect, and opcode signals parse a JSON server reply. A successful opcode reply writes hosts,
 * transport flags and the codec list into the user_acc_pref preferences and the shared
 * ConnectionKeys.pendingList before registering the account. Static MainActivity.omsSettings and
 * registrationBalance carry values between broadcasts. Opcode codes 3000, 3001, 3002 and 520 each
 * post a Runnable on MainActivity's UI thread.
 */
package app.dialer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.widget.TextView;
import android.widget.Toast;

import com.marsdialer.R;
import com.selsafen.ui2.MainActivity;

import org.json.JSONObject;

import app.text.StringHelper;
import app.connection.ConnectionKeys;
import base.net.sip.service.SipServiceController;

public class SipStatusReceiver extends BroadcastReceiver {

    /**
     * Activity that receives every UI and service call made by this receiver; set once by the
     * constructor.
     */
    public final MainActivity activity;

    public SipStatusReceiver(MainActivity owner) {
        this.activity = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status or call-status reads as -1, which matches none of the codes tested
        // below.
        int status = intent.getIntExtra("sig_status", -1);
        String reason = intent.getStringExtra("sig_reason");
        int signalType = intent.getIntExtra("Signal_type", -1);
        int callStatus = intent.getIntExtra("SIG_CALL_STATUS", -1);

        // This block runs independently of the signal-type branch that follows, so one intent can
        // both end the call and then update status or reconnect. The toast shows the sig_reason
        // text.
        if (callStatus == 3026)// call end
        {
            Toast.makeText(this.activity.getApplicationContext(), reason,
                    Toast.LENGTH_SHORT).show();
            // Stops the SIP service through the application context before MainActivity's call
            // state is reset.
            SipServiceController.stopService(MainActivity.appContext.getApplicationContext());
            this.activity.resetCallStatus();

            // For status 520 or 3012, onCallEnd is skipped. The signal branch below may then show
            // "Expired" or reconnect instead.
            if (status != 520 && status != 3012) {
                this.activity.onCallEnd(null);
            }
        }

        // Call signals: each status maps to one status text or to a reconnect. 3017 and any
        // unlisted code change nothing.
        if (signalType == ConnectionKeys.signalCall)
        {
            switch (status) {

                case 520:
                    MainActivity.setStatusFor(this.activity, "Expired");
                    break;
                case 521:
                // 521 and 3012 both pick a new server through connectRandomServer instead of
                // showing a status.
                case 3012:
                    this.activity.connectRandomServer();
                    break;
                case 3013:
                    MainActivity.setStatusFor(this.activity, "Trying");
                    break;
                case 3017:
                    break;
                case 3014:
                    MainActivity.setStatusFor(this.activity, "Session In Progress");
                    break;
                case 3015:
                    // Only call-status 3027 switches the volume keys to the voice-call stream,
                    // refreshes the view and shows "call connected". Any other call-status with
                    // 3015 shows "Registered".
                    if (status == 3015 && callStatus == 3027) {
                        this.activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                        this.activity.refreshView();
                        MainActivity.setStatusFor(this.activity, "call connected");
                    } else {
                        MainActivity.setStatusFor(this.activity, "Registered");
                    }
                    break;
                default:
                    break;
            }
        } else if (signalType == ConnectionKeys.signalBalance) {
            // The balance is applied only for status 4000. The intent must then carry
            // Signal_sip_bal, because a null value throws at the equals call, and an empty string
            // leaves both views unchanged.
            String bal = intent.getStringExtra("Signal_sip_bal");
            if (status == 4000) {
                if (!bal.equals("")) {
                    // The same trimmed balance goes to two views, which are looked up on
                    // MainActivity.instance rather than on this receiver's activity.
                    TextView balanceView = (TextView) MainActivity.instance.findViewById(R.id.balance);
                    balanceView.setText(bal.trim());
                    TextView balanceTextView = (TextView) MainActivity.instance.findViewById(R.id.act_balance_text);
                    balanceTextView.setText(bal.trim());
                }
            }
        } else if (signalType == ConnectionKeys.signalRegistration) {

            // Stored before the switch, so every status of this type overwrites registrationBalance,
            // not only 3010.
            MainActivity.registrationBalance = intent.getStringExtra("Signal_sip_bal");

            // Registration results: 3010 shows the balance stored just above, and 521 and 3012
            // reconnect just as call signals do.
            switch (status) {
                case 3010:
                    MainActivity.setStatusFor(this.activity, "Registered");
                    this.activity.showBalance(MainActivity.registrationBalance);
                    break;
                case 3011:
                    MainActivity.setStatusFor(this.activity, "Forbidden");
                    break;
                case 520:
                    Toast.makeText(this.activity.getApplicationContext(),
                            "Opcode Expired", Toast.LENGTH_SHORT).show();
                    // After the "Opcode Expired" toast, calls onSettingsClick with a null view.
                    this.activity.onSettingsClick(null);
                    break;
                case 3020:
                    MainActivity.setStatusFor(this.activity, "Server Error");
                    break;
                case 521:
                case 3012:
                    this.activity.connectRandomServer();
                    break;

                case 3021:
                    break;
                default:
                    break;
            }
        } else if (signalType == ConnectionKeys.signalOpcode) {
            // Opcode replies. Each handled code ends by posting a Runnable to MainActivity's UI
            // thread.
            switch (status) {
                case 3000:
                    // A null payload skips all parsing, but DismissCheckRunnable is still posted
                    // below.
                    String data = intent.getStringExtra("udpresponse");
                    if (data != null) {
                        try {
                            // All edits go through this one editor, and each commit writes
                            // everything put so far. So settings committed early in this block
                            // persist even if a later step throws.
                            final SharedPreferences.Editor pref = this.activity.getSharedPreferences("user_acc_pref", 0).edit();
                            JSONObject obj = new JSONObject(data);

                            // getString throws JSONException when any of these seven keys is
                            // missing. That abandons the reply before anything is written and
                            // skips registerAccount.
                            String outbound = obj.getString("outBound").trim();
                            String sipHost = obj.getString("sip").trim();
                            String header = obj.getString("header").trim();
                            String footer = obj.getString("footer").trim();
                            String balance = obj.getString("balance").trim();
                            String audioaddress = obj.getString("outdu").trim();
                            String lifePage = obj.getString("balSetup").trim();

                            // optimization logic.
                            if (obj.has("omsSettings")) {
                                // A response without "omsSettings" reuses the previous settings,
                                // so settings from an earlier response are applied again.
                                MainActivity.omsSettings = obj.getString("omsSettings").trim();
                            }

                            // Throws here, abandoning the whole response, if omsSettings is null or
                            // not JSON.
                            JSONObject optimize = new JSONObject(MainActivity.omsSettings);
                            // Without a "type" key, none of the transport, codec, port or RTP
                            // settings below are written, and the stored Status_ entries stay as
                            // they were. Only the hosts at the end are saved.
                            if (optimize.has("type")) {
                                // A type R reply that lacks "mode" or "values" throws here and
                                // abandons the rest of the reply.
                                if (optimize.getString("type").equals("R")) {

                                    // Modes 1 and 2 of type R differ only in which random flag is
                                    // set. Both replace pendingList with the comma-split values:
                                    // "a,b" gives [a, b].
                                    if (optimize.getString("mode").equals("1")) {
                                        ConnectionKeys.pendingList.clear();
                                        String[] optArray = optimize.getString("values").split(",");
                                        for (int j = 0; j < optArray.length; j++) {
                                            ConnectionKeys.pendingList.add(optArray[j]);
                                        }
                                        // Exactly one of the three RTP flags ends up true. This
                                        // commit persists them now, before the settings that
                                        // follow.
                                        pref.putBoolean(ConnectionKeys.rtpRandMod1, true);
                                        pref.putBoolean(ConnectionKeys.rtpRandMod2, false);
                                        pref.putBoolean(ConnectionKeys.rtpFixed, false);
                                        pref.commit();
                                    }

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

                                // A missing or null wifi or data key falls back to
                                // ConnectionKeys.tcpConfig or udpConfigFallback respectively, so
                                // every typed reply rewrites both modes.
                                if (optimize.has("wifi") && (!optimize.isNull("wifi"))) {
                                    pref.putString(ConnectionKeys.prefWifiMode, optimize.getString("wifi"));
                                } else {
                                    pref.putString(ConnectionKeys.prefWifiMode, ConnectionKeys.tcpConfig);
                                }
                                if (optimize.has("data") && (!optimize.isNull("data"))) {
                                    pref.putString(ConnectionKeys.prefDataMode, optimize.getString("data"));
                                } else {
                                    pref.putString(ConnectionKeys.prefDataMode, ConnectionKeys.udpConfigFallback);
                                }

                                // Only the first comma-separated value becomes the default codec:
                                // "a,b" stores "a".
                                if (optimize.has("values") && (!optimize.isNull("values"))) {
                                    String[] gcodes = optimize.getString("values").split(",");
                                    pref.putString(ConnectionKeys.defaultCodec, gcodes[0]);
                                }

                                // Only the first number counts: "20,30" stores 20. Non-numeric
                                // text throws NumberFormatException and abandons the rest, though
                                // RTP flags committed above stay saved.
                                if (optimize.has("tcpptime") && (!optimize.isNull("tcpptime"))) {
                                    String[] tcppt = optimize.getString("tcpptime").split(",");
                                    pref.putInt(ConnectionKeys.prefTcpPtime, Integer.parseInt(tcppt[0]));
                                }

                                // Port and socket counts arrive as strings and follow the same
                                // parse and failure rule as tcpptime.
                                if (optimize.has("tcpSockInc") && (!optimize.isNull("tcpSockInc"))) {
                                    String sockinc = optimize.getString("tcpSockInc");
                                    pref.putInt(ConnectionKeys.prefTcpSockInc, Integer.parseInt(sockinc));
                                }

                                // isstun
                                if (optimize.has("isstun") && (!optimize.isNull("isstun"))) {
                                    // Only the exact text "true" enables the flag, so "TRUE" or
                                    // "1" store false. An absent key keeps the earlier stored
                                    // value.
                                    if (optimize.getString("isstun").equals("true")) {
                                        pref.putBoolean(ConnectionKeys.prefIsStunFromOms, true);
                                    } else {
                                        pref.putBoolean(ConnectionKeys.prefIsStunFromOms, false);
                                    }
                                }

                                // udpPortCount
                                if (optimize.has("udpPortCount") && (!optimize.isNull("udpPortCount"))) {
                                    String udpCount = optimize.getString("udpPortCount");
                                    pref.putInt(ConnectionKeys.prefUdpCount, Integer.parseInt(udpCount));
                                }

                                // spPortCount
                                if (optimize.has("spPortCount") && (!optimize.isNull("spPortCount"))) {
                                    String upc = optimize.getString("spPortCount");
                                    pref.putInt(ConnectionKeys.prefUdpspCount,
                                            Integer.parseInt(upc));
                                }

                                // vad
                                if (optimize.has("isvad")

                                        && (!optimize.isNull("isvad"))) {
                                    // Same rule as isstun: only the exact text "true" sets the
                                    // flag.
                                    if (optimize.getString("isvad").equals("true")) {
                                        pref.putBoolean(ConnectionKeys.prefIsvadFromOms, true);
                                    } else {
                                        pref.putBoolean(ConnectionKeys.prefIsvadFromOms, false);
                                    }

                                }// isvad

                                if (optimize.has("tcpPortCount")
                                        && (!optimize.isNull("tcpPortCount"))) {
                                    String tcpCount = optimize.getString("tcpPortCount");
                                    pref.putInt(ConnectionKeys.prefTcpCount, Integer.parseInt(tcpCount));
                                }

                                // Type F is checked after the general settings, so its pendingList
                                // and fixed-RTP flag are written last. Only mode 1 is handled;
                                // other modes leave pendingList unchanged.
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
                                        pref.commit();

                                    }
                                }
                                //rtp
                                if (optimize.has("RTP")) {
                                    // RTP is marked UDP only for the exact text "udp", and any
                                    // other value stores false. Without the key, the flag keeps
                                    // its earlier value.
                                    if (optimize.getString("RTP").equals("udp")) {
                                        pref.putBoolean(ConnectionKeys.isRtpUdp, true);
                                    } else {
                                        pref.putBoolean(ConnectionKeys.isRtpUdp, false);
                                    }

                                    pref.commit();
                                }


                                // Persists pendingList as Status_0 to Status_(size-1) plus
                                // array_size. For example, [a, b] writes array_size 2, Status_0
                                // "a" and Status_1 "b". An empty list writes nothing.
                                for (int i = 0; i < ConnectionKeys.pendingList.size(); i++) {
                                    pref.putInt("array_size", ConnectionKeys.pendingList.size());
                                    pref.remove("Status_" + i);
                                    pref.putString("Status_" + i, ConnectionKeys.pendingList.get(i));
                                    pref.commit();
                                }

                            }

                            // Hosts and page data are saved even when no "type" was present,
                            // together with the auto-login flag.
                            pref.putString("PREF_OUTBOUND_HOST", outbound);
                            pref.putString("PREF_DUDATA_HOST", audioaddress);
                            pref.putString("PREF_OMS_BALANCE_SETUP", lifePage);
                            pref.putString("PREF_BALANCE_URL", balance);
                            pref.putString("PREF_SIP_HOST", sipHost);
                            pref.putString("PREF_HEADER_DATA", header);
                            pref.putString("PREF_FOOTER_DATA", footer);
                            pref.putBoolean(ConnectionKeys.prefAutoLogin, true);
                            pref.commit();

                            // Registration starts only after everything above is committed. Any
                            // exception earlier in the block skips it.
                            this.activity.registerAccount();
                        } catch (Exception e) {
                            // The message is only built into a string. No error is shown to the
                            // user, and the dismiss step below still runs.
                            StringHelper.newBuilder("-----> ").append(e.getMessage()).toString();
                        }
                    }
                    // Posted whether parsing succeeded, failed or was skipped for a null payload.
                    MainActivity.instance.runOnUiThread(new DismissCheckRunnable(this));
                    break;
                // 3001 and 3002 hand off to their own check runnables. 520 posts ExpiryCheck,
                // which warns only if MainActivity's loading dialog is still set.
                case 3001:
                    MainActivity.instance.runOnUiThread(new InvalidOpcodeCheckRunnable(this));
                    break;
                case 3002:
                    MainActivity.instance.runOnUiThread(new TimeoutCheckRunnable(this));
                    break;
                case 520:
                    MainActivity.instance.runOnUiThread(new ExpiryCheck(this));
                    break;
                default:
                    break;
            }
        }
    }
}
