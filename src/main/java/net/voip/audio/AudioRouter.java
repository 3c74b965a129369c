/*
 * Switches the audio mode to in-communication for a call and back afterwards, and toggles the
 * Bluetooth SCO link. saveAudioState must run before restoreAudio, because restoreAudio sets back
 * the mode saved there.
 */
package net.voip.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Puts the audio into call mode for a stream and back afterwards, and switches the speakerphone
 * and the Bluetooth headset.
 */
public class AudioRouter {
    public final AudioManager audioManager;
    public boolean savedSpeakerphone;
    public int savedMode;

    public AudioRouter(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
    }

    public void saveAudioState() {
        savedMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public void restoreAudio() {
        // SCO is switched off before the old mode comes back, so the headset link does not outlive
        // the call.
        if (audioManager.isBluetoothScoOn()) toggleBluetoothSco();
        audioManager.setMode(savedMode);
    }

    public void toggleBluetoothSco() {
        if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        } else {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }
}
