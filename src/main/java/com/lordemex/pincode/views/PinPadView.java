/*
 * Combines four indicator circles with a twelve-key grid and builds up a four-character pin. Key
 * presses arrive from PinPadAdapter through PinPadListener. A digit is appended and expands the
 * matching circle, and backspace removes the last digit and shrinks its circle. The fingerprint
 * key is forwarded to an optional FingerprintClickListener. When the fourth digit arrives the
 * whole pin goes to the PinEnteredListener, and clearPin or showErrorAndClear reset the pad for
 * another entry.
 */
package com.lordemex.pincode.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lordemex.Styleables;
import com.lordemex.pincode.views.PinPadAdapter.PinPadListener;
import com.phonegap.lordemex.R;
import logging.core.AppLogger;

public class PinPadView extends LinearLayout implements PinPadListener {

    private FingerprintClickListener fingerprintListener;
    private ProgressBar progressBar;
    private ViewGroup circlesContainer;
    private PinCircle circle1;
    private PinCircle circle2;
    private PinCircle circle3;
    private PinCircle circle4;

    /**
     * Without attributes, setValues is skipped, so fingerprintEnabled stays null and the adapter
     * treats the fingerprint key as off.
     */
    public PinPadView(Context context) {
        super(context);
        initViews(context);
        setupAdapter();
    }

    public PinPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        setValues(attrs);
        setupAdapter();
    }

    public PinPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        setValues(attrs);
        setupAdapter();
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout, so the findViewById calls below
        // search it.
        inflate(getContext(), R.layout.pin_pad_view_layout, this);
        this.context = context;
        padGrid = findViewById(R.id.pinpad_grid);
        circlesContainer = findViewById(R.id.pin_circles_container);
        progressBar = findViewById(R.id.pin_progress);
        circle1 = new PinCircle(findViewById(R.id.pin_circle1));
        circle2 = new PinCircle(findViewById(R.id.pin_circle2));
        circle3 = new PinCircle(findViewById(R.id.pin_circle3));
        circle4 = new PinCircle(findViewById(R.id.pin_circle4));
    }

    private void setValues(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ControlPanelStyleable.PinPadView, 0, 0);
        try {
            // Attribute 0 of the PinPadView styleable, defaulting to false when absent.
            fingerprintEnabled = typedArray.getBoolean(0, false);
        } finally {
            typedArray.recycle();
        }
    }

    private Context context;
    /**
     * Boxed so that null can mean the value was never read from attributes; setupAdapter converts
     * it with Boolean.TRUE.equals.
     */
    private Boolean fingerprintEnabled;
    /**
     * Twelve rows in grid order: nine digits, the fingerprint key, 0 and backspace. The adapter
     * relies on fingerprint sitting at 9 and backspace at 11, and digitAt reads the label at
     * whatever index it is given.
     */
    private String[][] keys = {
            {"1", ""},
            {"2", "ABC"},
            {"3", "DEF"},
            {"4", "GHI"},
            {"5", "JKL"},
            {"6", "MNO"},
            {"7", "PQRS"},
            {"8", "TUV"},
            {"9", "WXYZ"},
            {"fingerprint", ""},
            {"0", "+"},
            {"backspace", ""}};
    private GridView padGrid;
    private PinPadAdapter padAdapter;
    private PinEnteredListener pinListener;

    /**
     * Never longer than four characters, and it alone decides which circles are shown expanded.
     */
    private String pin;

    /**
     * Field initialisers such as keys run before the constructor body, so keys is ready here.
     * Calling this again builds a fresh adapter and empties the pin.
     */
    public void setupAdapter() {
        pin = "";
        padAdapter = new PinPadAdapter(context, keys, Boolean.TRUE.equals(fingerprintEnabled), this);
        padGrid.setAdapter(padAdapter);
        refreshCircles();
    }

    public void setFingerprintButtonListener(PinPadView.FingerprintClickListener listener) {
        fingerprintListener = listener;
    }

    private void refreshCircles() {
        for (int i = 0; i < 4; i++) {
            if (getCircle(i) != null) {
                getCircle(i).shrink();
            }
        }
    }

    private PinCircle getCircle(int index) {
        switch (index) {
            case 0:
                return circle1;
            case 1:
                return circle2;
            case 2:
                return circle3;
            case 3:
                return circle4;
        }
        return null;
    }

    private void resetCircles() {
        for (int i = 0; i < 4; i++) {
            if (getCircle(i) != null) {
                getCircle(i).shrink();
            }
        }
    }

    /**
     * Digits after the fourth are dropped. Example: with "12" entered, pressing index 10 appends
     * "0" to give "120" and expands circle index 2.
     */
    private void appendDigit(int keyIndex) {
        if (pin.length() >= 4) {
            return;
        }

        pin += digitAt(keyIndex);

        if (getCircle(getCurrentCirclePos()) != null) {
            getCircle(getCurrentCirclePos()).expand();
        }
    }

    /**
     * Only the grid is toggled; the view's own enabled flag stays unchanged because super is not
     * called.
     */
    @Override
    public void setEnabled(boolean enabled) {
        padGrid.setEnabled(enabled);
    }

    /**
     * Right after an append this is the circle just filled, and right before a removal it is the
     * circle about to be emptied. Both directions therefore use the same index.
     */
    private int getCurrentCirclePos() {
        if (pin.isEmpty()) {
            return 0;
        }

        return pin.length() - 1;
    }

    private static String removeLast(String source) {
        if (source.length() == 0) {
            return "";
        }
        return source.substring(0, source.length() - 1);
    }

    /**
     * Shrinks the circle for the last digit before shortening the pin, because the circle position
     * is computed from the current length.
     */
    private void removeDigit() {
        if (pin.isEmpty()) {
            AppLogger.debug("removeCircle: nothing to remove");
            return;
        }

        getCircle(getCurrentCirclePos()).shrink();

        pin = removeLast(pin);
        AppLogger.debug("removeCircle: backspace");
    }

    private String digitAt(int index) {
        return keys[index][0];
    }

    public void clearPin() {
        pin = "";
        resetCircles();
    }

    /**
     * Clearing shrinks all four circles while the container shakes.
     */
    public void showErrorAndClear() {
        clearPin();
        shake(circlesContainer);
    }

    /**
     * Same right-left-right-rest pattern as in FingerprintView: a fifteenth of the measured width,
     * integer-divided, played over 420 ms.
     */
    private void shake(final View view) {
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(
                "translationX", view.getMeasuredWidth() / 15)).setDuration(70);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(
                "translationX", -view.getMeasuredWidth() / 15)).setDuration(140);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(
                "translationX", view.getMeasuredWidth() / 15)).setDuration(140);
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(
                "translationX", 0f)).setDuration(70);

        objectAnimator1.setInterpolator(new DecelerateInterpolator());
        objectAnimator2.setInterpolator(new DecelerateInterpolator());
        objectAnimator3.setInterpolator(new DecelerateInterpolator());
        objectAnimator4.setInterpolator(new DecelerateInterpolator());

        AnimatorSet shakeAnimation = new AnimatorSet();
        shakeAnimation.playSequentially(objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4);
        shakeAnimation.start();
    }

    public void setOnPinEntered(PinPadView.PinEnteredListener listener) {
        pinListener = listener;
    }

    @Override
    public void onDigit(int index) {
        // Comparing against the length before appending makes the listener fire once, on the step
        // from three to four digits, and not again for presses on a full pin.
        int lengthBefore = pin.length();
        appendDigit(index);

        AppLogger.debug("onPinCharAdded: length " + pin.length());

        if (pinListener != null && lengthBefore < 4 && pin.length() == 4) {
            pinListener.onPinEntered(pin);
        }
    }

    @Override
    public void onBackspace() {
        removeDigit();
    }

    @Override
    public void onFingerprint() {
        if (fingerprintListener != null) {
            fingerprintListener.onFingerprintClick();
        }
    }

    public interface PinEnteredListener {
        void onPinEntered(String pin);
    }

    public interface AnimationFinishedListener {
        void onAnimationFinished();
    }

    public interface FingerprintClickListener {
        void onFingerprintClick();
    }
}
