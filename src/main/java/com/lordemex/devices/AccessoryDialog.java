/*
 * Shows a modal message with an icon, title, text and one or two buttons. Callers fill an
 * AccessoryDialog.Builder, whose build creates the dialog and copies each value into it through
 * private setters. Nothing reaches the views until onCreate, which runs when the dialog is first
 * shown and then binds the views, fills them and wires the buttons, in that order. Passing a yes
 * listener turns it into a yes/no choice; without one it is a single button that only dismisses.
 */
package com.lordemex.devices;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.phonegap.lordemex.R;

/**
 * Dialog for device-related messages.
 */
public class AccessoryDialog extends Dialog {

    /**
     * Values copied in from the Builder before the dialog is shown; fillViews and setupButtons
     * read them once, in onCreate.
     */
    private int iconRes;
    private String titleText;
    private String messageText;
    private String yesText;
    private View.OnClickListener yesListener;

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private Button yesButton;
    private Button noButton;

    /**
     * Private so instances come only from Builder.build, which sets every field before the dialog
     * can be shown.
     */
    private AccessoryDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature can't be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
        setContentView(R.layout.accessory_dialog_layout);
        // Clears the window's default background so only the inflated layout's own shapes are
        // drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent); // make background transparent
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Order matters: fillViews and setupButtons use the views that bindViews looks up, so
        // running them first would hit null fields.
        bindViews();
        fillViews();
        setupButtons();
    }

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.accessory_dialog_icon);
        titleView = (TextView) findViewById(R.id.accessory_dialog_title);
        messageView = (TextView) findViewById(R.id.accessory_dialog_message);
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
    }

    private void fillViews() {
        iconView.setImageResource(iconRes);
        titleView.setText(titleText);
        messageView.setText(messageText);
        yesButton.setText(yesText);
    }

    private void setupButtons() {
        // With a listener, Yes runs the caller's code and is not made to dismiss, while No is
        // shown and only dismisses; without one, Yes just dismisses and No keeps whatever
        // visibility the layout gives it.
        if (yesListener != null)
        {
            yesButton.setOnClickListener(yesListener);
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(this::onNoClicked);
        }
        else
        {
            yesButton.setOnClickListener(this::onYesClicked);
        }
    }

    private void onNoClicked(View v) {
        dismiss();
    }

    private void onYesClicked(View v)
    {
        dismiss();
    }

    private void setIconRes(int iconRes)
    {
        this.iconRes = iconRes;
    }

    private void setDialogTitle(String titleText)
    {
        this.titleText = titleText;
    }

    private void setDialogMessage(String messageText)
    {
        this.messageText = messageText;
    }

    private void setYesButton(CharSequence text, View.OnClickListener listener)
    {
        // A null text, which is what build passes when Builder.setYesButton was never called,
        // falls back to the ok string resource.
        this.yesText = text != null ? text.toString() : getContext().getString(R.string.ok);
        this.yesListener = listener;
    }

    /**
     * Builder class for creating instances of the AccessoryDialog.
     */
    public static class Builder
    {
        private Context context;

        private int iconRes;
        private String title;
        private String message;
        private String yesText;
        private View.OnClickListener yesListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconRes(int iconRes)
        {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * The resource is resolved here with the builder's context, so the dialog itself only
         * stores plain strings.
         */
        public Builder setTitleRes(int titleRes)
        {
            this.title = context.getString(titleRes);
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setYesButton(int textRes, View.OnClickListener listener)
        {
            this.yesText = context.getString(textRes);
            this.yesListener = listener;
            return this;
        }

        /**
         * Fields never set pass through as 0 or null; a null title or message is shown as empty
         * text.
         */
        public AccessoryDialog build()
        {
            AccessoryDialog dialog = new AccessoryDialog(context);
            dialog.setIconRes(iconRes);
            dialog.setDialogTitle(title);
            dialog.setDialogMessage(message);
            dialog.setYesButton(yesText, yesListener);
            return dialog;
        }
    }
}
