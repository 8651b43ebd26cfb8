/*
 * Compound view inflated from a layout that shows a fingerprint prompt with a title, a message, a
 * swirl icon and a cancel button. When the view is built from a layout, its texts come from XML
 * attributes. setError swaps in an error icon, red text and a shake, and two seconds later
 * showScanPrompt restores the normal icon, message and colour. The cancel button forwards clicks
 * to a CancelListener registered by the host.
 */
package com.lordemex.pincode.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lordemex.Styleables;
import com.phonegap.lordemex.R;

public class FingerprintView extends LinearLayout {

    public interface CancelListener {
        void onCancel();
    }

    private Button cancelButton;
    private ImageView swirlImage;

    /**
     * Kept from the constructor because setValues reads the styled attributes through it.
     */
    private Context context;
    private TextView messageText;
    private TextView titleText;

    /**
     * A view built in code has no attributes, so setValues is skipped and the texts stay as the
     * layout defines them.
     */
    public FingerprintView(Context context) {
        super(context);
        initViews(context);
    }

    public FingerprintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        setValues(attrs);
    }

    public FingerprintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        setValues(attrs);
    }

    private void initViews(Context context) {
        inflate(getContext(), R.layout.fingerprint_view, this);
        this.context = context;
        titleText = findViewById(R.id.fingerprint_title);
        swirlImage = findViewById(R.id.fingerprint_swirl);
        messageText = findViewById(R.id.fingerprint_message);
        cancelButton = findViewById(R.id.fingerprint_btn);
    }

    /**
     * Entry 2 of the FingerprintView styleable fills the title, entry 1 the message and entry 0
     * the button. Calling recycle in finally releases the array even if a setter throws.
     */
    private void setValues(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                                                               Styleables.ControlPanelStyleable.FingerprintView, 0, 0);
        try {
            titleText.setText(typedArray.getString(2));
            messageText.setText(typedArray.getString(1));
            cancelButton.setText(typedArray.getString(0));
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * A null msg falls back to the not-recognized string. Each call posts its own two-second
     * reset, so calls in quick succession can restore the prompt less than two seconds after the
     * latest error.
     */
    public void setError(String msg) {
        swirlImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_error_outline));
        messageText.setText(msg == null ? getContext().getString(R.string.pin_code_fingerprint_not_recognized) : msg);
        messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRedError));
        shakeView(swirlImage);
        new Handler().postDelayed(this :: showScanPrompt, 2000);
    }

    /**
     * Moves the view right, left, right and back to rest by a fifteenth of its measured width,
     * played in sequence over 420 ms. Because of integer division, a 300 px view moves 20 px each
     * way, and a view under 15 px wide does not move at all.
     */
    private void shakeView(final View view) {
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

    /**
     * Undoes the icon, text and colour changes made by setError.
     */
    private void showScanPrompt() {
        swirlImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_fingerprint));
        messageText.setText(R.string.dialog_fingerprint_msg);
        messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBrownDark));
    }

    /**
     * The listener is captured at registration and must be non-null, since notifyCancel calls it
     * directly on click.
     */
    public void setOnNegativeButtonListener(final CancelListener listener) {
        cancelButton.setOnClickListener(v -> FingerprintView.notifyCancel(listener, v));
    }

    private static void notifyCancel(CancelListener listener, View v) {
        listener.onCancel();
    }
}
