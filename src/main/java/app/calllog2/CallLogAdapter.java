/*
 * Renders call-log rows for a list view from a list of CallLogEntry objects. Each getView call
 * inflates a row and writes the name with its repeat count. It appends the styled date after the
 * phone number. For entries not named "Unknown", it looks up the contact photo by phone number
 * through the contacts provider.
 */
package app.calllog2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.calllog.model.CallLogEntry;

import com.marsdialer.R;

import java.util.ArrayList;

/**
 * Declared over String, but the list it is given and reads back holds CallLogEntry objects.
 */
public class CallLogAdapter extends ArrayAdapter<String> {

    public final Context context;
    public ArrayList<CallLogEntry> entries;

    /**
     * The same raw list is passed to the superclass and kept in entries, so the row count and the
     * rows read in getView come from one list.
     */
    public CallLogAdapter(Context context, ArrayList values) {


        super(context, R.layout.activity_callloglist, values);
        this.context = context;
        this.entries = values;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and convertView is not reused.
        View rowView = inflater.inflate(R.layout.activity_callloglist, parent, false);
        TextView name = (TextView) rowView.findViewById(R.id.name);
        TextView number = (TextView) rowView.findViewById(R.id.number);
        ImageView icon = (ImageView) rowView.findViewById(R.id.logo);
        CallLogEntry callLogEntry = entries.get(position);

        // A count of "1" shows the bare name, and any other count is appended. A name "Home" with
        // noOfTimes "3" becomes "Home(3)". The comparison is on strings, so a count written "01"
        // also gets the suffix.
        if(callLogEntry.noOfTimes.equals("1")) {
            name.setText(callLogEntry.name);
        }else{
            name.setText(callLogEntry.name+"("+callLogEntry.noOfTimes+")");
        }


        // The date is shrunk to 70% size, coloured dark gray and aligned to the opposite edge,
        // then joined after the number with a tab; TextUtils.concat keeps these spans.
        SpannableString str = new SpannableString(callLogEntry.dateText);
        str.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new RelativeSizeSpan(0.7f), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        str.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

       number.setText(TextUtils.concat(callLogEntry.phoneNumber ,"\t", str));


        // Known contacts get their photo looked up by phone number
        if (!callLogEntry.name.equals("Unknown")) {


            String phone = callLogEntry.phoneNumber;
            ContentResolver contentResolver = context.getContentResolver();
            // The number is URI-encoded before being appended to the filter URI, so characters
            // such as '+' or '#' stay part of the lookup path.
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            Cursor cursor = contentResolver.query(uri, new String[]{PhoneLookup.PHOTO_URI}, null, null, null);

            // Only the first matching contact is used; with no match the layout's default icon
            // stays.
            if (cursor.moveToFirst()) {
                String pic_uri = cursor.getString(cursor.getColumnIndex(PhoneLookup.PHOTO_URI));

                // Any failure while loading the bitmap is swallowed, leaving the default icon in
                // place.
                try {
                    if (pic_uri != null)

                        if (!pic_uri.equals("")) {
                            Bitmap b = MediaStore.Images.Media.getBitmap(

                                    contentResolver,

                                    Uri.parse(pic_uri));

                            icon.setImageBitmap(b);
                        }

                } catch (Exception e) {


                }


            }
            // Closed whether or not a row was found, after the photo URI has been read.
            cursor.close();

        }
        return rowView;

    }

}
