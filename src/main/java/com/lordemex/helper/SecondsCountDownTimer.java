package com.lordemex.helper;

import android.os.CountDownTimer;

/**
 * Reports the whole seconds elapsed since the timer started, once per second.
 */
public abstract class SecondsCountDownTimer extends CountDownTimer {

    private final long durationMillis;

    /**
     * @param durationMillis The total duration of the timer in millis
     */
    protected SecondsCountDownTimer(long durationMillis) {
        super(durationMillis, 1000);
        this.durationMillis = durationMillis;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // For example, a duration of 10000 ms with 7400 left gives 2. Integer division rounds
        // down.
        int durationSeconds = (int) ((durationMillis - millisUntilFinished) / 1000);
        onSecondTick(durationSeconds);
    }

    public abstract void onSecondTick(int secondsSinceStart);

    @Override
    public void onFinish() {
        // Reports the full duration once more, e.g. 10 for 10000 ms.
        onTick(0);
    }

}
