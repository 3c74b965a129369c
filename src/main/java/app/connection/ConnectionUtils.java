/*
 * Helpers for network setup: they build a STUN binding request, find the local IP address,
 * classify the active network, read the SIM operator code, check runtime permissions and validate
 * JSON text. applyUserSettings ties several of these together. It classifies the network, reads
 * media preferences and stores the carrier code and chosen config into ConnectionKeys. It then
 * passes them to the SIP service. On class load, the static initializer prepares a host:port regex
 * and a pair of password-based ciphers, and all state lives in public static fields shared by
 * every caller.
 */
package app.connection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import app.dialer.ui.DebugFlags;

import com.selsafen.ui2.MainActivity;

import de.javawi.jstun.attribute.ChangeRequest;
import de.javawi.jstun.attribute.MappedAddress;
import de.javawi.jstun.attribute.MessageAttribute;
import de.javawi.jstun.attribute.Username;
import de.javawi.jstun.header.MessageHeader;
import de.javawi.jstun.header.MessageHeaderInterface;
import de.javawi.jstun.util.Address;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionUtils {
    public static SharedPreferences userPrefs;

    static {
        ipPattern = Pattern.compile("^(((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}|localhost|(([0-9]{1,3}\\.){3})[0-9]{1,3}):[0-9]{1,5}$");
        ConnectionUtils.counter = 0;
        // Prebuilt request that buildStunRequest returns when building a fresh one fails.
        ConnectionUtils.defaultResponse = new byte[]{0, 1, 0, 8, -92, -58, 58, -32, 51, -113, -27, 83, 45, 45, -23, 53, 125, -113, -80, -7,
                0, 3, 0, 4, 0, 0, 0, 0};
        passwordChars = "PASSWORD_PLACEHOLDER".toCharArray();
        salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        keySpec = new PBEKeySpec(ConnectionUtils.passwordChars);
        paramSpec = new PBEParameterSpec(ConnectionUtils.salt, 20);
        // If any step throws, the exception is dropped and any fields not yet assigned, such as
        // the ciphers, stay null.
        try {
            ConnectionUtils.keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            ConnectionUtils.secretKey = ConnectionUtils.keyFactory.generateSecret(ConnectionUtils.keySpec);
            ConnectionUtils.encryptCipher = Cipher.getInstance("PBEWithMD5AndDES");
            ConnectionUtils.decryptCipher = Cipher.getInstance("PBEWithMD5AndDES");
            ConnectionUtils.encryptCipher.init(Cipher.ENCRYPT_MODE, ConnectionUtils.secretKey, ConnectionUtils.paramSpec);
            ConnectionUtils.decryptCipher.init(Cipher.DECRYPT_MODE, ConnectionUtils.secretKey, ConnectionUtils.paramSpec);
        } catch (Exception ex) {
        }
    }

    public static int counter;

    /**
     * buildStunRequest returns this same array instance each time, so a caller that modifies it
     * changes what later fallbacks return.
     */
    public static byte[] defaultResponse;
    public static final char[] passwordChars;
    public static final byte[] salt;
    public static final PBEKeySpec keySpec;
    public static final PBEParameterSpec paramSpec;
    public static SecretKeyFactory keyFactory;
    public static SecretKey secretKey;
    public static Cipher encryptCipher;
    public static Cipher decryptCipher;
    public static Pattern ipPattern;
    public static Random random;


    // Builds a STUN binding request; on failure the prebuilt default request is returned
    public static byte[] buildStunRequest() {


        MessageHeader stunMessage = new MessageHeader(MessageHeaderInterface.MessageHeaderType.BindingRequest);
        try {
            stunMessage.generateTransactionID();
            ChangeRequest stunAttribute = new ChangeRequest();

            stunAttribute.setChangePort();
            stunMessage.addMessageAttribute(stunAttribute);
            MappedAddress stunAttributeData = new MappedAddress();
            stunAttributeData.setAddress(new Address(ConnectionUtils.getLocalIpAddress(true)));
            stunMessage.addMessageAttribute(stunAttributeData);
            // randomDigits(1) yields one digit from the pool, which holds only 2 to 9, so the
            // username is 2 to 9 digits long; a drawn "5" gives a five-digit username.
            MessageAttribute stunAttributeAddress = new Username(ConnectionUtils.randomDigits(Integer.parseInt(ConnectionUtils.randomDigits(1))));
            stunMessage.addMessageAttribute(stunAttributeAddress);
            return stunMessage.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return ConnectionUtils.defaultResponse;
        }
    }

    /**
     * Builds len characters drawn uniformly by position from the pool, so digits that appear more
     * often in it come up more often. A len of 0 gives an empty string, and a new Random is
     * created on each call.
     */
    public static String randomDigits(int len) {
        String charPool = "7599466483973386934226859583984648543683";
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(charPool.charAt(rnd.nextInt(charPool.length())));
        }
        return sb.toString();
    }

    /**
     * Wifi wins whenever it is connected or connecting. Mobile data is reported only when wifi is
     * not active, and "noNetwork" is returned otherwise. The first two results equal
     * ConnectionKeys.modeWifi and modeMobileData, which applyUserSettings compares against.
     */
    public static String getNetworkType(Context context) {
        String networkMode;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiNetwork.isConnectedOrConnecting()) {
            networkMode = ConnectionKeys.modeWifi;
        } else if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting() && !wifiNetwork.isConnectedOrConnecting()) {
            networkMode = ConnectionKeys.modeMobileData;
        } else {
            networkMode = "noNetwork";
        }
        return networkMode;
    }

    public static String getLocalIpAddress(final boolean useIPv4) {
        try {
            // Returns the first non-loopback address of the requested family, in the order
            // interfaces and their addresses are enumerated.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (final InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        final boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // Strip the IPv6 zone suffix
                                int delim = sAddr.indexOf('%');
                                // For example "fe80::1%wlan0" becomes "FE80::1".
                                return (delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Reached when no address of the requested family exists or enumeration throws. This IPv4
        // loopback is returned even when IPv6 was requested.
        return  "127.0.0.1";
    }

    /**
     * Only the permissions not yet granted are requested, under request code 106. True means all
     * three were already granted. False means a request was started and the answer arrives later
     * through the activity's permission-result callback.
     */
    public static boolean checkAndRequestPermissions(Context mainHandle, Activity activity) {
        int readContactPermission = ContextCompat.checkSelfPermission(mainHandle, android.Manifest.permission.READ_CONTACTS);
        int recordAudioPermission = ContextCompat.checkSelfPermission(mainHandle, android.Manifest.permission.RECORD_AUDIO);
        int readPhoneState = ContextCompat.checkSelfPermission(mainHandle, android.Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readContactPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_CONTACTS);
        }

        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.RECORD_AUDIO);
        }

        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    106);
            return false;
        }


        return true;
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array: "{}" and "[1]" give true,
     * while "abc" gives false.
     */
    static public boolean isValidJson(String jString) {
        try {
            JSONObject jsonObject = new JSONObject(jString);
            return true;
        } catch (JSONException ex) {
            try {
                JSONArray jsonArray = new JSONArray(jString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns "na" unless the SIM is ready, the network is not wifi and the data state is not
     * disconnected. In that case it returns the SIM operator code (MCC plus MNC). The network type
     * is computed before the SIM check either way.
     */
    public static String getCarrierCode(Context context) {
        String utilMode = ConnectionUtils.getNetworkType(context);
        if ((((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int dataState = telephonyManager.getDataState();
            if (utilMode.equals("wifi") || dataState == TelephonyManager.DATA_DISCONNECTED) {
                return "na";
            } else {
                return telephonyManager.getSimOperator();
            }
        }
        return "na";
    }


    /**
     * Needs MainActivity.instance, MainActivity.appContext and DebugFlags.sipService set before it
     * is called. Stored preferences override defaults such as 160 for the UDP count, 50 for the
     * TCP count and true for split recording.
     */
    public static void applyUserSettings() {

        String networkMode = getNetworkType(MainActivity.instance);

        userPrefs = MainActivity.appContext.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
        // When never saved, the wifi and data configs fall back to udpConfigDefault and
        // udpConfigFallback.
        String wifiMode = userPrefs.getString(ConnectionKeys.prefWifiMode, ConnectionKeys.udpConfigDefault);
        String dataMode = userPrefs.getString(ConnectionKeys.prefDataMode, ConnectionKeys.udpConfigFallback);
        String codec = userPrefs.getString(ConnectionKeys.defaultCodec, "11");
        int udpCount = userPrefs.getInt(ConnectionKeys.prefUdpCount, 160);
        Boolean isvad_from_oms = userPrefs.getBoolean(ConnectionKeys.prefIsvadFromOms, false);
        int udpsp_count = userPrefs.getInt(ConnectionKeys.prefUdpspCount, 50);
        int tcp_sock_inc = userPrefs.getInt(ConnectionKeys.prefTcpSockInc, 4);
        int tcp_count = userPrefs.getInt(ConnectionKeys.prefTcpCount, 50);
        int tcp_ptime = userPrefs.getInt(ConnectionKeys.prefTcpPtime, 10);
        Boolean isstunfrom_oms = userPrefs.getBoolean(ConnectionKeys.prefIsStunFromOms, false);
        Boolean split_record = userPrefs.getBoolean(ConnectionKeys.prefSplitRecord, true);
        // Stored before the mobile-data branch below, which compares against it.
        ConnectionKeys.carrierCode = getCarrierCode(MainActivity.appContext);

        if (networkMode.equals(ConnectionKeys.modeWifi)) {

            ConnectionKeys.activeConfig = wifiMode;


        }

        // A carrierCode of "na", as when data is disconnected, falls through to the data-mode
        // config.
        if (networkMode.equals(ConnectionKeys.modeMobileData)) {

            // These carriers use the wifi configuration on mobile data as well
            if (ConnectionKeys.carrierCode.equals("42402") ||
                    ConnectionKeys.carrierCode.equals("4242")) {

                ConnectionKeys.activeConfig = wifiMode;


            }else
            {

                ConnectionKeys.activeConfig = dataMode;
            }

        }


        // activeConfig reaches the service here together with the preference values. A
        // RemoteException is only printed, and the method then returns normally.
        try {
            DebugFlags.sipService.setMediaParams(ConnectionKeys.activeConfig, codec,tcp_ptime,tcp_sock_inc,tcp_count,split_record,isstunfrom_oms,isvad_from_oms,udpCount,udpsp_count);

        } catch (RemoteException ex) {

            ex.printStackTrace();
        }

    }


}
