/*
 * Custom layout that collects a four-digit PIN from a twelve-key grid and reports it through a
 * PinCodeListener, alongside switches for the PIN and fingerprint settings and a change-PIN
 * button. Digit taps append to mPinCodeString and expand the matching circle, while backspace
 * collapses a circle and trims the string. When a circle animation ends with four digits entered,
 * onAnimationEnd passes the string to the listener and clears the view. Grid cells come from the
 * inner PinPadAdapter, whose Holder objects wire each button from its position in mButtonLabels
 * and can be switched on or off together through ButtonClickEnablerListener. setMode toggles
 * between the pad panel and a status panel, and startLoading, stopLoading, shake and setEnabled
 * give callers visual feedback and input blocking.
 */
package com.lordemex.pincode;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lordemex.Crypto;
import com.phonegap.lordemex.R;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.CircleView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PinCodeView extends RelativeLayout implements Animation.AnimationListener {

    /**
     * Label of grid position 9; isDigit treats it as a service key, and bindServiceButton gives
     * that position an optional fingerprint icon and no click handler.
     */
    private static final String FINGERPRINT_BUTTON = "fingerprint";
    /**
     * Label of grid position 11, the backspace key; isDigit excludes it, so it gets the
     * removeCircle handler instead of being appended to the PIN.
     */
    private static final String BACKSPACE_SYMBOL = "<";
    /**
     * Number of digits in a full PIN and of circle views; onAnimationEnd delivers the PIN once the
     * string reaches this length.
     */
    private static final int PIN_LENGTH = 4;
    /**
     * Divisor of the circles container's measured width that gives the shake offset, e.g. a 300 px
     * width gives 20 px.
     */
    private static final int SHAKE_DELTA = 15;
    /**
     * Base shake step in milliseconds; the middle two steps run twice as long.
     */
    private static final int SHAKE_DURATION = 100;

    /**
     * Digits typed so far, zero to four characters; setupUI and reset set it back to empty.
     */
    private String mPinCodeString;

    private GridView mPinPadGrid;
    /**
     * Shown over the pad by setEnabled(false) and hidden again by setEnabled(true).
     */
    private final View mPinPadOverlay;
    private ProgressBar mPinProgress;
    private Context mContext;
    private ViewGroup mCirclesContainer;
    private ViewGroup mRootContainer;
    private ViewGroup mPINPanel;
    private ViewGroup mPinStatusContainer;
    private ViewGroup mPinChangeContainer;
    private ViewGroup mFingerprintSwitchContainer;
    private Button mPinChangeButton;
    private Switch mFingerprintSwitch;
    private Switch mPinCodeSwitch;
    private CircleView mCircle1;
    private CircleView mCircle2;
    private CircleView mCircle3;
    private CircleView mCircle4;
    private PinCodeListener mPinListener;
    
    /**
     * One row per grid cell in display order, indexed by adapter position: the first entry is the
     * digit or service symbol, the second the letters shown under it; positions 9 and 11 are the
     * fingerprint and backspace keys.
     */
    private String[][] mButtonLabels = {
            {"1", ""},
            {"2", "ABC"},
            {"3", "DEF"},
            {"4", "GHI"},
            {"5", "JKL"},
            {"6", "MNO"},
            {"7", "PQRS"},
            {"8", "TUV"},
            {"9", "WXYZ"},
            {FINGERPRINT_BUTTON, ""},
            {"0", "+"},
            {BACKSPACE_SYMBOL, ""},
    };

    public PinCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then attached with addView; the lookups below search this
        // inflated tree.
        View view = inflater.inflate(R.layout.view_pin_code, null);
        addView(view);
        mContext = context;
        mPinPadGrid = view.findViewById(R.id.pinpad_grid);
        mPinPadOverlay = view.findViewById(R.id.pinpad_overlay);
        mPINPanel = view.findViewById(R.id.pincode_pin_container);
        // The pad panel starts hidden; only setMode(PIN_PAD) makes it visible.
        mPINPanel.setVisibility(INVISIBLE);
        mCirclesContainer = view.findViewById(R.id.pin_circles_container);
        mPinProgress = view.findViewById(R.id.pin_progress);
        mPinProgress.setVisibility(INVISIBLE);
        mPinStatusContainer = view.findViewById(R.id.pin_status_container);
        mPinChangeContainer = view.findViewById(R.id.pin_change_container);
        mRootContainer = view.findViewById(R.id.picode_root_container);
        mFingerprintSwitchContainer = view.findViewById(R.id.fingerprint_switch_container);
        mPinChangeButton = view.findViewById(R.id.pin_change_button);
        mFingerprintSwitch = view.findViewById(R.id.fingerprint_switch);
        mPinCodeSwitch = view.findViewById(R.id.passcode_switch);
        // A stored PIN both puts the view into status mode and checks the PIN switch, through
        // setPincodeSwitch so onPinSet is not fired.
        boolean hasPin = LordemexRestClient.isPinCodeSet(mContext);
        setPincodeSwitch(hasPin);
        // set status container
        if (hasPin) {
            setMode(PinMode.STATUS);
        }  // otherwise keyboard will be visible
        // once a pin exists the switch can't be toggled here
        if (hasPin) {
            mPinCodeSwitch.setEnabled(false);
        }
        // Checked only when the preference is on and the device supports fingerprint, so a
        // preference left on shows as off on a device without fingerprint support.
        setFingerprintSwitch(QueryPreferences.isFingerprintEnabled(mContext) && Crypto.fingerPrintAvailable(mContext));

        // Without fingerprint support the whole switch row is removed from layout, not just
        // hidden.
        if (!Crypto.fingerPrintAvailable(mContext)) {
            mFingerprintSwitchContainer.setVisibility(GONE);
        } else {
            mFingerprintSwitchContainer.setVisibility(VISIBLE);
        }
        //
        // Set listeners
        //
        mPinChangeButton.setOnClickListener((v) -> {
            // callback to show pin keyboard
            if (getPinListener() != null) getPinListener().onChangePinClicked();
        });
        
        // Circles are created before setupUI because setupCircles reaches them through getCircle,
        // which returns null for unset fields and would skip them.
        mCircle1 = new CircleView(findViewById(R.id.pin_circle1));
        mCircle2 = new CircleView(findViewById(R.id.pin_circle2));
        mCircle3 = new CircleView(findViewById(R.id.pin_circle3));
        mCircle4 = new CircleView(findViewById(R.id.pin_circle4));
        setupUI();
    }

    /**
     * Persists the fingerprint preference on a user toggle; setFingerprintSwitch detaches it
     * during programmatic changes.
     */
    CompoundButton.OnCheckedChangeListener onFingerprintSwitchChanged = (buttonView, isChecked) -> {
        setFingerprintEnabled(isChecked);
    };

    /**
     * Forwards a user toggle of the PIN switch to the listener's onPinSet.
     */
    CompoundButton.OnCheckedChangeListener onPinCodeSwitchChanged = (buttonView, isChecked) -> {
        getPinListener().onPinSet(isChecked);
    };

    /**
     * Detaches the listener, sets the state and reattaches it, so a programmatic change does not
     * write the preference through onFingerprintSwitchChanged.
     */
    private void setFingerprintSwitch(Boolean state) {
        if (mFingerprintSwitch == null) return;
        mFingerprintSwitch.setOnCheckedChangeListener(null);
        mFingerprintSwitch.setChecked(state);
        mFingerprintSwitch.setOnCheckedChangeListener(onFingerprintSwitchChanged);
    }

    /**
     * Same detach-set-reattach order, so a programmatic change does not call onPinSet.
     */
    public void setPincodeSwitch(Boolean state) {
        if (mPinCodeSwitch == null) return;
        mPinCodeSwitch.setOnCheckedChangeListener(null);
        mPinCodeSwitch.setChecked(state);
        mPinCodeSwitch.setOnCheckedChangeListener(onPinCodeSwitchChanged);
    }

    private void setFingerprintEnabled(boolean state) {
        QueryPreferences.setFingerprintEnabled(mContext, state);
    }

    private String getDigitLabel(int gridPos) {
        return mButtonLabels[gridPos][0];
    }

    private String getLettersLabel(int gridPos) {
        return mButtonLabels[gridPos][1];
    }

    /**
     * Appends the tapped key's digit and expands the circle at the new last index, e.g. a third
     * digit makes the string three long and expands circle index 2; taps beyond four digits are
     * logged and dropped.
     */
    private void addCircle(int gridPos) {
        if (mPinCodeString.length() >= 4) {
            Timber.d("addCircle: the maximum amount reached");
            return;
        }
        if (mPinCodeString.length() < 4) {
            mPinCodeString += getDigitLabel(gridPos);
            if (getCircle(getCurrentCirclePos()) != null) getCircle(getCurrentCirclePos()).expand();
        }
    }

    /**
     * Disabling shows the overlay and disables the grid; enabling reverses both.
     * PinFragment.enableKeyPad goes through this rather than the adapter-level enableKeyPad.
     */
    @Override
    public void setEnabled(boolean enable) {
        mPinPadOverlay.setVisibility(enable ? GONE : VISIBLE);
        mPinPadGrid.setEnabled(enable);
    }

    /**
     * Index of the circle for the last typed digit, i.e. length minus one; an empty string also
     * maps to 0, so zero and one digit share index 0.
     */
    private int getCurrentCirclePos() {
        if (mPinCodeString.isEmpty()) {
            return 0;
        }
        return mPinCodeString.length() - 1;
    }

    /**
     * Returns an empty string for empty input instead of calling substring with -1.
     */
    private static String removeLastChar(String s) {
        if (s.length() == 0) return "";
        return (s.substring(0, s.length() - 1));
    }

    /**
     * Collapses the last digit's circle before trimming, since getCurrentCirclePos reads the
     * current length; e.g. "123" collapses index 2 and leaves "12".
     */
    private void removeCircle() {
        // remove character from pin code
        if (mPinCodeString.isEmpty()) {
            Timber.d("removeCircle: nothing to remove");
            return;
        }
        getCircle(getCurrentCirclePos()).collapse();
        mPinCodeString = removeLastChar(mPinCodeString);
        Timber.d("removeCircle: backspace");
    }

    /**
     * Labels "0" to "9" count as digits; empty labels and the fingerprint and backspace symbols do
     * not, which makes positions 9 and 11 the only service keys.
     */
    private boolean isDigit(int gridPos) {
        String numberOrSymbol = getDigitLabel(gridPos);
        if (numberOrSymbol.isEmpty()) {
            return false; // no number is not a digit
        }
        return !(numberOrSymbol.equals(BACKSPACE_SYMBOL)
                || numberOrSymbol.equals(FINGERPRINT_BUTTON));
    }

    /**
     * Clears the entry and installs a fresh adapter whose cells are bound as the grid requests
     * them; enableKeyPad reaches only the holders of whichever adapter is currently set.
     */
    public void setupUI() {
        mPinCodeString = "";
        mPinPadGrid.setAdapter(new PinPadAdapter(mContext));
        mFingerprintSwitch.setEnabled(Crypto.fingerPrintAvailable(mContext));
        setupCircles();
    }

    /**
     * Collapses every circle and registers this view as its animation listener, which is how
     * onAnimationEnd gets called for circle animations.
     */
    private void setupCircles() {
        // setup circle views
        Timber.d("setupCircles: ");
        for (int i = 0; i < PIN_LENGTH; i++) {
            if (getCircle(i) != null) {
                getCircle(i).collapse();
                getCircle(i).setAnimationListener(this);
            }
        }
    }

    /**
     * Maps positions 0 to 3 onto the four circle fields; any other position gives null, which
     * addCircle, setupCircles and resetCircles check for.
     */
    private CircleView getCircle(int pos) {
        switch (pos) {
            case 0:
                return mCircle1;
            case 1:
                return mCircle2;
            case 2:
                return mCircle3;
            case 3:
                return mCircle4;
        }
        return null;
    }

    /**
     * Collapses the circles only; reset also clears the typed digits.
     */
    private void resetCircles() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            if (getCircle(i) != null) getCircle(i).collapse();
        }
    }

    /**
     * Leaves the adapter, mode and switches untouched; only the typed digits and circles return to
     * empty.
     */
    public void reset() {
        // reset the entire view
        mPinCodeString = "";
        resetCircles();
    }

    /**
     * Reaches every holder the adapter has created.
     */
    public void enableKeyPad(boolean enable) {
        // Casts on the assumption that the grid's adapter is the PinPadAdapter installed by
        // setupUI.
        PinPadAdapter padAdapter = (PinPadAdapter) mPinPadGrid.getAdapter();
        padAdapter.enableButtonClicks(enable);
    }

    /**
     * Swaps the circles for the progress bar; INVISIBLE keeps the circles' space, so the layout
     * does not shift.
     */
    public void startLoading() {
        mCirclesContainer.setVisibility(View.INVISIBLE);
        mPinProgress.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        mCirclesContainer.setVisibility(VISIBLE);
        mPinProgress.setVisibility(INVISIBLE);
    }

    /**
     * Four chained translationX moves on the circles container: right by width/15 over 100 ms,
     * left by the same over 200 ms, right again over 200 ms, then back to 0 over 100 ms. The
     * offset uses integer division, so a 310 px width gives 20 and -20 px, and an unmeasured
     * container of width 0 does not move.
     */
    public void shake() {
        ObjectAnimator shake = ObjectAnimator.ofPropertyValuesHolder(mCirclesContainer,
                PropertyValuesHolder.ofFloat("translationX",
                        mCirclesContainer.getMeasuredWidth() / SHAKE_DELTA)).setDuration(SHAKE_DURATION);

        ObjectAnimator shake1 = ObjectAnimator.ofPropertyValuesHolder(mCirclesContainer,
                PropertyValuesHolder.ofFloat("translationX",
                        -mCirclesContainer.getMeasuredWidth() / SHAKE_DELTA)).setDuration(SHAKE_DURATION * 2);

        ObjectAnimator shake2 = ObjectAnimator.ofPropertyValuesHolder(mCirclesContainer,
                PropertyValuesHolder.ofFloat("translationX",
                        mCirclesContainer.getMeasuredWidth() / SHAKE_DELTA)).setDuration(SHAKE_DURATION * 2);

        ObjectAnimator shake3 = ObjectAnimator.ofPropertyValuesHolder(mCirclesContainer,
                PropertyValuesHolder.ofFloat("translationX",
                        0)).setDuration(SHAKE_DURATION);
        shake.setInterpolator(new DecelerateInterpolator());
        shake1.setInterpolator(new DecelerateInterpolator());
        shake2.setInterpolator(new DecelerateInterpolator());
        shake3.setInterpolator(new DecelerateInterpolator());

        AnimatorSet as = new AnimatorSet();
        as.playSequentially(shake, shake1, shake2, shake3);
        as.start();
    }

    public PinCodeListener getPinListener() {
        return mPinListener;
    }

    public void setPinListener(PinCodeListener listener) {
        this.mPinListener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // animation callback
    }

    /**
     * Once four digits are in, the listener gets the full string before reset clears it, so these
     * two calls must stay in this order.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // animation callback
        Timber.d("onAnimationEnd: length = " + mPinCodeString.length());
        if (mPinCodeString.length() == PIN_LENGTH) {
            // full pin entered, send the result
            if (getPinListener() != null) getPinListener().onPinEntered(mPinCodeString);
            // now reset whole view
            reset();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // animation callback
    }

    /**
     * PIN_PAD shows the pad and leaves the status panel invisible but still taking space; STATUS
     * removes the pad from layout and shows the status panel.
     */
    public void setMode(PinMode mode) {
        switch (mode) {
            case PIN_PAD:
                mPINPanel.setVisibility(VISIBLE);
                mPinStatusContainer.setVisibility(INVISIBLE);
                break;
            case STATUS:
                mPINPanel.setVisibility(GONE);
                mPinStatusContainer.setVisibility(VISIBLE);
                break;
        }
    }

    public enum PinMode {
        PIN_PAD,
        STATUS
    }

    /**
     * Supplies the twelve grid cells from mButtonLabels and keeps every Holder it creates, so
     * enableButtonClicks can reach them all.
     */
    public class PinPadAdapter extends BaseAdapter {

        private Context mContext;
        private ButtonClickEnablerListener listener;
        /**
         * Every holder created by getView, in creation order; entries are only ever added.
         */
        private final List<ButtonClickEnablerListener> listeners = new ArrayList<>();

        PinPadAdapter(Context context) {
            super();
            mContext = context;
        }

        @Override
        public int getCount() {
            // One cell per label row, so positions run 0 to 11.
            return mButtonLabels.length;
        }

        @Override
        public Object getItem(int position) {
            // Cells are driven by position alone, so no item object or id is supplied.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A holder is created, registered and bound only when a new cell is inflated, while a
         * passed-in convertView is returned as is. Digit positions get bindDigit and the rest
         * bindServiceButton.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder cell;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.grid_item_pinpad, parent, false);
                cell = new Holder(convertView);
                listener = cell;
                listeners.add(cell);
                if (isDigit(position)) {
                    cell.bindDigit(position);
                } else {
                    cell.bindServiceButton(position);
                }
            }

            return convertView;
        }

        void enableButtonClicks(boolean enabled) {
            for (ButtonClickEnablerListener l : listeners) l.enableClickListeners(enabled);
        }

        /**
         * View holder for one key; implements ButtonClickEnablerListener so enableButtonClicks can
         * toggle it with the position saved at bind time.
         */
        class Holder implements ButtonClickEnablerListener {
            Button mPinPadButton;
            ImageView mPinPadKeyIcon;
            TextView mDigitText;
            TextView mLettersText;
            Vibrator mVibrator;
            int mPosition;

            Holder(View convertView) {
                mPinPadButton = convertView.findViewById(R.id.pin_pad_button);
                mPinPadKeyIcon = convertView.findViewById(R.id.pin_pad_icon);
                mDigitText = convertView.findViewById(R.id.label_digit);
                mLettersText = convertView.findViewById(R.id.label_letters);
                mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            }

            /**
             * Shows the digit and its letters, clears the icon, stores the position for later
             * toggling and installs the add-digit handler.
             */
            void bindDigit(final int position) {
                mPinPadButton.setText("");
                mDigitText.setText(getDigitLabel(position));
                mLettersText.setText(getLettersLabel(position));
                mPinPadKeyIcon.setImageDrawable(null);
                mPosition = position;
                enableClickListener(true, position);
            }

            /**
             * Applies this holder's own position to its button.
             */
            public void enableClickListeners(boolean enabled) {
                enableClickListener(enabled, mPosition);
            }

            /**
             * Digits get an add-digit handler and position 11 a backspace handler. Enabling any
             * other position only re-enables the button, while disabling also disables the button.
             */
            void enableClickListener(boolean enable, final int position) {
                Log.d("TestClickKeyPad", "all " + getDigitLabel(position));
                // Set first so vibrate(), which checks isEnabled, stays silent on disabled keys.
                mPinPadButton.setEnabled(enable);
                if (enable && isDigit(position)) {
                    mPinPadButton.setOnClickListener(v -> {
                        if (isDigit(position)) {
                            vibrate();
                            addCircle(position);
                        }
                        Log.d("TestClickKeyPad", "click");
                    });
                } else if (enable && !isDigit(position) && position == 11) {
                    mPinPadButton.setOnClickListener(v -> {
                        vibrate();
                        removeCircle();
                    });
                } else if (!enable){
                    Log.d("TestClickKeyPad", "noClick " + getDigitLabel(position));
                    mPinPadButton.setEnabled(false);
                    mPinPadButton.setOnClickListener(null);
                }
            }

            /**
             * Clears all text and stores the position; the icon and handler depend on which
             * service key this is.
             */
            void bindServiceButton(final int position) {
                mPosition = position;
                mPinPadButton.setText("");
                mDigitText.setText("");
                mLettersText.setText("");
                switch (position) {
                    case 9:
                        // The fingerprint icon appears only when the hardware is available and the
                        // preference is on; either way the key gets no click handler here.
                        if (Crypto.fingerPrintAvailable(mContext) && QueryPreferences.isFingerprintEnabled(mContext)) {
                            mPinPadKeyIcon.setImageResource(R.drawable.ic_fingerprint_black_24dp);
                        } else {
                            mPinPadKeyIcon.setImageDrawable(null);
                        }
                        // avoid click Listener
                        mPinPadButton.setOnClickListener(null);
                        break;
                    case 11:
                        mPinPadButton.setOnClickListener(v -> {
                            vibrate();
                            removeCircle();
                        });
                        mPinPadKeyIcon.setImageResource(R.drawable.ic_backspace_button);
                        break;
                    // Any other service position is left blank with no handler; with the current
                    // labels only 9 and 11 reach this method.
                    default:
                        mPinPadButton.setOnClickListener(null);
                        mPinPadKeyIcon.setImageDrawable(null);
                        break;

                }

            }

            /**
             * Pulses for 10 ms, and only while the button is enabled.
             */
            private void vibrate() {
                if (mPinPadButton.isEnabled()) mVibrator.vibrate(10);
            }
        }
    }

    /**
     * Lets the adapter switch every holder's clicks on or off without depending on Holder itself.
     */
    interface ButtonClickEnablerListener {
        void enableClickListeners(boolean enabled);
    }
}
