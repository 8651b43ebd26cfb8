/*
 * Shows a layout with one button that, when tapped, passes the host activity and the package name
 * from the olisto_app_package_name string resource to Utils.launchAnotherApp. initView finds the
 * button in onCreateView, and its listener is set only in onViewCreated, so the field is filled
 * before it is used.
 */
package com.lordemex.worksWith.olisto;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.Utils;

public class OlistoFragment extends LordemexFragment {

    private Button mUrlButton;
    
    public static OlistoFragment newInstance() {
        Bundle args = new Bundle();
        OlistoFragment fragment = new OlistoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_olisto, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mUrlButton = (Button) v.findViewById(R.id.url_button);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is read at click time, so the fragment must still be attached when
                // the button is tapped.
                Utils.launchAnotherApp(getActivity(), getString(R.string.olisto_app_package_name));
            }
        });
    }
}
