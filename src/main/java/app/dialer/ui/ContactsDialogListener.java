/*
 * Dialog click handler that forwards the tapped position to the contacts list activity, which
 * picks the matching phone number.
 */
package app.dialer.ui;

import android.content.DialogInterface;

import com.selsafen.ui2.ContactsListActivity;

public class ContactsDialogListener implements DialogInterface.OnClickListener {

    public final ContactsListActivity activity;

    public ContactsDialogListener(ContactsListActivity activity) {

        this.activity = activity;

    }

    @Override public void onClick(DialogInterface dialog, int which) {

        // The raw which value is passed on as is, and no button constants are filtered out first.
        activity.selectPhoneNumber(which);

    }

}
