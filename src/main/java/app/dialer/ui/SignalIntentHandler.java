/*
 * Applies a server reply that arrives by broadcast. For status 3000 it parses the JSON in
 * "udpresponse", writes host, text and media settings to the private "user_acc_pref" preferences,
 * and refills ConnectionKeys.pendingList. It then dismisses StartActivity's progress dialog and
 * replaces StartActivity with MainActivity. The three other handled codes only post a task to
 * StartActivity's UI thread. The nested OMS settings are read from the static
 * StartActivity.omsSettings, which a reply overwrites only when it carries "omsSettings".
 * Preference writes go through a single editor and are committed in stages.
 */
package app.dialer.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.connection.ConnectionKeys;

import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.StartActivity;

import org.json.JSONObject;

/**
 * Handles one status broadcast on the UI thread, acting only when the signal type equals
 * ConnectionKeys.signalOpcode; any other type is ignored.
 */
public class SignalIntentHandler implements Runnable {
        /**
         * Holds the StartActivity whose preferences and progress dialog are used for status 3000.
         */
        public final SignalReceiver receiver;
        public final Intent intent;

        public SignalIntentHandler(SignalReceiver receiver, Intent intent) {
            this.receiver = receiver;
            this.intent = intent;
        }

        @Override
        public void run() {
            // A missing status extra reads as -1, which matches no case and falls through to
            // default.
            int code = intent.getIntExtra("sig_status", -1);
            int sigType = intent.getIntExtra("Signal_type", -1);
            if (sigType==ConnectionKeys.signalOpcode){
                switch (code) {
                    // Status 3000 stores the server settings, then dismisses the dialog and moves
                    // from StartActivity to MainActivity; a response that fails to parse is
                    // reported instead and the screen stays.
                    case 3000:
                        // With no "udpresponse" extra, all parsing and storage are skipped, but
                        // the dialog is still dismissed and MainActivity is still opened below.
                        String udpresponse = intent.getStringExtra("udpresponse");
                        if (udpresponse != null) {
                            try {

                                // This is the same preference file that SipServiceConnection later
                                // reads its credentials and hosts from.
                                SharedPreferences settings = receiver.activity.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                // Any of the seven required keys missing throws a JSONException,
                                // which skips all remaining writes in this block, including the
                                // auto-login flag, and MainActivity is not opened.
                                JSONObject obj = new JSONObject(udpresponse);
                                // Each value is trimmed, so surrounding spaces in the reply never
                                // reach the stored preferences.
                                final String outBound = obj.getString("outBound").trim();
                                final String sip = obj.getString("sip").trim();
                                final String header = obj.getString("header").trim();
                                final String footer = obj.getString("footer").trim();
                                String balance = obj.getString("balance").trim();
                                String outdu = obj.getString("outdu").trim();
                                String bal_setup = obj.getString("balSetup").trim();
                                // Without this key, the string left by an earlier reply is the one
                                // parsed on the next line.
                                if (obj.has("omsSettings")) {
                                    StartActivity.omsSettings = obj.getString("omsSettings").trim();
                                }

                                // If the string is not valid JSON, the constructor throws into the
                                // catch below. Nothing has been committed yet at that point, so
                                // nothing from this reply is saved.
                                JSONObject omsObj = new JSONObject(StartActivity.omsSettings);
                                // Without a "type" key, every OMS setting is skipped, including
                                // the wifi and data defaults, and only the seven server values are
                                // saved.
                                if(omsObj.has("type")){
                                    // For types "R" and "F", the keys "mode" and "values" must
                                    // exist, or getString throws and the whole reply goes to the
                                    // catch. Modes "1" and "2" differ only in which of rtpRandMod1
                                    // and rtpRandMod2 is set to true.
                                    if (omsObj.getString("type").equals("R")) {
                                        if (omsObj.getString("mode").equals("1")) {
                                            // The list is cleared before it is refilled, so
                                            // entries never pile up across replies. For "a,b,c" it
                                            // ends as [a, b, c]. split keeps empty items in the
                                            // middle but drops trailing ones, so "a,b," gives two
                                            // entries.
                                            ConnectionKeys.pendingList.clear();
                                            String tempArr[] = omsObj.getString("values").split(",");
                                            for (int k = 0; k < tempArr.length; k++) {
                                                ConnectionKeys.pendingList.add(tempArr[k]);
                                            }
                                            // The three flags are written together, so exactly one
                                            // of them is true after this branch.
                                            editor.putBoolean(ConnectionKeys.rtpRandMod1, true);
                                            editor.putBoolean(ConnectionKeys.rtpRandMod2, false);
                                            editor.putBoolean(ConnectionKeys.rtpFixed, false);
                                            editor.commit();
                                            editor.apply();
                                        }
                                        // Under type "R", any mode other than "1" or "2" writes no
                                        // flags and leaves pendingList unchanged.
                                        if (omsObj.getString("mode").equals("2")) {
                                            ConnectionKeys.pendingList.clear();
                                            String tempArr[] = omsObj.getString("values").split(",");
                                            for (int k = 0; k < tempArr.length; k++) {
                                                ConnectionKeys.pendingList.add(tempArr[k]);
                                            }
                                            editor.putBoolean(ConnectionKeys.rtpRandMod1, false);
                                            editor.putBoolean(ConnectionKeys.rtpRandMod2, true);
                                            editor.putBoolean(ConnectionKeys.rtpFixed, false);
                                            editor.commit();
                                        }
                                    }
                                    // Type "F" acts only for mode "1" and sets just the fixed
                                    // flag. Its writes have no commit of their own and are saved
                                    // by the commit that follows this block.
                                    if (omsObj.getString("type").equals("F")) {
                                        if (omsObj.getString("mode").equals("1")) {
                                            ConnectionKeys.pendingList.clear();
                                            String tempArr[] = omsObj.getString("values").split(",");
                                            for (int k = 0; k < tempArr.length; k++) {
                                                ConnectionKeys.pendingList.add(tempArr[k]);
                                            }
                                            editor.putBoolean(ConnectionKeys.rtpRandMod1, false);
                                            editor.putBoolean(ConnectionKeys.rtpRandMod2, false);
                                            editor.putBoolean(ConnectionKeys.rtpFixed,true);
                                        }
                                    }
                                    // A missing "wifi" key and a JSON null both store
                                    // udpConfigDefault; any other value is stored as getString
                                    // returns it.
                                    if (omsObj.has("wifi") ) {
                                        if(!omsObj.isNull("wifi"))
                                            editor.putString(ConnectionKeys.prefWifiMode, omsObj.getString("wifi"));
                                        else
                                            editor.putString(ConnectionKeys.prefWifiMode, ConnectionKeys.udpConfigDefault);
                                    } else {
                                        editor.putString(ConnectionKeys.prefWifiMode, ConnectionKeys.udpConfigDefault);
                                    }

                                    // Same rule as for wifi, except the default here is
                                    // udpConfigFallback.
                                    if (omsObj.has("data") ) {
                                        if(!omsObj.isNull("data"))
                                            editor.putString(ConnectionKeys.prefDataMode, omsObj.getString("data"));
                                        else
                                            editor.putString(ConnectionKeys.prefDataMode, ConnectionKeys.udpConfigFallback);
                                    } else {
                                        editor.putString(ConnectionKeys.prefDataMode, ConnectionKeys.udpConfigFallback);
                                    }
                                    // Only the first comma-separated item is kept as the default
                                    // codec, so "a,b,c" stores "a". This step runs for any "type"
                                    // value, not only "R" and "F".
                                    if (omsObj.has("values") ) {
                                        if(!omsObj.isNull("values")){
                                            String temp[] = omsObj.getString("values").split(",");
                                            editor.putString(ConnectionKeys.defaultCodec, temp[0]);
                                        }

                                    }
                                    // Only the first item counts here too, so "20,40" stores 20. A
                                    // non-numeric first item makes parseInt throw into the catch.
                                    // In that case, flags already committed inside the "R"
                                    // branches stay saved, and the other puts are lost.
                                    if (omsObj.has("tcpptime") ) {
                                        if(!omsObj.isNull("tcpptime")){
                                            String temp[] = omsObj.getString("tcpptime").split(",");
                                            editor.putInt(ConnectionKeys.prefTcpPtime, Integer.parseInt(temp[0]));
                                        }

                                    }

                                    // These counts must be plain integers. Text such as "5 " or
                                    // "abc" throws NumberFormatException into the same catch.
                                    if(omsObj.has("tcpSockInc")){
                                        if(!omsObj.isNull("tcpSockInc")){
                                            String temp=omsObj.getString("tcpSockInc");
                                            editor.putInt(ConnectionKeys.prefTcpSockInc,Integer.parseInt(temp));
                                        }
                                    }

                                    if(omsObj.has("udpPortCount")){
                                        if(!omsObj.isNull("udpPortCount")){
                                            String temp=omsObj.getString("udpPortCount");
                                            editor.putInt(ConnectionKeys.prefUdpCount,Integer.parseInt(temp));
                                        }
                                    }

                                    // Only the exact lowercase text "true" stores true, and any
                                    // other present value, such as "yes", stores false. A missing
                                    // or null key leaves the preference untouched.
                                    if(omsObj.has("isstun")){
                                        if(!omsObj.isNull("isstun")){
                                            if(omsObj.getString("isstun").equals("true")){
                                                editor.putBoolean(ConnectionKeys.prefIsStunFromOms,true);
                                            }else {
                                                editor.putBoolean(ConnectionKeys.prefIsStunFromOms,false);
                                            }
                                        }
                                    }

                                    if(omsObj.has("spPortCount")){
                                        if(!omsObj.isNull("spPortCount")){
                                            String temp=omsObj.getString("spPortCount");
                                            editor.putInt(ConnectionKeys.prefUdpspCount,Integer.parseInt(temp));
                                        }
                                    }

                                    // Uses the same true-only rule as isstun.
                                    if(omsObj.has("isvad")){
                                        if(!omsObj.isNull("isvad")){
                                            if(omsObj.getString("isvad").equals("true")){
                                                editor.putBoolean(ConnectionKeys.prefIsvadFromOms,true);
                                            }else {
                                                editor.putBoolean(ConnectionKeys.prefIsvadFromOms,false);
                                            }
                                        }
                                    }

                                    if(omsObj.has("tcpPortCount")){
                                        if(!omsObj.isNull("tcpPortCount")){
                                            String temp=omsObj.getString("tcpPortCount");
                                            editor.putInt(ConnectionKeys.prefTcpCount,Integer.parseInt(temp));
                                        }
                                    }

                                }
                                // This commit saves the OMS part, which covers the "F" branch
                                // since it has no commit of its own. The server values below
                                // follow in a second commit.
                                editor.commit();
                                editor.putString("PREF_OUTBOUND_HOST", outBound);
                                editor.putString("PREF_DUDATA_HOST", outdu);
                                editor.putString("PREF_OMS_BALANCE_SETUP", bal_setup);
                                // The action-update key always receives the text "33", whatever
                                // the reply contains.
                                editor.putString(ConnectionKeys.actionUpdate, String.valueOf(33));
                                editor.putString("PREF_BALANCE_URL", balance);
                                editor.putString("PREF_SIP_HOST", sip);
                                editor.putString("PREF_HEADER_DATA", header);
                                editor.putString("PREF_FOOTER_DATA", footer);
                                // Auto-login is turned on only along this path, after every
                                // required field has parsed.
                                editor.putBoolean(ConnectionKeys.prefAutoLogin, true);

                                editor.commit();
                            } catch (Exception e) {
                                // Every exception above ends here, including JSON errors,
                                // number-format errors and null values. The failure task is posted
                                // through the static StartActivity.instance.
                                StartActivity.instance.runOnUiThread(new ServiceUnavailableTask2(this));
                                return;
                            }
                        }

                        // Both checks are needed because the dialog may never have been created,
                        // or may already be closed.
                        if (receiver.activity.progressDialog != null) {
                            if (receiver.activity.progressDialog.isShowing()) {
                                receiver.activity.progressDialog.dismiss();
                            }
                        }
                        // finish() only schedules the close, so the same instance can still start
                        // MainActivity on the next line.
                        StartActivity.instance.finish();
                        StartActivity.instance.startActivity(new Intent(StartActivity.instance, MainActivity.class));
                        break;

                    // The three error codes each post their task to StartActivity's UI thread and
                    // change no stored state.
                    case 3001:
                        StartActivity.instance.runOnUiThread(new InvalidOpcodeTask2(this));
                        break;
                    case 3002:
                        StartActivity.instance.runOnUiThread(new TimeoutTask2(this));
                        break;
                    case 520:
                        StartActivity.instance.runOnUiThread(new ServiceUnavailableTask2(this));
                        break;

                    // Any other status code is ignored.
                    default:
                        break;
                }
            }
        }
    }
