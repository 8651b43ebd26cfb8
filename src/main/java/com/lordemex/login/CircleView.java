/*
 * Wraps one view with two scale animations about its centre: expand grows it from its own size to
 * 4.5 times with an overshoot, and collapse shrinks it from 4.5 times back to its own size. Both
 * animations are built once in the constructor and reused on every call. The listener given to
 * setAnimationListener is attached only to the expand animation, and only at the moment expand is
 * called, so it must be set before expand to take effect. A null view turns both calls into
 * no-ops.
 */
package com.lordemex.login;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

public class CircleView {

    public static final int ANIM_DURATION = 300;

    private static final float COLLAPSED_CIRCLE_SIZE = 1f;
    /**
     * Scale factors are relative to the view's own size; collapse starts at the expanded factor so
     * it continues from where a finished expand left the view.
     */
    private static final float EXPANDED_CIRCLE_SIZE = 4.5f;

    /**
     * Expanding animation.
     */
    private final ScaleAnimation mExpandAnimation;
    /**
     * Collapsing animation.
     */
    private final ScaleAnimation mCollapseAnimation;
    /**
     * The view to use in animation.
     */
    private View mCircle;

    /**
     * The listener to expand animation.
     */
    private Animation.AnimationListener mAnimationListener;

    /**
     * Constructor.
     *
     * @param circle - view to be animated.
     */
    public CircleView(View circle) {
        mCircle = circle;
        // Pivot at 0.5 of the view's width and height makes the circle grow about its centre
        // rather than its top-left corner.
        mExpandAnimation = new ScaleAnimation(1, EXPANDED_CIRCLE_SIZE, 1, EXPANDED_CIRCLE_SIZE, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mExpandAnimation.setInterpolator(new OvershootInterpolator());
        // Fill-after keeps the final scale once the animation ends; without it the view would snap
        // back to its original size.
        mExpandAnimation.setFillAfter(true);
        mExpandAnimation.setDuration(300);

        mCollapseAnimation = new ScaleAnimation(EXPANDED_CIRCLE_SIZE, COLLAPSED_CIRCLE_SIZE,
                EXPANDED_CIRCLE_SIZE, COLLAPSED_CIRCLE_SIZE,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mCollapseAnimation.setInterpolator(new DecelerateInterpolator());
        mCollapseAnimation.setFillAfter(true);
        mCollapseAnimation.setDuration(150);
    }

    public void expand() {
        if (mCircle == null) {
            return;
        }
        mExpandAnimation.setAnimationListener(mAnimationListener);
        mCircle.startAnimation(mExpandAnimation);
    }
    public void collapse() {
        if (mCircle == null) {
            return;
        }
        mCircle.startAnimation(mCollapseAnimation);
    }
    /**
     * Set the listener to expand animation.
     *
     * @param mAnimationListener - listener to be used in animation.
     */
    public void setAnimationListener(Animation.AnimationListener mAnimationListener) {
        this.mAnimationListener = mAnimationListener;
    }
}
