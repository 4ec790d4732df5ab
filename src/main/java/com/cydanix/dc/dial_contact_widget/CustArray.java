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

/**
 * One adapter serves two row layouts. The resource id decides which constructor arguments are
 * used.
 */
public class CustArray extends ArrayAdapter {
    List<String> number;
    List<Integer> type_number;
    Context mContext;
    int mresource;
    LayoutInflater inflater;
    List<Drawable> list_drawable;
    List<String> mime_type;
    Bitmap[] bp;

    /**
     * ob1 must be a List, and its size is the row count. For item_select_number, ob2 to ob4 are
     * lists indexed like ob1. For any other layout only ob4 is read, as a Bitmap array at least as
     * long as ob1.
     */
    public CustArray(Context context, int resource,Object ob1,Object ob2,Object ob3,Object ob4){
        super(context, resource, (List)ob1);
        if (resource==R.layout.item_select_number){
            number=(List<String>)ob1;
            type_number=(List<Integer>)ob2;
            mime_type =(List<String>)ob3;
            list_drawable=(List<Drawable>)ob4;}
        else bp=(Bitmap[])ob4;
        mContext=context;
        mresource=resource;
        inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private String getTipePhoneNumber(int id){
        // Maps a Phone.TYPE value to the string resource of its label.
        int res= ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(id);
        String aray=mContext.getResources().getString(res);
        return aray;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent){
        // convertView is not reused, so every row is inflated again.
        View view=inflater.inflate(mresource, parent,false);
        if (mresource==R.layout.item_select_number) {
            TextView textView = (TextView) view.findViewById(R.id.textView);
            final TextView textView_type = (TextView) view.findViewById(R.id.textView_type);
            textView.setText(number.get(position));
            textView_type.setText(getTipePhoneNumber(type_number.get(position)));
            textView_type.setTextColor(Color.LTGRAY);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // Entries can be null, for example local accounts with no icon. A null entry leaves
            // the image empty.
            if(list_drawable!=null)
                imageView.setImageDrawable(list_drawable.get(position));
        }
        else {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView2);
            imageView.setImageBitmap(bp[position]);
        }
        return view;
    }
}
