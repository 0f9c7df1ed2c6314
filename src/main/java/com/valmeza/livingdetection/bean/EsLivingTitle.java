/*
 * Maps the string status codes from liveness detection to prompt texts stored as Android string
 * resources.
 */
package com.valmeza.livingdetection.bean;

import android.content.Context;

import com.ifaa.esfaceauth.R;

public class EsLivingTitle {


    /**
     * 根据提示码获取提示文字
     */
    public static String getTitleWithTitleEnum(Context context, final String code){

        // Any code not listed below keeps this error text, for example "16" or "-1". A null code
        // would instead throw NullPointerException from the string switch.
        int resId = R.string.living_title_error;
        // Codes are matched as exact strings, so "07" or " 7" falls through to the error text
        // rather than matching "7".
        switch (code){

            case "0":
                resId = R.string.living_title_initializing;
                break;
            case "1":
                resId = R.string.living_title_stay;
                break;
            case "2":
                resId = R.string.living_title_no_face;
                break;
            case "3":
                resId = R.string.living_title_much_face;
                break;
            case "4":
                resId = R.string.living_title_more_light;
                break;
            case "5":
                resId = R.string.living_title_less_light;
                break;
            case "6":
                resId = R.string.living_title_face_screen;
                break;
            case "7":
                resId = R.string.living_title_detecting;
                break;
            case "8":
                resId = R.string.living_title_close_screen;
                break;
            case "9":
                resId = R.string.living_title_faraway_screen;
                break;
            case "10":
                resId = R.string.living_title_blink;
                break;
            case "11":
                resId = R.string.living_title_shake_head;
                break;
            case "12":
                resId = R.string.living_title_nod;
                break;
            case "13":
                resId = R.string.living_title_open_mouse;
                break;
            case "14":
                resId = R.string.living_title_living_success;
                break;
            case "15":
                resId = R.string.living_title_envir_too_bright;
                break;
        }

        // The text is resolved through the given context's resources, so the same code can yield
        // different wording depending on that context's configuration.
        return context.getResources().getString(resId);
    }
}
