package com.cydanix.dc.dial_contact_widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Draws each widget from the settings that ConfigActivity stored, and hands a tap on a widget to
 * WidgetUpdate.BildClick.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * A widget with nothing stored yet, as when the host asks for an update before its setup
     * ends, is left as it is.
     */
    public static void UpdateWidget(Context context, AppWidgetManager appWidgetManager,
                                    SharedPreferences sp, int widgetID) {
        String uri = sp.getString("Contact" + widgetID, null);
        if (uri == null)
            return;
        WidgetUpdate.BildUpdate(context, appWidgetManager, widgetID, uri,
                sp.getString("Number" + widgetID, ""), sp.getInt("Form" + widgetID, 0),
                sp.getString("package_name" + widgetID, null));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sp = context.getSharedPreferences(ConfigActivity.WIDGET_PREF, Context.MODE_PRIVATE);
        for (int widgetID : appWidgetIds)
            UpdateWidget(context, appWidgetManager, sp, widgetID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WidgetUpdate.ACTION_WIDGET_RECEIVER.equals(intent.getAction()))
            WidgetUpdate.BildClick(context, intent.getData(), intent.getStringExtra("package_name"));
        else
            super.onReceive(context, intent);
    }
}
