/*
 * Shared constants and mutable globals for the connection code: preference key names, action
 * strings, integer signal codes and default media configuration strings. carrierCode and
 * activeConfig are overwritten at runtime by ConnectionUtils.applyUserSettings. pendingList is a
 * single static list seen by every caller.
 */
package app.connection;

import java.util.ArrayList;

public class ConnectionKeys {

    public static String actionUpdate = "DO_SOMETHING_IN_UPDATE";
    public static String prefAutoLogin = "user_autologin";

    public static String actionRegWifi = "REG_WIFI";

    public static String themeName = "semiplatinum";

    public static String bgColorKey = "bgColor";

    public static String prefsName = "settings";

    /**
     * Replaced by applyUserSettings with the result of getCarrierCode, which is either "na" or the
     * SIM operator code.
     */
    public static String carrierCode = "na";



    public static String prefUdpspCount = "oms_udpsp_count";
    public static String prefUdpCount = "oms_udp_count";
    public static String prefIsvadFromOms = "isvadfrom_oms";

    public static int signalCall = 3023;

    public static int signalRegistration = 3024;

    public static int signalOpcode = 3025;

    public static String opcodeRegValue = "OPCODE_VALUET_REG";


    public static ArrayList<String> pendingList = new ArrayList<String>();


    public static String rtpRandMod1 = "rtp_rand_mod1";
    public static String rtpRandMod2 = "rtp_rand_mod2";
    public static String rtpFixed = "rtp_fixed";

    public static String isRtpUdp = "isrtp_udp";
    /**
     * applyUserSettings reads the codec preference using this value as its key, with "11" as the
     * default.
     */
    public static String defaultCodec = "11";

    public static String prefWifiMode = "wifi-mode";
    public static String prefDataMode = "data-mode";

    public static String prefTcpPtime = "tcp_ptime";
    public static String prefTcpSockInc = "tcp_sock_inc";
    public static String prefTcpCount = "oms_tcp_count";

    public static String tcpConfig = "tcp:001:ccxxxx:16";
    public static String udpConfigFallback = "udp:001:nnrrsg:16";
    public static String udpConfigDefault = "udp:001:ccstxx:16";


    public static String prefIsStunFromOms = "isstunfrom_oms";

    public static String prefSplitRecord = "split_record";

    /**
     * Set by applyUserSettings when on wifi or mobile data, and left unchanged when there is no
     * network.
     */
    public static String activeConfig = "001:nnrrsg:16";

    public static String modeWifi = "wifi";
    public static String modeMobileData = "mobileData";

    public static int signalBalance = 3026;


}
