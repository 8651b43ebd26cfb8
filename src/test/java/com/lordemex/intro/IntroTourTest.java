/*
 * Walks the intro tour from the chooser: it starts the tour, pages through every slide and
 * finishes with the done button. The chooser starts the tour for a result. The test keeps that
 * request intent, opens the tour with open from SignInSteps and later hands the tour's result back
 * with returnResult. Only after that does the chooser start the login. A final fresh launch proves
 * that the intro flag persists and that the chooser is skipped from then on.
 */
package com.lordemex.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lordemex.api.QueryPreferences;
import com.lordemex.login.LoginActivity;
import com.lordemex.login.SignInSteps;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroTourTest extends SignInSteps {

    @Test
    public void tourShowsItsSlidesAndDoneLeadsToLoginForGood() throws Exception {
        Activity chooser = launch();
        assertEquals(IntroChooserActivity.class, chooser.getClass());
        chooser.findViewById(R.id.start_tour_button).performClick();
        // Kept because returnResult must deliver the tour's result against this same request, or
        // the chooser would not react to it.
        Intent tourRequest = started(chooser);
        Activity tour = open(tourRequest);
        assertEquals(IntroActivity.class, tour.getClass());
        // The skip and done views and the pager belong to the intro library's layout, so their ids
        // come from its R class, not the app's.
        TextView skip = tour.findViewById(com.github.paolorotolo.appintro.R.id.skip);
        assertEquals(tour.getString(R.string.intro_skip_btn), skip.getText().toString());

        ViewPager pager = tour.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        // The expected titles leave out slide4_title. The adapter count must equal this array's
        // length, so adding or removing a slide means editing the array too.
        int[] titles = {R.string.slide1_title, R.string.slide2_title, R.string.slide3_title, R.string.slide5_title,
                R.string.slide6_title, R.string.slide7_title};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            pager.setCurrentItem(i);
            // Runs the main looper for half a second so the work posted by the page change is done
            // before the visible texts are collected.
            pass(Duration.ofMillis(500));
            assertTrue(visibleTexts(tour).contains(tour.getString(titles[i])));
        }
        // After paging to the end, the pager's last child is taken as the final slide, and its
        // image must have been created from phone_07.
        ImageView screenshot = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.slide_image);
        assertEquals(R.drawable.phone_07, shadowOf(screenshot.getDrawable()).getCreatedFromResId());
        TextView done = tour.findViewById(com.github.paolorotolo.appintro.R.id.done);
        assertEquals(tour.getString(R.string.intro_log_in_btn), done.getText().toString());
        done.performClick();
        // Done only finishes the tour. The chooser moves on once the result is returned below.
        assertTrue(tour.isFinishing());

        returnResult(chooser, tourRequest, tour);
        assertEquals(LoginActivity.class, next(chooser).getClass());
        assertTrue(QueryPreferences.getIntroShown(chooser));
        // A second launch in the same test goes straight to the login, because the flag set by
        // finishing the tour is still stored.
        assertEquals(LoginActivity.class, launch().getClass());
    }
}
