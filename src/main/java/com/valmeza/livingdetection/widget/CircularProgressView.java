/*
 * Draws a full background ring and a progress arc over it, animating the arc between values.
 * setProgress runs a ValueAnimator whose updates store progress and invalidate. onDraw reads the
 * manager's style each time, so style changes show on the next redraw.
 */
package com.valmeza.livingdetection.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.LivingViewStyle;

/**
 * Progress ring around the preview, in the colours of the manager's LivingViewStyle.
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress = 0;
    private ValueAnimator animator;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Moves the ring from where it stands to percent (0 to 100) in animationMillis.
     */
    public void setProgress(int percent, int animationMillis) {
        // Cancelling first keeps two animators from writing progress; the new one starts wherever
        // the old one left it.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, percent);
        animator.setDuration(animationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LivingViewStyle style = EsLivingDetectionManager.LivingViewStyleInstance();
        // The oval is inset by half the stroke so the ring stays inside the view; a width of 12
        // insets it by 6 on each side.
        float half = style.getCircleBackWidth() / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(style.getCircleBackWidth());
        // Cleared so the background ring is drawn plain even when a gradient was set on the last
        // draw.
        paint.setShader(null);
        paint.setColor(style.getProgressBgColor());
        canvas.drawArc(oval, 0, 360, false, paint);

        Integer start = style.getProgressStaGradient();
        Integer end = style.getProgressEndGradient();
        if (start != null && end != null) {
            paint.setShader(new SweepGradient(cx, cy, start, end));
        }
        paint.setColor(style.getProgressColor());
        // Turns 0 degrees to 12 o'clock, and the sweep gradient turns with it. progress * 3.6 maps
        // percent to degrees, so 25 gives 90.
        canvas.rotate(-90, cx, cy);
        canvas.drawArc(oval, 0, progress * 3.6f, false, paint);
    }
}
