/*
 * Builds one contact in the contacts provider from system properties, then drives a widget's whole
 * setup under Robolectric and prints what it sees along the way. The contact gets a name, one
 * mobile phone row per entry in contact.numbers, and an optional photo row. A new widget id then
 * goes to ConfigActivity, and the activity's picker request is answered with that contact. The
 * chosen rows are tapped in the number dialog and then in the form dialog. Finally it prints the
 * stored settings, writes the widget's picture to target/widget.png and prints the intent that a
 * tap on the picture starts.
 */
package com.cydanix.dc.dial_contact_widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays the host for one widget: the contacts (the stand-in from stubs/), the launcher and the
 * contact picker. Properties: contact.name, contact.numbers (number[:account type], comma
 * separated), contact.photo (a file), pick.number and pick.form (row indexes, default 0).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is registered before the first insert so that the contacts authority
        // resolves to it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = app.getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, System.getProperty("contact.name", "Ann"));
        // The returned URI is contacts/<new id>, built by the provider's insert; data() takes the
        // id from it, and the same URI is later handed back as the picked contact.
        Uri contactUri = resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        for (String entry : System.getProperty("contact.numbers", "012345678901:com.google").split(",")) {
            // A limit of 2 keeps everything after the first colon as the account type:
            // "5551234:com.whatsapp" gives two parts, and "5550000" gives one, so the account type
            // is null.
            String[] parts = entry.split(":", 2);
            ContentValues row = data(contactUri, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, parts[0]);
            row.put(Phone.TYPE, Phone.TYPE_MOBILE);
            row.put(ContactsContract.RawContacts.ACCOUNT_TYPE, parts.length > 1 ? parts[1] : null);
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }
        String photo = System.getProperty("contact.photo");
        if (photo != null) {
            ContentValues row = data(contactUri, Photo.CONTENT_ITEM_TYPE);
            // The file's raw bytes go into the photo column unchanged; a missing file makes
            // readAllBytes throw and ends the run.
            row.put(Photo.PHOTO, Files.readAllBytes(Paths.get(photo)));
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.activity_main_without_text);
        Activity activity = Robolectric.buildActivity(ConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        // setup() has already run the activity's start, so its picker request is waiting here to
        // be taken.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("picker: " + pick.getAction() + " " + pick.getData());
        // Returning the contact URI as the result data acts as the user picking that contact, and
        // the activity answers by showing the number dialog.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contactUri));

        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so its text can be read
            // without a laid-out list.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("number row " + i + ": " + text(row, R.id.textView) + " (" + text(row, R.id.textView_type) + ")");
        }
        // Integer.getInteger gives the default 0 when the property is absent or not a number.
        click(list, Integer.getInteger("pick.number", 0));
        // The first click replaces the number list with the form list as the latest dialog, so the
        // old reference would still point at the numbers.
        list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        click(list, Integer.getInteger("pick.form", 0));
        System.out.println("result: " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        // Every setting is keyed by its name plus the widget id, such as Contact5 or Form5.
        System.out.println("stored: " + app.getSharedPreferences(ConfigActivity.WIDGET_PREF, 0).getAll());

        View widget = shadowOf(manager).getViewFor(widgetId);
        // Only some forms contain the name and number views, so they are read only when present.
        if (widget.findViewById(R.id.name) != null)
            System.out.println("widget text: " + text(widget, R.id.name) + " / " + text(widget, R.id.number));
        View image = widget.findViewById(R.id.imageView1);
        // This cast assumes that the image view holds a BitmapDrawable.
        Bitmap picture = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        // The path is relative to the working directory, and the stream throws if target/ does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/widget.png, " + picture.getWidth() + "x" + picture.getHeight());

        image.performClick();
        // Idling the main looper runs the work that the click queued, so the started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // getComponent is null when the intent names no class, so the component is printed only
        // when it is set.
        System.out.println("tap started: " + started.getAction() + " " + started.getDataString()
                + (started.getComponent() != null ? " " + started.getComponent().flattenToShortString() : ""));
    }

    private static ContentValues data(Uri contactUri, String mimeType) {
        ContentValues row = new ContentValues();
        // For a URI such as .../contacts/1 the last segment is "1", which links the data row to
        // that contact.
        row.put(ContactsContract.Data.CONTACT_ID, contactUri.getLastPathSegment());
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        return row;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // The position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
