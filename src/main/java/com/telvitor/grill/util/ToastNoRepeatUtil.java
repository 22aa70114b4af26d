/*
 * Keeps one static Toast so that each new message replaces the one on screen instead of queueing
 * behind it. The first call's Context creates the Toast; later calls only change its text and
 * duration.
 */
package com.telvitor.grill.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 只保持一个toast  解决toast重复显示问题
 */

public class ToastNoRepeatUtil {
    private static Toast mToast;

    //防止连续发生多个toast
    public static void show(Context context, String message, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, message, duration);
        } else {
            mToast.setText(message);
            mToast.setDuration(duration);
        }
        mToast.show();
    }
    /**
     * The int is shown as its decimal text, not looked up as a string resource.
     */
    public static void show(Context context, int message, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, message+"", duration);
        } else {
            mToast.setText(message+"");
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    /**
     * Hides the toast but keeps the instance for the next show.
     */
    public static void CancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
