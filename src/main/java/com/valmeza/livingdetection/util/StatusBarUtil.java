package com.valmeza.livingdetection.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Paints the status bar black with the given alpha, 0 to 255.
     */
    public static void setStatusBarAlpha(Activity activity, int alpha) {
        // Without this flag setStatusBarColor has no effect; alpha 0 leaves the bar clear.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.argb(alpha, 0, 0, 0));
    }
}
