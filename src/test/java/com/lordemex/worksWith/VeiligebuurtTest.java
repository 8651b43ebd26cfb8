/*
 * Walks a signed-in user from the dashboard's drawer row for Works with to the partner menu. It
 * taps the Veiligebuurt title there and checks that VeiligebuurtActivity opens with
 * VeiligebuurtFragment showing both the title and the subtitle strings. Each screen is reached
 * from the one before it, so a change in the drawer, the menu list or the partner screen fails
 * this single test.
 */
package com.lordemex.worksWith;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordemex.SingleFragmentActivity;
import com.lordemex.login.SignInSteps;
import com.lordemex.worksWith.veiligebuurt.VeiligebuurtActivity;
import com.lordemex.worksWith.veiligebuurt.VeiligebuurtFragment;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Launcher, PIN, the dashboard's drawer, Works with, Veiligebuurt: the partner's page. */
@RunWith(RobolectricTestRunner.class)
public class VeiligebuurtTest extends SignInSteps {

    @Test
    public void worksWithMenuOpensThePartnersPage() throws Exception {
        Activity dashboard = dashboard().get();
        Activity menu = open(fromDrawer(dashboard, R.string.menu_works_with));
        settle();
        // The tap is limited to the works_with_list view, so the same title shown elsewhere on the
        // menu screen cannot be tapped instead.
        tapText(menu.findViewById(R.id.works_with_list), menu.getString(R.string.veiligebuurt_title));
        Activity page = next(menu);

        assertTrue(page instanceof VeiligebuurtActivity);
        Fragment shown = ((SingleFragmentActivity) page).getCurrentFragment();
        assertTrue(shown instanceof VeiligebuurtFragment);
        List<String> texts = new ArrayList<>();
        // requireView throws when the fragment has no view yet, and the cast needs the fragment's
        // root to be a ViewGroup.
        ViewGroup content = (ViewGroup) shown.requireView();
        // Only direct children of the root are read, so a title nested one layout deeper would not
        // be collected and the assertions below would fail.
        for (int i = 0; i < content.getChildCount(); i++) {
            // isShown checks the whole chain of ancestors, not just the child's own visibility
            // flag.
            if (content.getChildAt(i) instanceof TextView && content.getChildAt(i).isShown()) {
                texts.add(((TextView) content.getChildAt(i)).getText().toString());
            }
        }
        assertTrue(texts.contains(page.getString(R.string.veiligebuurt_title)));
        assertTrue(texts.contains(page.getString(R.string.veiligebuurt_subtitle)));
    }
}
