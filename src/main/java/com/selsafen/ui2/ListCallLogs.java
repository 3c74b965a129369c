/*
 * Shows the call log rows stored for the current SIP host in a list view, together with an
 * inflated clear button. onCreate reads the host from the user_acc_pref preferences, asks
 * CallLogDao for a cursor of matching rows, and turns each row into a CallLogEntry in callLogs.
 * That same list backs the CallLogAdapter, which the clear listener also receives. The DAO's db is
 * closed in onDestroy.
 */
package com.selsafen.ui2;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.calllog.CallLogDao;
import app.calllog2.CallLogAdapter;
import app.calllog.model.CallLogEntry;
import app.dialer.ui.CallLogItemClickListener;
import app.dialer.ui.ClearCallLogsListener;
import app.dialer.ui.NavigationActivity;

import com.marsdialer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListCallLogs extends NavigationActivity {

	public SharedPreferences accountPrefs;
	public ListView lv;
	public CallLogDao dbcontroller;

	ArrayList<String> idList = new ArrayList<String>();
	ArrayList<String> namesList = new ArrayList<String>();
	/**
	 * Final so the adapter, the clear listener and getCallLogs all keep working on one list
	 * instance.
	 */
	public final ArrayList<CallLogEntry> callLogs = new ArrayList<CallLogEntry>();
	public CallLogEntry currentLog = null;
	public ImageButton clear = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		lv = (ListView) findViewById(R.id.list_view);

		// Create database controller
		dbcontroller = new CallLogDao(this);

		// Get SIP host name to filter call logs by
		accountPrefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);
		// Null when the preference was never saved, and that null is passed on to the query
		// unchanged.
		String sipHost = accountPrefs.getString("PREF_SIP_HOST", null);

		// Open database and get list of call logs based on host
		Cursor cursor = null;
		try {
			// If the query throws, cursor stays null and the list is shown empty.
			cursor = dbcontroller.getLogsForHost(sipHost);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			try {
				int idIndex = cursor.getColumnIndex("_id");
				if (cursor.moveToFirst()) {
					do {
						// Per-row try: a row that fails to read or format is skipped while later
						// rows are still loaded.
						try {
							CallLogEntry cle = new CallLogEntry();
							cle.phoneNumber = cursor.getString(cursor
									.getColumnIndex("contact_id"));
							// The noOfTimes count is stored as text, e.g. 3 becomes "3".
							cle.noOfTimes = 
											 cursor.getInt(cursor
											.getColumnIndex("noOfTimes"))+"";
							cle.name = cursor.getString(cursor
									.getColumnIndex("contactName"));

							// Format date as hour:minute AM/PM
							Date millis = new Date(cursor.getLong(cursor
									.getColumnIndex("time")));
							// Gives 12-hour time with a marker, so a 14:05 timestamp becomes
							// "02:05 PM"; the date part is dropped.
							SimpleDateFormat dt = new SimpleDateFormat(
									"hh:mm a");
							String cdate = dt.format(millis);
							cle.dateText = cdate;

							callLogs.add(cle);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				// Runs even when iteration fails partway, so the cursor is always closed once
				// obtained.
				cursor.close();
			}
		}

		// Set up list view containing call logs
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		
		
		// Inflated without a parent, then attached to listLayout on the next lines.
		View clearView = inflater.inflate(R.layout.calllog_clear, null);
		
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.listLayout);
		listLayout.addView(clearView);

		CallLogAdapter adapter = new CallLogAdapter(this, callLogs);
		clear = (ImageButton)  clearView.findViewById(R.id.clear);
		clear.setOnClickListener(new ClearCallLogsListener(this, adapter));
		lv.setAdapter(adapter);
		lv.setCacheColorHint(Color.rgb(36, 33, 32));
		lv.setOnItemClickListener(new CallLogItemClickListener(
				this));
	
	}

	
	@Override
	public void onPostResume() {
		super.onPostResume();
	}


	@Override
	public void onDestroy() {
		// Closes the DAO's db before the activity is torn down.
		dbcontroller.db.close();
		super.onDestroy();
	}

	/**
	 * Returns the activity's live list rather than a copy, so changes made through it show up in
	 * the adapter's data.
	 */
	public static ArrayList getCallLogs(ListCallLogs logs) {
		return logs.callLogs;
	}

}
