package com.lordemex.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * setSmoothScrollbarEnabled() receives the scrollable flag; the one-argument constructor passes false, and the attrs
 * constructor does not call it.
 */
public class NpaLinearLayoutManager extends LinearLayoutManager {


    public NpaLinearLayoutManager(Context context) {
        super(context);
        setSmoothScrollbarEnabled(false);
    }

    public NpaLinearLayoutManager(Context context, boolean scrollable) {
        super(context);
        setSmoothScrollbarEnabled(scrollable);
    }

    public NpaLinearLayoutManager(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Always returns false, whatever the constructor arguments.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
