// Stand-in for Android's contacts provider (ContactsProvider2, authority "com.android.contacts").
// Tests and the start runner register it with
// Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts") and fill it with
// addContact. It keeps the contacts in an in-memory SQLite database and serves:
//   contacts                  the contacts: _id, lookup, display_name, photo_thumb_uri, photo_uri
//                             (null without a photo), sort_key (the name), in_visible_group (1)
//                             and photo_file (the path of the photo file)
//   contacts/filter/<text>    the contacts whose display name contains the text, ignoring case
//   data/phones               the phone numbers: _id, contact_id, data1 (Phone.NUMBER)
//   phone_lookup/<number>     the contact that has the number, spaces ignored
//   contacts/<id>/photo       the contact's photo file, opened through openFile
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsStandIn extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACTS_FILTER = 2;
    private static final int PHONES = 3;
    private static final int PHONE_LOOKUP = 4;
    private static final int PHOTO = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
    }

    // Shared by every registered instance, so contacts added before or after registration show.
    private static SQLiteDatabase database;

    private static synchronized SQLiteDatabase database() {
        if (database == null) {
            database = SQLiteDatabase.create(null);
            database.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " lookup TEXT, display_name TEXT, photo_thumb_uri TEXT, photo_uri TEXT,"
                    + " sort_key TEXT, in_visible_group INTEGER, photo_file TEXT)");
            database.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " contact_id INTEGER, data1 TEXT)");
        }
        return database;
    }

    /** Adds a contact with its photo (PNG or JPEG bytes, or null for none) and phone numbers. */
    public static synchronized void addContact(String name, byte[] photoPng, String... numbers) {
        SQLiteDatabase db = database();
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("sort_key", name);
        contact.put("in_visible_group", 1);
        long id = db.insertOrThrow("contacts", null, contact);

        ContentValues update = new ContentValues();
        update.put("lookup", "lookup" + id);
        if (photoPng != null) {
            String photoUri = ContactsContract.Contacts.CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(id))
                    .appendPath(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
                    .build().toString();
            update.put("photo_thumb_uri", photoUri);
            update.put("photo_uri", photoUri);
            update.put("photo_file", writePhoto(photoPng).getPath());
        }
        db.update("contacts", update, "_id = ?", new String[] {String.valueOf(id)});

        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("data1", number);
            db.insertOrThrow("phones", null, phone);
        }
    }

    /** Removes every contact and photo file. */
    public static synchronized void clear() {
        if (database == null) {
            return;
        }
        try (Cursor cursor = database.query("contacts", new String[] {"photo_file"},
                "photo_file IS NOT NULL", null, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        database.close();
        database = null;
    }

    private static File writePhoto(byte[] bytes) {
        try {
            File file = File.createTempFile("contact-photo", ".img");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file;
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the contact photo", e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                // The projection goes straight to SQLite, so naming a column outside the eight in
                // this table fails with an SQLite error. The real Contacts URI serves many more
                // columns.
                return database().query("contacts", projection, selection, selectionArgs,
                        null, null, sortOrder);
            case CONTACTS_FILTER:
                // Any substring of the display name matches here, so "nn" finds "Ann Lee". The
                // real provider's filter matches the start of words in the name, so "nn" would not
                // find it there.
                return queryContacts("instr(lower(display_name), lower(?)) > 0",
                        uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
            case PHONES:
                return database().query("phones", projection, selection, selectionArgs,
                        null, null, sortOrder);
            case PHONE_LOOKUP:
                // Only spaces are ignored and the whole number must match. The real phone_lookup
                // compares numbers loosely, so "555-1234" finds a contact stored as "5551234"
                // there but not here.
                return queryContacts("_id IN (SELECT contact_id FROM phones"
                        + " WHERE replace(data1, ' ', '') = replace(?, ' ', ''))",
                        uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    // Queries the contacts meeting a condition with one parameter, bound to value, and the
    // caller's selection.
    private static Cursor queryContacts(String condition, String value, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        String[] args = {value};
        if (selectionArgs != null) {
            args = DatabaseUtils.appendSelectionArgs(args, selectionArgs);
        }
        return database().query("contacts", projection,
                DatabaseUtils.concatenateWhere(condition, selection), args, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != PHOTO) {
            throw new FileNotFoundException("No file at " + uri);
        }
        try (Cursor cursor = database().query("contacts", new String[] {"photo_file"},
                "_id = ? AND photo_file IS NOT NULL",
                new String[] {uri.getPathSegments().get(1)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("No photo at " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_FILTER:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case PHONES:
                return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
            case PHONE_LOOKUP:
                return ContactsContract.PhoneLookup.CONTENT_TYPE;
            case PHOTO:
                return "image/png";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every write throws here, whatever the URI, while the real provider takes inserts,
        // updates and deletes through its raw contact and data URIs.
        throw new UnsupportedOperationException("Read-only stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only stand-in");
    }
}
