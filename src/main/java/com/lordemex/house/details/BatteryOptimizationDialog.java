/*
 * A bottom-sheet style dialog that asks the user about battery optimization, filling its message
 * with the app name and showing only the buttons that have listeners. The caller sets the yes and
 * no listeners, then shows the dialog; onCreate reads both listener fields once when it first
 * builds the content.
 */
package com.lordemex.house.details;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.phonegap.lordemex.R;

public class BatteryOptimizationDialog extends Dialog {

    public Activity activity;
    private View.OnClickListener onYesClickListener;
    private View.OnClickListener onNoClickListener;

    public BatteryOptimizationDialog(Activity activity) {
        super(activity, R.style.BatteryOptimizationDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_battery_optimization_layout);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.BatteryDialogAnimation);
        // Back press and outside touches cancel the dialog, which fires any cancel listener the
        // caller registered.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        TextView tvMessage = findViewById(R.id.dialog_message);
        tvMessage.setText(String.format(
                getContext().getString(R.string.battery_optimization_dialog_text),
                getContext().getString(com.pedro.vlc.R.string.app_name)));
        Button btnYes = findViewById(R.id.btn_yes);
        // A listener set after the dialog was first shown is never attached, because this check
        // runs only in onCreate.
        if (onYesClickListener != null) {
            btnYes.setVisibility(View.VISIBLE);
            btnYes.setOnClickListener(onYesClickListener);
        }
        Button btnNo = findViewById(R.id.btn_no);
        if (onNoClickListener != null) {
            btnNo.setVisibility(View.VISIBLE);
            btnNo.setOnClickListener(onNoClickListener);
        }
    }

    public void setOnYesClickListener(View.OnClickListener listener) {
        onYesClickListener = listener;
    }

    public void setOnNoClickListener(View.OnClickListener listener) {
        onNoClickListener = listener;
    }
}
