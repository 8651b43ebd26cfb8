/*
 * RecyclerView decoration that paints a supplied drawable as a horizontal line between the
 * currently attached child views. The line spans the parent's width inside its padding, whatever
 * orientation is passed to the superclass.
 */
package com.lordemex.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends DividerItemDecoration {

    /**
     * The drawable is drawn as is; its intrinsic height sets the line thickness.
     */
    private Drawable divider;

    public ListDividerDecoration(Context context, int orientation, Drawable divider) {
        super(context, orientation);
        this.divider = divider;

    }

    // Draws a divider below every child except the last one
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops before the last attached child, so the last visible row gets no line. With zero or
        // one child nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts below the child's bottom margin; a child bottom of 200, margin 8 and
            // intrinsic height 2 give bounds from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
