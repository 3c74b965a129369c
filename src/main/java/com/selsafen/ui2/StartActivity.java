/*
 * Runs the login screen. When auto-login is set in both the account preferences and the default
 * preferences, it goes straight to MainActivity. Otherwise it registers a non-exported receiver,
 * starts and binds SipService, and asks for permissions if any is missing. Login stores the opcode
 * and passes it, with a random server, to the service through sipClient.
 */
package com.selsafen.ui2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.connection.ConnectionKeys;
import app.dialer.ui.ConfirmClickListener;
import app.dialer.ui.DebugFlags;
import app.dialer.ui.NoOpDialogClickListener;
import app.dialer.ui.SaveCheckedListener;
import app.dialer.ui.SignalReceiver;
import app.dialer.ui.StartActivityNoOpClickListener;
import app.dialer.ui.StartServiceConnection;
import app.sip.ipc.SipServiceInterface;

import com.marsdialer.R;
import com.prirara.zeo.service.SipService;

import java.util.Random;

/**
 * Login with an opcode: asks a random server for the operator's settings through SipService;
 * SignalIntentHandler stores them and opens MainActivity.
 */
public class StartActivity extends Activity {
    public static StartActivity instance;
    public static Context appContext;
    /** The last settings JSON the server sent. */
    public static String omsSettings;

    public ProgressDialog progressDialog;
    public SipServiceInterface sipClient;
    public boolean bound;
    public String opCode;

    public StartServiceConnection connection;
    public SignalReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        appContext = getApplicationContext();
        // Both flags must be true, and each defaults to false.
        if (getSharedPreferences("user_acc_pref", MODE_PRIVATE).getBoolean(ConnectionKeys.prefAutoLogin, false)
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(ConnectionKeys.prefAutoLogin, false)) {
            // The early return skips the receiver and the binding, which is why onDestroy checks
            // receiver for null.
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        setContentView(R.layout.activity_start);
        ((CheckBox) findViewById(R.id.auto_login)).setOnCheckedChangeListener(new SaveCheckedListener(this));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));

        receiver = new SignalReceiver(this);
        registerReceiver(receiver, new IntentFilter("com.mars.dialer.startreceiver"), RECEIVER_NOT_EXPORTED);
        connection = new StartServiceConnection(this);
        Intent service = new Intent(this, SipService.class);
        // The service is started as well as bound, so it keeps running after this activity
        // unbinds.
        startService(service);
        bindService(service, connection, BIND_AUTO_CREATE);

        if (!hasPermissions(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permissions_title)
                    .setMessage(R.string.permissions_text)
                    .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this))
                    .setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener(this))
                    .show();
        }
    }

    /** Whether the permissions the calls, contacts and device id need are granted. */
    public static boolean hasPermissions(Context context) {
        // Returns false at the first permission that is not granted, so all three must be granted
        // to return true.
        for (String p : new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE})
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }

    /** A server picked at random from DebugFlags.serverAddresses. */
    public static String randomServer() {
        // nextInt(length) gives an index from 0 to length - 1, each equally likely. An empty array
        // makes nextInt throw, because the bound must be positive.
        return DebugFlags.serverAddresses[new Random().nextInt(DebugFlags.serverAddresses.length)];
    }

    public void onLoginClick(View view) {
        opCode = ((EditText) findViewById(R.id.opcode)).getText().toString().trim();
        // An empty opcode shows a message and leaves the stored one unchanged.
        if (opCode.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.empty_opcode)
                    .setPositiveButton(android.R.string.ok, new StartActivityNoOpClickListener(this))
                    .show();
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences("user_acc_pref", MODE_PRIVATE).edit();
        editor.putString("PREF_OPCODE", opCode);
        // commit writes synchronously, so the opcode is stored before the request reaches the
        // service.
        editor.commit();
        progressDialog.show();
        try {
            // A RemoteException is only printed, and the wait dialog stays shown.
            sipClient.setIdentity(randomServer(), opCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // receiver is null only when onCreate took the auto-login path, which also skipped the
        // binding, so both are undone together.
        if (receiver != null) {
            unregisterReceiver(receiver);
            unbindService(connection);
        }
        super.onDestroy();
    }
}
