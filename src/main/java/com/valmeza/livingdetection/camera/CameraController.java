/*
 * Runs a camera2 preview in a RoundTextureView and feeds its frames to detection. start registers
 * as the texture listener and opens the camera once the surface exists. onOpened then picks an
 * output size, works out the display orientation, reports both through CameraListener and starts a
 * repeating preview request. Each updated frame is read back, packed to RGB bytes and submitted as
 * a ColorDetectTask with the index of the colour on screen, which the synchronized methods keep in
 * color and colorUntil.
 */
package com.valmeza.livingdetection.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.valmeza.livingdetection.bean.ColorDetectTask;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.widget.RoundTextureView;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Future;

/**
 * Opens the camera with camera2, shows its preview on the RoundTextureView and hands each frame the
 * preview shows to a ColorDetectTask on the network executor; a frame that comes while the last one
 * is still in detection is skipped.
 */
public class CameraController implements TextureView.SurfaceTextureListener {
    /**
     * Added to colorUntil once per face counted in onMultipleFaces, and returned by
     * getTipInterval.
     */
    private static final long TIP_INTERVAL_MILLIS = 1000;
    private static final long COLOR_MILLIS = 250;

    private final CameraListener listener;
    private final String cameraId;
    private final Context context;
    private final RoundTextureView previewView;
    private final Point previewSize;
    private final int rotation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last submitted detection; while it is not done, new frames are dropped.
     */
    private Future<?> pending;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    /**
     * Volatile so a write from any thread is seen by the next onSurfaceTextureUpdated.
     */
    private volatile boolean paused = false;
    private volatile boolean detectFinished = false;
    /** Index of the colour on screen, -1 outside a colour sequence, and when it gives way to the next. */
    private int color = -1;
    /**
     * Wall-clock millis at which the current colour ends. beginColorSequence sets it,
     * colorOnScreen moves it on by COLOR_MILLIS, and onMultipleFaces pushes it out.
     */
    private long colorUntil;

    private CameraController(CameraBuilder builder) {
        listener = builder.listener;
        cameraId = builder.cameraId;
        context = builder.context;
        previewView = builder.previewView;
        previewSize = builder.previewSize;
        rotation = builder.rotation;
    }

    /**
     * True only when the id is among the device's cameras; any exception counts as not usable. It
     * does not check whether the camera is free.
     */
    public static boolean isCameraUsable(Context context, String cameraId) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            return Arrays.asList(manager.getCameraIdList()).contains(cameraId);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the camera once the preview's surface is there; does nothing while it is open.
     */
    public void start() {
        if (cameraDevice != null) {
            return;
        }
        // The listener is set first so openCamera runs when the surface appears. A surface that is
        // already there fires no callback, hence the direct call.
        previewView.setSurfaceTextureListener(this);
        if (previewView.isAvailable()) {
            openCamera();
        }
    }

    /**
     * Closes the session before the device and clears both, so a second call does nothing and
     * start can open the camera again.
     */
    public void stop() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setDetectFinished(boolean finished) {
        detectFinished = finished;
    }

    public long getTipInterval() {
        return TIP_INTERVAL_MILLIS;
    }

    /**
     * The screen now shows the first colour of a sequence, each for COLOR_MILLIS.
     */
    public synchronized void beginColorSequence() {
        color = 0;
        colorUntil = System.currentTimeMillis() + COLOR_MILLIS;
    }

    /**
     * The screen holds its colour one tip interval longer for each notice.
     */
    public synchronized void onMultipleFaces(int count) {
        // Example: a count of 2 moves the end 2000 ms later. While color is -1 the change has no
        // effect, and beginColorSequence resets colorUntil anyway.
        colorUntil += count * TIP_INTERVAL_MILLIS;
    }

    /**
     * The screen breaks off its colour sequence.
     */
    public synchronized void handleOutOfBounds() {
        // colorUntil is left as it is; the next beginColorSequence sets it afresh.
        color = -1;
    }

    private synchronized int colorOnScreen() {
        long now = System.currentTimeMillis();
        // Catches up over every interval that has passed, not just one. Example: a sequence begun
        // at 1000 has colorUntil 1250, and a call at 1600 steps to colour 1 until 1500, then to
        // colour 2 until 1750, and returns 2. The index is not capped here.
        while (color >= 0 && now >= colorUntil) {
            color++;
            colorUntil += COLOR_MILLIS;
        }
        return color;
    }

    /**
     * Without the camera permission openCamera throws SecurityException, which the catch below
     * hands to onCameraError.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        try {
            final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // Stored before startPreview, which builds its request and session from
                    // cameraDevice.
                    cameraDevice = camera;
                    try {
                        startPreview(manager.getCameraCharacteristics(cameraId));
                    } catch (Exception e) {
                        listener.onCameraError(e);
                    }
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    listener.onCameraError(new Exception("camera " + cameraId + " error " + error));
                }
            }, handler);
        } catch (Exception e) {
            listener.onCameraError(e);
        }
    }

    private void startPreview(CameraCharacteristics characteristics) throws Exception {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size size = null;
        // Picks the output size whose pixel count is nearest the requested one, computed in long
        // so the product cannot overflow. Example: 1280x720 asks for 921600, and of 1920x1080,
        // 1280x960 and 640x480 the middle one is 307200 away and wins. On a tie the size listed
        // first is kept.
        long target = (long) previewSize.x * previewSize.y;
        for (Size s : map.getOutputSizes(SurfaceTexture.class)) {
            if (size == null || Math.abs((long) s.getWidth() * s.getHeight() - target)
                    < Math.abs((long) size.getWidth() * size.getHeight() - target)) {
                size = s;
            }
        }
        boolean front = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
        int sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int degrees = rotation * 90;
        // rotation counts quarter turns. Example: a front sensor at 270 with rotation 0 gives (360
        // - 270) % 360 = 90, and a back sensor at 90 with rotation 1 gives (90 - 90 + 360) % 360 =
        // 0.
        int displayOrientation = front ? (360 - (sensor + degrees) % 360) % 360 : (sensor - degrees + 360) % 360;
        // Reported before the session exists, with front passed as isMirror.
        listener.onCameraOpened(cameraDevice, cameraId, size, displayOrientation, front);

        SurfaceTexture texture = previewView.getSurfaceTexture();
        // The texture's buffer takes the chosen camera size so the stream matches it; the view's
        // own size plays no part here.
        texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        Surface surface = new Surface(texture);
        final CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        request.addTarget(surface);
        // The session has one output, the preview surface, so frames for detection are read back
        // from the view rather than from a separate reader.
        cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession captureSession) {
                session = captureSession;
                try {
                    // No capture callback is given; onCameraReady fires only after the repeating
                    // request is accepted.
                    captureSession.setRepeatingRequest(request.build(), null, handler);
                    listener.onCameraReady();
                } catch (Exception e) {
                    listener.onCameraError(e);
                }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession captureSession) {
                listener.onCameraError(new Exception("camera " + cameraId + " preview failed"));
            }
        }, handler);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // the camera keeps its buffer size
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stop();
        return true;
    }

    /**
     * A new preview frame: its RGB bytes go to detection with the index of the colour on screen.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (paused || detectFinished || (pending != null && !pending.isDone())) {
            return;
        }
        // getBitmap returns a new bitmap at the view's size, not the camera's, allocated for every
        // frame that passes the check above.
        Bitmap frame = previewView.getBitmap();
        int[] argb = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(argb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        byte[] rgb = new byte[argb.length * 3];
        for (int i = 0; i < argb.length; i++) {
            // Each ARGB int is split into red, green and blue bytes and alpha is dropped, so
            // 0xFF112233 gives 0x11, 0x22, 0x33 and rgb holds three bytes per pixel.
            rgb[3 * i] = (byte) (argb[i] >> 16);
            rgb[3 * i + 1] = (byte) (argb[i] >> 8);
            rgb[3 * i + 2] = (byte) argb[i];
        }
        // The colour index is read as the frame is sent, and the future replaces pending so the
        // next frame waits on this task.
        pending = AppExecutors.getInstance().networkIO().submit(new ColorDetectTask(context, rgb, frame, colorOnScreen(), listener, this));
    }

    public static class CameraBuilder {
        private CameraListener listener;
        private String cameraId;
        private Context context;
        private RoundTextureView previewView;
        private Point previewSize;
        private int rotation;

        public CameraBuilder listener(CameraListener listener) {
            this.listener = listener;
            return this;
        }

        public CameraBuilder cameraId(String cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public CameraBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public CameraBuilder previewView(RoundTextureView previewView) {
            this.previewView = previewView;
            return this;
        }

        public CameraBuilder previewSize(Point previewSize) {
            this.previewSize = previewSize;
            return this;
        }

        public CameraBuilder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * The constructor copies all six values unchecked, so set each one before build.
         */
        public CameraController build() {
            return new CameraController(this);
        }
    }
}
