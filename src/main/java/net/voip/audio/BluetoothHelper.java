package net.voip.audio;

import android.bluetooth.BluetoothAdapter;
import android.media.AudioManager;

/**
 * Process-wide Bluetooth handles, filled once by the first call.
 */
public class BluetoothHelper {
    /**
     * Both fields are null until assigned and are shared by every caller in the process.
     */
    public static BluetoothAdapter adapter;
    public static AudioManager audioManager;
}
