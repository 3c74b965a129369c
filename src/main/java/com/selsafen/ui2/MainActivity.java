/*
 * Runs the dial pad screen. onCreate wires the number field and keys, registers a receiver for the
 * app's status broadcasts and shows a wait dialog that it hands to ProgressDismissThread. Calls to
 * the service go through DebugFlags.sipService, and their RemoteExceptions are only printed.
 * Number editing works on the field's text and cursor, while deleteAtCursor uses the values saved
 * in selectionStart, selectionEnd and dialedText. The call button logs each dialed number with a
 * running count, and ending a call resets the timer and status views on the UI thread.
 */
package com.selsafen.ui2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.calllog.CallLogDao;
import app.dialer.ui.CallTimerUpdater;
import app.dialer.ui.ClearLongClickListener;
import app.dialer.ui.DebugFlags;
import app.dialer.ui.ExitOnClickListener;
import app.dialer.ui.LoadContactPhotoTask;
import app.dialer.ui.NavigationActivity;
import app.dialer.ui.PlusLongClickListener;
import app.dialer.ui.ProgressDismissThread;
import app.dialer.ui.RegisteredStatusRunnable;
import app.dialer.ui.SaveSelectionClickListener;
import app.dialer.ui.ShowTimerRunnable;
import app.dialer.ui.SipServiceConnection;
import app.dialer.ui.SipStatusReceiver;

import com.marsdialer.R;
import com.prirara.zeo.service.SipService;

/**
 * The dial pad: registers the account through SipService, shows status and balance, places and
 * ends calls and writes them to the call log.
 */
public class MainActivity extends NavigationActivity {
    /**
     * onCreate sets this and appContext to the newest instance.
     */
    public static MainActivity instance;
    public static Context appContext;
    /** The last settings JSON the server sent. */
    public static String omsSettings;
    /** The balance text of the last registration. */
    public static String registrationBalance;

    public Chronometer callTimer;
    public View callTimerLayout;
    public ImageView contactPhoto;
    public ProgressDialog loadingDialog;
    public EditText numberInput;
    public int selectionStart;
    public int selectionEnd;
    public String dialedText;
    public boolean serviceBound;

    public SipStatusReceiver receiver;
    public SipServiceConnection connection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);
        callTimer = (Chronometer) findViewById(R.id.call_timer);
        callTimerLayout = findViewById(R.id.call_timer_layout);
        contactPhoto = (ImageView) findViewById(R.id.contact_photo);
        numberInput = (EditText) findViewById(R.id.number_input);
        // Keeps the soft keyboard from opening, so digits come only from the on-screen pad.
        numberInput.setShowSoftInputOnFocus(false);
        View delete = findViewById(R.id.delete);
        delete.setOnClickListener(new SaveSelectionClickListener(this));
        delete.setOnLongClickListener(new ClearLongClickListener(this));
        findViewById(R.id.key0).setOnLongClickListener(new PlusLongClickListener(this));
        // A number handed over by another screen is inserted once and then cleared, so the next
        // create does not insert it again.
        if (SettingsPreferenceActivity.defaultSummary != null) {
            appendDigit(this, SettingsPreferenceActivity.defaultSummary);
            SettingsPreferenceActivity.defaultSummary = null;
        }

        receiver = new SipStatusReceiver(this);
        // The receiver is not exported, so only this app's broadcasts on this action reach it.
        registerReceiver(receiver, new IntentFilter("com.mars.dialer.homereceiver"), RECEIVER_NOT_EXPORTED);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.show();
        new ProgressDismissThread(this, loadingDialog).start();
    }

    /**
     * Starts and binds SipService; the connection sends the stored account to it. The previous
     * binding is dropped only after the new one is made, so the service is never left unbound.
     */
    public void registerAccount() {
        Intent service = new Intent(this, SipService.class);
        startService(service);
        SipServiceConnection previous = connection;
        connection = new SipServiceConnection(this);
        bindService(service, connection, BIND_AUTO_CREATE);
        if (previous != null) unbindService(previous);
    }

    /** Asks another server for the settings of the stored opcode. */
    public void connectRandomServer() {
        // The dialog is shown through runOnUiThread, so this method can be called from any thread.
        runOnUiThread(() -> loadingDialog.show());
        try {
            DebugFlags.sipService.setIdentity(StartActivity.randomServer(),
                    getSharedPreferences("user_acc_pref", MODE_PRIVATE).getString("PREF_OPCODE", ""));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void setStatusFor(MainActivity activity, String status) {
        ((TextView) activity.findViewById(R.id.status)).setText(status);
    }

    /** Inserts text at the cursor, replacing any selection. */
    public static void appendDigit(MainActivity activity, String digit) {
        EditText input = activity.numberInput;
        int start = Math.min(input.getSelectionStart(), input.getSelectionEnd());
        int end = Math.max(input.getSelectionStart(), input.getSelectionEnd());
        // A negative selection start means there is no cursor, so the text goes at the end. For
        // "123" with the cursor after "1", appending "9" gives "1923" with the cursor after the 9.
        if (start < 0) start = end = input.length();
        input.getText().replace(start, end, digit);
        input.setSelection(start + digit.length());
    }

    public static void clearNumber(MainActivity activity) {
        activity.numberInput.setText("");
    }

    /** Deletes the saved selection, or the character before the saved cursor. */
    public static void deleteAtCursor(MainActivity activity) {
        int start = Math.min(activity.selectionStart, activity.selectionEnd);
        int end = Math.max(activity.selectionStart, activity.selectionEnd);
        // With no selection, the character before the cursor is removed: cursor 3 in "12345" gives
        // "1245" with the cursor at 2. A selection from 1 to 3 gives "145". At position 0, start
        // becomes -1 and nothing changes.
        if (start == end) start = end - 1;
        if (start < 0) return;
        activity.numberInput.setText(activity.dialedText.substring(0, start) + activity.dialedText.substring(end));
        activity.numberInput.setSelection(start);
    }

    public void onDigitClick(View view) {
        appendDigit(this, ((Button) view).getText().toString());
    }

    /** Places the call, writes it to the call log and shows the contact's photo. */
    public void onCallClick(View view) {
        String number = numberInput.getText().toString().trim();
        // A blank field makes no service call and writes no log entry.
        if (number.isEmpty()) return;
        try {
            // The trimmed number goes to the service through cancelCall. A RemoteException is
            // printed and the logging still goes ahead.
            DebugFlags.sipService.cancelCall(number);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        String host = getSharedPreferences("user_acc_pref", MODE_PRIVATE).getString("PREF_SIP_HOST", null);
        CallLogDao dao = new CallLogDao(this);
        // A count of -1 means there is no entry yet for this number, type and host, so one is
        // inserted with count 1 and the contact name. Otherwise the count goes up by one, so 2
        // becomes 3.
        int count = dao.getNoOfTimes(number, "1", host);
        if (count == -1) dao.insertLog(number, "1", "1", contactName(number), host);
        else dao.updateLog(number, "1", String.valueOf(count + 1), host);
        runOnUiThread(new LoadContactPhotoTask(this, number));
    }

    /** The name of the contact with this number, or "Unknown". */
    public String contactName(String number) {
        try (Cursor c = getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[] {PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // The first matching row's display name is used. A null cursor or no match falls
            // through to the default.
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (RuntimeException e) {
            // No contacts to look in.
        }
        return "Unknown";
    }

    public void onCallEnd(View view) {
        try {
            DebugFlags.sipService.disconnect();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The views are reset even when the disconnect call fails.
        resetCallStatus();
    }

    /** Stops and hides the call timer and shows the registered status again. */
    public void resetCallStatus() {
        // The three runnables are queued on the UI thread in this order. The timer is updated
        // before it is stopped and hidden, and the registered status comes last.
        runOnUiThread(new CallTimerUpdater(this));
        runOnUiThread(() -> {
            callTimer.stop();
            callTimerLayout.setVisibility(View.GONE);
        });
        runOnUiThread(new RegisteredStatusRunnable(this));
    }

    /** Shows the running call timer. */
    public void refreshView() {
        runOnUiThread(new ShowTimerRunnable(this));
    }

    /** Shows the balance, then asks the server for the current one. */
    public void showBalance(String balance) {
        ((TextView) findViewById(R.id.balance)).setText(balance);
        ((TextView) findViewById(R.id.act_balance_text)).setText(balance);
        try {
            // The balance URL defaults to an empty string when none is stored.
            DebugFlags.sipService.sendMessage(
                    getSharedPreferences("user_acc_pref", MODE_PRIVATE).getString("PREF_BALANCE_URL", ""));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Do you want to Exit ?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new ExitOnClickListener(this))
                .show();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // connection stays null if registerAccount never ran, so there is nothing to unbind.
        if (connection != null) unbindService(connection);
        super.onDestroy();
    }
}
