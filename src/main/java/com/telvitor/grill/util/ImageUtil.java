/*
 * Decodes a resource's raw bytes into a bitmap with two-byte pixels, then closes the resource
 * stream, even when decoding fails.
 */
package com.telvitor.grill.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * Decodes a drawable/mipmap resource with the memory-saving options ShowPercentView uses.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Two bytes a pixel instead of four halves the bitmap's memory, but the alpha channel is
        // dropped.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;                          // To save memory
        opts.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            // A failed close is only printed, and the decoded bitmap is still returned.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
