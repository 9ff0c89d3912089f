/*
 * Static getters and setters over three SharedPreferences files. "update" holds the pending app
 * update: version code, version name, download URL and a forced-update flag. "parame" holds the
 * voice tip, first-play, first-install and home tab data. "name_qrcode_url" holds a QR code URL.
 * Every call opens its file by name, so readers and writers agree only through these exact file
 * and key strings. Setters that use commit() write synchronously, while those using apply() return
 * before the write reaches disk.
 */
package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static void setUpdateVersionCode(Context context, int versionCode) {
        context.getSharedPreferences("update", Context.MODE_PRIVATE).edit().putInt("update_versionCode", versionCode)
                .commit();
    }

    public static void setUpdateVersionName(Context context, String versionName) {
        context.getSharedPreferences("update", Context.MODE_PRIVATE)
                .edit()
                .putString("update_versionName", versionName)
                .commit();
    }

    public static boolean isMustUpdate(Context context) {
        // Defaults to false until setMustUpdate stores a value.
        return context.getSharedPreferences("update", Context.MODE_PRIVATE).getBoolean("ismustupdate", false);
    }


    /**
     * Returns the result of commit(), which is true when the value reached storage.
     */
    public static boolean setMustUpdate(Context context, boolean isMusetUdpate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ismustupdate", isMusetUdpate);
        return editor.commit();
    }

    public static void setUpdateDownloadUrl(Context context, String downloadUrl) {
        context.getSharedPreferences("update", Context.MODE_PRIVATE)
                .edit()
                .putString("update_downloadurl", downloadUrl)
                .commit();
    }

    public static boolean isVoiceTip(Context context) {
        // Voice tips default to on when nothing has been stored.
        return context.getSharedPreferences("parame", Context.MODE_PRIVATE).getBoolean("voice_tip", true);
    }


    public static boolean setVoiceTip(Context context, boolean isVoiceTip) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("parame", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("voice_tip", isVoiceTip);
        return editor.commit();
    }


    public static void setQrcodeUrl(Context context, String qrcodeUrl) {
        context.getSharedPreferences("name_qrcode_url", Context.MODE_PRIVATE)
                .edit()
                .putString("key_qrcode_url", qrcodeUrl)
                .commit();
    }

    public static void setFirstPlay(Context context, boolean firstPlay) {
        // Uses apply(), so a read right after this call sees the new value in memory even before
        // it is written to disk.
        context.getSharedPreferences("parame", Context.MODE_PRIVATE).edit().putBoolean("parame_first_play", firstPlay).apply();
    }

    public static boolean isFirstPlay(Context context) {
        // Defaults to true, so a fresh install counts as first play until setFirstPlay(false) is
        // called; isFirstInstall behaves the same way.
        return context.getSharedPreferences("parame", Context.MODE_PRIVATE).getBoolean("parame_first_play", true);
    }

    public static String getQrcodeUrl(Context context) {
        // Returns an empty string when no URL has been stored; getHomeTabInfo uses the same
        // default.
        return context.getSharedPreferences("name_qrcode_url", Context.MODE_PRIVATE).getString("key_qrcode_url", "");
    }

    public static void setHomeTabInfo(Context context, String tabInfo) {
        context.getSharedPreferences("parame", Context.MODE_PRIVATE).edit().putString("home_tab_info", tabInfo).apply();
    }

    public static void setFirstInstall(Context context, boolean firstInstall) {
        context.getSharedPreferences("parame", Context.MODE_PRIVATE).edit().putBoolean("parame_first_install", firstInstall).apply();
    }

    public static boolean isFirstInstall(Context context) {
        return context.getSharedPreferences("parame", Context.MODE_PRIVATE).getBoolean("parame_first_install", true);
    }

    public static String getHomeTabInfo(Context context) {
        return context.getSharedPreferences("parame", Context.MODE_PRIVATE).getString("home_tab_info", "");
    }

}
