/*
 * Custom dialog with an icon, title, message and one or two buttons, filled from values that the
 * nested Builder gathers. Builder resolves string resource ids through its context, and create
 * copies everything into the dialog through the dialog's private setters. The views are bound and
 * filled only in onCreate, which runs on the first show, so every value must be set before then.
 */
package com.lordemex.rating;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.phonegap.lordemex.R;

public class RatingDialog extends Dialog {

    private int iconRes;
    private String title;
    private String yesText;
    private String noText;
    private String message;
    private View.OnClickListener yesListener;
    private View.OnClickListener noListener;

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private Button noButton;
    private Button yesButton;

    public RatingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.accessory_dialog_layout);
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        bindViews();
        populateViews();
        setupButtons();
    }

    private void bindViews(){
        iconView = findViewById(R.id.accessory_dialog_icon);
        titleView = findViewById(R.id.accessory_dialog_title);
        messageView = findViewById(R.id.accessory_dialog_message);
        yesButton = findViewById(R.id.btn_yes);
        noButton = findViewById(R.id.btn_no);
    }

    private void populateViews(){
        iconView.setImageResource(iconRes);
        titleView.setText(title);
        messageView.setText(message);
        yesButton.setText(yesText);
        noButton.setText(noText);
    }

    private void setupButtons(){
        // The second button is made visible only when both listeners are given; otherwise the
        // first button just dismisses. Caller listeners are not wrapped, so the dialog stays open
        // unless they dismiss it or finish its activity.
        if (yesListener != null && noListener != null){
            yesButton.setOnClickListener(yesListener);
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(noListener);
        } else
            yesButton.setOnClickListener(view -> dismissOnClick(view));

    }

    private void dismissOnClick(View view){
        dismiss();
    }

    private void setIconResource(int iconRes) {
        this.iconRes = iconRes;
    }

    private void setDialogTitle(String title){
        this.title = title;
    }

    private void setMessage(String message){
        this.message = message;
    }

    private void setYesButton(CharSequence text, View.OnClickListener listener){
        // Null text, as when Builder.setYesButton was never called, falls back to the ok string;
        // setNoButton falls back to cancel in the same way.
        yesText = text != null? text.toString():getContext().getString(R.string.ok);
        yesListener = listener;
    }

    private void setNoButton(CharSequence text, View.OnClickListener listener){
        noText = text != null? text.toString():getContext().getString(R.string.cancel);
        noListener = listener;
    }

    /**
     * Collects dialog contents; each call to create builds a new dialog from the current values,
     * and that dialog is not yet shown.
     */
    public static class Builder {

        private int iconRes;
        private String title;
        private String message;
        private String yesText;
        private String noText;
        private Context context;
        private View.OnClickListener yesListener;
        private View.OnClickListener noListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconResource(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setTitleRes(int titleRes){
            // Resolved at once, so the context must be able to load resources when the builder is
            // used.
            this.title = context.getString(titleRes);
            return this;
        }

        public Builder setMessage(String message){
            this.message = message;
            return this;
        }

        public Builder setYesButton(int yesText, View.OnClickListener listener){
            this.yesText = context.getString(yesText);
            this.yesListener = listener;
            return this;
        }

        public Builder setNoButton(int noText, View.OnClickListener listener){
            this.noText = context.getString(noText);
            this.noListener = listener;
            return this;
        }

        public RatingDialog create(){
            // Builder is nested in RatingDialog, so it can call the dialog's private setters.
            RatingDialog dialog = new RatingDialog(context);
            dialog.setIconResource(iconRes);
            dialog.setDialogTitle(title);
            dialog.setMessage(message);
            dialog.setYesButton(yesText, yesListener);
            dialog.setNoButton(noText, noListener);
            return dialog;
        }

    }
}
