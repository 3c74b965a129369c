/*
 * Hosts the contacts list fragment and turns a chosen contact into a single phone number for
 * MainActivity. A search intent switches the fragment to filtered results. A selection queries
 * that contact's phone rows into phoneNumbers and shows them in a dialog. The dialog's listener
 * calls back into selectPhoneNumber, which stores the number and moves on.
 */
package com.selsafen.ui2;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import app.dialer.ui.ContactsDialogListener;
import app.dialer.ui.NavigationActivity;

import com.marsdialer.R;

import java.util.ArrayList;

/**
 * An activity listing the contacts. Selecting a contact offers its phone numbers; the chosen number is
 * handed over to {@link MainActivity}.
 */
public class ContactsListActivity extends NavigationActivity
implements ContactsListFragment.OnContactsInteractionListener {

	/**
	 * Whether the activity is showing search results.
	 */
	public boolean searchActive = false;
	
	/**
	 * Rebuilt on every selection; its order matches the dialog items, so a dialog index picks the
	 * same number here.
	 */
	public ArrayList<String> phoneNumbers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_main);

		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			String query = getIntent().getStringExtra(
					SearchManager.QUERY);
			ContactsListFragment contactsListFragment =
					(ContactsListFragment) getSupportFragmentManager().findFragmentById(
							R.id.contact_list);
			
			searchActive = true;
			contactsListFragment.setSearchQuery(query);
			setTitle(getString(R.string.contacts_list_search_results_title, query));
		}
	}

	@Override
	public void onContactSelected(Cursor cursor)
	{
		phoneNumbers =  new ArrayList<String>();
		
		String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

		Cursor pCur = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				null, 
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
				new String[]{contactId},
				null
				);
		while (pCur.moveToNext()) 
		{
			// Numbers are trimmed and stripped of spaces before the duplicate check, so " 555
			// 1234" and "5551234" become one entry.
			if(!phoneNumbers.contains(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).trim().replace(" ", "")))
				phoneNumbers.add(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).trim().replace(" ", ""));
		}

		pCur.close();
		
		// With no phone numbers, nothing is shown and the selection has no effect.
		if(phoneNumbers.size() > 0 )
		{
			String[] numbers = new String[phoneNumbers.size()];
			numbers = phoneNumbers.toArray(numbers);

			new AlertDialog.Builder(this)
			.setTitle(R.string.phoneNoDialoge)
			.setItems(numbers, new ContactsDialogListener(this))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		}
	}

	@Override
	public void onSelectionCleared() {
	}

	public void selectPhoneNumber(final int which)
	{
		try
		{
			// An out-of-range index is ignored here, and the activity still switches to
			// MainActivity.
			SettingsPreferenceActivity.defaultSummary = phoneNumbers.get(which);
		}
		catch (Exception e)
		{  
		}

		// The number travels through static fields of SettingsPreferenceActivity rather than
		// intent extras, and this activity finishes so that back does not return here.
		SettingsPreferenceActivity.mainActivityName = "MainActivity";
		Intent intent = new Intent(ContactsListActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Starts a new search only while no search results are shown.
	 * @return Whether the search was started.
	 */
	@Override
	public boolean onSearchRequested() {
		return !searchActive && super.onSearchRequested();
	}

}
