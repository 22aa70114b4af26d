/*
 * Saves a ShareInfo to the private SharedPreferences file "share" and rebuilds one from it, with
 * one key per field across three parallel groups. setShare writes every field and commits.
 * getShare reads the same keys into a new object. Key names must match between the two methods, or
 * reads silently fall back to defaults. The fallbacks differ by direction: a null ShareInfo writes
 * tem=1 and temboundary=0, while a missing key reads back tem=77 and temboundary=100.
 */
package com.telvitor.grill.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ShareData {
    private static final String TAG = "ShareData";

    /**
     * context must not be null. A null shareInfo is not rejected: the log is skipped and every key
     * is still written with a fallback value.
     */
    public static void setShare(Context context, ShareInfo shareInfo) {

        if (shareInfo != null) {
            Log.e(TAG, "-- " + context.getClass().getSimpleName() + " --> " + "保存了shareInfo,--> id1:" + shareInfo.getId() + ",id2:" + shareInfo.getId2() + ",id3:" + shareInfo.getId3());
        }
        SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Null fallbacks: group 1 temperatures become 1, group 2 and 3 temperatures become 50,
        // boundaries become 0 and unit becomes "℃".
        editor.putInt("id", shareInfo == null ? 1 : shareInfo.getId());
        editor.putInt("tem", shareInfo == null ? 1 : shareInfo.getTem());
        editor.putInt("temf", shareInfo == null ? 1 : shareInfo.getTemf());
        editor.putInt("welldone", shareInfo == null ? 1 : shareInfo.getWellDone());
        editor.putString("unit", shareInfo == null ? "℃" : shareInfo.getUnit());
        editor.putInt("warningtone", shareInfo == null ? 0 : shareInfo.getWarningTone());
        editor.putInt("temboundary", shareInfo == null ? 0 : shareInfo.getTem_boundary());
        editor.putInt("temboundaryf", shareInfo == null ? 0 : shareInfo.getTem_boundaryf());
        editor.putInt("timers", shareInfo == null ? 1 : shareInfo.getTimers());

        editor.putInt("id2", shareInfo == null ? 1 : shareInfo.getId2());
        editor.putInt("tem2", shareInfo == null ? 50 : shareInfo.getTem2());
        editor.putInt("tem2f", shareInfo == null ? 50 : shareInfo.getTem2f());
        editor.putInt("welldone2", shareInfo == null ? 1 : shareInfo.getWellDone2());
        editor.putInt("warningtone2", shareInfo == null ? 0 : shareInfo.getWarningTone2());
        editor.putInt("temboundary2", shareInfo == null ? 0 : shareInfo.getTem_boundary2());
        editor.putInt("temboundary2f", shareInfo == null ? 0 : shareInfo.getTem_boundary2f());
        editor.putInt("timers2", shareInfo == null ? 1 : shareInfo.getTimers2());

        editor.putInt("id3", shareInfo == null ? 1 : shareInfo.getId3());
        editor.putInt("tem3", shareInfo == null ? 50 : shareInfo.getTem3());
        editor.putInt("tem3f", shareInfo == null ? 50 : shareInfo.getTem3f());
        editor.putInt("welldone3", shareInfo == null ? 1 : shareInfo.getWellDone3());
        editor.putInt("warningtone3", shareInfo == null ? 0 : shareInfo.getWarningTone3());
        editor.putInt("temboundary3", shareInfo == null ? 0 : shareInfo.getTem_boundary3());
        editor.putInt("temboundary3f", shareInfo == null ? 0 : shareInfo.getTem_boundary3f());
        editor.putInt("timers3", shareInfo == null ? 1 : shareInfo.getTimers3());
        // commit writes on the calling thread, and its boolean result is ignored, so a failed
        // write goes unnoticed.
        editor.commit();
    }

    /**
     * Always returns a new, non-null ShareInfo. Read defaults pair each Celsius value with its
     * Fahrenheit counterpart: 77 °C (170.6 °F) with 170, and 100 °C with 212. Timers default to 0
     * here but are written as 1 for a null input.
     */
    public static ShareInfo getShare(Context context) {

        SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        ShareInfo share = new ShareInfo();
        share.setId(sp.getInt("id", 1));
        share.setTem(sp.getInt("tem", 77));
        share.setTemf(sp.getInt("temf", 170));
        share.setWellDone(sp.getInt("welldone", 1));
        // The default "℃" takes the Celsius path in MathUtils.getTemValue, since only "℉" switches
        // to Fahrenheit.
        share.setUnit(sp.getString("unit", "℃"));
        share.setWarningTone(sp.getInt("warningtone", 0));
        share.setTem_boundary(sp.getInt("temboundary", 100));
        share.setTem_boundaryf(sp.getInt("temboundaryf", 212));
        share.setTimers(sp.getInt("timers", 0));

        share.setId2(sp.getInt("id2", 1));
        share.setTem2(sp.getInt("tem2", 77));
        share.setTem2f(sp.getInt("tem2f", 170));
        share.setWellDone2(sp.getInt("welldone2", 1));
        share.setWarningTone2(sp.getInt("warningtone2", 0));
        share.setTem_boundary2(sp.getInt("temboundary2", 100));
        share.setTem_boundary2f(sp.getInt("temboundary2f", 212));
        share.setTimers2(sp.getInt("timers2", 0));

        share.setId3(sp.getInt("id3", 1));
        share.setTem3(sp.getInt("tem3", 77));
        share.setTem3f(sp.getInt("tem3f", 170));
        share.setWellDone3(sp.getInt("welldone3", 1));
        share.setWarningTone3(sp.getInt("warningtone3", 0));
        share.setTem_boundary3(sp.getInt("temboundary3", 100));
        share.setTem_boundary3f(sp.getInt("temboundary3f", 212));
        share.setTimers3(sp.getInt("timers3", 0));

        Log.e(TAG, "-- " + context.getClass().getSimpleName() + " --> " + "取出了shareInfo --> " + "得到了shareInfo,--> id1:" + share.getId() + ",id2:" + share.getId2() + ",id3:" + share.getId3());
        return share;
    }


}
