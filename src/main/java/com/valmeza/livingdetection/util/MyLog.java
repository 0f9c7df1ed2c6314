/*
 * Logs under one tag; error also queues an upload on the shared pool when SdkSettings allows it.
 */
package com.valmeza.livingdetection.util;

import android.util.Log;

public class MyLog {
    private static final String TAG = "EsLivingDetection";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Also uploads the error to the verification server when the upload flag is on.
     */
    public static void error(final String msg) {
        Log.e(TAG, msg);
        if (SdkSettings.isUploadLogFlag()) {
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    // The token is read when the task runs, not when the error was logged, so a
                    // token changed in between is the one sent.
                    VerifyMsgUploader.uploadLog(SdkSettings.getToken(), msg);
                }
            });
        }
    }
}
