/*
 * Collects device and SDK details as string fields of a JSON object and renders them with toJson;
 * each setter adds or replaces one key.
 */
package com.valmeza.livingdetection.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * Device and SDK details handed to the native layer when it is initialised.
 */
public class InitMsg {
    /**
     * Passing true makes fastjson keep keys in insertion order, so toJson lists them in the order
     * the setters were first called.
     */
    private final JSONObject json = new JSONObject(true);

    public void setSdkVersion(String sdkVersion) {
        json.put("sdkVersion", sdkVersion);
    }

    public void setOsVersion(String osVersion) {
        json.put("osVersion", osVersion);
    }

    public void setDeviceModel(String deviceModel) {
        json.put("deviceModel", deviceModel);
    }

    public void setAppName(String appName) {
        json.put("appName", appName);
    }

    public void setBundleId(String bundleId) {
        json.put("bundleId", bundleId);
    }

    public void setDeviceId(String deviceId) {
        json.put("deviceId", deviceId);
    }

    public void setIsRoot(String isRoot) {
        json.put("isRoot", isRoot);
    }

    public String toJson() {
        return json.toJSONString();
    }
}
