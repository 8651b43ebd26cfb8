/*
 * A title-less dialog that cannot be cancelled, with a transparent background and its own window
 * animation, showing a message formatted with the app name. The yes and no buttons are made
 * visible and wired up only for the listeners that were set. Because onCreate reads the listeners
 * when the dialog is first shown, the setters must be called before show().
 */
package com.lordemex.house.area;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.phonegap.lordemex.R;

public class HouseAreaDialog extends Dialog {

    private View.OnClickListener yesListener;
    private View.OnClickListener noListener;

    public Activity owner;

    public HouseAreaDialog(Activity activity) {
        super(activity);
        this.owner = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_house_area_layout);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.HouseDialogAnimation);

        setCancelable(false);

        TextView message = findViewById(R.id.dialog_message);
        String addr = String.format(getContext().getString(R.string.house_area_dialog_msg),
                getContext().getString(com.pedro.vlc.R.string.app_name));
        message.setText(addr);

        Button yesBtn = findViewById(R.id.btn_yes);
        // A listener set after the first show() is never attached to its button.
        if (yesListener != null) {
            yesBtn.setVisibility(View.VISIBLE);
            yesBtn.setOnClickListener(yesListener);
        }

        Button noBtn = findViewById(R.id.btn_no);
        if (noListener != null) {
            noBtn.setVisibility(View.VISIBLE);
            noBtn.setOnClickListener(noListener);
        }
    }

    public void setYesListener(View.OnClickListener listener) {
        this.yesListener = listener;
    }

    public void setNoListener(View.OnClickListener listener) {
        this.noListener = listener;
    }
}
