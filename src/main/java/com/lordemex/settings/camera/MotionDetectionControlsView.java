/*
 * Inflates one row of the motion-detection screen, made of a title, a switch and an icon, and
 * reads the area id and initial state from XML attributes. When the user flips the switch, the row
 * reports the new state and its area id to the registered Callbacks and swaps the icon.
 * setMotionEnabled changes the switch from code without notifying Callbacks.
 */
package com.lordemex.settings.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lordemex.Styleables;
import com.phonegap.lordemex.R;

public class MotionDetectionControlsView extends LinearLayout {
    private final String title;
    private final boolean motionEnabled;
    private final int areaId;
    private TextView titleView;
    private Switch switchView;
    private ImageView iconView;
    private Callbacks callbacks;


    public MotionDetectionControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.view_motion_detection_area_controls, null);
        addView(view);
        // Values are read by index into the styleable array: 0 is the area id (default 0), 1 is
        // the initial enabled state (default false), 2 is the title.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ControlPanelStyleable.MotionDetectionControlsView, 0, 0);

        try {
            title = a.getString(2);
            motionEnabled = a.getBoolean(1, false);
            areaId = a.getInt(0, 0);
        } finally {
            a.recycle();
        }

        titleView = findViewById(R.id.motion_detection_control_title);
        // The visible title is built from the area id alone, for example the format string filled
        // with 3.
        titleView.setText(context.getString(R.string.camera_motion_detection_area, areaId));
        switchView = findViewById(R.id.motion_detection_control_switch);
        iconView = findViewById(R.id.motion_detection_control_icon);
        setMotionEnabled(motionEnabled);
    }

    /**
     * The listener is removed before setChecked and put back afterwards. Without this, a state set
     * from code would call onMotionToggled and start another server save. The method returns early
     * if the switch has not been bound yet.
     */
    public void setMotionEnabled(Boolean enabled) {
        if (switchView == null) {
            return;
        }
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(enabled);
        switchView.setOnCheckedChangeListener(checkedListener);
        if (enabled) {
            iconView.setImageResource(R.drawable.ic_camera_motion_detection);
        } else {
            iconView.setImageResource(R.drawable.ic_camera_motion_detection_disabled);
        }
    }

    /**
     * Runs only for user-driven changes, because setMotionEnabled detaches it first. The callback
     * fires before the icon is swapped and is skipped if no Callbacks are registered.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (getCallbacks() != null) {
                getCallbacks().onMotionToggled(isChecked, areaId);
            }

            if (isChecked) {
                iconView.setImageResource(R.drawable.ic_camera_motion_detection);
            } else {
                iconView.setImageResource(R.drawable.ic_camera_motion_detection_disabled);
            }
        }
    };

    private Callbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {
        void onMotionToggled(Boolean isEnabled, int areaId);

    }
}
