/*
 * Finds the contact that matches a phone number through the contacts PhoneLookup filter, reads
 * that contact's photo URI, and decodes the image into the activity's contactPhoto view. A number
 * with no contact, a contact with no photo, or an image that cannot be loaded leaves the view
 * unchanged.
 */
package app.dialer.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;

import com.selsafen.ui2.MainActivity;

public class LoadContactPhotoTask implements Runnable {

    public final MainActivity activity;
    public final String phoneNumber;

    public LoadContactPhotoTask(MainActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void run() {
        try {
            ContentResolver resolver = activity.getApplicationContext()
                    .getContentResolver();

            // Encoding the number keeps characters such as "+" or "#" from breaking the lookup
            // path.
            Uri lookupUri = Uri.withAppendedPath(
                    PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber)
            );

            String[] projection = {PhoneLookup.PHOTO_URI};
            Cursor cursor = resolver.query(lookupUri, projection, null, null, null);

            // No matching contact ends the task quietly.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }

            // The column index is looked up by name, which works because the projection requests
            // only this column.
            String photoUri = cursor.getString(
                    cursor.getColumnIndex(PhoneLookup.PHOTO_URI)
            );
            cursor.close();

            try {
                // A contact without a photo gives null or an empty string, and both are skipped
                // here.
                if (photoUri != null && !photoUri.equals("")) {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, Uri.parse(photoUri));
                    activity.contactPhoto.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                // Imagem não encontrada, nada a fazer
            }
        } catch (Exception e) {
            // Other failures, such as a SecurityException when contacts permission is missing, are
            // printed and the task ends.
            e.printStackTrace();
        }
    }
}
