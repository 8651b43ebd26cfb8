/*
 * Shows one switch for camera push notifications and keeps it in step with the stored preference
 * held by QueryPreferences. The view is inflated first, the switch is then loaded from the saved
 * value in onViewCreated, and each later user toggle writes the new value back through the
 * listener.
 */
package com.lordemex.settings.PushNotifications;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.api.QueryPreferences;

import roboguice.inject.InjectView;

public class PushNotificationsSettingsFragment extends LordemexFragment {
    private static final String TAG = "LanguageFragment";

    /**
     * Bound from the inflated layout, so it is only touched from onViewCreated onward, never in
     * onCreate.
     */
    @InjectView(R.id.camera_push_notifications_switch)
    private Switch mCameraPushSwitch;


    public static PushNotificationsSettingsFragment newInstance() {

        Bundle args = new Bundle();

        PushNotificationsSettingsFragment fragment = new PushNotificationsSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // attachToRoot is false because the fragment framework adds the returned view to the
         // container itself.
         return inflater.inflate(R.layout.fragment_settings_push_notifications, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before the switch is used so the injected view is ready.
        super.onViewCreated(view, savedInstanceState);

        // The listener is detached while the stored value is applied, so setChecked does not fire
        // onCameraPushSwitched and write the same value straight back; it is reattached only
        // afterwards.
        mCameraPushSwitch.setOnCheckedChangeListener(null);
        mCameraPushSwitch.setChecked(QueryPreferences.isCameraPushEnabled(getActivity()));
        mCameraPushSwitch.setOnCheckedChangeListener(onCameraPushSwitched);

    }

    CompoundButton.OnCheckedChangeListener onCameraPushSwitched = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Each toggle is saved at once.
            QueryPreferences.setCameraPushEnabled(getActivity(), isChecked);
        }
    };


}
