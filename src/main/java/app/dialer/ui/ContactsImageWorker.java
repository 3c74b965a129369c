/*
 * Image worker that keeps the contacts fragment, so its background tasks can cast to this type and
 * load contact thumbnails through that fragment.
 */
package app.dialer.ui;

import android.content.Context;

import com.selsafen.ui2.ContactsListFragment;

public class ContactsImageWorker extends ImageWorker {

    public final ContactsListFragment fragment;

    public ContactsImageWorker(ContactsListFragment fragment, Context context, int imageSize) {

        super(context, imageSize);

        this.fragment = fragment;

    }

}
