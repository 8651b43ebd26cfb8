/*
 * Draws a five-step rating bar as a row of face icons instead of stars, and highlights only the
 * face at the current rating. The constructors fix the range at five whole steps, and onDraw
 * centres the icons across the view and scales each one to fit its height.
 */
package com.lordemex.rating;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.phonegap.lordemex.R;

public class EmojiRatingBar extends AppCompatRatingBar {

    /**
     * Indexed by rating minus one, so both arrays need one entry per star.
     */
    private int[] selectedIcons = {
            R.drawable.ic_sad_selected,
            R.drawable.ic_unhappy_selected,
            R.drawable.ic_natural_selected,
            R.drawable.ic_happy_selected,
            R.drawable.ic_very_happy_selected
    };

    private int[] unselectedIcons = {
            R.drawable.ic_sad_unselected,
            R.drawable.ic_unhappy_unselected,
            R.drawable.ic_natural_unselected,
            R.drawable.ic_happy_unselected,
            R.drawable.ic_very_happy_unselected
    };

    private TextView label = null;

    public EmojiRatingBar(Context context) {
        super(context);
        initRatingBar();
    }

    public EmojiRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRatingBar();
    }

    public EmojiRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRatingBar();
    }

    /**
     * Five stars in steps of one keep getRating a whole number from 0 to 5.
     */
    private void initRatingBar() {
        setMax(5);
        setNumStars(5);
        setStepSize(1);
        setRating(1);
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap for onDraw to
     * rescale; below API 21 the drawable is first wrapped and mutated.
     */
    private Bitmap loadBitmap(Context context, int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        Bitmap mutableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return mutableBitmap;
    }

    /**
     * Replaces the default star drawing, since super.onDraw is never called.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int count = getNumStars();
        float rating = getRating();
        Resources resources = getResources();

        Bitmap bitmap;
        Paint tmpPaint = new Paint();

        int canvasWidth = getWidth(); // canvas width
        int canvasHeight = getHeight(); // canvas height

        int iconSize, space, colX, colY, borderWidth = 32;

        // Example for a 1000 by 200 view: iconSize = 200 - 32 = 168, which is under the 184 cap,
        // so colY = 100 - 84 = 16.
        iconSize = (canvasWidth / count) - borderWidth;

        if (iconSize > canvasHeight - 16) iconSize = canvasHeight - 16;
        colY = (canvasHeight / 2)-(iconSize / 2);

        // Same view: space = 1000 / 5 = 200 and colX = (1000 - 968) / 2 = 16, so the icons start
        // at 16, 216 and 416.
        space = (canvasHeight>canvasWidth) ? canvasHeight/count : canvasWidth/count;

        // get top left position for the first item
        colX = (canvasWidth - (space * (count - 1) + iconSize)) / 2;

        for(int i = 0; i < count; i++){
            // At rating 0 the index is -1, so every face is drawn unselected.
            if ((int) rating-1 == i) {
                bitmap = loadBitmap(getContext(), selectedIcons[i]);
            } else {
                bitmap = loadBitmap(getContext(), unselectedIcons[i]);
            }

            float left = i*space + colX;

            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);

            canvas.drawBitmap(scaleBitmap, left, colY, tmpPaint);
            canvas.save();
        }
    }
}
