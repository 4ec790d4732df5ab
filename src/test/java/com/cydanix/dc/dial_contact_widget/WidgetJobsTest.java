/*
 * Tests the widget end to end under Robolectric: contacts and data rows go into an in-memory
 * contacts provider, then the real setup flow runs. setUpWidget chains the steps that each full
 * test needs: it creates a widget, answers ConfigActivity's contact picker, taps a number row and
 * then a form row. The assertions then check the stored preferences, the texts and pixels of the
 * drawn widget view, the intent that a tap starts, and the numbers that FillBegan formats. The
 * last test checks that setup ends early with no widget id or with a cancelled pick.
 */
package com.cydanix.dc.dial_contact_widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

/**
 * With native graphics, drawing and PNG encoding run for real, so the pixel reads below see what
 * the widget drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetJobsTest {
    private Application app;
    private AppWidgetManager manager;

    /**
     * This runs before every test, and the app and manager fields are set again each time.
     */
    @Before
    public void registerContacts() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // Each call gives a fresh provider whose helper has a null name, so its SQLite database
        // lives in memory and every test starts with no contacts.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private Uri addContact(String name) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        return app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    /**
     * DATA1 and DATA2 are the columns of Phone.NUMBER and Phone.TYPE, and every row is typed
     * mobile; SYNC1 lands in data_sync1, where the Skype row keeps its account id.
     */
    private void addData(Uri contact, String mimeType, String number, String sync1, String accountType) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, contact.getLastPathSegment());
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        values.put(ContactsContract.Data.DATA1, number);
        values.put(ContactsContract.Data.DATA2, Phone.TYPE_MOBILE);
        values.put(ContactsContract.Data.SYNC1, sync1);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * The activity is returned still open, because the number and form dialogs still wait for
     * taps.
     */
    private ConfigActivity pickContact(int widgetId, Uri contact) {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        return activity;
    }

    private static ListView dialogList() {
        // After each tap this finds whichever list the activity showed last: the numbers first,
        // then the forms.
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    private static void tapRow(int position) {
        ListView list = dialogList();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The whole setup from the launcher's start to a drawn widget; returns the widget's id. */
    private int setUpWidget(Uri contact, int numberRow, int form) {
        int widgetId = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.activity_main_without_text);
        pickContact(widgetId, contact);
        // The first tap chooses a phone row and opens the form list; the second chooses a form and
        // ends the setup.
        tapRow(numberRow);
        tapRow(form);
        return widgetId;
    }

    private View widget(int widgetId) {
        // This is the view as the last update for this id drew it.
        return shadowOf(manager).getViewFor(widgetId);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Bitmap picture(View widget) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
    }

    private Intent tap(View widget) {
        widget.findViewById(R.id.imageView1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This gives null when the tap started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void setupStoresTheChoiceAndDrawsTheWidget() {
        Uri contact = addContact("Ann");
        addData(contact, Phone.CONTENT_ITEM_TYPE, "012345678901", null, "com.google");
        int widgetId = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.activity_main_without_text);
        ConfigActivity activity = pickContact(widgetId, contact);

        ListView numbers = dialogList();
        assertEquals(1, numbers.getAdapter().getCount());
        View row = numbers.getAdapter().getView(0, null, numbers);
        // The twelve stored digits are shown in the grouped format that FormatNumber gives.
        assertEquals("01 234 567-89-01", text(row, R.id.textView));
        assertEquals("Mobile", text(row, R.id.textView_type));
        tapRow(0);
        // Choosing a number opens the form list, which has four rows, forms 0 to 3.
        assertEquals(4, dialogList().getAdapter().getCount());
        tapRow(3);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        SharedPreferences sp = app.getSharedPreferences(ConfigActivity.WIDGET_PREF, 0);
        assertEquals(contact.toString(), sp.getString("Contact" + widgetId, null));
        assertEquals("01 234 567-89-01", sp.getString("Number" + widgetId, null));
        // The stored form is the tapped row index.
        assertEquals(3, sp.getInt("Form" + widgetId, -1));
        // package_name holds the account type of the chosen phone row.
        assertEquals("com.google", sp.getString("package_name" + widgetId, null));
        View widget = widget(widgetId);
        assertEquals("Ann", text(widget, R.id.name));
        assertEquals("01 234 567-89-01", text(widget, R.id.number));
        // Without a photo the widget shows the phone picture.
        assertEquals(96, picture(widget).getWidth());
        // 48 is half of the 96-pixel width, so this reads the centre of the picture.
        assertEquals(Color.rgb(60, 110, 200), picture(widget).getPixel(48, 48));
    }

    @Test
    public void formsMaskThePhotoAndCarryTheAppBadge() {
        Uri contact = addContact("Bob");
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The photo is solid green, so any pixel that is not green was changed by the widget.
        photo.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, contact.getLastPathSegment());
        values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        values.put(Photo.PHOTO, png.toByteArray());
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        addData(contact, Phone.CONTENT_ITEM_TYPE, "5551234", null, "com.whatsapp");
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // Registering com.whatsapp with the shadow package manager makes lookups of that package
        // succeed.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);

        // Form 0 has no name view, and its corner pixel is still green, so the photo is not
        // masked.
        View plain = widget(setUpWidget(contact, 0, 0));
        assertNull(plain.findViewById(R.id.name));
        assertEquals(Color.GREEN, picture(plain).getPixel(0, 0));
        Bitmap masked = null;
        // Forms 1 and 2 both clear the two top corners, (0,0) and (199,0), while (100,60) keeps
        // the photo; masked keeps the form 2 picture after the loop.
        for (int form = 1; form <= 2; form++) {
            masked = picture(widget(setUpWidget(contact, 0, form)));
            assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
            assertEquals(0, Color.alpha(masked.getPixel(199, 0)));
            assertEquals(Color.GREEN, masked.getPixel(100, 60));
        }
        // Form 2: the 72-pixel icon's left edge is at 200 * 3/4 - 72 = 78, its top at 100.
        assertNotEquals(Color.GREEN, masked.getPixel(114, 136));
        // 114 and 136 are 78 + 36 and 100 + 36, the centre of the icon; x = 74 lies 4 pixels left
        // of the icon's edge at 78, so the photo still shows there.
        assertEquals(Color.GREEN, masked.getPixel(74, 136));
    }

    @Test
    public void hostUpdateRedrawsFromTheStoredSettings() {
        Uri contact = addContact("Ann");
        addData(contact, Phone.CONTENT_ITEM_TYPE, "5551234", null, "com.google");
        int widgetId = setUpWidget(contact, 0, 0);
        assertNull(widget(widgetId).findViewById(R.id.name));

        // commit writes at once, so the update below reads form 3.
        app.getSharedPreferences(ConfigActivity.WIDGET_PREF, 0).edit().putInt("Form" + widgetId, 3).commit();
        // AppWidgetProvider.onReceive turns this broadcast into onUpdate for the listed ids, and
        // UpdateWidget redraws from the stored settings.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        // Broadcasts are delivered on the main looper, so it must run before the view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann", text(widget(widgetId), R.id.name));
    }

    @Test
    public void tapStartsTheCallOrTheMessengerScreen() {
        Uri ann = addContact("Ann");
        addData(ann, Phone.CONTENT_ITEM_TYPE, "*100#", null, "com.google");
        addData(ann, Phone.CONTENT_ITEM_TYPE, "5551234", null, "com.whatsapp");
        // Without phone rows the call MIME type's data rows are read, with SYNC1 as the number.
        Uri bob = addContact("Bob");
        addData(bob, "vnd.android.cursor.item/com.skype.android.skypecall.action", "Bob", "live:bob",
                "com.skype.contacts.sync");
        // A number stored on the device alone has no account type and is called as a phone number.
        Uri cy = addContact("Cy");
        addData(cy, Phone.CONTENT_ITEM_TYPE, "5550000", null, null);

        // The rows come back in insertion order here, so row 0 is *100# and row 1 is the
        // com.whatsapp number.
        Intent call = tap(widget(setUpWidget(ann, 0, 0)));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The # of the number is percent-encoded as %23 in the tel URI.
        assertEquals("tel:*100%23", call.getDataString());
        Intent chat = tap(widget(setUpWidget(ann, 1, 0)));
        assertEquals("com.whatsapp/.Conversation", chat.getComponent().flattenToShortString());
        // A com.whatsapp row opens the chat with the number plus @s.whatsapp.net.
        assertEquals("smsto:5551234@s.whatsapp.net", chat.getDataString());
        Intent skype = tap(widget(setUpWidget(bob, 0, 0)));
        assertEquals("com.skype.raider/.Main", skype.getComponent().flattenToShortString());
        // The Skype row's SYNC1 value, live:bob, becomes skype:<id>?call.
        assertEquals("skype:live:bob?call", skype.getDataString());
        assertEquals("tel:5550000", tap(widget(setUpWidget(cy, 0, 0))).getDataString());
    }

    @Test
    public void numbersAreFormattedFromTenCharactersUnlessTheyHoldADash() {
        Uri contact = addContact("Ann");
        addData(contact, Phone.CONTENT_ITEM_TYPE, "012-345-678-901", null, "com.google");
        // FillBegan is built directly from the contact URI string; numbers keeps the stored text,
        // so a number with dashes stays as it is.
        FillBegan fill = new FillBegan(app, contact.toString());
        assertEquals("012-345-678-901", fill.numbers.get(0));
        // Twelve digits give "01 234 567-89-01" and ten give "01 234 567-89", while nine
        // characters come back unchanged.
        assertEquals("01 234 567-89-01", fill.FormatNumber("012345678901"));
        assertEquals("01 234 567-89", fill.FormatNumber("0123456789"));
        assertEquals("123456789", fill.FormatNumber("123456789"));
    }

    @Test
    public void setupWithoutWidgetIdOrWithoutPickedContactEnds() {
        // Without the widget id extra, the activity finishes at once.
        ConfigActivity noId = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertTrue(noId.isFinishing());

        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick carries no data, and the activity cancels in turn without showing a
        // dialog.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
