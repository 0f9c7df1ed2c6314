package com.valmeza.livingdetection.util;

import android.content.Context;

/**
 * Settings of the running SDK: whether errors are uploaded, and the token of the current check.
 */
public class SdkSettings {
    /**
     * Off until set; MyLog.error reads it on every call.
     */
    private static boolean uploadLogFlag = false;
    /**
     * One token for the whole process, null until setToken runs.
     */
    private static String token;

    public static void setUploadLogFlag(Context context, boolean flag) {
        uploadLogFlag = flag;
    }

    public static boolean isUploadLogFlag() {
        return uploadLogFlag;
    }

    public static void setToken(String token) {
        SdkSettings.token = token;
    }

    public static String getToken() {
        return token;
    }
}
