/*
 * Draws a row of dots, one per second, joined by lines, and countDown colours them from the left
 * as seconds pass. Width comes from the parent, height is fixed at six dot radii, and colours come
 * from the manager's style on each draw.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.LivingViewStyle;

/**
 * One dot a second, joined by separators; the seconds gone are drawn in the visited colours of the
 * manager's LivingViewStyle, the rest in the next-step colours.
 */
public class CountdownView extends View {
    private final int seconds;
    private int passed = 0;
    private final float dotRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CountdownView(Context context, int seconds) {
        super(context);
        this.seconds = seconds;
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        paint.setStrokeWidth(density);
    }

    /**
     * Marks one more second as gone; may be called from any thread.
     */
    public void countDown() {
        // passed stops at seconds, yet each call still redraws; postInvalidate works from any
        // thread.
        if (passed < seconds) {
            passed++;
        }
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (dotRadius * 6));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LivingViewStyle style = EsLivingDetectionManager.LivingViewStyleInstance();
        // Dot centres leave two radii at each end. Example: width 300, radius 6 and five seconds
        // give step (300 - 24) / 4 = 69, with centres at 12, 81, 150, 219 and 288. With one second
        // the max avoids a division by zero, and zero seconds draws nothing.
        float step = (getWidth() - 4 * dotRadius) / Math.max(1, seconds - 1);
        float y = getHeight() / 2f;
        for (int i = 0; i < seconds; i++) {
            float x = 2 * dotRadius + i * step;
            boolean visited = i < passed;
            if (i > 0) {
                // The line before dot i takes dot i's state and runs from the previous dot's edge
                // to this one's.
                paint.setColor(visited ? style.getVisitedStepSeparatorColor() : style.getNextStepSeparatorColor());
                canvas.drawLine(x - step + dotRadius, y, x - dotRadius, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(visited ? style.getVisitedStepFillDotColor() : style.getNextStepFillDotColor());
            canvas.drawCircle(x, y, dotRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(visited ? style.getVisitedStepBorderDotColor() : style.getNextStepBorderDotColor());
            canvas.drawCircle(x, y, dotRadius, paint);
        }
    }
}
