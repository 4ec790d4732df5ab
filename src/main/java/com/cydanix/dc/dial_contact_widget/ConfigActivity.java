/*
 * Configuration screen for a newly placed widget. It reads the widget id, opens the system contact
 * picker, and then shows two dialogs in turn: one to pick one of the contact's numbers and one to
 * pick one of four picture forms. FillBegan loads the picked contact into parallel lists. The
 * chosen number row indexes those lists, and the chosen form row becomes the stored form code.
 * onFormSelected saves the choices under keys suffixed with the widget id, reports success to the
 * host and has WidgetProvider draw the widget. An ad object receives the activity's lifecycle
 * callbacks.
 */
package com.cydanix.dc.dial_contact_widget;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends Activity {

    /**
     * This stays invalid when the launching intent carries no widget id.
     */
    int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
    int requestCode=1;

    public static final String WIDGET_PREF = "widget_pref";
    public static Uri WIDGET_Uri=null;
    Dialog dialog;
    /**
     * The picker's result is kept so that onFormSelected, which runs two dialogs later, can still
     * read the contact URI.
     */
    Intent intdata;
    /**
     * numbers, numberTypes, sync1, list_drawable and packageName all come from one FillBegan and
     * share indexes, one entry per phone row of the contact.
     */
    List<String> numbers;
    List<Drawable> list_drawable;
    List<String> sync1;
    Bitmap bp;
    List<Integer> numberTypes;
    Intent resultValue;
    List<String> packageName;
    final String LOG_TAG = "DATA";

    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this,"YOUR_STARTAPP_APP_ID", true);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            widgetID = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // Picking from Contacts.CONTENT_URI returns a single contact URI as the data of the result
        // intent.
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickIntent, requestCode);

        // Cancelled is the default result, so leaving at any step tells the host to drop the new
        // widget. Only onFormSelected replaces it with RESULT_OK.
        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        setResult(RESULT_CANCELED, resultValue);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On any other result no dialog opens, and the cancelled result set in onCreate stays in
        // place.
        if(resultCode==RESULT_OK) {
            dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
            intdata = data;
            // The contact is queried on the calling thread, and the lists and photo are ready when
            // the constructor returns.
            FillBegan fill = new FillBegan(this, data.getData().toString());
            numbers = fill.numbers;
            numberTypes = fill.type_number;
            bp = fill.bp;
            sync1 = fill.sync1;
            list_drawable = fill.list_drawable;
            packageName = fill.package_sync;
            Log.d("Package Name result", "" + packageName);
            // A contact without a usable photo gets the phone drawable, so every form preview has
            // a bitmap to shape.
            if (bp == null)
                bp = BitmapFactory.decodeResource(getResources(), R.drawable.phone);
            makeDialogSelect();
        }
    }

    private void makeDialogSelect() {
        final LayoutInflater inflater = getLayoutInflater();
        final View convertView = inflater.inflate(R.layout.appwidget_configure, null);
        dialog.setContentView(convertView);
        ListView listview=dialog.findViewById(R.id.listView);
        // In number-layout mode the adapter reads numbers, numberTypes, sync1 and list_drawable at
        // each row position.
        CustArray adapter = new CustArray(this,R.layout.item_select_number,numbers,numberTypes,sync1,list_drawable);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is carried forward and later picks both the number and the
                // account type at that same index.
                makeDialogSelectForm(position);
            }
        });
        dialog.setCancelable(true);
        dialog.setTitle("Select number");
        dialog.show();
    }

    private void makeDialogSelectForm(final int pos) {
        final LayoutInflater inflater = getLayoutInflater();
        final View convertView = inflater.inflate(R.layout.appwidget_configure, null);
        // The same Dialog is reused, and its content is replaced by the form list.
        dialog.setContentView(convertView);
        // The array index becomes the stored form code: 0 plain, 1 circle, 2 heart, 3 plain.
        // WidgetUpdate shows the name and number text only for 3.
        final Bitmap[] formBitmaps = {bp,BitmapOperation.getCircleMaskedBitmapUsingShader(ConfigActivity.this, bp, 1),
                BitmapOperation.getHeartMasked(ConfigActivity.this,bp,1),bp};
        // The form layout reads only the bitmaps, but the adapter takes its row count from this
        // list, so it holds one empty string per preview.
        List<String> emptyRows = new ArrayList<String>();
        for(int i =0;i< formBitmaps.length;i++)
            emptyRows.add("");
        ListView listview=dialog.findViewById(R.id.listView);
        CustArray adapter = new CustArray(this,R.layout.item_select_form,emptyRows,null,null, formBitmaps);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // pos is the number row from the first dialog, and position is the form index.
                onFormSelected(pos,position,id);
            }
        });
        dialog.setCancelable(true);
        dialog.setTitle("Select form");
        dialog.show();
    }

    public void onFormSelected(int pos,int position,long id){
        SharedPreferences sp = getSharedPreferences(WIDGET_PREF,MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        WIDGET_Uri = intdata.getData();
        // Every key ends with the widget id, so each widget keeps its own settings in the shared
        // file.
        editor.putString("Contact"+widgetID,WIDGET_Uri.toString());
        editor.putString("Number"+widgetID,numbers.get(pos));
        // The stored form is the row index 0–3 from the form dialog.
        editor.putInt("Form"+widgetID,position);
        // package_name holds the account type, and its index matches numbers.
        editor.putString("package_name"+widgetID,packageName.get(pos));
        // commit writes synchronously, so the values are already stored when UpdateWidget reads
        // the same preferences just below.
        editor.commit();

        resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        // RESULT_OK tells the host to keep the widget instead of dropping it.
        setResult(RESULT_OK, resultValue);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The configuration activity has to draw the first update itself, so the widget is filled
        // in before the activity closes.
        WidgetProvider.UpdateWidget(this, appWidgetManager, sp, widgetID);
        dialog.cancel();
        startAppAd.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad object is given each lifecycle step of the activity.
        startAppAd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        super.onBackPressed();
    }


}
