package com.lordemex.ui;

import android.content.Context;
import android.util.AttributeSet;

public class CircularProgressButtonStated extends a.a.a.a.b.a_2 {

    private enum State {
        PROGRESS, IDLE, DONE, STOPED
    }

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
     * Calls c() on every call, even when already in PROGRESS.
     */
    public void startProgress() {
        state = State.PROGRESS;

        c();
    }

    /**
     * Acts only in PROGRESS, so a stop without a start, or a second stop, does nothing.
     */
    public void stopProgress() {
        if (state == State.PROGRESS) {

            b();
            state = State.IDLE;
        }
    }
}
