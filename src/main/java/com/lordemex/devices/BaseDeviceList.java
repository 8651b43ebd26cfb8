package com.lordemex.devices;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppUtils;
import com.phonegap.lordemex.R;

/**
 * Base view for device or accessory lists: a header, a RecyclerView, a loading indicator
 * and an error view with an optional retry button.
 */
public class BaseDeviceList extends FrameLayout {
    /**
     * Public so AccessoryList and DeviceList can set up the RecyclerView and container directly.
     */
    public RecyclerView list;
    public ViewGroup container;
    ViewGroup errorContainer;
    ProgressBar loading;
    Button retryButton;
    TextView header;
    TextView errorLabel;
    /**
     * Durations are in milliseconds: 600 for the loading fade and 200 for error fades.
     */
    private final int animDuration = 600;
    private final int fadeDuration = 200;

    public BaseDeviceList(Context context) {
        super(context);
        initViews(context);
    }

    public BaseDeviceList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseDeviceList(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout and looks up the child views.
     */
    private void initViews(Context context) {
        // attachToRoot is true, so the layout's children are added under this FrameLayout and the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.accessory_device_list_layout, this, true);//Assign the layout to this object

        //get and assign the layout Objects to the View obj
        header = (TextView) findViewById(R.id.accessory_device_header);
        list = (RecyclerView) findViewById(R.id.accessory_device_list);
        loading = (ProgressBar) findViewById(R.id.accessory_device_loading);
        errorLabel = (TextView) findViewById(R.id.accessory_device_err_label);
        errorContainer = (ViewGroup) findViewById(R.id.accessory_device_err_container);
        retryButton = (Button) findViewById(R.id.accessory_device_err_btn);

        // apply layout transition to entire layout
        container = (ViewGroup) findViewById(R.id.accessory_device_container);
        // Layout transitions on the container animate its children's visibility changes.
        AppUtils.enableLayoutTransitions(container);
    }

    /**
     *Set the header to the provided string
     */
    public void setHeader(String header) {
        this.header.setText(header);
    }

    /**
     *Will hide the header
     */
    public void hideHeader() {
        header.setVisibility(GONE);
    }

    /**
     * Show/hides the progress Bar
     */
    public void setLoading(final boolean animatedVisible) {
        // The bar becomes VISIBLE when a show starts and GONE only when a hide ends, so it stays
        // visible while fading out. Calling this again replaces the running animation and its
        // listener.
        loading.animate()
                .alpha(animatedVisible ? 1 : 0)//Check if the views needs to be set to visible and set the alpha accordingly
                .setDuration(animDuration)//Set the animation duration
                .setListener(new AnimatorListenerAdapter() {//Add the listener animation call back
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        if (animatedVisible) {
                            loading.setVisibility(VISIBLE);//Set the progress bar visible
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (!animatedVisible) { //Check if the views need to be invisible and set it accordingly
                            loading.setVisibility(GONE);
                        }
                    }
                })
                .start();
    }

    /**
     * The retry button is hidden. The error fades in from alpha 0 to 1 over 200 ms and becomes
     * visible when the animation starts.
     */
    protected void showError(String errorText)
    {
        errorLabel.setText(errorText);
        retryButton.setVisibility(GONE);
        errorContainer.setAlpha(0);
        errorContainer.animate().alpha(1)
                .setDuration(fadeDuration)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        errorContainer.setVisibility(VISIBLE);
                    }
                })
                .start();
    }

    /**
     * The container becomes GONE as soon as the animation starts.
     */
    protected void hideError()
    {
        errorContainer.setAlpha(0);
        errorContainer.animate().alpha(1)
                .setDuration(fadeDuration)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        errorContainer.setVisibility(GONE);
                    }
                })
                .start();
    }

    public void showErrorWithRetry(String errorText, final OnRetryListener onRetryListener)
    {
        errorLabel.setText(errorText);
        retryButton.setVisibility(VISIBLE);
        // Each call replaces the previous retry callback.
        retryButton.setOnClickListener(v -> onRetryClicked(onRetryListener, v));
        errorContainer.setAlpha(0);
        errorContainer.animate().alpha(1)
                .setDuration(fadeDuration)
                //In this case we have no need for overwriting the onAnimationEnd method,
                // because we definetly want to show the errorContainer
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        errorContainer.setVisibility(VISIBLE);
                    }
                })
                .start();
    }

    private void onRetryClicked(OnRetryListener onRetryListener, View v)
    {
        // The callback runs first, then the error container is hidden immediately without a fade.
        onRetryListener.onRetry();
        errorContainer.setVisibility(GONE);
    }

    public interface OnRetryListener
    {
        void onRetry();
    }
}
