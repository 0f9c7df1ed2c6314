/*
 * Runs the module against the EsLivingDetection shown here, with the camera picture shadowed, so
 * the check is driven by the colour of each frame. The main test feeds frames by hand through the
 * preview's SurfaceTextureListener. It follows the screen's own state, the tap mask and the
 * background colour, to choose each next picture. The other two tests end a check early, by the
 * back button or by refused permissions, and check the answer code.
 */
package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ifaa.esfaceauth.R;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.stubs.CameraPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A whole liveness check through the uni-app module, with the host's and the device's part done by
 * UniAppHost and by the pictures put in front of the camera. Each JSON result is printed as the host
 * would hand it to JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPicture.class)
public class UniAppHostExample extends UniAppHost {
    /**
     * Base64 of a fixed text, so the server's MD5 check and the recording's file name both work on
     * known bytes.
     */
    static final String TOKEN = Base64.getEncoder().encodeToString("uni-app example token".getBytes());

    @Test
    public void runsAWholeCheckThenGetsItsVideo() throws Exception {
        // Init is called only in this test because only it sends frames to detection, and
        // EsLivingDetection answers process 0 until init has run.
        module.Init();
        JSONObject init = print("verifyInit", module.verifyInit(JSONObject.parseObject(
                "{livingType:30, language:'CN', isAutoUploadVerify:true, backGroundColor:'#DDDDDD', textColor:'#212121', progressColor:'#43A047'}")));
        assertEquals("ELD_SUCCESS", init.getString("code"));

        AtomicReference<Object> answer = new AtomicReference<>();
        module.startLivingDetect(JSONObject.parseObject("{token:'" + TOKEN + "', cameraID:'FRONT'}"), answer::set);
        FaceAuthActivity screen = launch(page, true).get();
        TextureView preview = screen.findViewById(R.id.texture_preview);
        // The texture is attached and the available callback is fired by hand. This gives the
        // screen a 30x30 surface, the same size as the pictures CameraPicture.show makes.
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 30, 30);
        shadowOf(Looper.getMainLooper()).idle();
        // dark pictures till the screen asks for a tap, then lit ones, then ones in the colours the screen shows
        View mask = screen.findViewById(R.id.m_roundMaskView);
        boolean tapped = false;
        // Up to 1500 frames at about 60 ms each gives the check roughly 90 seconds; after that the
        // assertions fail on a null answer.
        for (int frame = 0; answer.get() == null && frame < 1500; frame++) {
            // The mask becomes visible when detection asks for a tap; clicking it also records
            // that the prompt came.
            if (mask.getVisibility() == View.VISIBLE) {
                tapped = mask.performClick();
            }
            int onScreen = ((ColorDrawable) screen.findViewById(R.id.linearLayout).getBackground()).getColor();
            // The first 12 frames are black, more than the 10 dark frames after which
            // EsLivingDetection asks for a tap, if each update reaches detection. After that the
            // picture copies the screen background. #DDDDDD has light 221, between 40 and 240, so
            // five such frames count as lit and start the colour sequence. Then each shown colour
            // matches its index: for example #FF0000 has red 255, which beats green and blue by at
            // least 60.
            CameraPicture.show(frame < 12 ? Color.BLACK : onScreen);
            // Fires the frame-updated callback by hand, as the system would for each new camera
            // frame.
            preview.getSurfaceTextureListener().onSurfaceTextureUpdated(surface);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(60);
        }
        JSONObject result = print("startLivingDetect", (JSONObject) answer.get());
        assertTrue(tapped);
        assertEquals("ELD_SUCCESS", result.getString("code"));
        // REC1 is the first record id the fresh VerifyServer gives out, so the verify message
        // passed its check and data carries that id instead of the raw message.
        assertEquals("REC1", result.getString("data"));
        assertEquals(TOKEN, result.getString("token"));

        JSONObject video = print("getLivingDetectVideo", module.getLivingDetectVideo(JSONObject.parseObject("{token:'" + TOKEN + "'}")));
        assertEquals("ELD_SUCCESS", video.getString("code"));
        assertTrue(video.getString("data").endsWith(".mp4"));
        // Asking again for the same token fails, so a check's video can be fetched only once.
        assertEquals("ELD_FAILED", print("getLivingDetectVideo", module.getLivingDetectVideo(JSONObject.parseObject("{token:'" + TOKEN + "'}"))).getString("code"));
    }

    @Test
    public void theBackButtonCancels() {
        module.verifyInit(JSONObject.parseObject("{livingType:30}"));
        AtomicReference<Object> answer = new AtomicReference<>();
        module.startLivingDetect(JSONObject.parseObject("{token:'" + TOKEN + "'}"), answer::set);
        ActivityController<FaceAuthActivity> screen = launch(page, true);
        // The back button must both finish the screen and, once the lifecycle runs through pause
        // and stop, answer the start with ELD_CANCLE.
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
        // The denial goes straight to the screen, with one DENIED result for each of the two
        // permissions that launch with grant false leaves ungranted.
        screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("ELD_PERMISSION", print("startLivingDetect", (JSONObject) answer.get()).getString("code"));
    }
}
