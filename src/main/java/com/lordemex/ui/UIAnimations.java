/*
 * Static helpers that collapse or expand a view by animating the height in its layout params over
 * 500 ms with a decelerating curve. Each call builds its own ValueAnimator, and every frame writes
 * the new height back through setLayoutParams so that the parent lays the view out again. The
 * helpers keep no state between calls, and calls on the same view are not coordinated with one
 * another.
 */
package com.lordemex.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class UIAnimations {
    public static void slideUpView(final View v){
        // Starts from the measured height, so a view that has not been measured yet starts at 0
        // and shows no change.
        ValueAnimator animator = ValueAnimator.ofInt(v.getMeasuredHeight(),0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                // The layout params object is changed in place and then set again, which triggers
                // a new layout pass at each frame.
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = val;
                v.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is hidden as soon as the animation starts, so the shrinking is not
                // seen, and afterwards its height stays at 0.
                v.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * maxViewHeight is unboxed here, so it must not be null; the view grows from 0 to this many
     * pixels.
     */
    public static void slideDownView(final View v,Integer maxViewHeight){
        ValueAnimator animator = ValueAnimator.ofInt(0, maxViewHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = val;
                v.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shown at the start, so the growth from zero height is visible.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
