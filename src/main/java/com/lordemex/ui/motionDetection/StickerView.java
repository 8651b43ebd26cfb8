/*
 * Wraps a content view supplied by a subclass in a movable, resizable frame that stands for one
 * rectangular area of a parent layout. The frame has a drawn border, a resize handle at the bottom
 * right and a delete handle at the top left. One touch listener handles both dragging the frame
 * and dragging the resize handle, and it picks the case by the tag of the touched view. The frame
 * is one button size larger than the area, so area coordinates are offset from view coordinates by
 * half a button. Each finished move or resize reaches StickerViewCallbacks only after a quiet
 * delay, and any new touch cancels a report that is still pending.
 */
package com.lordemex.ui.motionDetection;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.phonegap.lordemex.R;

import timber.log.Timber;

/**
 * 带有各种按钮的边框
 */
public abstract class StickerView extends FrameLayout {
    public static final String TAG              = "com.knef.stickerView";

    /**
     * Stroke width of the border, in pixels, not dp.
     */
    public static final int BORDER_WIDTH        = 6;

    /**
     * Handle size. The full size is the extra room the frame has around the area, and half of it
     * is the inset of the area inside the frame.
     */
    private static final int BUTTON_SIZE_DP     = 24;

    /**
     * Milliseconds that onChangedDelayed waits before it calls onChanged.
     */
    public static final int CHANGE_DELAY        = 3000;

    private int mAreaId;
    private int mAreaWidth;     // area width, in current resolution
    private int mAreaHeight;    // area Height, in current resolution
    /**
     * mAreaX and mAreaY are the area's top left in parent pixels, which is the frame position plus
     * the controls margin.
     */
    private int mAreaX;
    private int mAreaY;
    private int mParentWidth;   // parent width, in current resolution
    private int mParentHeight;  // parent height, in current resolution
    /**
     * Set on any ACTION_MOVE and cleared once the report is scheduled, so a tap without movement
     * reports nothing.
     */
    private boolean mIsMoved;
    /**
     * Every delayed report is posted here, so stopTimer can drop it.
     */
    private Handler mHandler;

    /**
     * 外围包裹的边框。
     */
    private BorderView iv_border;
    private ImageView iv_scale;
    private ImageView iv_delete;

    private StickerViewCallbacks mCallbacks;
    /**
     * Raw screen pointer positions from the previous event. Each move step uses the distance since
     * the last event, not since the press.
     */
    private float this_orgX=-1,this_orgY=-1,
            scale_orgX=-1,scale_orgY=-1,move_orgX=-1,move_orgY=-1;
    private double scale_orgWidth=-1,scale_orgHeight=-1;
    private double centerX,centerY;

    /**
     * 根据tag。移动StickerView位置
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The frame is tagged "DraggableViewGroup" and the resize handle "iv_scale". A touch
            // with any other tag does nothing, but it is still consumed by the final return true.
            if(view.getTag().equals("DraggableViewGroup")){ // 触碰sticker部分的主体部分
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        move_orgX = event.getRawX();
                        move_orgY = event.getRawY();
                        // Selection is only requested through the callback with the area id; this
                        // view changes its selected state only when setSelected is called.
                        if(!isSelected() && getCallbacks()!=null)
                            getCallbacks().onSelected(mAreaId);
                        if (getParent() != null)
                        {
                            // The parent size is read once, at the press, and the clamps in
                            // ACTION_MOVE use it for the whole drag.
                            mParentWidth = ((View)getParent()).getWidth();
                            mParentHeight = ((View)getParent()).getHeight();
                        }
                        if(getCallbacks()!=null)
                            getCallbacks().onAreaTouch();
                        // A new press cancels a report still waiting from an earlier edit.
                        stopTimer();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float diffX = event.getRawX() - move_orgX;
                        float diffY = event.getRawY() - move_orgY;
                        float newX = getX() + diffX;
                        float newY = getY() + diffY;
                        int width = getLayoutParams().width;
                        int height = getLayoutParams().height;

                        // The frame may overhang the parent by at most the controls margin on each
                        // side, so the area inside stays within the parent. Example: with a parent
                        // 1000 wide, a frame 248 wide and a margin of 24, x stays between -24 and
                        // 776, so the area's left edge stays between 0 and 800 and its right edge
                        // at most 1000.
                        if (newX + width > mParentWidth + getControlsMargin()) {
                            newX = mParentWidth - width + getControlsMargin();
                        }
                        if (newY + height > mParentHeight + getControlsMargin()) {
                            newY = mParentHeight - height + getControlsMargin();
                        }
                        if (newX < (0 - getControlsMargin())) {
                            newX = 0 - getControlsMargin();
                        }

                        if (newY < (0 - getControlsMargin())) {
                            newY = 0 - getControlsMargin();
                        }

                        setX(newX);
                        setY(newY);
                        // The reference point moves with the pointer each step, so small deltas
                        // add up to the drag.
                        move_orgX = event.getRawX();
                        move_orgY = event.getRawY();
                        mIsMoved = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // set the real frame area parameter values
                        mAreaX = (int)getX() + getControlsMargin();
                        mAreaY = (int)getY() + getControlsMargin();
                        // Only real movement schedules onChanged, while onAreaRelease is sent on
                        // every release.
                        if (mIsMoved)
                        {
                            onChangedDelayed(mAreaX, mAreaY, mAreaWidth, mAreaHeight);
                            mIsMoved = false;
                        }
                        if(getCallbacks()!=null)
                            getCallbacks().onAreaRelease();
                        break;
                    }
                }
            }else if (view.getTag().equals("iv_scale")) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        this_orgX = getX();
                        this_orgY = getY();
                        scale_orgX = event.getRawX();
                        scale_orgY = event.getRawY();

                        centerX = this_orgX + ((View) getParent()).getX() + (float)getWidth()/2;
                        centerY = this_orgY + ((View) getParent()).getY() + (float)getHeight()/2;
                        stopTimer();
                        if (getParent() != null)
                        {
                            mParentWidth = ((View)getParent()).getWidth();
                            mParentHeight = ((View)getParent()).getHeight();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        double diffX = event.getRawX() - scale_orgX;
                        double diffY = event.getRawY() - scale_orgY;
                        // The new frame width is the current width plus the pointer's horizontal
                        // change. It is capped so the area's right edge does not pass the parent's
                        // right edge, and it is kept at least two margins wide. Example: with a
                        // margin of 48, mAreaX 50 and a parent 1000 wide, the width stays between
                        // 96 and 998, giving an area width of 48 to 950.
                        scale_orgWidth = getLayoutParams().width + diffX;
                        if (scale_orgWidth + mAreaX > mParentWidth + getMargin())
                            scale_orgWidth = mParentWidth - mAreaX + getMargin();
                        if (scale_orgWidth < 2 * getMargin())
                            scale_orgWidth = 2 * getMargin();
                        scale_orgHeight = getLayoutParams().height + diffY;
                        if (scale_orgHeight + mAreaY > mParentHeight + getMargin())
                            scale_orgHeight = mParentHeight - mAreaY + getMargin();
                        if (scale_orgHeight < 2 * getMargin())
                            scale_orgHeight = 2 * getMargin();

                        // The layout params are changed in place, so requestLayout is needed for
                        // the new size to take effect.
                        getLayoutParams().width = (int)scale_orgWidth;
                        getLayoutParams().height = (int)scale_orgHeight;
                        scale_orgX = event.getRawX();
                        scale_orgY = event.getRawY();
                        mIsMoved = true;
                        postInvalidate();
                        requestLayout();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Resizing keeps the frame's top left fixed, so only the area size is
                        // updated, as the frame size minus one margin.
                        mAreaWidth = getLayoutParams().width - getMargin();
                        mAreaHeight = getLayoutParams().height - getMargin();
                        if (mIsMoved)
                        {
                            onChangedDelayed(mAreaX, mAreaY, mAreaWidth, mAreaHeight);
                            mIsMoved = false;
                        }
                        break;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Called once from init while the superclass is being constructed, and again by isFlip. It
     * must return the same view each time and must not rely on the subclass's field initializers.
     */
    protected abstract View getMainView();

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, int areaId, int areaX, int areaY, int areaWidth, int areaHeight) {
        super(context);
        mAreaId = areaId;
        mAreaWidth = areaWidth;
        mAreaHeight = areaHeight;
        mAreaX = areaX;
        mAreaY = areaY;
        // The frame is placed half a button up and left of the area, so the area's top left lands
        // on areaX and areaY. The other constructors leave the area at 0, so their frame is only
        // one margin square.
        setX(mAreaX - getControlsMargin());
        setY(mAreaY - getControlsMargin());
        init(context);

    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 选择区域时的边框
     */
    private class BorderView extends View{
        public BorderView(Context context) {
            super(context);
        }

        public BorderView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BorderView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * 画边框
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The rectangle is taken from the view's position in its parent minus its margins,
            // which gives its own bounds in its own coordinates. Example: with a frame 248 wide
            // and margins of 24, left is 24 - 24 = 0 and right is 224 - 24 = 200, the border's
            // width.
            FrameLayout.LayoutParams upLp = (FrameLayout.LayoutParams) getLayoutParams();

            Rect rect = new Rect();
            rect.left = getLeft() - upLp.leftMargin;
            rect.top = getTop() - upLp.topMargin;
            rect.right = getRight() - upLp.rightMargin;
            rect.bottom = getBottom() - upLp.bottomMargin;

            Paint paint = new Paint();
            paint.setStrokeWidth(BORDER_WIDTH);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rect, paint);
        }
    }
    /**
     * True only when the content's rotationY is exactly -180.
     */
    public boolean isFlip(){
        return this.getMainView().getRotationY()==-180f;
    }

    private void init(final Context context) {
        // create the view layers
        iv_border = new BorderView(context);    //1. border view layer

        iv_scale = new ImageView(context);      // 2. the scale handle, on the bottom right corner
        iv_delete = new ImageView(context);     // 3. delete cross on the top left corner
        iv_scale.setVisibility(INVISIBLE);
        iv_delete.setVisibility(INVISIBLE);

        iv_scale.setImageResource(R.drawable.ic_resize_area);

        iv_delete.setImageResource(R.drawable.ic_remove_area);

        // These tags are what mTouchListener compares against, so changing them changes how
        // touches are dispatched.
        setTag("DraggableViewGroup");
        iv_border.setTag("iv_border");
        iv_scale.setTag("iv_scale");
        iv_delete.setTag("iv_delete");

        int controlsMargin = getControlsMargin();

        // The frame is the area size plus one full margin; for example, an area of 200x100 with a
        // 48 px margin gives a 248x148 frame.
        FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams(
                mAreaWidth + getMargin(),
                mAreaHeight + getMargin());

        // 内容部分 frame
        LayoutParams layoutParamsMain = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The content and the border are inset by half a button, leaving a band where the corner
        // handles sit centred on the area's corners.
        layoutParamsMain.setMargins(controlsMargin, controlsMargin, controlsMargin, controlsMargin);


        // 边框 frame
        LayoutParams layoutParamsBorder = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParamsBorder.setMargins(controlsMargin, controlsMargin, controlsMargin, controlsMargin);

        /**
         * 放大按钮
         */
        LayoutParams layoutParamsScale = new FrameLayout.LayoutParams(
                convertDpToPixel(BUTTON_SIZE_DP, getContext()),
                convertDpToPixel(BUTTON_SIZE_DP, getContext()));
        layoutParamsScale.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        /**
         * 删除按钮
         */
        LayoutParams params2 = new FrameLayout.LayoutParams(
                convertDpToPixel(BUTTON_SIZE_DP, getContext()),
                convertDpToPixel(BUTTON_SIZE_DP, getContext()));
        params2.gravity = Gravity.TOP | Gravity.LEFT;

        setLayoutParams(mainLp);
        // Lets children draw outside their own bounds.
        setClipChildren(false);

        // Children added later are drawn on top: the content first, then the border, then the two
        // handles.
        addView(getMainView(), layoutParamsMain);
        addView(iv_border, layoutParamsBorder);

        addView(iv_scale, layoutParamsScale);
        addView(iv_delete, params2);
        // The frame and the resize handle share one listener, and the delete handle responds to
        // clicks only.
        setOnTouchListener(mTouchListener);
        iv_scale.setOnTouchListener(mTouchListener);

        iv_delete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                stopTimer();
                if(getCallbacks()!=null)
                    getCallbacks().onDelete(mAreaId);
            }
        });

        // Created on the constructing thread's Looper. It must exist before stopTimer runs, which
        // only happens on touch and click paths after construction.
        mHandler = new Handler();
    }

    /**
     * Half the handle size, truncated. At 420 dpi the margin is 63 px and this gives 31, so the
     * two insets total 62, one less than the margin.
     */
    private int getControlsMargin() {
        return convertDpToPixel(BUTTON_SIZE_DP, getContext()) / 2;
    }

    private int getMargin() {
        return convertDpToPixel(BUTTON_SIZE_DP, getContext());
    }

    private void onChangedDelayed(final int realX, final int realY, final int realWidth, final int realHeight) {
        Timber.d("onChangedDelayed: realWidth = " + realWidth + " realHeight = " + realHeight);
        stopTimer();
        // Values are captured now, and any earlier pending report is dropped first, so a burst of
        // edits leads to one onChanged call with the latest values.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if(getCallbacks()!=null)
                    getCallbacks().onChanged(getAreaId(), realX, realY, realWidth, realHeight);
            }
        },CHANGE_DELAY);
    }

    private void stopTimer() {
        // A null token removes every pending runnable and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Scales by densityDpi / 160 and truncates; for example, 24 dp at 320 dpi gives 48 px.
     */
    private static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }


    @Override
    public boolean isSelected() {
        return super.isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The handles are shown or hidden to match the selected state.
        showControls(selected);
    }

    private void showControls(boolean isShow) {
        int visibility = View.INVISIBLE;
        if (isShow) {
            visibility = View.VISIBLE;
        }

        if(isShow){
            scaleUpControl(visibility, iv_delete, 0);
            // The resize handle starts 100 ms after the delete handle, so the two pop in one after
            // the other.
            scaleUpControl(visibility, iv_scale, 100);
        }else{
            // Hiding only scales the handles to zero and does not change their visibility.
            scaleDownControl(iv_delete, 0);
            scaleDownControl(iv_scale, 100);
        }
    }

    private void scaleDownControl(View controlView, int delay){
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(controlView,
                PropertyValuesHolder.ofFloat("scaleX", 0f),
                PropertyValuesHolder.ofFloat("scaleY", 0f));
        scaleDown.setDuration(200);

        scaleDown.setStartDelay(delay);
        scaleDown.setInterpolator(new DecelerateInterpolator());

        scaleDown.start();
    }

    private void scaleUpControl(int visibility, View controlView,int delay){
        //Set them to 0 so they wont show up. Only scale them if show is true
        controlView.setScaleX(0);
        controlView.setScaleY(0);
        controlView.setVisibility(visibility);

        ObjectAnimator scaleSet = ObjectAnimator.ofPropertyValuesHolder(controlView,
                PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f));
        scaleSet.setDuration(300);

        scaleSet.setStartDelay(delay);
        scaleSet.setInterpolator(new OvershootInterpolator());

        scaleSet.start();
    }

    public StickerViewCallbacks getCallbacks() {
        return mCallbacks;
    }

    /**
     * May be left null; every call site in this class checks for null first.
     */
    public void setCallbacks(StickerViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public int getAreaId() {
        return mAreaId;
    }

    public void setAreaId(int i) {
        mAreaId = i;
    }

    public int getAreaWidth() {
        return mAreaWidth;
    }

    public void setAreaWidth(int w) {
        mAreaWidth = w;
    }

    public int getAreaHeight() {
        return mAreaHeight;
    }

    public void setAreaHeight(int h) {
        mAreaHeight = h;
    }

    /**
     * onChanged receives the area position and size in parent pixels, sent CHANGE_DELAY ms after
     * the last move or resize.
     */
    public interface StickerViewCallbacks {
        void onAreaTouch();

        void onAreaRelease();

        void onSelected(int areaId);

        void onDelete(int areaId);

        void onChanged(int areaId, int x, int y, int width, int height);
    }
}
