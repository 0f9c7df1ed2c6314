/*
 * Runs one frame of the color-based liveness check on whatever thread executes it. The constructor
 * captures the raw frame bytes, the bitmap, the color index and the callbacks. run() passes these
 * to the native detector along with the manager's static token. The listener receives the status
 * and then the frame bitmap, and the camera controller is marked finished once progress reaches
 * 100.
 */
package com.valmeza.livingdetection.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.camera.CameraController;
import com.valmeza.livingdetection.camera.CameraListener;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.LDTResult;

public class ColorDetectTask implements Runnable {
    byte[]         imageData;
    Bitmap         newBitmap;
    int            colorIndex;
    CameraListener cameraListener;
    Context        context;
    CameraController helper;

    public ColorDetectTask(Context context, byte[] imageData, Bitmap newBitmap, int colorIndex, CameraListener cameraListener, CameraController helper) {
        this.context=context;
        this.imageData = imageData;
        this.newBitmap = newBitmap;
        this.colorIndex = colorIndex;
        this.cameraListener = cameraListener;
        this.helper = helper;
    }

    @Override
    public void run()
    {
        // The frame size sent with imageData is read from newBitmap, so both must describe the
        // same frame.
        LDTResult ldtResult = EsLivingDetection.startDetect(context,EsLivingDetectionManager._token, imageData, newBitmap.getWidth(), newBitmap.getHeight(), colorIndex);
        // 进度达到100时结束检测
        if (ldtResult.process >= 100)
        {
            helper.setDetectFinished(true);
        }
        // Status is reported before the frame even when detection has just finished.
        cameraListener.onStatus(ldtResult);
        cameraListener.onFrame(newBitmap);
    }
}
