/*
 * Collects device facts from DeviceInfoUtil for the native layer. It returns either the bare
 * device id or a JSON init message that combines a fixed SDK version string with the OS version,
 * model, app name, bundle id, device id and a root flag.
 */
package com.valmeza.livingdetection.jni;

import android.content.Context;

import com.valmeza.livingdetection.device.DeviceInfoUtil;
import com.valmeza.livingdetection.bean.InitMsg;

public class JNIUtil {

    /**
     * 获取设备标识
     */
    public static String getDeviceID(Context context){
        return DeviceInfoUtil.getDeviceId(context);
    }

    /**
     * 初始化消息
     */
    public static String getInitMsg(Context context){
        InitMsg initMsg=new InitMsg();
        initMsg.setSdkVersion("1.7.2");
        initMsg.setOsVersion(DeviceInfoUtil.getOsVersion());
        initMsg.setDeviceModel(DeviceInfoUtil.getDeviceModel());
        initMsg.setAppName(DeviceInfoUtil.getAppName(context));
        initMsg.setBundleId(DeviceInfoUtil.getBundleId(context));
        initMsg.setDeviceId(DeviceInfoUtil.getDeviceId(context));
        // The root check is sent as the string "1" when rooted and "0" otherwise.
        initMsg.setIsRoot(DeviceInfoUtil.isRooted()?"1":"0");
        return initMsg.toJson();
    }

}
