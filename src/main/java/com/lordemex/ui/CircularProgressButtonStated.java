/*
 * Circular progress button that tracks whether its loading animation is running, so stopProgress
 * reverts the animation only after startProgress, and repeated stops do nothing.
 */
package com.lordemex.ui;

import android.content.Context;
import android.util.AttributeSet;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

public class CircularProgressButtonStated extends CircularProgressButton {

    private enum State {
        PROGRESS, IDLE, DONE, STOPED
    }

    /**
     * Starts IDLE; startProgress sets PROGRESS and stopProgress moves it back to IDLE, the only
     * path here that calls revertAnimation.
     */
    private State state = State.IDLE;


    public CircularProgressButtonStated(Context context) {
        super(context);
    }

    public CircularProgressButtonStated(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButtonStated(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircularProgressButtonStated(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Calls startAnimation() on every call, even when already in PROGRESS.
     */
    public void startProgress() {
        state = State.PROGRESS;

        startAnimation();
    }

    public void stopProgress() {
        if (state == State.PROGRESS) {

            revertAnimation();
            state = State.IDLE;
        }
    }
}
