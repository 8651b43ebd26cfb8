/*
 * Stand-in for the multiline CollapsingToolbarLayout library (net.opacapp:multiline-collapsingtoolbar),
 * which no registry here serves: the Material CollapsingToolbarLayout under the library's name.
 * The title is laid out by the Material layout (one line when expanded).
 */
package net.opacapp.multilinecollapsingtoolbar;

import android.content.Context;
import android.util.AttributeSet;

public class CollapsingToolbarLayout extends com.google.android.material.appbar.CollapsingToolbarLayout {

    public CollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
