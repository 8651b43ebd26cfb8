/*
 * Overlay layout showing either a loading spinner or an error with title, body, optional icon and
 * retry button, and fading itself in or out to match. Two flags drive it, loading and
 * showingError, and the view is shown while either is true. Starting a load clears a shown error,
 * and showing an error turns loading off. While an error is shown, further error or message calls
 * are ignored until loading starts again.
 */
package com.lordemex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.lordemex.AppUtils;
import com.phonegap.lordemex.R;

public class LoadingErrorView extends LinearLayout implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView titleView;
    private TextView bodyView;
    private ImageView iconView;
    private Button retryButton;
    private RetryListener retryListener;
    private boolean loading;
    /**
     * Set true once a retry listener is registered and never cleared here; until then the retry
     * button stays hidden, even for errors.
     */
    private boolean retryEnabled;
    private boolean showingError;

    public interface RetryListener {
        void onRetry();
    }

    public LoadingErrorView(Context context) {
        this(context, null, 0);
    }

    public LoadingErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.loading_error_view, this, true);
        progressBar = (ProgressBar) findViewById(R.id.loading_view_pb);
        iconView = (ImageView) findViewById(R.id.loading_view_img);
        titleView = (TextView) findViewById(R.id.loading_view_title_tv);
        bodyView = (TextView) findViewById(R.id.loading_view_body_tv);
        retryButton = (Button) findViewById(R.id.loading_view_btn);
        retryEnabled = false;
        progressBar.setVisibility(View.GONE);
        retryButton.setOnClickListener(this);
        AppUtils.enableLayoutTransitions((ViewGroup) findViewById(R.id.loading_view_container));
    }

    public void showLoading(boolean isLoading, String message) {
        loading = isLoading;
        // Starting a load hides the error parts first; setLoading(false) leaves showingError
        // alone, so an error stays up after loading ends.
        if (showingError && isLoading) {
            updateErrorState(false, 0);
        }

        setVisibility(loading || (this.showingError));
        progressBar.setVisibility(isLoading ? VISIBLE : GONE);
        bodyView.setText(message);
    }

    /**
     * Same as showLoading but blanks the body text, which is why each error method sets its body
     * only after calling updateErrorState.
     */
    public void setLoading(boolean isLoading) {
        loading = isLoading;
        if (showingError && isLoading) {
            updateErrorState(false, 0);
        }

        setVisibility(loading || (this.showingError));
        progressBar.setVisibility(isLoading ? VISIBLE : GONE);
        bodyView.setText("");
    }

    private void updateErrorState(boolean show, @DrawableRes int iconResId) {
        showingError = show;
        // When an error arrives mid-load, setLoading(false) hides the spinner; showingError is
        // already true here, so the view stays visible.
        if (loading && show) {
            setLoading(false);
        }

        setVisibility(loading || (showingError));
        titleView.setVisibility(show ? VISIBLE : GONE);
        retryButton.setVisibility((show && retryEnabled) ? VISIBLE : GONE);
        // Re-attached on each change because showMessage removes the click listener.
        retryButton.setOnClickListener(this);
        // Resource id 0 means no icon, so the icon is hidden even while an error shows.
        if (iconResId == 0) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void showCustomError(String title, String body, @DrawableRes int iconResId) {
        // Ignored when title or body is empty or when an error is already on screen.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(body) || showingError) {
            return;
        }

        updateErrorState(true, iconResId);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(title);
        }
        bodyView.setText(body);

        if (iconResId != 0) {
            iconView.setImageDrawable(ContextCompat.getDrawable(iconView.getContext(), iconResId));
            iconView.setVisibility(VISIBLE);
        }
    }

    public void showErrorWithIcon(String errorMessage, int iconResId) {
        if (TextUtils.isEmpty(errorMessage) || TextUtils.isEmpty(errorMessage) || showingError) {
            return;
        }
        updateErrorState(true, iconResId);
        titleView.setText(R.string.default_error_title);
        bodyView.setText(errorMessage);
    }

    public void showServerError(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage) || showingError) {
            return;
        }
        updateErrorState(true, R.drawable.ic_server_error);
        titleView.setText(R.string.default_error_title);
        bodyView.setText(errorMessage);
    }

    public void showMessage(String message) {
        if (TextUtils.isEmpty(message) || showingError) {
            return;
        }
        updateErrorState(true, 0);
        titleView.setText("");
        bodyView.setText(message);
        // A plain message never offers retry, even with a listener registered; the next
        // updateErrorState call re-attaches the click listener.
        retryButton.setVisibility(GONE);
        retryButton.setOnClickListener(null);
    }

    public void setOnRetryClickListener(RetryListener listener) {
        retryListener = listener;
        retryEnabled = true;
    }

    /**
     * Overload of setVisibility(int) that animates alpha over 200 ms. Fading in resets alpha to 0,
     * so the view fades in again even if already shown; fading out sets GONE only when the
     * animation ends, so the view keeps its space during the fade.
     */
    public void setVisibility(boolean visible) {
        if (visible) {
            setAlpha(0f);
            animate()
                    .setDuration(200)
                    .alpha(1f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            setVisibility(VISIBLE);
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        } else {
            setAlpha(1f);
            animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setVisibility(GONE);
                            super.onAnimationEnd(animation);
                        }
                    }).start();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before a listener is set are ignored.
        if (retryListener != null) {
            retryListener.onRetry();
        }
    }
}
