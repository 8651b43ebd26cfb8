/*
 * Wraps one PIN indicator view with a pair of reusable scale animations. expand grows the view
 * fourfold about its centre with an overshoot, and shrink returns it to normal size. setFillAfter
 * keeps either end state after the animation stops.
 */
package com.lordemex.pincode.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

public class PinCircle {

    private final ScaleAnimation expandAnimation;

    private final ScaleAnimation shrinkAnimation;

    private View circleView;

    private Animation.AnimationListener animationListener;

    public PinCircle(final View circleView) {
        this.circleView = circleView;

        expandAnimation = new ScaleAnimation(1f, 4f, 1f, 4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation.setInterpolator(new OvershootInterpolator());
        expandAnimation.setFillAfter(true);
        expandAnimation.setDuration(300L);

        shrinkAnimation = new ScaleAnimation(4f, 1f, 4f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setInterpolator(new DecelerateInterpolator());
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setDuration(150L);
    }

    /**
     * A null view turns both calls into no-ops. The listener is attached again on each expand, so
     * whatever animationListener holds at that moment is the one used.
     */
    public void expand() {
        if (circleView == null) {
            return;
        }

        expandAnimation.setAnimationListener(animationListener);
        circleView.startAnimation(expandAnimation);
    }

    public void shrink() {
        if (circleView == null) {
            return;
        }

        circleView.startAnimation(shrinkAnimation);
    }
}
