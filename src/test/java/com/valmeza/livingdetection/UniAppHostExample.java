package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ifaa.esfaceauth.R;
import com.taobao.weex.WXSDKInstance;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.camera.CameraController;
import com.valmeza.livingdetection.stubs.CameraPicture;
import com.valmeza.livingdetection.stubs.VerifyServer;
import com.valmeza.livingdetection.uniappmodule.EsLivingDetectionModule;
import com.valmeza.livingdetection.util.VerifyMsgUploader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Does the uni-app host's part and no more: a page Activity with its WXSDKInstance, the module loaded on
 * it, and the device (camera "1", its preview surface, the pictures in front of it). The library does
 * the rest. Each JSON result is printed as the host would hand it to JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPicture.class)
public class UniAppHostExample {
    static final String TOKEN = Base64.getEncoder().encodeToString("uni-app example token".getBytes());

    VerifyServer server;
    Activity page;
    EsLivingDetectionModule module;

    @Before
    public void setUp() throws Exception {
        server = new VerifyServer();
        System.setProperty(VerifyMsgUploader.SERVER_PROPERTY, server.address());
        page = Robolectric.setupActivity(Activity.class);
        module = new EsLivingDetectionModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void runsAWholeCheckThenGetsItsVideo() throws Exception {
        module.Init();
        JSONObject init = print("verifyInit", module.verifyInit(JSONObject.parseObject(
                "{livingType:30, language:'CN', isAutoUploadVerify:true, backGroundColor:'#DDDDDD', textColor:'#212121', progressColor:'#43A047'}")));
        assertEquals("ELD_SUCCESS", init.getString("code"));

        AtomicReference<Object> answer = new AtomicReference<>();
        module.startLivingDetect(JSONObject.parseObject("{token:'" + TOKEN + "', cameraID:'FRONT'}"), answer::set);
        FaceAuthActivity screen = launch(page, true).get();
        TextureView preview = screen.findViewById(R.id.texture_preview);
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 30, 30);
        shadowOf(Looper.getMainLooper()).idle();
        // dark pictures till the screen asks for a tap, then lit ones, then ones in the colours the screen shows
        View mask = screen.findViewById(R.id.m_roundMaskView);
        boolean tapped = false;
        for (int frame = 0; answer.get() == null && frame < 1500; frame++) {
            if (mask.getVisibility() == View.VISIBLE) {
                tapped = mask.performClick();
            }
            int onScreen = ((ColorDrawable) screen.findViewById(R.id.linearLayout).getBackground()).getColor();
            CameraPicture.show(frame < 12 ? Color.BLACK : onScreen);
            preview.getSurfaceTextureListener().onSurfaceTextureUpdated(surface);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(60);
        }
        JSONObject result = print("startLivingDetect", (JSONObject) answer.get());
        assertTrue(tapped);
        assertEquals("ELD_SUCCESS", result.getString("code"));
        assertEquals("REC1", result.getString("data"));
        assertEquals(TOKEN, result.getString("token"));

        JSONObject video = print("getLivingDetectVideo", module.getLivingDetectVideo(JSONObject.parseObject("{token:'" + TOKEN + "'}")));
        assertEquals("ELD_SUCCESS", video.getString("code"));
        assertTrue(video.getString("data").endsWith(".mp4"));
        assertEquals("ELD_FAILED", print("getLivingDetectVideo", module.getLivingDetectVideo(JSONObject.parseObject("{token:'" + TOKEN + "'}"))).getString("code"));
    }

    @Test
    public void theBackButtonCancels() {
        module.verifyInit(JSONObject.parseObject("{livingType:30}"));
        AtomicReference<Object> answer = new AtomicReference<>();
        module.startLivingDetect(JSONObject.parseObject("{token:'" + TOKEN + "'}"), answer::set);
        ActivityController<FaceAuthActivity> screen = launch(page, true);
        screen.get().findViewById(R.id.btn_back).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop();
        assertEquals("ELD_CANCLE", print("startLivingDetect", (JSONObject) answer.get()).getString("code"));
    }

    @Test
    public void aRefusedCameraGivesNoPermission() {
        module.verifyInit(JSONObject.parseObject("{livingType:30}"));
        AtomicReference<Object> answer = new AtomicReference<>();
        module.startLivingDetect(JSONObject.parseObject("{token:'" + TOKEN + "'}"), answer::set);
        FaceAuthActivity screen = launch(page, false).get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("ELD_PERMISSION", print("startLivingDetect", (JSONObject) answer.get()).getString("code"));
    }

    /**
     * The host's and the device's part of a start: lists the front camera "1", grants the permissions
     * or not, and launches the screen that the library asked for.
     */
    static ActivityController<FaceAuthActivity> launch(Activity page, boolean grant) {
        if (!CameraController.isCameraUsable(RuntimeEnvironment.getApplication(), "1")) {
            CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics camera = Shadow.extract(front);
            camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
            camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
            camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x22, new Size(640, 480)).build());
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("1", front);
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ActivityController<FaceAuthActivity> screen = Robolectric.buildActivity(FaceAuthActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Waits for the library's answer, running the page's main thread meanwhile. */
    static JSONObject await(AtomicReference<Object> answer) throws InterruptedException {
        for (int i = 0; answer.get() == null && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return print("startLivingDetect", (JSONObject) answer.get());
    }

    static JSONObject print(String call, JSONObject result) {
        System.out.println(call + " -> " + result);
        return result;
    }
}
