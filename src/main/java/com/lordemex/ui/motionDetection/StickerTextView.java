/*
 * Sticker area whose content is a single line of white, centred text that autofits the frame,
 * shrinking from size 20 down to at least 8. It provides the main view for StickerView and lets
 * callers set and read its text.
 */
package com.lordemex.ui.motionDetection;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import me.grantland.widget.AutofitTextView;

public class StickerTextView extends StickerView{
    private AutofitTextView tv_main;

    public StickerTextView(Context context) {
        super(context);
    }

    public StickerTextView(Context context, int areaId, int areaX, int areaY, int areaWidth, int areaHeight) {
        super(context, areaId,areaX,areaY,areaWidth, areaHeight);
    }

    public StickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View getMainView() {
        // StickerView calls getMainView from its constructor through init. tv_main has no
        // initializer, so the view created then is not reset when this class's fields are set up.
        // Later calls, such as the one in isFlip, get the same instance.
        if (tv_main != null)
            return tv_main;

        tv_main = new AutofitTextView(getContext());
        tv_main.setTextColor(Color.WHITE);
        tv_main.setGravity(Gravity.CENTER);
        tv_main.setTextSize(20);
        tv_main.setMinTextSize(8);
        tv_main.setMaxLines(1);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The text fills the content frame and is centred in it, so autofit sizes the text to the
        // area the user drags out.
        params.gravity = Gravity.CENTER;

        tv_main.setLayoutParams(params);
        return tv_main;
    }

    /**
     * Every constructor creates the view through init, so after construction the null check only
     * matters for calls made during construction.
     */
    public void setText(String text) {
        if (tv_main != null)
            tv_main.setText(text);
    }

    public String getText() {
        if (tv_main != null)
            return tv_main.getText().toString();
        else
            return null;
    }
}
