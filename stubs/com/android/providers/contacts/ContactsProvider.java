// Stand-in for the phone's contacts provider (authority ContactsContract.AUTHORITY), which the
// host here lacks: an SQLite database of contacts and their data rows that answers the queries the
// widget makes, and takes inserts so that an example or a test can add contacts.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACT = 1, CONTACT_PHOTO = 2, PHONES = 3, DATA = 4, CONTACTS = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        MATCHER.addURI(authority, "contacts", CONTACTS);
        MATCHER.addURI(authority, "contacts/#", CONTACT);
        MATCHER.addURI(authority, "contacts/lookup/*/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(authority, "data/phones", PHONES);
        MATCHER.addURI(authority, "data", DATA);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name makes this an in-memory database that lasts only as long as this provider
        // object; the platform's contacts provider keeps its data on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                        + " photo_uri TEXT, lookup TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 INTEGER, data15 BLOB, data_sync1 TEXT,"
                        + " account_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACT:
                return db.query("contacts", projection, "_id=?",
                        new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            case CONTACT_PHOTO:
                return db.query("data", new String[]{Photo.PHOTO}, "contact_id=? AND mimetype=?",
                        new String[]{uri.getPathSegments().get(3), Photo.CONTENT_ITEM_TYPE},
                        null, null, null);
            case PHONES:
                return db.query("data", projection, "mimetype=? AND (" + selection + ")",
                        prepend(Phone.CONTENT_ITEM_TYPE, selectionArgs), null, null, sortOrder);
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] prepend(String first, String[] rest) {
        String[] args = new String[rest.length + 1];
        args[0] = first;
        System.arraycopy(rest, 0, args, 1, rest.length);
        return args;
    }

    /** contacts takes display_name and lookup (the id when not given); data takes data rows. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        if (match != CONTACTS && match != DATA)
            throw new IllegalArgumentException("Unknown URI " + uri);
        long id = db.insert(match == CONTACTS ? "contacts" : "data", null, values);
        if (match == CONTACTS && !values.containsKey(ContactsContract.Contacts.LOOKUP_KEY))
            db.execSQL("UPDATE contacts SET lookup=_id WHERE _id=?", new Object[]{id});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, while the platform's contacts provider returns a
        // MIME type for its contact and data URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and update always throw in this stub, while the platform's contacts provider
        // carries both out.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
