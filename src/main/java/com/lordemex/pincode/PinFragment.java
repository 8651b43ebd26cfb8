/*
 * Fragment hosting a PinCodeView that runs a two-step create-and-confirm flow for a four-digit
 * PIN. The first entry is kept in mPreviousPin and moves mStep to STEP_CONFIRM_PIN; a matching
 * second entry is stored through LordemexRestClient unless the account is a demo, while a mismatch
 * returns to STEP_CREATE_PIN and shakes the circles. The newInstance arguments decide whether the
 * title or the suggestion is shown, and whether an existing PIN opens in status mode or a new one
 * must be entered. When one must be entered, success calls the host activity's sendResult and
 * locks the pad. The host activity must implement Callbacks, and in that case also be a
 * LordemexActivity.
 */
package com.lordemex.pincode;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordemex.LordemexActivity;
import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.sdsmdg.tastytoast.TastyToast;

import timber.log.Timber;

public class PinFragment extends LordemexFragment {

    private static final String ARG_PIN_FULLSCREEN = "fullscreen";
    /**
     * Bundle key holding newInstance's second argument, read into mForceSetPin.
     */
    private static final String ARG_PIN_FORCE_SET = "autoclose";
    /**
     * Values of mStep: the first entry is taken in STEP_CREATE_PIN and compared in
     * STEP_CONFIRM_PIN.
     */
    private static final int STEP_CONFIRM_PIN = 2;
    private static final int STEP_CREATE_PIN = 1;

    private Callbacks mLocalCallbacks;

    private boolean mFullscreen;
    private boolean mForceSetPin;
    private PinCodeView mPinCodeView;
    private int mStep = STEP_CREATE_PIN;
    /**
     * First entry, held only in memory until the confirming entry is compared against it.
     */
    private String mPreviousPin;
    private TextView mSuggestion;
    private TextView mTitle;

    public PinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement Callbacks.
        mLocalCallbacks = (PinFragment.Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLocalCallbacks = null;
    }

    public PinFragment.Callbacks getLocalCallbacks() {
        return mLocalCallbacks;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PinFragment.
     */
    public static PinFragment newInstance(boolean fullScreen, boolean autoclose) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_PIN_FULLSCREEN, fullScreen);
        args.putBoolean(ARG_PIN_FORCE_SET, autoclose);
        PinFragment fragment = new PinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both flags stay false: the title is hidden, and an existing PIN opens
        // in status mode.
        if (args != null) {
            mFullscreen = args.getBoolean(ARG_PIN_FULLSCREEN);
            mForceSetPin = args.getBoolean(ARG_PIN_FORCE_SET);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_code, container, false);
        // initView runs before the PinCodeView lookup; onViewCreated needs both the text views and
        // the pin view set.
        initView(view);
        mPinCodeView = view.findViewById(R.id.settings_pincode_view);
        return view;
    }

    private void initView(View view) {
        mTitle = view.findViewById(R.id.pin_title);
        mSuggestion = view.findViewById(R.id.pin_suggestion);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("onViewCreated: View created");
        // The title appears only for a fullscreen, non-forced screen; every other case shows the
        // step suggestion instead.
        if (mFullscreen && !mForceSetPin) {
            mTitle.setVisibility(View.VISIBLE);
            mSuggestion.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.GONE);
            mSuggestion.setVisibility(View.VISIBLE);
        }

        // An existing PIN is shown as status unless setting one is forced; otherwise the pad opens
        // at the create step.
        if (LordemexRestClient.isPinCodeSet(getActivity()) && !mForceSetPin) {
            Timber.d("onViewCreated: LordemexRestClient.isPinCodeSet(getActivity()) && !mForceSetPin");
            mPinCodeView.setMode(PinCodeView.PinMode.STATUS);
        } else {
            Timber.d("onViewCreated: show pin");
            mPinCodeView.setMode(PinCodeView.PinMode.PIN_PAD);
            showPinView();
        }
        mPinCodeView.setPinListener(new PinCodeListener() {
            @Override
            public void onPinEntered(String code) {
                // check if step create or confirm
                Timber.d("onPinEntered: step = " + mStep);
                // PinCodeView clears its entry again after this callback returns, so the
                // confirmation starts on an empty pad.
                if (mStep == STEP_CREATE_PIN) {
                    // save entered pin code and notify user to confirm
                    mPinCodeView.reset();
                    mSuggestion.setText(getString(R.string.pin_code_step_enable_confirm));
                    mStep = STEP_CONFIRM_PIN;
                    // save temporary the pin string try to confirm later
                    mPreviousPin = code;
                } else if (mStep == STEP_CONFIRM_PIN) {
                    // pin confirmed correctly
                    if (code.equals(mPreviousPin)) {
                        // demo accounts don't store the pin
                        if (!LordemexRestClient.isDemoAccount(getActivity())) {
                            LordemexRestClient.setPinCode(getActivity(), code);
                        }
                        // check if forced
                        if (mForceSetPin) {
                            // return result to main activity
                            sendResult();
                            // Locks the pad after handing the result to the activity, so no
                            // further digits are taken.
                            enableKeyPad(false);
                        } else {
                            // resetPinPad sets the step back to create and re-enables the pad
                            // before switching to the status panel.
                            resetPinPad();
                            mPinCodeView.setMode(PinCodeView.PinMode.STATUS);
                            TastyToast.makeText(getActivity(), getString(R.string.pin_set_success), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                        }

                    } else {
                        Timber.d("onPinEntered: not equal");
                        // default step create pin code
                        mPinCodeView.reset();
                        mSuggestion.setText(getString(R.string.pin_code_step_create));
                        mStep = STEP_CREATE_PIN;
                        // show entered pin are not the same
                        mPinCodeView.shake();
                    }
                }
            }

            @Override
            public void onChangePinClicked() {
                // show pin Pad
                resetPinPad();
                mPinCodeView.setMode(PinCodeView.PinMode.PIN_PAD);
            }

            @Override
            public void onPinSet(boolean set) {
                // on pin set
                if (set) {
                    // Turning the switch on only makes the pin view visible at the create step;
                    // nothing is stored until a PIN is confirmed.
                    showPinView();
                } else {
                    // to remove pin remove info from preferences util no another pin set
                    LordemexRestClient.removePinCode(getActivity());
                    QueryPreferences.setFingerprintEnabled(getActivity(), false);
                }
            }
        });
        // With a stored PIN the view is made visible and the step reset, whether it is in status
        // or pad mode.
        if (LordemexRestClient.isPinCodeSet(getActivity())) {
            showPinView();
        }

    }

    /**
     * Requires the host activity to be a LordemexActivity.
     */
    private void sendResult() {
        ((LordemexActivity) getActivity()).sendResult();
    }

    /**
     * Clears any half-entered PIN and step before hiding; INVISIBLE keeps the view's space.
     */
    public void hidePinView() {
        resetPinPad();
        mPinCodeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns to the first step with an empty entry, the create prompt and an enabled pad.
     */
    public void resetPinPad() {
        mStep = STEP_CREATE_PIN;
        mPinCodeView.reset();
        mSuggestion.setText(getString(R.string.pin_code_step_create));
        enableKeyPad(true);
    }

    /**
     * Goes through PinCodeView.setEnabled, which toggles the overlay and grid, not through
     * PinCodeView's per-button enableKeyPad.
     */
    public void enableKeyPad(boolean enable) {
        mPinCodeView.setEnabled(enable);
    }

    /**
     * Resetting the step means any earlier first entry is no longer compared against.
     */
    public void showPinView() {
        mStep = STEP_CREATE_PIN;
        mPinCodeView.setVisibility(View.VISIBLE);
    }

    public void setPinMode(PinCodeView.PinMode mode) {
        Timber.d("setPinMode: mode  =  " + mode);
        mPinCodeView.setMode(mode);
    }

    /**
     * Empty interface the host activity must implement; onAttach casts to it.
     */
    public interface Callbacks { }
}
