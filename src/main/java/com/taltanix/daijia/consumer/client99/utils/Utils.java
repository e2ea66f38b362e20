/*
 * Two Android helpers: one starts a phone call to a number, and the other scales a bitmap to a
 * square and masks it to a circle.
 */
package com.taltanix.daijia.consumer.client99.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

public class Utils {
    /**
     * 拨打电话
     */
    public static void call(Context context, String phone) {
        // ACTION_CALL dials immediately without showing the dialer, so the app needs the
        // CALL_PHONE permission or startActivity throws a SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * 裁剪成圆形图片
     */
    public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
        // For example, radius 40 gives an 80 by 80 output; a non-square source is stretched to fit
        // rather than cropped.
        int diameter = radius * 2;
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, diameter, diameter, true);
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The opaque circle is drawn first; with SRC_IN, the bitmap drawn next keeps only the
        // pixels inside the circle, and the corners stay transparent.
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, diameter, diameter);
        canvas.drawBitmap(scaled, rect, rect, paint);
        return output;
    }
}
