/*
 * Shows the intro start screen with two choices and reports to the hosting activity when the intro
 * is finished. Starting the tour opens IntroActivity for a result, and when that activity closes
 * the fragment calls the host's onSkipIntro. The login button calls the same callback directly.
 * The host is captured on attach and released on detach.
 */
package com.lordemex.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lordemex.LordemexFragment;
import com.lordemex.IntroActivity;
import com.phonegap.lordemex.R;

import timber.log.Timber;

public class IntroFragment extends LordemexFragment {

    private static final String TAG = "IntroFragment";

    private Button mStartTourButton;

    private Button mLoginButton;

    private Callbacks mLocalCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks; otherwise this cast throws
        // ClassCastException when the fragment is attached.
        mLocalCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference means getLocalCallbacks returns null while the fragment is
        // detached.
        mLocalCallbacks = null;
    }

    public Callbacks getLocalCallbacks() {
        return mLocalCallbacks;
    }

    public static IntroFragment newInstance() {
        Bundle args = new Bundle();
        IntroFragment fragment = new IntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are looked up here, before onViewCreated runs, so the buttons already exist
        // when their listeners are set.
        View view = inflater.inflate(R.layout.fragment_intro_start, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mStartTourButton = view.findViewById(R.id.start_tour_button);
        mLoginButton = view.findViewById(R.id.skip_tour_button);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Timber.d("onViewCreated: View created");

        mStartTourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("onClick: Start tour clicked");
                Intent intent = new Intent(getActivity(), IntroActivity.class);
                // Request code 1 is never checked when the result arrives.
                startActivityForResult(intent, 1);
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLocalCallbacks().onSkipIntro();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request or result code and including a cancelled one, is
        // treated as the end of the intro.
        Timber.d("onActivityResult: activity is closed");
        getLocalCallbacks().onSkipIntro();
    }

    public interface Callbacks {
        void onSkipIntro();
    }
}
