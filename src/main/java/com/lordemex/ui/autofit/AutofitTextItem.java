/*
 * Draggable area whose content is a single-line, auto-fitting white text view, built on the first
 * getMainView call and reused afterwards.
 */
package com.lordemex.ui.autofit;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import me.grantland.widget.AutofitTextView;

public class AutofitTextItem extends DraggableArea {
    private AutofitTextView autofitView;

    public AutofitTextItem(Context context, int left, int top, int right, int bottom, int rotate) {
        super(context, left, top, right, bottom, rotate);
    }

    @Override
    public View getMainView() {
        // Cached, so repeated calls return the same view instead of building a new one.
        if (autofitView != null) {
            return autofitView;
        }
        autofitView = new AutofitTextView(getContext());
        autofitView.setTextColor(0xFFFFFFFF);
        autofitView.setGravity(Gravity.CENTER);
        autofitView.setTextSize(20);
        // Text starts at size 20 and shrinks no lower than 8 to fit one line inside the area.
        autofitView.setMinTextSize(8);
        autofitView.setMaxLines(1);

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        autofitView.setLayoutParams(layoutParams);
        return autofitView;
    }

    /**
     * Before getMainView has built the view, setText does nothing and getText returns null.
     */
    public void setText(String text) {
        if (autofitView != null) {
            autofitView.setText(text);
        }
    }

    public String getText() {
        if (autofitView != null) {
            return autofitView.getText().toString();
        }
        return null;
    }
}
