/*
 * Stand-in for the loading button of br.com.simplepass:loading-button-android, which no registry
 * here serves: the members the app calls. startAnimation() turns the button into a busy state
 * (disabled, text hidden, a turning arc drawn in its middle); revertAnimation() gives back the
 * text and the enabled state.
 */
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {

    private boolean animating;
    private CharSequence savedText;
    private boolean savedEnabled;
    private float angle;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * In the library the button first shrinks into a circle and then spins; this stub keeps its
     * full size and shape and only blanks the text, disables it and draws the arc.
     */
    public void startAnimation() {
        if (animating) {
            return;
        }
        animating = true;
        savedText = getText();
        savedEnabled = isEnabled();
        setText("");
        setEnabled(false);
        invalidate();
    }

    public void revertAnimation() {
        if (!animating) {
            return;
        }
        animating = false;
        setText(savedText);
        setEnabled(savedEnabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animating) {
            return;
        }
        float size = Math.min(getWidth(), getHeight()) * 0.6f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcBounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        arcPaint.setColor(getCurrentTextColor());
        canvas.drawArc(arcBounds, angle, 270, false, arcPaint);
        angle = (angle + 8) % 360;
        postInvalidateOnAnimation();
    }
}
