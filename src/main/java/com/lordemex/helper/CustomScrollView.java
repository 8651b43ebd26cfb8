package com.lordemex.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that never intercepts touches, so children always receive the whole gesture.
 */
public class CustomScrollView extends ScrollView{
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Down and cancel still go to the scroll view's own handler so its state follows the
        // gesture, yet interception is never claimed.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // let the scroll view see the down event without intercepting the gesture
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // returning false makes the child handle the event instead
                break;
            case MotionEvent.ACTION_CANCEL:
                // cancel should be handled by us
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always reports touches that reach it as consumed.
        super.onTouchEvent(ev);
        return true;
    }
}
