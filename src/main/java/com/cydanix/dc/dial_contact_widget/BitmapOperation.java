/*
 * Makes shaped copies of a contact photo for the widget: a heart cutout, a circle crop, and a copy
 * with a translucent icon laid on top. A null photo gives a null result. addBitmapToBitmap
 * recycles its source, so callers must use only the bitmap it returns.
 */
package com.cydanix.dc.dial_contact_widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public abstract class BitmapOperation {
    //FORM & MASK BITMAP
    public static Bitmap getHeartMasked(Context context, Bitmap source, int dim) {
        Bitmap result;
        if (source == null)
            result = null;
        else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The heart drawable is stretched to the photo's exact size, so the mask lines up
            // pixel for pixel with the photo when it is composited.
            Bitmap tmpmask = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart);
            Bitmap mask = Bitmap.createScaledBitmap(tmpmask, source.getWidth(), source.getHeight(), false);
            // Only the scaled copy is used after this, so the decoded original is released at
            // once.
            tmpmask.recycle();
            tmpmask = null;
            // ARGB_8888 keeps an alpha channel, which the area outside the heart needs in order to
            // become transparent.
            result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // DST_IN keeps the pixels already drawn only where the mask is opaque, so the photo
            // has to be drawn before the mask for the cutout to work.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(source, 0, 0, null);
            canvas.drawBitmap(mask, 0, 0, paint);
            paint.setXfermode(null);
        }
        return result;
    }

    public static Bitmap getCircleMaskedBitmapUsingShader(Context context, Bitmap source, int radius) {
        Bitmap targetBitmap;
        if (source == null)
            targetBitmap = null;
        else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader samples the source at the same coordinates it paints, so the circle shows
            // the photo unmoved. REPEAT only matters if the circle reaches past the source's
            // edges.
            Shader shader = new BitmapShader(source, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
            targetBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBitmap);
            // Centre and radius come from integer halves. A 200×100 photo gives a circle of radius
            // 100 centred at (100,50), so its top and bottom are cut off. A square photo gives a
            // full circle.
            canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2, source.getWidth() / 2, paint);
        }
        return targetBitmap;
    }

    public static Bitmap addBitmapToBitmap(Bitmap source, Bitmap add, int number_form) {
        Bitmap tmp = source;
        if (source != null & add != null) {
            int width = tmp.getWidth();
            int height = tmp.getHeight();
            Paint paint = new Paint();
            // Canvas needs a mutable bitmap, hence the copy. RGB_565 has no alpha, so any
            // transparency in the photo turns opaque.
            tmp = source.copy(Bitmap.Config.RGB_565, true);
            // The caller's original bitmap is no longer usable after this point. Only tmp, which
            // is returned, stays valid.
            source.recycle();
            source = null;
            Canvas canvas = new Canvas(tmp);
            // An alpha of 150 out of 255 draws the overlay at about 60% opacity.
            paint.setAlpha(150);
            // For form 2 the icon's right edge sits at three quarters of the width. For example,
            // width 200 and icon 40 give x = 110. Other forms put it flush right, at x = 160. Its
            // top is always at half the height.
            if (number_form == 2) {
                canvas.drawBitmap(add, (width * 3 / 4) - add.getWidth(), height / 2, paint);
            } else {
                canvas.drawBitmap(add, width - add.getWidth(), height / 2, paint);
            }
            canvas.setBitmap(tmp);
        }
        return tmp;
    }
}
