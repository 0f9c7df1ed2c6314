package com.valmeza.livingdetection.camera;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraDevice;
import android.util.Size;

import com.valmeza.livingdetection.jni.LDTResult;

/**
 * What CameraController and the detection of each frame report.
 */
public interface CameraListener {
    /**
     * isMirror is true for a front-facing lens; displayOrientation is in degrees, 0 to 359.
     */
    void onCameraOpened(CameraDevice cameraDevice, String cameraId, Size previewSize, int displayOrientation, boolean isMirror);

    /**
     * Called once the repeating preview request is running.
     */
    void onCameraReady();

    /** The native detection's answer for one frame. */
    void onStatus(LDTResult ldtResult);

    void onCameraError(Exception e);

    /** The frame that was just detected. */
    void onFrame(Bitmap bitmap);
}
