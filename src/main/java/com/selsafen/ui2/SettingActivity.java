/*
 * Runs the settings tab. onCreate fills the opcode field from the stored preference and registers
 * a non-exported receiver for the status action. It also binds SipService through
 * SettingServiceConnection, then asks for permissions if any is missing. Saving stores the opcode
 * and sends it, with a random server, to the service through sipClient. onDestroy undoes both the
 * receiver registration and the binding.
 */
package com.selsafen.ui2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;

import app.dialer.ui.NavigationActivity;
import app.dialer.ui.SettingCancelListener;
import app.dialer.ui.SettingConfirmListener;
import app.dialer.ui.SettingDismissListener;
import app.dialer.ui.SettingSaveClickListener;
import app.dialer.ui.SettingServiceConnection;
import app.dialer.ui.SettingSignalReceiver;
import app.sip.ipc.SipServiceInterface;

import com.marsdialer.R;
import com.prirara.zeo.service.SipService;

/**
 * Settings tab: changes the opcode (the server's settings come back to UdpResponseHandler), opens
 * the preferences and the privacy policy.
 */
public class SettingActivity extends NavigationActivity {
    public static SettingActivity instance;
    public static Context appContext;
    /** The last settings JSON the server sent. */
    public static String omsSettings;

    public ProgressDialog progressDialog;
    public SipServiceInterface sipClient;
    public boolean bound;

    public SettingSignalReceiver receiver;
    public SettingServiceConnection connection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        appContext = getApplicationContext();
        setContentView(R.layout.activity_setting);
        ((EditText) findViewById(R.id.setting_opcode)).setText(
                getSharedPreferences("user_acc_pref", MODE_PRIVATE).getString("PREF_OPCODE", ""));
        findViewById(R.id.privacy_policy).setOnClickListener(new SettingSaveClickListener(this));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));

        receiver = new SettingSignalReceiver(this);
        registerReceiver(receiver, new IntentFilter("com.mars.dialer.homereceiver"), RECEIVER_NOT_EXPORTED);
        connection = new SettingServiceConnection(this);
        // The service is bound with BIND_AUTO_CREATE but not started here, so if nothing else
        // started it, it lives only as long as the bindings.
        bindService(new Intent(this, SipService.class), connection, BIND_AUTO_CREATE);

        // The dialog only asks; SettingConfirmListener and SettingCancelListener handle the
        // answer.
        if (!StartActivity.hasPermissions(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permissions_title)
                    .setMessage(R.string.permissions_text)
                    .setPositiveButton(android.R.string.ok, new SettingConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new SettingCancelListener(this))
                    .show();
        }
    }

    public void onSaveClick(View view) {
        String opCode = ((EditText) findViewById(R.id.setting_opcode)).getText().toString().trim();
        // An empty opcode shows a message and stores nothing.
        if (opCode.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.empty_opcode)
                    .setPositiveButton(android.R.string.ok, new SettingDismissListener(this))
                    .show();
            return;
        }
        // commit writes the preference synchronously, so the new opcode is stored before the
        // request goes out.
        getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit().putString("PREF_OPCODE", opCode).commit();
        progressDialog.show();
        try {
            // Each save picks a new random server. A RemoteException is only printed, and the wait
            // dialog stays shown.
            sipClient.setIdentity(StartActivity.randomServer(), opCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onPreferencesClick(View view) {
        startActivity(new Intent(this, SettingsPreferenceActivity.class));
    }

    public void openPrivacyPolicy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
    }

    public static void openMainActivity(SettingActivity activity) {
        // The tab name is set before MainActivity starts. This activity is finished so it does not
        // stay on the back stack.
        SettingsPreferenceActivity.mainActivityName = "MainActivity";
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // Both calls are unconditional because onCreate always registers the receiver and binds.
        unbindService(connection);
        super.onDestroy();
    }
}
