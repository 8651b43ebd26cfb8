/*
 * Starts the splash-time authentication request once the fragment's view exists, and reports the
 * outcome to the host activity through the Callbacks interface. The activity is cast to Callbacks
 * in onAttach and dropped in onDetach. The response listener checks that the fragment is still
 * added before it calls back, so a late reply never reaches a detached host. Any error status is
 * reported as ERROR_AUTHENTICATION_FAIL.
 */
package com.lordemex.splash;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;

import timber.log.Timber;

/**
 * Splash screen
 */
public class SplashLoadingFragment extends LordemexFragment {
    private static final String TAG = "SplashLoadingFragment";

    /**
     * 认证失败
     */
    public final static int ERROR_AUTHENTICATION_FAIL = 1;

    /**
     * Set only between onAttach and onDetach, so it is null whenever the fragment is not attached.
     */
    private Callbacks mLocalCallbacks;
    private LordemexRestClient mLordemexRestClient;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks, or this cast throws ClassCastException and
        // attaching fails.
        mLocalCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no reference to an activity it has left.
        mLocalCallbacks = null;
    }

    /**
     * fragment 通信接口
     */
    public interface Callbacks {
        void onLoadingSuccess();

        void onLoadingFail(int error);
    }

    public Callbacks getLocalCallbacks() {
        return mLocalCallbacks;
    }

    /**
     * Arguments are an empty Bundle, so nothing is passed in and nothing needs restoring.
     */
    public static SplashLoadingFragment newInstance() {
        Bundle args = new Bundle();
        SplashLoadingFragment fragment = new SplashLoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SplashLoadingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs on every view creation, so recreating the view sends a new authentication request.
        mLordemexRestClient = LordemexRestClient.getClient(getActivity());
        String page = "1234";
        mLordemexRestClient.authenticate(getActivity(), page, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String result) {
                Timber.d("onSuccess: authenticateTriggi Success");
                // The reply can arrive after the fragment was removed, when mLocalCallbacks is
                // already null; returning here avoids calling into a detached host.
                if (!isAdded()) {
                    Timber.d("onSuccess: The fragment was detached.");
                    return;
                }
                if (getActivity() != null) {
                    getLocalCallbacks().onLoadingSuccess();
                }
            }

            @Override
            public void onError(int status) {
                Timber.d("onError: authenticateTriggi Error. Show login screen");
                if (!isAdded()) {
                    Timber.d("onError: The fragment was detached.");
                    return;
                }
                // The status code is dropped; every failure reaches the host as the same error
                // constant.
                getLocalCallbacks().onLoadingFail(ERROR_AUTHENTICATION_FAIL);
            }
        });
    }
}
