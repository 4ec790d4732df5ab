/*
 * Builds a contact widget and handles its taps. BildUpdate reloads the contact through FillBegan,
 * overlays the stored account's app icon onto the photo when there is one, and shapes the photo by
 * the stored form code. It then attaches a broadcast to WidgetProvider that carries the number as
 * intent data and the account type as an extra. BildClick takes that number and account type back
 * and starts a phone call or opens the matching chat app. The static number field holds whatever
 * the latest BildUpdate wrote.
 */
package com.cydanix.dc.dial_contact_widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.RemoteViews;

public abstract class WidgetUpdate {

    static final String LOG_TAG = "DATA";

    public static String ACTION_WIDGET_RECEIVER="ActionReceiverWidget";
    private static final int REQUEST_BIND_APPWIDGET = 1;
    static String number = "";

    public static String name = "";

    public static void BildUpdate(Context context, AppWidgetManager appWidgetManager,
                                  int WidgetId, String uri, String Number, int widgetForm,String packageName){
        Bitmap bp;
        int select_layout=R.layout.activity_main;
        // Only form 3 uses the layout with name and number text. Forms 0–2 use the image-only
        // layout.
        if(widgetForm!=3)
            select_layout=R.layout.activity_main_without_text;
        RemoteViews view=getRemoteViews(context,select_layout);
        Intent intent = new Intent(context,WidgetProvider.class);
        // The contact is queried again on every update, so photo and icon changes made since
        // configuration are picked up.
        FillBegan fill=new FillBegan(context,uri);
        bp=fill.bp;
        Bitmap bp_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.phone);
        if (fill.list_drawable!=null) {
            // The stored account type is looked up in the fresh list to find that row's icon.
            // indexOf returns the first matching row.
            int pos=fill.package_sync.indexOf(packageName);
            Drawable drawable=fill.list_drawable.get(pos);
            if(drawable!=null) {
                // The icon can be any Drawable, such as an adaptive icon, so it is drawn on a
                // bitmap of its own size.
                Bitmap bp_ico = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, bp_ico.getWidth(), bp_ico.getHeight());
                drawable.draw(new Canvas(bp_ico));
                // This recycles the earlier bp and returns a mutable RGB_565 copy with the icon
                // drawn on it.
                bp=BitmapOperation.addBitmapToBitmap(bp, bp_ico, widgetForm);
            }
        }
        // Form 1 is the circle and form 2 the heart. Forms 0 and 3 show the photo unshaped.
        // bp_default is used whenever there is no photo.
        if (widgetForm==1) {
            if(bp!=null)
                view.setImageViewBitmap(R.id.imageView1, BitmapOperation.getCircleMaskedBitmapUsingShader(context, bp,1));
            else view.setImageViewBitmap(R.id.imageView1, BitmapOperation.getCircleMaskedBitmapUsingShader(context, bp_default,5));
        }
        else if (widgetForm==2){
            if(bp!=null)
                view.setImageViewBitmap(R.id.imageView1, BitmapOperation.getHeartMasked(context,bp,1));
            else view.setImageViewBitmap(R.id.imageView1,BitmapOperation.getHeartMasked(context,bp_default,1));
        }
        else {
            if(bp!=null)
                view.setImageViewBitmap(R.id.imageView1,bp);
            else view.setImageViewBitmap(R.id.imageView1,bp_default);
        }
        if(widgetForm==3){
            view.setTextViewText(R.id.name, fill.name);
            view.setTextViewText(R.id.number, Number);
        }
        String new_number="";
        // In a URI '#' starts the fragment, so every '#' is removed and one encoded "%23" is
        // appended. For example, "*100#" becomes "*100%23".
        if(Number.contains("#")){
            for(int i=0;i<Number.length();i++)
            {
                if (Number.charAt(i)!='#')
                    new_number+=Number.charAt(i);
            }
            number=new_number+ Uri.encode("#");
        }
        else number=Number;
        intent.setAction(ACTION_WIDGET_RECEIVER);
        // The bare number, without a scheme, becomes the intent data that BildClick later
        // receives.
        Uri uri_data=Uri.parse(number);
        intent.putExtra("package_name", packageName);
        intent.setData(uri_data);

        // Using the widget id as the request code keeps each widget's PendingIntent separate, so
        // two widgets with the same number still carry their own package_name extra.
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, WidgetId, intent, 0);

        view.setOnClickPendingIntent(R.id.imageView1, actionPendingIntent);
        appWidgetManager.updateAppWidget(WidgetId, view);
    }

    private static void call_phone(Context context,Uri number){
        // The number text gets the tel: prefix. ACTION_CALL places the call directly instead of
        // opening the dialer.
        Uri uri_data=Uri.parse("tel:"+number);
        Intent intent1 = new Intent(Intent.ACTION_CALL);
        // A context that is not an Activity can start an activity only with NEW_TASK.
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.setData(uri_data);
        context.startActivity(intent1);
    }

    private static void call_package_number(Context context,Uri number,String packageName){
            if (packageName.contains("com.skype.contacts.sync")) {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setComponent(new ComponentName("com.skype.raider","com.skype.raider.Main"));
                intent1.setData(Uri.parse("skype:"+number+"?call"));
                context.startActivity(intent1);
            }
            else{
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                intent1.setData(Uri.parse("smsto:" +number+"@s.whatsapp.net"));
                context.startActivity(intent1);
            }
    }

    public static void BildClick(Context context,Uri number,String packageName){
        // Only the exact account types "com.whatsapp" and "com.skype.contacts.sync" go to an app.
        // Null, the text "null" and any other type place a phone call.
        if (packageName== null)
            call_phone(context,number);
        else if (packageName.equals("com.whatsapp")) call_package_number(context,number,packageName);
        else if (packageName.equals("com.skype.contacts.sync"))call_package_number(context,number,packageName);
        else call_phone(context,number);
    }

    private static RemoteViews getRemoteViews(Context context,int layoutId){
        // The view is tied to this app's package, so the host inflates the layout from this app's
        // resources.
        return new RemoteViews(context.getPackageName(), layoutId);
    }
}
