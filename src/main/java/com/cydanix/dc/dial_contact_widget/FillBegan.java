/*
 * Loads one contact for the widget. The constructor does all the work, so the public fields can be
 * read as soon as it returns. From a contact URI it reads the display name and photo. It also
 * fills parallel lists of shown number, type code, SYNC1 value, account type and app icon, one
 * entry per phone row, where index i in every list describes the same row. If the contact has no
 * phone rows, its data rows with the Skype call MIME type are read instead.
 */
package com.cydanix.dc.dial_contact_widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FillBegan {
    public String name="";
    public List<String> numbers;
    public String number;
    public List<Integer> type_number;
    public List<String> sync1;
    public List<String> package_sync;
    public List<Drawable> list_drawable;
    public Bitmap bp = null;

    public FillBegan(Context context,String contactUri){
        getContactInformation(context, contactUri);
    }

    protected void getContactInformation(Context context,String contactUri){
        ContentResolver cR = context.getContentResolver();
        // Projection order: 0 id, 1 display name, 2 photo URI, 3 lookup key. The reads below use
        // these positions.
        Cursor cursor = cR.query(Uri.parse(contactUri),new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI,
                ContactsContract.Contacts.LOOKUP_KEY
        }, null, null, null);
        if(cursor.getCount()>0) {
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(0);
                // The phone lists are built before the photo step, so they are filled even when
                // the method returns early for lack of a photo.
                getContactPhone(context, contactId);
                name = cursor.getString(1);
                Uri uri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(3));
                // true asks for the high-resolution photo when one is present.
                InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(cR, uri, true);
                // With no photo stream bp stays null, and the cursor is closed before returning.
                if(is==null) {
                    cursor.close();
                    return;
                }
                // decodeStream returns null when the stream cannot be decoded, which also leaves
                // bp null.
                bp = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
    }

    /**
     * The account type is recorded before any early return, so package_sync keeps one entry per
     * row, in step with list_drawable. The result is null for local accounts, for rows with no
     * account type and for packages that are not installed.
     */
    private Drawable getApplicationIcon(Context context, String account_type){
        // Concatenation turns a null account type into the text "null", so every entry added here
        // is a non-null string.
        package_sync.add(""+account_type);
        Drawable drawable=null;
        if(account_type==null || account_type.contains("local") || account_type.contains("localphone"))
            return drawable;
        // The sync account type is not the name of the installed package, so it is swapped for the
        // package whose icon is loaded.
        if(account_type.contains("com.skype.contacts.sync"))
            account_type="com.skype.raider";
        PackageManager pm;
        PackageInfo pi;
        pm=context.getPackageManager();
        try {
            pi=pm.getPackageInfo(account_type, PackageManager.GET_INSTRUMENTATION);
            drawable = pi.applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    private boolean isSkypeNumber(String account_type)
    {
        return account_type!=null && account_type.contains("com.skype.contacts.sync");
    }

     /**
      * Recreates every list. Each cursor row appends exactly once to numbers, type_number,
      * sync1, package_sync and list_drawable.
      */
     protected void getContactPhone(Context context,String contactId)
    {
        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
        String[] selectionArgs = new String[]{contactId};
        numbers=new ArrayList<String>();
        type_number=new ArrayList<Integer>();
        sync1=new ArrayList<String>();
        package_sync=new ArrayList<String>();
        list_drawable=new ArrayList<Drawable>();
        ContentResolver cR= context.getContentResolver();
        // Columns 0–3 are _ID, NUMBER, TYPE and SYNC1, read by position below. ACCOUNT_TYPE and
        // the repeated SYNC1 are read by name.
        String[] columns=new String[]{ContactsContract.CommonDataKinds.Phone._ID,ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.Data.SYNC1,ContactsContract.RawContacts.ACCOUNT_TYPE,ContactsContract.Data.SYNC1};
        Cursor cursor = cR.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, selection, selectionArgs, null);
        if(cursor.getCount()==0){
            cursor.close();
            // DATA1 and DATA2 sit at positions 1 and 2, so the same positional reads serve both
            // this query and the phone query.
            String[] dataColumns=new String[]{ContactsContract.Data._ID, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,ContactsContract.Data.SYNC1,ContactsContract.RawContacts.ACCOUNT_TYPE,ContactsContract.Data.SYNC1,ContactsContract.Data.MIMETYPE};
            String skypeCallAction = "com.skype.android.skypecall.action";
            // Keeps the same contact-id filter and restricts the rows to the call-action MIME
            // type.
            selection+=" AND "+ContactsContract.Data.MIMETYPE +"='vnd.android.cursor.item/"+skypeCallAction+"'";
            cursor = cR.query(ContactsContract.Data.CONTENT_URI, dataColumns, selection, selectionArgs, null);
        }
        if(cursor.getCount()>0) {
            while (cursor.moveToNext()) {
                boolean isSkype= isSkypeNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));
                list_drawable.add(getApplicationIcon(context,cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE))));
                // For rows from the fallback query this reads DATA2 as the type code.
                type_number.add(cursor.getInt(2));
                sync1.add(cursor.getString(3));
                // Numbers that already contain '-' and Skype rows are kept as they are. All other
                // numbers go through FormatNumber.
                if (!cursor.getString(1).contains("-") & !isSkype)
                {
                    number=FormatNumber(cursor.getString(1));
                }
                else number=cursor.getString(1);
                // For Skype rows the shown value is the SYNC1 column, taken from the first column
                // with that name.
                if(isSkype)
                    number=cursor.getString(cursor.getColumnIndex(ContactsContract.Data.SYNC1));
                numbers.add(number);
            }
        }
        cursor.close();
    }

    /**
     * For strings of at least 10 characters it inserts a space before indexes 2 and 5 and a hyphen
     * before 8 and 10. "0123456789" becomes "01 234 567-89", and "12345678901" becomes "12 345
     * 678-90-1". Shorter strings are returned unchanged.
     */
    String FormatNumber(String number)
    {
        String tempNumber="";
        int i=0;
        if (number.length()>=10) {
            while (i < number.length()) {
                String separator;
                if(i==2) separator=" ";
                else if (i==5) separator=" ";
                else if (i==8) separator="-";
                else if (i==10) separator="-";
                else separator="";
                tempNumber+=separator+number.charAt(i);
                i++;
            }
            number=tempNumber;
        }
        return number;
    }
}
