/*
 * Shows a layout with one button that opens the URL in the homey_url string resource in whichever
 * app handles a view intent. The host activity is held as the empty Callbacks interface from
 * onAttach until onDetach. The button is found in onCreateView and only gets its listener in
 * onViewCreated, which runs after it.
 */
package com.lordemex.worksWith.homey;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;

public class HomeyFragment extends LordemexFragment {

    private Button mUrlNutton;
    private Callbacks mLocalCallbacks;

    public HomeyFragment() {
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

    public static HomeyFragment newInstance() {
        Bundle args = new Bundle();
        HomeyFragment fragment = new HomeyFragment();
        // An empty Bundle is still set, so getArguments() is non-null for this fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_homey, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mUrlNutton = (Button) v.findViewById(R.id.url_button);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUrlNutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.homey_url)));
                // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task rather than on this
                // activity's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    public interface Callbacks {
    }

}
