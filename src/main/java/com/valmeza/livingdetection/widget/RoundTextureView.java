/*
 * A TextureView clipped to a rounded rectangle of the set radius once applyRoundClip has run.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Camera preview clipped to a rounded outline; a radius of half the side makes it round.
 */
public class RoundTextureView extends TextureView {
    private int radius = 0;

    public RoundTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the value. getOutline reads it, so a change shows after applyRoundClip or the
     * next outline update.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void applyRoundClip() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, the outline only shapes the shadow, not the drawn preview.
        setClipToOutline(true);
        invalidateOutline();
    }
}
