package net.voip.audio;

import android.bluetooth.BluetoothAdapter;
import android.media.AudioManager;

import app.log.Logger;

/**
 * Process-wide Bluetooth handles, filled once by the first call.
 */
public class BluetoothHelper {
    public static Logger logger = new Logger(BluetoothHelper.class);
    public static BluetoothAdapter adapter;
    public static AudioManager audioManager;
}
