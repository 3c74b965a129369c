/*
 * When the SIP service binds, stores its interface in the static DebugFlags.sipService, calls
 * connect() and then shutdown() on it, and passes the account and host settings from
 * "user_acc_pref" to setServerConfig. The outbound host and ConnectionKeys.actionRegWifi are
 * chosen from the current network type and carrier code. The activity's serviceBound flag tracks
 * the binding, and a disconnect clears both that flag and the shared service reference.
 */
package app.dialer.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import app.connection.ConnectionKeys;
import app.connection.ConnectionUtils;
import app.sip.ipc.SipServiceInterface;

import com.selsafen.ui2.MainActivity;

public class SipServiceConnection implements ServiceConnection {

        public final MainActivity activity;

        public SipServiceConnection(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Conecta o serviço
            DebugFlags.sipService = SipServiceInterface.Stub.asInterface(service);
            try {
                DebugFlags.sipService.connect();
                DebugFlags.sipService.shutdown();

                SharedPreferences settings = activity.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
                // Preferences that were never stored fall back to built-in defaults, so these five
                // values are not null.
                String username = settings.getString("PREF_USER_NAME", "testacc");
                String password = settings.getString("PREF_USER_PASSWORD", "password@1");
                String opcode = settings.getString("PREF_OPCODE", "201786");
                String outBound = settings.getString("PREF_OUTBOUND_HOST", "203.0.113.11");
                String sip = settings.getString("PREF_SIP_HOST", "203.0.113.11");
                ConnectionKeys.opcodeRegValue = opcode;
                ConnectionUtils.applyUserSettings();
                String networkType = ConnectionUtils.getNetworkType(MainActivity.appContext);
                String carrierCode = ConnectionUtils.getCarrierCode(MainActivity.appContext);
                // On mobile data with a carrier outside the two listed codes, registration uses
                // the PREF_DUDATA_HOST server, falling back to the outbound host when that key was
                // never stored.
                if (networkType.equals(ConnectionKeys.modeMobileData) && !carrierCode.equals("42402") && !carrierCode.equals("4242")) {
                    outBound = settings.getString("PREF_DUDATA_HOST", null);
                    if (outBound == null)
                        outBound = settings.getString("PREF_OUTBOUND_HOST", "203.0.113.11");

                    ConnectionKeys.actionRegWifi = "mobileData";
                } else {
                    // Otherwise, Wi-Fi or any unlisted carrier registers as "REG_WIFI". Only a
                    // listed carrier off Wi-Fi gets "mobileData", and it keeps the regular
                    // outbound host.
                    if (networkType.equals("wifi") || (!carrierCode.equals("42402") && !carrierCode.equals("4242"))) {
                        ConnectionKeys.actionRegWifi = "REG_WIFI";
                    } else {
                        ConnectionKeys.actionRegWifi = "mobileData";
                    }
                }

                DebugFlags.sipService.setServerConfig(username, password, opcode, outBound, sip);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // This is set even after a caught RemoteException, so it reflects the binding itself
            // rather than a successful setup.
            activity.serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            DebugFlags.sipService = null;
            activity.serviceBound = false;
        }
    }
