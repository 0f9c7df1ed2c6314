/*
 * Wraps a native living-detection engine for an Android app. Init warms the engine on a network
 * executor, verifyInit prepares a detection type and switches the app's resource locale, and
 * startLivingDetect launches FaceAuthActivity with a wrapping callback. On a successful result
 * with auto-upload on, the verifyMsg is posted from a background thread, the returned recID
 * replaces the result data, and the activity is finished before the caller hears back. The
 * isRunning flag, shared by startLivingDetect, its completion paths and stopCurrentLDT, refuses
 * overlapping runs. getLivingDetectVideo finds a recording named after the token's digest and
 * renames it to mp4.
 */
package com.valmeza.livingdetection;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.crypto.Digester;
import com.valmeza.livingdetection.crypto.HexEncoder;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.LDTResult;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.util.SdkSettings;
import com.valmeza.livingdetection.util.StringUtil;
import com.valmeza.livingdetection.util.VerifyMsgUploader;
import com.ifaa.esfaceauth.R;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class EsLivingDetectionManager {

	private Context context;
	/**
	 * Set when a run is accepted and cleared on every completion path and by stopCurrentLDT; it is
	 * per instance, so two managers do not block each other.
	 */
	public boolean isRunning = false;

	public static boolean s_isAutoUploadVerifyMsg = true; // 是否自动上传verifyMsg
	public static int isExitButtonVisible = 0;
	/**
	 * Static, so a value passed to the three-argument startLivingDetect stays in effect for later
	 * calls that omit it.
	 */
	public static String cameraID = "1";
	public static String _token;

	/**
	 * Type handed to FaceAuthActivity; stays 2 unless verifyInit is called first.
	 */
	private int currentLivingType = 2;

	private static LivingViewStyle livingViewStyleInstance = null;

	public EsLivingDetectionManager(Context context) {
		this.context = context;
	}

	public static void Init() {
		AppExecutors.getInstance().networkIO().execute(new Runnable() {
			@Override
			public void run() {
				EsLivingDetection.init();
			}
		});
	}

	public static LivingViewStyle LivingViewStyleInstance() {

		// Created on first request, then the same object is returned to every caller.
		if (null == livingViewStyleInstance)
			livingViewStyleInstance = new LivingViewStyle();

		return livingViewStyleInstance;
	}

	public void setUploadLogFlag(boolean flag) {
		SdkSettings.setUploadLogFlag(context, flag);
	}

	public EsLivingDetectResult verifyInit(int livingType, EsTitleLanguage language) {
		EsLivingDetectResult result = new EsLivingDetectResult();
		LDTResult ldtResult = EsLivingDetection.verifyInit(context, livingType);
		// Updated even when the engine reports failure, so a later start still uses this type.
		currentLivingType = livingType;
		// Only process 100 counts as success; any other value maps to ELD_FAILED with the engine's
		// msg and data passed through.
		if (ldtResult.process == 100) {
			result.initWithCode(EsLivingDetectErrorCode.ELD_SUCCESS, ldtResult.msg, ldtResult.data);
		}else {
			result.initWithCode(EsLivingDetectErrorCode.ELD_FAILED, ldtResult.msg, ldtResult.data);
		}

		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();

		// Languages other than CN, JP and KR fall back to the device default; the change applies
		// to the app's shared Resources, so strings loaded afterwards by the activity follow it.
		if (language == EsTitleLanguage.CN) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		}else if(language == EsTitleLanguage.JP){
			config.locale = Locale.JAPANESE;
		}else if(language == EsTitleLanguage.KR){
			config.locale = Locale.KOREAN;
		}else {
			config.locale = Locale.getDefault();
		}

		res.updateConfiguration(config, dm);

		return result;
	}

	public EsLivingDetectResult verifyInit(int livingType){
		return verifyInit(livingType, EsTitleLanguage.CN);
	}

	public void startLivingDetect(String cameraID, String token, final EsLivingDetectCallback callback) {
		EsLivingDetectionManager.cameraID = cameraID;
		startLivingDetect(token, callback);
	}

	public void startLivingDetect(String token, final EsLivingDetectCallback callback) {
		// A null, empty or whitespace-only token such as "  " is rejected before the running
		// check, leaving all state untouched.
		if (null == token || token.trim().equals("")) {
			callback.onFinish(new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_PARAME_ERROR, "传入的token为空", ""));
			return;
		}

		// 验证当前是否正在执行活体检测过程
		if (isRunning) {
			// The overlapping call is reported as a failure while the active detection carries on.
			callback.onFinish(new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_FAILED, "活体检测正在执行", ""));
		} else {
			// 设置为运行标志
			isRunning = true;
			// Stored only once the call is accepted, so a refused call leaves the running check's token.
			_token = token;
			SdkSettings.setToken(token);

			FaceAuthActivity.start(context,currentLivingType, new EsLivingDetectCallback() {
				@Override
				public void onFinish(final EsLivingDetectResult result) {
					// Only a success with auto-upload enabled goes through the network; every
					// other result is passed straight to the caller.
					if (EsLivingDetectErrorCode.ELD_SUCCESS == result.getCode() && s_isAutoUploadVerifyMsg)
					{
						final EsLivingDetectErrorCode code = result.getCode();
						final String msg = result.getMsg();
						final String data = result.getData();
						final String resultToken = result.getToken();
						FaceAuthActivity.instance.showProgress(100, FaceAuthActivity.instance.getResources().getString(R.string.living_title_process));
						AppExecutors.getInstance().networkIO().execute(new Runnable() {
							@Override
							public void run() {
								EsLivingDetectResult r = new EsLivingDetectResult(code, msg, data);
								r.setToken(resultToken);
								// A blank response is only logged; the caller still receives
								// ELD_SUCCESS with the original data.
								String verifyResultStr = VerifyMsgUploader.uploadVerifyMsg(resultToken, data);
								if(StringUtil.isBlank(verifyResultStr)){
									MyLog.error("上传verifyMsg 失败， 服务器超时或异常");
								}else {
									JSONObject verifyResultJson = JSONObject.parseObject(verifyResultStr);
									String respCode = verifyResultJson.getString("code");
									String respMsg = verifyResultJson.getString("msg");
									// Only "0000" counts as accepted; for example a response with
									// code "0000" and recID "R1" makes the caller's data "R1".
									if(!"0000".equals(respCode)){
										MyLog.error(String.format("上传verifyMsg 失败 code:%s msg:%s", respCode, respMsg));
									}
									else {
										String recID = verifyResultJson.getString("recID");
										r.setData(recID);
									}
								}
								// The activity is marked done and finished before isRunning is
								// cleared, and the caller's callback then runs on the network
								// thread.
								FaceAuthActivity.instance.showProgress(100, FaceAuthActivity.instance.getResources().getString(R.string.living_title_done));
								FaceAuthActivity.instance.finishDetection();
								isRunning = false;
								callback.onFinish(r);
							}
						});
					}
					else
					{
						// In this branch the caller is notified before the activity is finished.
						callback.onFinish(result);
						FaceAuthActivity.instance.finishDetection();
						isRunning = false;
					}
				}
			});
		}
	}

	public String getLivingDetectVideo(String token) {
		String videoFilePath = null;
		try {
			// The token must be Base64; its decoded bytes are MD5-hashed and hex-encoded to form
			// the file name.
			String tokenMD5 = HexEncoder.encode(Digester.digest(Digester.Algorithm.MD5.algorithmName(), Base64.decode(token, Base64.DEFAULT)));

			String videoFileName = tokenMD5 + ".es";
			String esFilePath = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath() + "/" + videoFileName;
			File videoFile = new File(esFilePath);
			if (videoFile.exists()) {
				// Drops the trailing "es" but keeps the dot, so ".../abc.es" becomes
				// ".../abc.mp4"; null is returned when no .es file exists.
				String mp4FilePath = esFilePath.substring(0, esFilePath.length() - 2) + "mp4";
				File mp4File = new File(mp4FilePath);
				videoFile.renameTo(mp4File);
				videoFilePath = mp4File.getPath();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			videoFilePath = null;
		}
		return videoFilePath;
	}

	/**
	 * Returns true only when a run is active and the activity instance exists; it clears isRunning
	 * itself.
	 */
	public boolean stopCurrentLDT() {
		if (!isRunning) {
			MyLog.error("当前没有执行活体检测");
		} else {
			if (null == FaceAuthActivity.instance) {
				MyLog.error("FaceAuthActivity 实例已被销毁");
			} else {
				FaceAuthActivity.instance.finish();
				isRunning = false;
				return true;
			}
		}
		return false;
	}

}
