/*
 * Stand-in for the SpinnerLoading view of com.lusfold.spinnerloading, which no registry here
 * serves: a view that, while shown, draws a ring of dots turning round its centre. The app only
 * inflates it from a layout and shows, hides and scales it.
 */
package com.lusfold.spinnerloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SpinnerLoading extends View {

    private static final int DOTS = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;

    public SpinnerLoading(Context context) {
        super(context);
    }

    public SpinnerLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.7f;
        float dot = Math.min(cx, cy) * 0.12f;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            int alpha = 255 * (1 + (i + DOTS - step) % DOTS) / DOTS;
            paint.setColor(Color.argb(alpha, 255, 255, 255));
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), dot, paint);
        }
        if (getVisibility() == VISIBLE) {
            step = (step + 1) % DOTS;
            postInvalidateDelayed(80);
        }
    }
}
