// Stand-in for what the camera sees: under Robolectric a camera delivers no image and a TextureView
// shows none, so the preview shows the picture that a run puts in front of the camera.
package com.valmeza.livingdetection.stubs;

import android.graphics.Bitmap;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

@Implements(TextureView.class)
public class CameraPicture extends ShadowView {
    public static volatile Bitmap picture;

    /** A picture of one colour in front of the camera. */
    public static void show(int color) {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        picture = bitmap;
    }

    /**
     * Unlike Android, returns the shared bitmap, not copies.
     */
    @Implementation
    protected Bitmap getBitmap() {
        return picture;
    }
}
