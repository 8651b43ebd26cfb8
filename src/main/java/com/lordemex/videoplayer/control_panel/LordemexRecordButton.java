/*
 * A composite of a label, a tinted circle and a circular progress bar, used both as a touch button
 * and as a timed progress display. Construction reads styled attributes, inflates the layout, then
 * applies sizes and colours; setupViews depends on the fields and views the first two steps set.
 * The recording flag is shared state: it is true while busy, counting down or upgrading, and
 * onTouch ignores touches then. Upgrade timers are stored in TimerRegistry by key, so starting a
 * run for a key cancels the earlier timer for that key. An optional PreferenceAccessor receives
 * remaining time and progress, and ends a run early when a boolean stored under the key is true.
 */
package com.lordemex.videoplayer.control_panel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.lordemex.Styleables;
import com.lordemex.helper.SecondsCountDownTimer;
import com.lordemex.helper.TimerRegistry;
import com.lordemex.settings.SettingsAdapter;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.phonegap.lordemex.R;

/**
 * A customisable record button that shows a circular
 * progress while counting down or upgrading.
 */
public class LordemexRecordButton extends FrameLayout implements View.OnTouchListener {

    /**
     * Assigned only after the chained constructor work is done; updateUpgradeProgress and
     * finishUpgrade use it to load strings.
     */
    Context context;

    /**
     * Notified once, when the timer started by startCountDown finishes.
     */
    public interface CountDownListener {

        void onCountDownFinished();

    }

    /**
     * Without one set, onTouch returns false and the button gives no press feedback or clicks.
     */
    public interface InteractListener {

        void onClicked();
    }

    /**
     * Defaults apply when an attribute is absent. Dimension defaults are used as pixel values as
     * they stand, except labelSize, which is in sp.
     */
    private float buttonSize = 60;
    private float progressWidth = 4;
    private int progressColor = Color.WHITE;
    private int circleColor = Color.RED;
    private float circleSize = 16;
    private int labelColor = Color.WHITE;
    private int durationSeconds = 30;
    /**
     * Never read from attributes; startTimedDownload uses it as the total run length in seconds.
     */
    private int upgradeSeconds = 300;
    private int initialProgress = 100;
    private float labelSize = 18;
    private boolean recording = false;
    private boolean pressed = false;
    /**
     * Screen coordinates of the touched view widened by 200 px on each side, recorded on
     * ACTION_DOWN.
     */
    private float boundsLeft;
    private float boundsRight;
    private float boundsTop;
    private float boundsBottom;
    /**
     * Holds the last loaded blink animation; finishUpgrade and the countdown's finish cancel it,
     * so one of the start methods must have run first.
     */
    private Animation blinkAnimation;
    private CountDownListener countDownListener;
    private InteractListener interactListener;
    private SettingsAdapter.PreferenceAccessor upgradeListener;


    private ViewGroup container;
    private TextView labelView;
    private ImageView circleView;
    private CircularProgressBar progressBar;
    private String defaultLabel;

    public LordemexRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
        inflateViews();
        setupViews();
        this.context = context;
    }

    public LordemexRecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public LordemexRecordButton(Context context) {
        this(context, null);
        this.context = context;
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // The numeric indexes must match the attribute order in the LordemexRecordButton styleable
        // array.
        TypedArray arr = context.obtainStyledAttributes(attrs, Styleables.ControlPanelStyleable.LordemexRecordButton);
        try {
            buttonSize = arr.getDimension(0, buttonSize);
            durationSeconds = arr.getInt(3, durationSeconds);
            progressWidth = arr.getDimension(6, progressWidth);
            progressColor = arr.getColor(5, progressColor);
            circleColor = arr.getColor(1, circleColor);
            circleSize = arr.getDimension(2, circleSize);
            labelColor = arr.getColor(8, labelColor);
            // The sp default is turned into pixels here, so labelSize is always in pixels and
            // setupViews applies it as COMPLEX_UNIT_PX.
            labelSize = arr.getDimension(9, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, labelSize, context.getResources().getDisplayMetrics()));
            // Null when the attribute is absent, which leaves the label empty.
            defaultLabel = arr.getString(7);
            initialProgress = arr.getInt(4, initialProgress);
        } finally {
            arr.recycle();
        }
    }

    private void inflateViews() {
        inflate(getContext(), R.layout.record_button_layout, this);
        container = (ViewGroup) findViewById(R.id.rec_container);
        labelView = (TextView) findViewById(R.id.rec_label);
        circleView = (ImageView) findViewById(R.id.rec_circle);
        progressBar = (CircularProgressBar) findViewById(R.id.rec_progress);

        container.setOnTouchListener(this);
    }

    private void setupViews() {

        // LayoutParams here is FrameLayout's nested class, so the container's params must be of
        // that type; the float sizes are truncated to whole pixels.
        LayoutParams containerLP = (LayoutParams) container.getLayoutParams();
        containerLP.height = (int) buttonSize;
        containerLP.width = (int) buttonSize;
        container.setLayoutParams(containerLP);

        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        labelView.setTextColor(labelColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        labelView.setText(defaultLabel);

        progressBar.setProgress(initialProgress);
        progressBar.setProgressBarWidth(progressWidth);
        progressBar.setBackgroundColor(Color.TRANSPARENT);
        progressBar.setProgressBarColor(progressColor);
        progressBar.setBackgroundColor(Color.TRANSPARENT);

        LayoutParams circleViewLp = (LayoutParams) circleView.getLayoutParams();
        circleViewLp.height = (int) circleSize;
        circleViewLp.width = (int) circleSize;
        circleView.setLayoutParams(circleViewLp);

        ImageViewCompat.setImageTintList(circleView, ColorStateList.valueOf(circleColor));
    }

    public void setOnInteractListener(InteractListener interactListener) {
        this.interactListener = interactListener;
    }

    public void setOnCountDownListener(CountDownListener listener) {
        this.countDownListener = listener;
    }

    public void setUpgradeListener(SettingsAdapter.PreferenceAccessor listener) {
        this.upgradeListener = listener;
    }

    /**
     * Shows a spinning bar and dims the circle and label; setting recording also blocks touches
     * until showIdle clears it.
     */
    public void showBusy() {
        progressBar.setIndeterminateMode(true);
        circleView.setAlpha(0.6f);
        labelView.setAlpha(0.6f);
        recording = true;
    }

        public void showIdle() {
        progressBar.setIndeterminateMode(false);
        progressBar.setProgress(100);
        //enable view again
        circleView.setAlpha(1.0f);
        labelView.setAlpha(1.0f);
        recording = false;

    }

    public void startCountDown() {
        recording = true;

        // For 30 seconds this is 100 / 30000, about 0.0033 per millisecond. With 15000 ms left the
        // bar shows 50, so it drains from 100 to 0.
        final float progressPerMillis = 100.0f / (durationSeconds * 1000.0f);
        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_fade_out_anim);
        circleView.startAnimation(blinkAnimation);
        // Ticks every 50 ms and shows whole seconds left; 14999 ms shows "14". The timer is not
        // kept, so nothing here can cancel it.
        new CountDownTimer(durationSeconds * 1000, 50) {

            @Override
            public void onTick(long millis) {
                labelView.setText(String.valueOf(millis / 1000));
                progressBar.setProgress(millis * progressPerMillis);
            }

            @Override
            public void onFinish() {
                labelView.setText(defaultLabel);
                progressBar.setProgress(100);
                circleView.clearAnimation();
                blinkAnimation.cancel();
                blinkAnimation.reset();
                recording = false;
                if (countDownListener != null) {
                    countDownListener.onCountDownFinished();
                }
            }
        }.start();
    }

    /**
     * Runs a fixed upgradeSeconds upgrade starting from 0 progress. Any timer already registered
     * under key is cancelled before the new one is registered and started.
     */
    public void startTimedDownload(final String tag, final String key) {
        recording = true;
        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_fade_out_anim);
        circleView.startAnimation(blinkAnimation);
        cancelTimer(key);

        SecondsCountDownTimer countDownTimer = new SecondsCountDownTimer(upgradeSeconds * 1000) {
                @Override
                public void onSecondTick(int seconds) {
                    // updateUpgradeProgress treats the seconds value as elapsed time, since it
                    // subtracts it from the total to get the time remaining.
                    updateUpgradeProgress(upgradeSeconds, seconds, 0, key, tag);
                }

                @Override
                public void onFinish() {
                    finishUpgrade(tag, key, false);
                }
        };
        TimerRegistry.putTimer(key, countDownTimer);
        countDownTimer.start();
    }

    /**
     * Same as startTimedDownload, but with a caller-chosen length and a base progress that is
     * added to the elapsed percentage. With startProgress 20 and 30 of 100 seconds elapsed, the
     * bar shows 50.
     */
    public void startTimedProgress(final String tag, final String key, final int upgradeTime, final int startProgress) {
        recording = true;
        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_fade_out_anim);
        circleView.startAnimation(blinkAnimation);

        // The bar is animated to the starting progress only when it is above zero.
        if(startProgress > 0) {
            progressBar.setProgressWithAnimation(startProgress);
        }

        cancelTimer(key);

        SecondsCountDownTimer countDownTimer = new SecondsCountDownTimer(upgradeTime * 1000) {
            @Override
            public void onSecondTick(int seconds) {
                updateUpgradeProgress(upgradeTime, seconds, startProgress, key, tag);
            }

            @Override
            public void onFinish() {
                finishUpgrade(tag, key, false);
            }
        };
        TimerRegistry.putTimer(key, countDownTimer);
        countDownTimer.start();
    }

    /**
     * Does nothing when no timer is registered for key.
     */
    private void cancelTimer(String key) {
        SecondsCountDownTimer timer = TimerRegistry.getTimer(key);
        if(null != timer) {
            timer.cancel();
        }
    }

    private void updateUpgradeProgress(int total, int current, int start, String key, String tag) {
        // With total 300 and current 20, 280 seconds remain.
        int timeUntillFinished = total - current;

        // a flag stored for this key ends the upgrade early
        if(upgradeListener != null) {
            // A true flag stored under key ends the run early. The timer is cancelled, the run
            // finishes as complete, the flag is reset, and the label and bar updates below are
            // skipped. Otherwise the remaining seconds are stored under key.
            if (upgradeListener.readBoolean(key)) {
                cancelTimer(key);
                finishUpgrade(tag, key, true);
                upgradeListener.setBooleanForKey(false, key);
                return;
            } else {
                upgradeListener.setStringForId(timeUntillFinished, key);
            }
        }

        //Button Text
        if(timeUntillFinished >= 285 && timeUntillFinished <= 300){
            labelView.setText(context.getString(R.string.camera_upgrade_prgoress_btn_waiting));
        } else if (timeUntillFinished >= 270 &&timeUntillFinished <= 285){
            labelView.setText(context.getString(R.string.camera_upgrade_prgoress_btn_downloading));
        } else if (timeUntillFinished >= 255 && timeUntillFinished <= 270){
            labelView.setText(context.getString(R.string.camera_upgrade_prgoress_btn_unpacking));
        } else {
            labelView.setText(context.getString(R.string.camera_upgrade_prgoress_btn_updating));
        }

        // Float division, then truncation: 150 of 300 gives 50, and 1 of 300 gives 0.
        int percentage = (int) ((float)current / (float)total * 100f);
        if (percentage <= 100) {
            if(upgradeListener != null){
                // The value stored and shown is the base progress plus the elapsed percentage.
                int progress = start + percentage;
                upgradeListener.removeStringForId(progress, key);
            }
            progressBar.setProgress(start + percentage);
        }
    }

    /**
     * finish true means early completion: the bar animates to 100 over 5 seconds and the view
     * hides 5 seconds later. false means the timer ran out: the label returns to the
     * update-firmware text and the bar goes to 0. Both paths zero the stored value for key, stop
     * the blink and clear recording.
     */
    public void finishUpgrade(String tag, String key, Boolean finish) {
        if(upgradeListener != null){
           upgradeListener.removeStringForId(0, key);
           upgradeListener.setStringForId(0, key);
        }
        if (finish) {
            labelView.setText(context.getString(R.string.camera_upgrade_prgoress_btn_updating));
            progressBar.setProgressWithAnimation(100, 5000L);
            hideAfterDelay(tag);
        } else {
            labelView.setText(context.getString(R.string.camera_list_btn_update_firmware));
            progressBar.setProgress(0);
        }
        this.circleView.clearAnimation();
        this.blinkAnimation.cancel();
        this.blinkAnimation.reset();
        recording = false;
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches are not consumed while a run is active or when no listener is set.
        if (recording || interactListener == null) {
            return false;
        }

        int action = event.getAction();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                animatePress();
                pressed = true;
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // With the view at x = 100 and 60 px wide, the press stays active for raw x from
                // -100 to 360.
                boundsLeft = location[0] - 200;
                boundsRight = location[0] + v.getWidth() + 200;
                boundsTop = location[1] - 200;
                boundsBottom = location[1] + v.getHeight() + 200;
                break;
            case MotionEvent.ACTION_UP:
                // A click fires only if the finger was inside the widened bounds at the last move.
                if (pressed) {
                    animateRelease();
                    interactListener.onClicked();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds releases the press; coming back presses it again, so
                // releasing inside still clicks.
                if (rawX < boundsLeft || rawX > boundsRight || rawY < boundsTop || rawY > boundsBottom) {
                    if (pressed) {
                        animateRelease();
                        pressed = false;
                    }
                } else {
                    if (!pressed) {
                        animatePress();
                        pressed = true;
                    }
                }
                break;
            default:
        }
        // Consuming the events is what keeps MOVE and UP arriving after DOWN.
        return true;
    }

    private void animatePress() {
        container.animate().scaleX(0.8f).scaleY(0.8f).setDuration(150).start();
    }

    private void animateRelease() {
        container.animate().scaleX(1f).scaleY(1f).setDuration(150).setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * finishUpgrade passes its tag here, so the key removed after hiding is that tag. The 5-second
     * delay matches the 5000 ms fill animation in finishUpgrade.
     */
    private void hideAfterDelay(final String key) {

        // intentiate the handler
        Handler handler = new Handler();

        // set the delay
        long delayInMilliseconds = 5000;

        // delay the execution
        handler.postDelayed(new Runnable() {
            public void run() {
                setVisibility(GONE);
                if(upgradeListener != null){
                    upgradeListener.removeKey(key);
                }
            }
        }, delayInMilliseconds);

    }
}
