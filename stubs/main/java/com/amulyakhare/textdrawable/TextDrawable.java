/*
 * Stand-in for the TextDrawable library (com.amulyakhare:com.amulyakhare.textdrawable), which no
 * registry here serves: the builder the app calls for initials avatars. Draws the text centred,
 * in white, on a rectangle or circle of the given colour.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final int width;
    private final int height;
    private final int fontSize;
    private final Paint textPaint;

    private TextDrawable(Builder builder, Shape shape, String text, int color) {
        super(shape);
        this.text = text;
        this.width = builder.width;
        this.height = builder.height;
        this.fontSize = builder.fontSize;
        getPaint().setColor(color);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // The library's builder defaults to a light sans-serif face, while this stub always draws
        // with the default typeface.
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        int w = r.width() > 0 ? r.width() : width;
        int h = r.height() > 0 ? r.height() : height;
        textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(w, h) / 2f);
        if (text != null) {
            float y = r.top + h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, r.left + w / 2f, y, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * Collects the size settings between beginConfig() and endConfig(), then builds the drawable.
     */
    public static class Builder {
        private int width = -1;
        private int height = -1;
        private int fontSize = -1;

        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(this, new RectShape(), text, color);
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, new OvalShape(), text, color);
        }

        public TextDrawable build(String text, int color) {
            return buildRect(text, color);
        }
    }
}
