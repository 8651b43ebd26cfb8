/*
 * DraggableArea is an abstract FrameLayout that wraps a subclass-supplied main view with a white
 * border, a top-left delete handle and a bottom-right resize handle. One touch listener serves
 * both the container, to move it, and the resize handle, to resize it, and it picks the branch by
 * view tag. posX/posY and areaWidth/areaHeight describe the inner area in parent coordinates. The
 * container itself is offset and enlarged by half a handle on every side, so the handles sit
 * centred on the area's corners. When a move or resize ends, the new geometry reaches the
 * AreaChangeListener only after a 3-second delay, and a new touch down or a delete click cancels a
 * pending report. Selection set from outside through setSelected animates the handles in or out.
 */
package com.lordemex.ui.autofit;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.phonegap.lordemex.R;

import logging.core.AppLogger;

/**
 * The constructor calls initViews, which calls getMainView, so a subclass's getMainView runs
 * before that subclass's own field initializers and constructor body have run.
 */
public abstract class DraggableArea extends FrameLayout {
    private int areaId;
    private int areaWidth;
    private int areaHeight;

    /**
     * Inner-area top-left in parent coordinates. The view's own x/y is always this minus
     * getControlsMargin.
     */
    private int posX;
    private int posY;

    private int parentWidth;
    private int parentHeight;

    private float startX = -1;
    private float startY = -1;

    /**
     * Raw screen point of the previous resize event, reset on every move so each delta is
     * incremental.
     */
    private float touchStartRawX = -1;
    private float touchStartRawY = -1;

    /**
     * Container layout size computed during the latest resize, so it includes one full margin. It
     * is only read on release after a move has set it.
     */
    private double scaledWidth = -1;
    private double scaledHeight = -1;

    /**
     * Raw screen point of the previous move event, used the same way as touchStartRawX.
     */
    private float lastRawX = -1;
    private float lastRawY = -1;
    private double centerX;
    private double centerY;

    private AreaChangeListener callbacks;

    private BorderView borderView;
    private ImageView scaleHandle;
    private ImageView deleteHandle;

    /**
     * Set by any move in either branch, so a plain tap never posts a change report on release.
     */
    private boolean dragging;
    private Handler handler;

    public DraggableArea(Context context, int areaId, int xPos, int yPos, int areaWidth, int areaHeight) {
        super(context);
        this.areaId = areaId;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;

        this.posX = xPos;
        this.posY = yPos;

        // Example: at 2x density the handle is 48 px and the controls margin is 24, so posX 100
        // gives setX(76).
        setX(posX - getControlsMargin());
        setY(posY - getControlsMargin());

        initViews(context);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();

            // The container carries tag "DraggableViewGroup" and the resize handle "iv_scale". Any
            // other tag falls through, and the event is still consumed.
            if (v.getTag().equals("DraggableViewGroup")) {
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - lastRawX;
                        float dy = event.getRawY() - lastRawY;

                        float xPos = getX() + dx;
                        float yPos = getY() + dy;

                        final int width = getLayoutParams().width;
                        final int height = getLayoutParams().height;

                        // The container is one margin wider than the area, so these clamps keep
                        // the inner area inside the parent. Example: parent 500, area 100, margin
                        // 48, controls margin 24 gives a width of 148 and a max xPos of 376,
                        // placing the area at 400 to 500.
                        if (width + xPos > parentWidth + getControlsMargin())
                            xPos = parentWidth - width + getControlsMargin();
                        if (height + yPos > parentHeight + getControlsMargin())
                            yPos = parentHeight - height + getControlsMargin();

                        if (xPos < 0 - getControlsMargin())
                            xPos = 0 - getControlsMargin();
                        if (yPos < 0 - getControlsMargin())
                            yPos = 0 - getControlsMargin();

                        setX(xPos);
                        setY(yPos);

                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();

                        dragging = true;

                        break;
                    // Parent size is captured here for the clamps above. It keeps its previous
                    // value if the view has no parent.
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();

                        if (!isSelected() && getCallbacks() != null) {
                            getCallbacks().selectArea(areaId);
                        }

                        if (getParent() != null) {
                            parentWidth = ((View) getParent()).getWidth();
                            parentHeight = ((View) getParent()).getHeight();
                        }

                        if (getCallbacks() != null) {
                            getCallbacks().onDragStarted();
                        }

                        // A new gesture drops any pending report. It is posted again on release
                        // only if this gesture moves.
                        cancelPendingNotify();

                        break;
                    case MotionEvent.ACTION_UP:
                        // Converts the container position back to area coordinates on every
                        // release, truncating the float position.
                        posX = (int) getX() + getControlsMargin();
                        posY = (int) getY() + getControlsMargin();

                        if (dragging) {
                            notifyChangedDelayed(posX, posY, areaWidth, areaHeight);
                            dragging = false;
                        }

                        if (getCallbacks() != null) {
                            getCallbacks().onDragEnded();
                        }

                        break;
                }
            } else if (v.getTag().equals("iv_scale")) {
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        double rx = event.getRawX() - touchStartRawX;
                        double ry = event.getRawY() - touchStartRawY;

                        // Clamping the layout width against posX plus one margin keeps the area's
                        // right edge at or before parentWidth. The minimum of two margins leaves
                        // the area at least one handle wide. Resizing anchors the top-left, so
                        // posX/posY do not change.
                        scaledWidth = getLayoutParams().width + rx;
                        if (scaledWidth + posX > parentWidth + getMargin())
                            scaledWidth = parentWidth - posX + getMargin();
                        if (scaledWidth < 2 * getMargin())
                            scaledWidth = 2 * getMargin();

                        scaledHeight = getLayoutParams().height + ry;
                        if (scaledHeight + posY > parentHeight + getMargin())
                            scaledHeight = parentHeight - posY + getMargin();
                        if (scaledHeight < 2 * getMargin())
                            scaledHeight = 2 * getMargin();

                        // Mutates the existing layout params in place, and requestLayout makes the
                        // new size take effect.
                        getLayoutParams().width = (int) scaledWidth;
                        getLayoutParams().height = (int) scaledHeight;

                        touchStartRawX = event.getRawX();
                        touchStartRawY = event.getRawY();

                        dragging = true;

                        postInvalidate();
                        requestLayout();

                        break;
                    case MotionEvent.ACTION_DOWN:
                        startX = getX();
                        startY = getY();

                        touchStartRawX = event.getRawX();
                        touchStartRawY = event.getRawY();

                        centerX = getX() + ((View) getParent()).getX() + getWidth() / 2f;
                        centerY = getY() + ((View) getParent()).getY() + getHeight() / 2f;

                        cancelPendingNotify();

                        if (getParent() != null) {
                            parentWidth = ((View) getParent()).getWidth();
                            parentHeight = ((View) getParent()).getHeight();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragging) {
                            // Strips the margin back off. Example: a layout width of 196 with a 48
                            // px margin gives an areaWidth of 148.
                            areaWidth = (int) (scaledWidth - getMargin());
                            areaHeight = (int) (scaledHeight - getMargin());

                            notifyChangedDelayed(posX, posY, areaWidth, areaHeight);
                            dragging = false;
                        }

                        break;
                }
            }

            return true;
        }
    };

    private void initViews(Context context) {
        borderView = new BorderView(context);

        scaleHandle = new ImageView(context);
        deleteHandle = new ImageView(context);

        scaleHandle.setVisibility(View.INVISIBLE);
        deleteHandle.setVisibility(View.INVISIBLE);
        scaleHandle.setImageResource(R.drawable.ic_resize_area);
        deleteHandle.setImageResource(R.drawable.ic_remove_area);

        setTag("DraggableViewGroup");
        borderView.setTag("iv_border");
        scaleHandle.setTag("iv_scale");
        deleteHandle.setTag("iv_delete");

        int margin = getControlsMargin();

        // The root size is the area plus one margin. The main view and border are inset by half a
        // margin on each side so they cover exactly the area. The 24 dp handles at opposite
        // corners are then centred on the area's corners.
        final LayoutParams rootViewLayout = new LayoutParams(areaWidth + getMargin(), areaHeight + getMargin());
        final LayoutParams mainViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainViewLayout.setMargins(margin, margin, margin, margin);
        final LayoutParams borderViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        borderViewLayout.setMargins(margin, margin, margin, margin);
        final LayoutParams scaleHandleLayout = new LayoutParams(dpToPx(24, getContext()), dpToPx(24, getContext()));
        scaleHandleLayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        final LayoutParams deleteHandleLayout = new LayoutParams(dpToPx(24, getContext()), dpToPx(24, getContext()));
        deleteHandleLayout.gravity = Gravity.TOP | Gravity.LEFT;

        setLayoutParams(rootViewLayout);
        setClipChildren(false);

        // Add views to the draggable view group
        addView(getMainView(), mainViewLayout);
        addView(borderView, borderViewLayout);
        addView(scaleHandle, scaleHandleLayout);
        addView(deleteHandle, deleteHandleLayout);

        // Only the container and the resize handle get the touch listener. The delete handle
        // reacts to clicks.
        setOnTouchListener(touchListener);
        scaleHandle.setOnTouchListener(touchListener);

        deleteHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first means no delayed onChanged is delivered after onRemoved. The
                // view is not removed here.
                cancelPendingNotify();

                if (getCallbacks() != null)
                    getCallbacks().onRemoved(areaId);
            }
        });

        // The no-argument Handler binds to the looper of the constructing thread, which is where
        // the delayed reports run.
        handler = new Handler();
    }

    protected abstract View getMainView();

    /**
     * Half the handle size: the distance the container extends beyond the area on each side.
     */
    private int getControlsMargin() {
        return dpToPx(24, getContext()) / 2;
    }

    private int getMargin() {
        return dpToPx(24, getContext());
    }

    /**
     * Debounces reports: each call cancels the previous one, so only the last change within 3
     * seconds is delivered. It carries the values captured at call time.
     */
    private void notifyChangedDelayed(final int left, final int top, final int realWidth, final int realHeight) {
        AppLogger.log("onChangedDelayed: realWidth = " + realWidth + " realHeight = " + realHeight);
        cancelPendingNotify();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getCallbacks() != null) {
                    getCallbacks().onChanged(getAreaId(), left, top, realWidth, realHeight);
                }
            }
        }, 3000);
    }

    private void cancelPendingNotify() {
        // A null token removes every callback and message on this handler, not just the report.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    private static int dpToPx(float dp, Context context) {
        // Pixels are dp times densityDpi/160, truncated. Example: 480 dpi gives a 3x factor, so 24
        // dp becomes 72 px.
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public boolean isSelected() {
        return super.isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        // Animates on every call, even if the selection state did not change.
        super.setSelected(selected);

        animateForSelection(selected);
    }

    private void animateForSelection(boolean selected) {
        int handlesVisibility = selected ? View.VISIBLE : View.INVISIBLE;

        // The delete handle animates first and the resize handle 100 ms later.
        if (selected) {
            showWithAnimation(handlesVisibility, deleteHandle, 0);
            showWithAnimation(handlesVisibility, scaleHandle, 100);
        } else {
            hideWithAnimation(deleteHandle, 0);
            hideWithAnimation(scaleHandle, 100);
        }
    }

    /**
     * Shrinks the view to zero scale over 200 ms and leaves its visibility unchanged.
     */
    private void hideWithAnimation(final View view, int startDelay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view, PropertyValuesHolder.ofFloat("scaleX", 0f),
                PropertyValuesHolder.ofFloat("scaleY", 0f));
        objectAnimator.setDuration(200);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }

    private void showWithAnimation(int handlesVisibility, final View view, int startDelay) {
        // Resetting the scale to 0 makes each show start from nothing, and the overshoot
        // interpolator gives it a short bounce past full size.
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setVisibility(handlesVisibility);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view, PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f));
        objectAnimator.setDuration(300);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setInterpolator(new OvershootInterpolator());
        objectAnimator.start();
    }

    public AreaChangeListener getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(AreaChangeListener callbacks) {
        this.callbacks = callbacks;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getAreaWidth() {
        return areaWidth;
    }

    public void setAreaWidth(int areaWidth) {
        this.areaWidth = areaWidth;
    }

    public int getAreaHeight() {
        return areaHeight;
    }

    public void setAreaHeight(int areaHeight) {
        this.areaHeight = areaHeight;
    }

    private class BorderView extends View {
        public BorderView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The border's left is its left margin within the container, so subtracting the
            // margins yields a rect from 0 to the area's size in the border's own canvas. Example:
            // an area of 100 with a margin of 48 gives a container of 148, a left of 24 and a
            // right of 124, so the rect runs from 0 to 100.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();

            Rect canvasRect = new Rect();
            canvasRect.left = getLeft() - lp.leftMargin;
            canvasRect.top = getTop() - lp.topMargin;
            canvasRect.right = getRight() - lp.rightMargin;
            canvasRect.bottom = getBottom() - lp.bottomMargin;

            Paint p = new Paint();
            p.setStrokeWidth(6);

            p.setColor(Color.WHITE);
            p.setStyle(Paint.Style.STROKE);
            canvas.drawRect(canvasRect, p);
        }
    }

    /**
     * selectArea fires on a move touch-down when unselected, onChanged fires after the debounce,
     * and onRemoved fires on a delete click. The drag start and end hooks fire only for moves,
     * never for resizes.
     */
    public interface AreaChangeListener {
        void selectArea(int areaId);
        void onChanged(int areaId, int left, int top, int realWidth, int realHeight);
        void onRemoved(int areaId);
        default void onDragStarted() {}
        default void onDragEnded() {}
    }
}
