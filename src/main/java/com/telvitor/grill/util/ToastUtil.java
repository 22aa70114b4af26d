package com.telvitor.grill.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of string resources.
 */
public class ToastUtil {

    public static void showMsg(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows text followed by the string resource, e.g. an address and a space before "connected".
     */
    public static void showMsg(Context context, int resId, String text) {
        Toast.makeText(context, text + context.getString(resId), Toast.LENGTH_SHORT).show();
    }
}
