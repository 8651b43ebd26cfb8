/*
 * Snackbar built on BaseTransientBottomBar with its own inflated layout holding text, an optional
 * action button with divider, a progress bar and an icon. make inflates the layout, hands
 * AnimationCallback the content so it can fade the inner container, and makes the frame background
 * transparent so only the layout's own styling shows. Each setter looks up its child view by id on
 * every call and returns this for chaining.
 */
package com.lordemex.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;
import com.phonegap.lordemex.R;

public class LordemexSnackbar extends BaseTransientBottomBar<LordemexSnackbar> {

    private LordemexSnackbar(ViewGroup parent, View content, ContentViewCallback callback) {
        super(parent, content, callback);
    }

    public static LordemexSnackbar make(ViewGroup parent, int duration) {
        // Inflated without attaching because BaseTransientBottomBar adds the content view to its
        // own frame.
        final View content = LayoutInflater.from(parent.getContext()).inflate(R.layout.snackbar_layout, parent, false);
        ContentViewCallback callback = new AnimationCallback(content);
        LordemexSnackbar snackbar = new LordemexSnackbar(parent, content,callback);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.colorTransparent));

        snackbar.setDuration(duration);

        return snackbar;
    }

    public static LordemexSnackbar make(ViewGroup parent, CharSequence text, int duration) {
        LordemexSnackbar snackbar = make(parent, duration);

        snackbar.setText(text);

        return snackbar;
    }

    public LordemexSnackbar setText(CharSequence message) {
        final TextView childAt = getView().findViewById(R.id.snackbar_text);

        childAt.setText(message);
        return this;
    }

    public LordemexSnackbar setAction(CharSequence title, final View.OnClickListener listener) {
        final Button action = getView().findViewById(R.id.snackbar_action);
        final View divider = getView().findViewById(R.id.snackbar_divider);

        // Action and divider appear together only once an action is set; a click runs the caller's
        // listener and then dismisses the snackbar.
        action.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        action.setText(title);
        action.setOnClickListener(v -> dispatchAction(listener, v));
        return this;
    }

    private void dispatchAction(View.OnClickListener listener, View v) {
        listener.onClick(v);

        dismiss();
    }

    public LordemexSnackbar setProgressVisible(boolean visible) {
        final ProgressBar progress = getView().findViewById(R.id.snackbar_progress);

        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Overrides the duration given to make: a visible spinner keeps the snackbar up until
        // dismissed, and hiding it sets LENGTH_LONG, not the earlier value.
        setDuration(visible ? BaseTransientBottomBar.LENGTH_INDEFINITE : BaseTransientBottomBar.LENGTH_LONG);
        return this;
    }

    public LordemexSnackbar setIconVisible(boolean visible) {
        final ImageView icon = getView().findViewById(R.id.snackbar_icon);

        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    private static class AnimationCallback implements ContentViewCallback {

        private View contentView;

        public AnimationCallback(View contentView) {
            super();
            this.contentView = contentView;
        }

        /**
         * The first argument serves as a start delay: the container fades from alpha 0 to 1 after
         * it, so a delay of 70 and duration of 180 gives a 180 ms fade starting 70 ms later.
         */
        @Override
        public void animateContentIn(int event, int duration) {
            ViewGroup container = contentView.findViewById(R.id.snackbar_container);

            container.setAlpha(0f);
            container.animate()
                    .alpha(1)
                    .setDuration(duration)
                    .setStartDelay(event)
                    .start();
        }

        @Override
        public void animateContentOut(int event, int duration) {
            ViewGroup container = contentView.findViewById(R.id.snackbar_container);

            container.setAlpha(1f);
            container.animate()
                    .alpha(0)
                    .setDuration(duration)
                    .setStartDelay(event)
                    .start();
        }
    }
}
