/*
 * List adapter for both configuration dialogs, with the layout resource choosing the mode. In
 * number mode each row shows a phone number, its type label and an account icon, all taken by
 * position from parallel lists. In form mode each row shows one preview bitmap from an array.
 */
package com.cydanix.dc.dial_contact_widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustArray extends ArrayAdapter {
    List<String> number;
    List<Integer> type_number;
    Context mContext;
    int mresource;
    LayoutInflater inflater;
    List<Drawable> list_drawable;
    List<String> sync1;
    Bitmap[] bitmaps;

    /**
     * rows must be a List, and its size is the row count. For item_select_number, numberTypes,
     * sync1 and images are lists indexed like rows. For any other layout only images is read, as a
     * Bitmap array at least as long as rows.
     */
    public CustArray(Context context, int resource,Object rows,Object numberTypes,Object sync1,Object images){
        // Passing rows to the superclass makes getCount equal to the list's size.
        super(context, resource, (List)rows);
        if (resource==R.layout.item_select_number){
            number=(List<String>)rows;
            type_number=(List<Integer>)numberTypes;
            this.sync1 =(List<String>)sync1;
            list_drawable=(List<Drawable>)images;}
        else bitmaps=(Bitmap[])images;
        mContext=context;
        mresource=resource;
        inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private String getPhoneTypeLabel(int id){
        // The platform maps the phone type code to a string resource, so for example TYPE_MOBILE
        // yields the localized "Mobile" label.
        int res= ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(id);
        return mContext.getResources().getString(res);
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent){
        // Each call inflates a fresh row, and convertView is never reused.
        View view=inflater.inflate(mresource, parent,false);
        if (mresource==R.layout.item_select_number) {
            TextView textView = view.findViewById(R.id.textView);
            final TextView textView_type = view.findViewById(R.id.textView_type);
            textView.setText(number.get(position));
            textView_type.setText(getPhoneTypeLabel(type_number.get(position)));
            textView_type.setTextColor(Color.LTGRAY);
            ImageView imageView = view.findViewById(R.id.imageView);
            // Icon entries can be null for rows with no app icon, and setting a null drawable
            // leaves the image empty.
            if(list_drawable!=null)
                imageView.setImageDrawable(list_drawable.get(position));
        }
        else {
            ImageView imageView = view.findViewById(R.id.imageView2);
            imageView.setImageBitmap(bitmaps[position]);
        }
        return view;
    }
}
