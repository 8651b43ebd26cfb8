/*
 * Shows a success screen after linking with Philips Hue. The message text has the app name filled
 * in, a check icon pops in with a delayed animation, and the close button reports
 * onContinueClicked to the host activity. The host is held as Callbacks between onAttach and
 * onDetach, and a TriggiRestClient is fetched in onCreate. Views are found in onCreateView and set
 * up in onViewCreated, which runs after it.
 */
package com.lordemex.worksWith.philips;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.CallbackFragment;
import com.lordemex.api.triggi.TriggiRestClient;
import com.phonegap.lordemex.R;

import timber.log.Timber;

public class PhilipsAuthenticationFragment extends CallbackFragment {

    private Callbacks mLocalCallbacks;
    private Button mCloseButton;
    private ImageView mSuccessIcon;
    private TextView mSuccessMessage;

    private TriggiRestClient mTriggiRestClient;


    public PhilipsAuthenticationFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks, or this cast throws ClassCastException.
        mLocalCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLocalCallbacks = null;
    }

    public Callbacks getLocalCallbacks() {
        return mLocalCallbacks;
    }

    public static PhilipsAuthenticationFragment newInstance() {
        Bundle args = new Bundle();
        PhilipsAuthenticationFragment fragment = new PhilipsAuthenticationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_philips_hue_authentication, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mCloseButton = (Button) v.findViewById(R.id.philips_lights_close_button);
        mSuccessIcon = (ImageView) v.findViewById(R.id.philips_lights_success_icon);
        mSuccessMessage = (TextView) v.findViewById(R.id.philips_lights_success_message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTriggiRestClient = TriggiRestClient.getClient(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The app_linked_to_philips_success string is a format string, and the app_name string is
        // its argument.
        mSuccessMessage.setText(getString(R.string.app_linked_to_philips_success, getString(R.string.app_name)));
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("onClick: ");
                getLocalCallbacks().onContinueClicked();
            }
        });

        // Both scales start at zero, so the icon stays hidden until the animator grows it.
        mSuccessIcon.setScaleY(0f);
        mSuccessIcon.setScaleX(0f);
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(mSuccessIcon,
                PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f));
        // After a 1000 ms delay the icon grows from 0 to full size over 500 ms. The overshoot
        // interpolator makes it briefly pass 1 before it settles.
        scaleDown.setDuration(500);
        scaleDown.setStartDelay(1000);
        scaleDown.setInterpolator(new OvershootInterpolator());
        scaleDown.start();
    }

    public interface Callbacks {

        /**
         * Called from the close button's click so that the host can move on from this screen.
         */
        void onContinueClicked();
    }

}
