/*
 * View click listener that opens the privacy policy through the SettingActivity it was built with.
 * No settings are saved here.
 */
package app.dialer.ui;

import android.view.View;

import com.selsafen.ui2.SettingActivity;

public class SettingSaveClickListener implements View.OnClickListener {

    public final SettingActivity activity;

    public SettingSaveClickListener(SettingActivity owner) {
        this.activity = owner;
    }

    @Override
    public void onClick(View v) {
        this.activity.openPrivacyPolicy();
    }
}
