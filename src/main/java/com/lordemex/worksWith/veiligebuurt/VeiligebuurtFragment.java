/*
 * Inflates a fixed layout and uses no arguments, saved state or callbacks. newInstance only
 * constructs the fragment, and Callbacks declares no methods.
 */
package com.lordemex.worksWith.veiligebuurt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.phonegap.lordemex.R;

/**
 * The Veiligebuurt partner's page under the toolbar of VeiligebuurtActivity: its logo, title and
 * description.
 */
public class VeiligebuurtFragment extends Fragment {

    /** Implemented by the host activity. */
    public interface Callbacks {
    }

    public static VeiligebuurtFragment newInstance() {
        return new VeiligebuurtFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_veiligebuurt, container, false);
    }
}
