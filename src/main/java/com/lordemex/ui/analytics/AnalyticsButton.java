/*
 * Logs an analytics event each time a click is handled, with the event named from a tag. The tag
 * comes from the layout's styled attributes in the attribute-taking constructors, or from
 * setAnalyticsTag. The analytics instance is fetched in every constructor. performClick logs only
 * when the superclass handled the click and a tag is set.
 */
package com.lordemex.ui.analytics;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.lordemex.Styleables;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Button that logs an analytics event on click
 */
public class AnalyticsButton extends AppCompatButton {

    private String analyticsTag;

    private FirebaseAnalytics analytics;

    public AnalyticsButton(Context context) {
        super(context);
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public AnalyticsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AnalyticsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // Only index 0 of the styleable array is read, and it is the tag; a missing attribute
        // leaves the tag null.
        TypedArray arr = context.obtainStyledAttributes(attributeSet, Styleables.ControlPanelStyleable.AnalyticsButton, 0, 0);
        try {
            analyticsTag = arr.getString(0);
        } finally {
            arr.recycle();
        }
        // The context-only constructor reads no attributes, so analyticsTag stays null there
        // until setAnalyticsTag is called.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void setAnalyticsTag(String analyticsTag) {
        this.analyticsTag = analyticsTag;
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if(result && null != analyticsTag) {
            // A tag of "play" gives the event name "button_play"; no event parameters are sent.
            analytics.logEvent(String.format("button_%s",analyticsTag), null);
        }
        return result;
    }
}
