/*
 * Helpers for the account screens: a one-second click throttle kept in one static timestamp, and a
 * pair that draws a view into a bitmap and stores it as a PNG in the shared image collection. A
 * null bitmap from getViewBitmap must be checked before saving.
 */
package com.syvador.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;

/**
 * 账号界面的小工具
 */
public class SLSdkUtils {
    /**
     * Shared by every caller, so a tap on one screen throttles another within the same second.
     */
    private static long lastClickTime;

    /**
     * 防止快速连续点击：距上次调用不足1秒时返回 true
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // E.g. calls at 1000 and 1500 ms make the second true; the timestamp moves even then, so
        // taps every 900 ms stay blocked.
        boolean fast = time - lastClickTime < 1000;
        lastClickTime = time;
        return fast;
    }

    /**
     * 把视图画成图片；视图尚未布局（宽或高为0）时返回 null
     */
    public static Bitmap getViewBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, e.g. 1080x1920 needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 保存到系统相册
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        try {
            ContentValues values = new ContentValues();
            // The millisecond timestamp makes each saved file name distinct.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "account_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            // Any exception is only printed; callers get no sign that the save failed.
            e.printStackTrace();
        }
    }
}
