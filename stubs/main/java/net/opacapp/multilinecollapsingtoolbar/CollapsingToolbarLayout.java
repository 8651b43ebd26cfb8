/*
 * Stand-in for the multiline CollapsingToolbarLayout library (net.opacapp:multiline-collapsingtoolbar),
 * which no registry here serves: the Material CollapsingToolbarLayout under the library's name. As in
 * the library, the expanded title wraps to app:maxLines lines (3 unless the layout sets it).
 */
package net.opacapp.multilinecollapsingtoolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class CollapsingToolbarLayout extends com.google.android.material.appbar.CollapsingToolbarLayout {

    public CollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, com.google.android.material.R.attr.collapsingToolbarLayoutStyle);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, com.google.android.material.R.styleable.CollapsingToolbarLayout, defStyleAttr, 0);
        setMaxLines(a.getInt(com.google.android.material.R.styleable.CollapsingToolbarLayout_maxLines, 3));
        a.recycle();
    }
}
