/*
 * Gives every test a fresh VerifyServer on a free local port, a Robolectric page Activity and an
 * EsLivingDetectionModule bound to that page, and stops the server after each test. A test calls
 * startLivingDetect on the module first. Then launch opens the FaceAuthActivity from the Intent
 * the page was asked to start. Finally await or print reads the JSON answer the callback received.
 */
package com.valmeza.livingdetection;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.camera.CameraController;
import com.valmeza.livingdetection.stubs.VerifyServer;
import com.valmeza.livingdetection.uniappmodule.EsLivingDetectionModule;
import com.valmeza.livingdetection.util.VerifyMsgUploader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The uni-app host's part and no more: a page Activity with its WXSDKInstance, the module loaded on it,
 * the verification server, and the device (camera "1"). The library does the rest.
 */
public abstract class UniAppHost {
    VerifyServer server;
    Activity page;
    EsLivingDetectionModule module;

    @Before
    public void setUp() throws Exception {
        server = new VerifyServer();
        // Points VerifyMsgUploader's server property at this run's server. The server binds port
        // 0, so its address differs from run to run.
        System.setProperty(VerifyMsgUploader.SERVER_PROPERTY, server.address());
        page = Robolectric.setupActivity(Activity.class);
        module = new EsLivingDetectionModule();
        // Binds the module to the page as the host does when it loads a module, so the module's
        // context is the page.
        module.mWXSDKInstance = new WXSDKInstance(page);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The host's and the device's part of a start: lists the front camera "1", grants the permissions
     * or not, and launches the screen that the library asked for.
     */
    static ActivityController<FaceAuthActivity> launch(Activity page, boolean grant) {
        // Registers front camera "1" only when isCameraUsable does not already accept it, so a
        // second launch in one test does not add it again.
        if (!CameraController.isCameraUsable(RuntimeEnvironment.getApplication(), "1")) {
            CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics camera = Shadow.extract(front);
            camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
            camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
            camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x22, new Size(640, 480)).build());
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("1", front);
        }
        // Without the grant the permissions stay denied and the screen has to request them;
        // aRefusedCameraGivesNoPermission relies on this.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // getNextStartedActivity removes and returns the Intent the page last started. So
        // startLivingDetect must come before launch, and each start can be launched only once.
        // setup then takes the screen through create, start and resume.
        ActivityController<FaceAuthActivity> screen = Robolectric.buildActivity(FaceAuthActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        // Runs the work the screen posted to the main thread while starting up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Waits for the library's answer, running the page's main thread meanwhile. */
    static JSONObject await(AtomicReference<Object> answer) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each
        // round because the answer may come through posted main-thread work. On timeout it returns
        // null.
        for (int i = 0; answer.get() == null && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The label is always startLivingDetect, since that is the only module call here that
        // answers through a callback.
        return print("startLivingDetect", (JSONObject) answer.get());
    }

    /**
     * Echoes the call name and result to standard output and returns the result unchanged, so an
     * assertion can wrap it inline.
     */
    static JSONObject print(String call, JSONObject result) {
        System.out.println(call + " -> " + result);
        return result;
    }
}
