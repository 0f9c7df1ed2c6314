/*
 * Exposes liveness detection to a Weex/uni-app JavaScript page. Init prepares the manager's static
 * state. verifyInit validates options, applies view style settings and creates the
 * EsLivingDetectionManager held by this module. startLivingDetect and getLivingDetectVideo both
 * use that instance, so verifyInit must have got as far as creating it; otherwise, given a token,
 * they answer ELD_FAILED. Every reply is a JSON object whose code is an EsLivingDetectErrorCode
 * name, with a msg and, when available, data.
 */
package com.valmeza.livingdetection.uniappmodule;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.util.StringUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class EsLivingDetectionModule extends WXModule {
    String TAG = EsLivingDetectionModule.class.getSimpleName();
    /**
     * Null until verifyInit reaches the construction step, and replaced on each later verifyInit
     * call. The other methods check it for null before use.
     */
    EsLivingDetectionManager manager;

    @JSMethod(uiThread = false)
    public void Init() {
        MyLog.info("EsLivingDetectionManager.Init()");

        try {
            // Exceptions are only logged at debug level, so the JavaScript side receives no error
            // signal from Init.
            EsLivingDetectionManager.Init();
        }catch (Exception e){
            MyLog.debug(e.getMessage());
        }
    }

    /**
     * 校验初始化
     */
    @JSMethod(uiThread = false)
    public JSONObject verifyInit(JSONObject options){

        MyLog.info("verifyInit options:" + options.toJSONString());
        JSONObject result = new JSONObject();

        try {

            // livingType is the only required key. Without it the method returns ELD_PARAME_ERROR
            // before any flag, style or manager state is touched.
            if (!options.containsKey("livingType")) {
                result.put("code", EsLivingDetectErrorCode.ELD_PARAME_ERROR.name());
                result.put("msg", "缺少livingType字段数据");
                MyLog.info("verifyInit result: " + result.toJSONString());
                return result;
            }
            
            // fastjson's getIntValue yields 0 for a null value, so a livingType key set to null
            // still proceeds with type 0.
            int livingType = options.getIntValue("livingType");

            // The upload flag is a static field on the manager, so it outlives this call. Like the
            // style setters below, it is applied before the manager is created and is not undone
            // if a later step throws.
            if (options.containsKey("isAutoUploadVerify")) {
                EsLivingDetectionManager.s_isAutoUploadVerifyMsg = options.getBoolean("isAutoUploadVerify");
            }

            if (options.containsKey("textColor")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setTextColor(options.getString("textColor"));
            }

            if (options.containsKey("progressBgColor")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setProgressBgColor(options.getString("progressBgColor"));

            }

            if (options.containsKey("progressStaGradient")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setProgressStaGradient(options.getString("progressStaGradient"));

            }

            if (options.containsKey("backGroundColor")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setBackGroundColor(options.getString("backGroundColor"));

            }

            if (options.containsKey("progressEndGradient")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setProgressEndGradient(options.getString("progressEndGradient"));
            }

            if (options.containsKey("circleBackWidth")) {
                // circleBackWidth is read as an Integer, while every other style key here is
                // passed as a string.
                EsLivingDetectionManager.LivingViewStyleInstance().setCircleBackWidth(options.getInteger("circleBackWidth"));
            }

            if (options.containsKey("progressColor")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setProgressColor(options.getString("progressColor"));
            }

            if (options.containsKey("visitedStepBorderDotColor")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setVisitedStepBorderDotColor(options.getString("visitedStepBorderDotColor"));

            }

            if (options.containsKey("visitedStepFillDotColor")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setVisitedStepFillDotColor(options.getString("visitedStepFillDotColor"));
            }

            if (options.containsKey("nextStepBorderDotColor")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setNextStepBorderDotColor(options.getString("nextStepBorderDotColor"));
            }

            if (options.containsKey("nextStepFillDotColor")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setNextStepFillDotColor(options.getString("nextStepFillDotColor"));
            }

            if (options.containsKey("visitedStepSeparatorColor")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setVisitedStepSeparatorColor(options.getString("visitedStepSeparatorColor"));

            }

            if (options.containsKey("nextStepSeparatorColor")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setNextStepSeparatorColor(options.getString("nextStepSeparatorColor"));
            }

            if (options.containsKey("exitIcon")) {
                EsLivingDetectionManager.LivingViewStyleInstance().setExitIcon(options.getString("exitIcon"));
            }

            //创建EsLivingDetectionManager
            Activity activity = (Activity) mWXSDKInstance.getContext();
            manager = new EsLivingDetectionManager(activity);

            //是否上传日志
            Boolean uploadLogOnError = options.getBoolean("uploadLogOnError");
            if (uploadLogOnError!=null) {
                manager.setUploadLogFlag(uploadLogOnError);
            }

            EsLivingDetectResult detectResult;
            // With a language key, matching ignores case and anything blank or unrecognised falls
            // back to CN: "jp" selects JP, "EN" selects CN. Without the key, the one-argument
            // verifyInit overload decides the language.
            if (options.containsKey("language")) {
                String language = options.getString("language");
                if (StringUtil.isBlank(language)) {
                    detectResult = manager.verifyInit(livingType,EsTitleLanguage.CN);
                }else if ("CN".equalsIgnoreCase(language)){
                    detectResult = manager.verifyInit(livingType,EsTitleLanguage.CN);
                }else if ("JP".equalsIgnoreCase(language)){
                    detectResult = manager.verifyInit(livingType,EsTitleLanguage.JP);
                }else if ("KR".equalsIgnoreCase(language)){
                    detectResult = manager.verifyInit(livingType,EsTitleLanguage.KR);
                }else{
                    detectResult = manager.verifyInit(livingType,EsTitleLanguage.CN);
                }
            }else{
                detectResult = manager.verifyInit(livingType);
            }

            result.put("code",detectResult.getCode().toString());
            result.put("msg",detectResult.getMsg());
            result.put("data", detectResult.getData());

        }catch (Exception e){
            // Any exception from the steps above lands here, so the page gets ELD_EXCEPTION plus
            // the exception message instead of a thrown error.
            result.put("code",EsLivingDetectErrorCode.ELD_EXCEPTION.name());
            result.put("msg",e.getMessage());
        }

        MyLog.info("verifyInit result: " + result.toJSONString());
        return result;
    }

    /**
     * 启动活体检测
     */
    @JSMethod(uiThread = true)
    public void startLivingDetect(JSONObject options, final JSCallback callback) {
        MyLog.info("startLivingDetect options: " + options.toJSONString());
        // The same result object is filled later inside the anonymous callback, which is why it is
        // a local that is never reassigned.
        JSONObject result = new JSONObject();
        String token = options.getString("token");
        // Only a missing or null token is rejected here; an empty string is passed on to the
        // manager.
        if (token == null) {
            result.put("code",EsLivingDetectErrorCode.ELD_PARAME_ERROR.toString());
            result.put("msg","传入token为空");
            callback.invoke(result);
            return;
        }

        // The token is checked before the manager, so a call without a token gets ELD_PARAME_ERROR
        // even before initialization.
        if (manager == null) {
            result.put("code",EsLivingDetectErrorCode.ELD_FAILED.toString());
            result.put("msg","请先执行初始化");
            callback.invoke(result);
            return;
        }

        String cameraIDStr = options.getString("cameraID");
        // The camera id is "1" for a missing value or "FRONT" and "0" for "REAR". Matching is
        // case-sensitive, so "front" or any other string also keeps "1".
        String cameraID = "1";
        if (cameraIDStr==null || cameraIDStr.equals("FRONT")){
            cameraID = "1";
        }else if (cameraIDStr.equals("REAR")){
            cameraID = "0";
        }

        // Nothing is sent back from this method once detection starts. The JavaScript callback
        // fires from onFinish, which fills the shared result with code, msg, data and the token
        // carried by the detection result.
        manager.startLivingDetect(cameraID, token, new EsLivingDetectCallback() {
            @Override
            public void onFinish(EsLivingDetectResult detectResult) {
                result.put("code",detectResult.getCode().toString());
                result.put("msg",detectResult.getMsg());
                result.put("data", detectResult.getData());
                result.put("token",detectResult.getToken());

                MyLog.info("startLivingDetect result: " + result.toJSONString());
                callback.invoke(result);

            }
        });

    }

    /**
     * 获取活体检测视频
     */
    @JSMethod(uiThread = false)
    public JSONObject getLivingDetectVideo(JSONObject options) {
        JSONObject result = new JSONObject();
        try {
            String token = options.getString("token");
            // As in startLivingDetect, a missing token is reported before initialization is
            // checked.
            if (token == null) {
                result.put("code",EsLivingDetectErrorCode.ELD_PARAME_ERROR.toString());
                result.put("msg", "传入token为空");
                MyLog.info("verifyInit result: " + result.toJSONString());
                return result ;
            }

            if (manager == null) {
                result.put("code",EsLivingDetectErrorCode.ELD_FAILED.toString());
                result.put("msg", "请先执行初始化");
                MyLog.info("verifyInit result: " + result.toJSONString());
                return result ;
            }

            // A null video string is reported as ELD_FAILED. Otherwise the string is returned
            // unchanged under data with ELD_SUCCESS.
            String videoData = manager.getLivingDetectVideo(token);
            if (videoData == null){
                result.put("code",EsLivingDetectErrorCode.ELD_FAILED.toString());
                result.put("msg", "获取失败");
            }else {
                result.put("code",EsLivingDetectErrorCode.ELD_SUCCESS.toString());
                result.put("msg", "获取成功");
                result.put("data", videoData);
            }

        } catch (Exception e) {
            // Unlike verifyInit, this method also prints the stack trace before reporting the
            // exception as ELD_EXCEPTION with its message.
            e.printStackTrace();
            result.put("code",EsLivingDetectErrorCode.ELD_EXCEPTION.name());
            result.put("msg",e.getMessage());
        }
        MyLog.info("verifyInit result: " + result.toJSONString());
        return result;
    }
}
