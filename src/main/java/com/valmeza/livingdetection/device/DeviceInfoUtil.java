/*
 * Reads device and app details from Android: secure settings, build constants, the package
 * manager, and a file check for root.
 */
package com.valmeza.livingdetection.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

/**
 * Device details sent to the native layer.
 */
public class DeviceInfoUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    /**
     * Rooted when an su binary lies in one of the usual places.
     */
    public static boolean isRooted() {
        // Only checks that a file named su exists in one of four folders. The first hit returns
        // true, and none found returns false.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
