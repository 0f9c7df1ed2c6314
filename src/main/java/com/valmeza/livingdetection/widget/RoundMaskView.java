package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dark round mask over the preview, shown while detection waits for the user's tap.
 */
public class RoundMaskView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius = 0;

    public RoundMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 160 of 255 lets the preview show through.
        paint.setColor(Color.argb(160, 0, 0, 0));
    }

    /**
     * Sizes the mask to the round preview, whose size this view's layout params copy.
     */
    public void updateMask() {
        // Layout params must hold pixel sizes; MATCH_PARENT and WRAP_CONTENT are negative and give
        // a negative radius.
        radius = Math.min(getLayoutParams().width, getLayoutParams().height) / 2f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
